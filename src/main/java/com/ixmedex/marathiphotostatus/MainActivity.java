/*
 * Hosts the navigation drawer, the toolbar and a fragment container, and swaps content fragments
 * when drawer items are picked or Back is pressed. On creation it loads the saved GIF flag.
 * Online, it then fetches the app configuration, which ends in an update alert, an error dialog,
 * or a consent check with database and menu refresh. Offline, it loads app details from the local
 * database instead. The dashboard fragment is always shown as the base content, and a category id
 * in the launching intent stacks a category wall fragment over it. Static AppConfig fields such as
 * the login state, GIF flag and version fields are read here to shape the menu and the start-up
 * path.
 */
package com.ixmedex.marathiphotostatus;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.favourite.CategoryWallsFragment;
import app.favourite.DashboardFragment;
import app.favourite.FavouriteTabsFragment;
import app.favourite.GifTabsFragment;
import app.task.AppConfigTask;

import com.ixmedex.utils.AppConfig;
import com.ixmedex.utils.AppHelper;
import com.ixmedex.utils.AppPreferences;
import com.ixmedex.utils.ConsentManager;
import com.ixmedex.utils.WallpaperDatabase;
import com.google.android.material.navigation.NavigationView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;

import app.core.listener.AppConfigListener;
import app.core.listener.ConsentListener;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * The activity registers itself as the NavigationView listener in onCreate, so drawer taps arrive
 * at onNavigationItemSelected.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    DrawerLayout drawerLayout;
    Toolbar toolbar;
    NavigationView navigationView;
    FragmentManager fragmentManager;

    MenuItem loginMenuItem;
    MenuItem profileMenuItem;
    AppPreferences preferenceHelper;
    AppHelper appHelper;
    WallpaperDatabase databaseHelper;
    ConsentManager consentManager;
    LinearLayout adContainer;

    /**
     * loginMenuItem and profileMenuItem are set together in onCreate, so checking one covers both,
     * and calls made before that do nothing. When AppConfig.loggedIn is true, the
     * profile entry shows and the login entry reads as logout.
     */
    private void updateLoginMenu() {
        if (loginMenuItem != null) {
            if (AppConfig.loggedIn) {
                profileMenuItem.setVisible(true);
                loginMenuItem.setTitle(getResources().getString(R.string.logout));
                loginMenuItem.setIcon(getResources().getDrawable(R.mipmap.logout));
            } else {
                profileMenuItem.setVisible(false);
                loginMenuItem.setTitle(getResources().getString(R.string.login));
                loginMenuItem.setIcon(getResources().getDrawable(R.mipmap.login));
            }
        }
    }

    /**
     * Maps a drawer item id to an action. The three content entries build a new fragment and pass
     * it to showFragment with its localized title as the tag. Only the home title takes
     * showFragment's replace path, so GIF and favourites are stacked over the current screen.
     * Profile, login and settings start another screen or the helper's login flow and return
     * without touching the fragments, as does any unknown id.
     */
    private void selectDrawerItem(int itemId) {
        Fragment fragment = null;
        String fragmentTag = "";
        switch (itemId) {
            case R.id.nav_home:
                fragment = new DashboardFragment();
                fragmentTag = getResources().getString(R.string.home);
                break;
            case R.id.nav_gif:
                fragment = new GifTabsFragment();
                fragmentTag = getResources().getString(R.string.gifs);
                break;
            case R.id.nav_fav:
                fragment = new FavouriteTabsFragment();
                fragmentTag = getResources().getString(R.string.favourite);
                break;
            case R.id.nav_profile:
                Intent profIntent = new Intent(this, ProfileActivity.class);
                startActivity(profIntent);
                return;
            case R.id.nav_login:
                appHelper.clickLogin();
                return;
            case R.id.nav_setting:
                Intent intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                return;
            default:
                return;
        }

        showFragment(fragment, fragmentTag, fragmentManager);
    }

    /**
     * Reached on Back when the fragment back stack is empty. Exit finishes the activity, and
     * Cancel only closes the dialog.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ThemeDialog);
        builder.setTitle(getString(R.string.exit));
        builder.setMessage(getString(R.string.sure_exit));
        builder.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.show();
    }

    /**
     * Shows the GIF drawer entry when AppConfig.ratingEnabled is true and hides it otherwise. It
     * is called in onCreate with the saved preference and again after a successful config fetch,
     * so the entry follows the latest value.
     */
    private void updateGifMenuItem() {
        if (AppConfig.ratingEnabled || navigationView == null) {
            navigationView.getMenu().findItem(R.id.nav_gif).setVisible(true);
        } else {
            navigationView.getMenu().findItem(R.id.nav_gif).setVisible(false);
        }
    }


    /**
     * Asks only when write access is not granted and the device runs Android 6.0 or later, where
     * runtime permission requests exist. Request code 102 is the one onRequestPermissionsResult
     * matches.
     */
    public void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 102://permission for write external storage
                if (grantResults.length > 0) {
                    int permissionCheck = grantResults[0];
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        preferenceHelper = new AppPreferences(this);
        databaseHelper = new WallpaperDatabase(this);
        appHelper = new AppHelper(this);
        appHelper.styleWindow(getWindow());
        appHelper.setupWindow(getWindow());

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        adContainer = findViewById(R.id.ll_adView);


        fragmentManager = getSupportFragmentManager();


        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // With the drawer indicator disabled below, the toolbar shows the nav icon set here
        // instead of the animated toggle. Its taps then go to this listener, which opens the
        // drawer itself.
        actionBarDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        actionBarDrawerToggle.setHomeAsUpIndicator(R.mipmap.nav);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        actionBarDrawerToggle.setDrawerIndicatorEnabled(false);


        // Seeds the GIF flag from the last saved value, so the menu is right before a network
        // fetch or without one.
        AppConfig.ratingEnabled = preferenceHelper.isGifEnabled();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        updateGifMenuItem();

        // The banner is shown from this callback rather than directly, so ads wait on the consent
        // result. checkConsent is invoked further down in the online success branch and in the
        // offline branch.
        consentManager = new ConsentManager(this, new ConsentListener() {
            @Override
            public void onConsentUpdated() {
                appHelper.showBannerAd(adContainer);
            }
        });


        if (appHelper.isNetworkAvailable()) {
            AppConfigTask configTask = new AppConfigTask(new AppConfigListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onEnd(String result, String status, String message) {

                    // A status of "-1" gets the unauthorized-access dialog with the server
                    // message. Any other status goes on to the version comparison.
                    if (!status.equals("-1")) {
                        String currentVersion = "";
                        try {
                            // versionCode is turned into a string so it can be compared with
                            // AppConfig.languageCode. If the package lookup fails it stays "",
                            // which differs from any non-empty value.
                            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            currentVersion = String.valueOf(pInfo.versionCode);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        // The update alert replaces normal start-up only when
                        // AppConfig.wallpaperSetEnabled is set and the two codes differ. For
                        // example, installed code 12 against "13" shows the alert and skips the
                        // consent check and the database update.
                        if (AppConfig.wallpaperSetEnabled && !AppConfig.languageCode.equals(currentVersion)) {
                            appHelper.showUpdateAlert(AppConfig.versionName);
                        } else {


                            consentManager.checkConsent();
                            databaseHelper.updateAppDetails();
                            // Persists the fetched GIF flag so the next launch, online or offline,
                            // starts with it, then refreshes the drawer entry to match.
                            preferenceHelper.setGifEnabled(AppConfig.ratingEnabled);
                            updateGifMenuItem();
                        }
                    } else {
                        appHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                    }
                }
            }, appHelper.getApiRequest("get_app_details", 0, "", "", "", "", "", "", "", "", "", "", "", ""));
            configTask.execute();
        } else {
            // Offline, app details come from the local database instead of the server, and consent
            // is checked without a config fetch.
            showFragment(new DashboardFragment(), getResources().getString(R.string.home), fragmentManager);
            navigationView.setCheckedItem(R.id.nav_home);
            consentManager.checkConsent();
            databaseHelper.loadAppDetails();
        }


        // The login and profile items are looked up only here. Before this point updateLoginMenu
        // leaves the menu untouched.
        Menu navMenu = navigationView.getMenu();
        loginMenuItem = navMenu.findItem(R.id.nav_login);
        profileMenuItem = navMenu.findItem(R.id.nav_profile);

        updateLoginMenu();
        requestStoragePermission();


        // The dashboard is the base fragment. Its home tag makes showFragment use replace, so it
        // sits in the container with no back-stack entry and is the fragment later screens hide.
        showFragment(new DashboardFragment(), getResources().getString(R.string.home), fragmentManager);
        navigationView.setCheckedItem(R.id.nav_home);

        // A notification opens the app through SplashActivity with a category id and name: that
        // category's wallpapers open over the dashboard.
        if (getIntent().getStringExtra("cid") != null) {
            String categoryName = getIntent().getStringExtra("cname") == null ? "" : getIntent().getStringExtra("cname");
            Fragment categoryFragment = new CategoryWallsFragment();
            Bundle args = new Bundle();
            args.putString("cid", getIntent().getStringExtra("cid"));
            args.putString("cname", categoryName);
            args.putString("from", "");
            categoryFragment.setArguments(args);
            // The dashboard transaction above was only committed. Running pending transactions
            // puts it into getFragments(), which showFragment indexes to pick the fragment to
            // hide; otherwise that list could still be empty.
            fragmentManager.executePendingTransactions();
            showFragment(categoryFragment, categoryName, fragmentManager);
        }
    }

    /**
     * Closes the drawer first so it is shut whichever action follows. Returning true shows the
     * tapped item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        selectDrawerItem(menuItem.getItemId());
        return true;
    }

    /**
     * Pops back-stack entries immediately before the new transaction, re-reading the entry count
     * on each pass. A non-home tag hides the fragment whose index in getFragments() equals the
     * remaining entry count, which is index 0, the dashboard, when the stack is empty. It then
     * adds the new fragment on top under the tag, so popping that entry shows the hidden fragment
     * again. The home tag replaces the container contents instead. In both cases the tag also
     * becomes the toolbar title.
     */
    public void showFragment(Fragment fragment, String tag, FragmentManager manager) {

        for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
            manager.popBackStackImmediate();
        }

        FragmentTransaction transaction = manager.beginTransaction();
        if (!tag.equals(getString(R.string.home))) {
            transaction.hide(manager.getFragments().get(manager.getBackStackEntryCount()));
            transaction.add(R.id.frame_layout, fragment, tag);
            transaction.addToBackStack(tag);
        } else {
            transaction.replace(R.id.frame_layout, fragment, tag);
        }
        // commitAllowingStateLoss lets this run even after the activity state is saved, at the
        // cost of the change being lost if that state is restored.
        transaction.commitAllowingStateLoss();
        getSupportActionBar().setTitle(tag);
    }

    /**
     * Wraps the context with ViewPump so the font interceptor set up in MyApplication applies to
     * this activity's views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * An open drawer is closed and nothing else happens. An empty back stack asks to exit instead
     * of leaving directly. Otherwise the fragment at index count minus one is resumed by hand;
     * with one entry that is the dashboard at index 0, which is about to be revealed. The title is
     * then restored from the dashboard pager's page before super pops the entry.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        }
        if (fragmentManager.getBackStackEntryCount() == 0) {
            showExitDialog();
            return;
        }
        fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount() - 1).onResume();
        // Reads the static pager of DashboardFragment. Pages 0 to 4 map to the five titles, and
        // any other page leaves the title as it was.
        int position = DashboardFragment.pager.getCurrentItem();
        switch (position) {
            case 0:
                getSupportActionBar().setTitle(getString(R.string.home));
                break;
            case 1:
                getSupportActionBar().setTitle(getString(R.string.latest));
                break;
            case 2:
                getSupportActionBar().setTitle(getString(R.string.categories));
                break;
            case 3:
                getSupportActionBar().setTitle(getString(R.string.popular));
                break;
            case 4:
                getSupportActionBar().setTitle(getString(R.string.rated));
                break;
            default:
                break;
        }
        navigationView.setCheckedItem(R.id.nav_home);
        super.onBackPressed();
    }


    /**
     * Login state can change in other screens; ProfileActivity, for example, logs out when the
     * server rejects the user. The menu is therefore refreshed on each return here.
     */
    @Override
    protected void onResume() {
        updateLoginMenu();
        super.onResume();
    }

}
