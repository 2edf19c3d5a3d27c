/*
 * Robolectric tests of the app's start path against ApiServer. Each test starts the server through
 * startServer, optionally with changed app_details or another sign key. It then builds
 * SplashActivity or MainActivity and polls with waitFor until the expected fragment, dialog or
 * banner appears. title, shown and adView read the toolbar title, the visible fragment in the main
 * frame and the banner container. stopServer runs after every test and also restores the static
 * night mode, because one test changes it.
 */
package com.ixmedex.marathiphotostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import apiserver.ApiServer;
import app.core.entity.HomeExtra;
import app.favourite.CategoryWallsFragment;
import app.favourite.DashboardFragment;
import app.favourite.FavouriteTabsFragment;
import app.favourite.GifTabsFragment;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixmedex.utils.AppConfig;
import com.ixmedex.utils.AppPreferences;
import com.ixmedex.utils.WallpaperDatabase;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

/** App start, settings from the server, drawer and back, consent and banner. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest extends LooperTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    /** The server on the default seed with these app_details changed (key, value, ...), or another sign key. */
    private void startServer(String key, String... details) throws Exception {
        // Values are parsed leniently as JSON, so "'false'" becomes the string false while "true"
        // stays a boolean; an odd number of details would index past the array's end.
        JsonObject seed = JsonParser.parseString(ApiServer.defaultSeed()).getAsJsonObject();
        for (int i = 0; i < details.length; i += 2)
            seed.getAsJsonObject("app_details").add(details[i], JsonParser.parseString(details[i + 1]));
        // Picasso takes its context from this provider, which Robolectric only creates when asked.
        Robolectric.setupContentProvider(PicassoProvider.class);
        server = ApiServer.start(seed.toString(), key);
        AppConfig.apiUrl = server.url();
        // AppConfig is static, so loggedIn is cleared in case an earlier test left it true.
        AppConfig.loggedIn = false;
    }

    @After
    public void stopServer() {
        // server stays null if a test failed before startServer assigned it.
        if (server != null) server.stop();
        // The first test stores the theme mode on, which sets MODE_NIGHT_YES; the mode is static
        // and would carry into later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private static String title(MainActivity a) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString();
    }

    private static Fragment shown(MainActivity a) {
        // Only a visible fragment hosted in frame_layout counts; null means nothing is shown there
        // yet.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f.isVisible() && f.getId() == R.id.frame_layout) return f;
        return null;
    }

    private static LinearLayout adView(MainActivity a) {
        return a.findViewById(R.id.ll_adView);
    }

    private MainActivity startMain(Intent intent) {
        // setup takes the activity through create, start, postCreate, resume and visible; the
        // intent may be null for a plain start.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void launcherOpensMainAndTheAppIsSetUp() throws Exception {
        // aRefusedCallShowsTheErrorDialog passes a different key to get the app's calls refused.
        startServer("YOUR_API_SIGN_KEY");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        // a notification opens the splash with a category
        launch.putExtra("cid", "2").putExtra("cname", "Festivals");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Advancing the looper by the splash delay runs the splash's delayed start of the next
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_TIME));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        MainActivity main = startMain(next);
        // The cid and cname extras reach MainActivity through the splash's intent and open the
        // category screen instead of the dashboard.
        waitFor(() -> shown(main) instanceof CategoryWallsFragment);
        assertEquals("Festivals", title(main));
        assertEquals("2", shown(main).getArguments().getString("cid"));

        // MyApplication: the font, the stored colour list (no duplicates on a repeat), the stored night mode
        assertTrue(ViewPump.get().interceptors().get(0) instanceof CalligraphyInterceptor);
        // Opening the asset throws if the font file is not packaged.
        app.getAssets().open("fonts/poppins_med.ttf").close();
        // One colour and the theme setting on are stored before MyApplication.onCreate is run by
        // hand, twice.
        new WallpaperDatabase(app).addColor(new HomeExtra("9", "Teal", "#00897B"));
        new AppPreferences(app).setThemeMode("on");
        ((MyApplication) app).onCreate();
        ((MyApplication) app).onCreate();
        // Two onCreate runs still give one entry, so a repeat run does not add Teal again.
        assertEquals(1, AppConfig.colorList.size());
        assertEquals("Teal", AppConfig.colorList.get(0).getName());
        // The stored theme setting on maps to MODE_NIGHT_YES.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void settingsFromTheServerLandInConfigDatabaseDrawerAndBanner() throws Exception {
        // The single quotes make both values JSON strings inside app_details.
        startServer("YOUR_API_SIGN_KEY", "gif_on_off", "'false'", "banner_ad_id", "'unit-from-server'");
        MainActivity main = startMain(null);
        // The banner is added to ll_adView only after the settings call answers, so its first
        // child is awaited.
        waitFor(() -> adView(main).getChildCount() > 0);
        assertEquals("unit-from-server", ((AdView) adView(main).getChildAt(0)).getAdUnitId());
        assertFalse(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_gif).isVisible());
        assertFalse(new AppPreferences(app).isGifEnabled());
        // outside the EEA no consent form is shown
        assertEquals(ConsentStatus.UNKNOWN, ConsentInformation.getInstance(app).getConsentStatus());
        // Cleared first so the next assert shows loadAppDetails reading the banner unit back from
        // the database into lastCategory.
        AppConfig.lastCategory = "";
        new WallpaperDatabase(app).loadAppDetails();
        assertEquals("unit-from-server", AppConfig.lastCategory);
        assertEquals("Home", title(main));
        assertTrue(shown(main) instanceof DashboardFragment);
    }

    @Test
    public void anUpdateShowsOnlyTheUpdateAlert() throws Exception {
        // app_update_status is a JSON boolean here, while the version and the description are
        // strings.
        startServer("YOUR_API_SIGN_KEY", "app_update_status", "true", "app_new_version", "'7'", "app_update_desc", "'Version 7 is out'");
        MainActivity main = startMain(null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Version 7 is out"));
        // No banner is added while the update alert is up.
        assertEquals(0, adView(main).getChildCount());
    }

    @Test
    public void aRefusedCallShowsTheErrorDialog() throws Exception {
        // Any key but the one the other tests pass makes the server refuse the app's calls.
        startServer("another key");
        startMain(null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.error_unauth_access)));
    }

    @Test
    public void offlineTheStoredDetailsLoadAndTheDashboardShows() throws Exception {
        startServer("YOUR_API_SIGN_KEY");
        // updateAppDetails stores the current AppConfig values, lastCategory included; the field
        // is then cleared, so only a read from the database can bring it back.
        AppConfig.lastCategory = "stored-unit";
        new WallpaperDatabase(app).updateAppDetails();
        AppConfig.lastCategory = "";
        // With no active network the app takes its offline path.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = startMain(null);
        waitFor(() -> shown(main) instanceof DashboardFragment);
        assertEquals("stored-unit", AppConfig.lastCategory);
        assertEquals("Home", title(main));
        // the consent update fails offline: the banner still shows
        assertTrue(adView(main).getChildAt(0) instanceof AdView);
    }

    @Test
    public void drawerSwapsFragmentsAndOpensScreens() throws Exception {
        startServer("YOUR_API_SIGN_KEY");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // While signed out the profile entry stays hidden until a resume after login.
        assertFalse(nav.getMenu().findItem(R.id.nav_profile).isVisible());
        waitFor(() -> shown(main) instanceof DashboardFragment);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_gif));
        waitFor(() -> shown(main) instanceof GifTabsFragment);
        assertEquals("GIFs", title(main));
        // GIFs then Favourite: only the favourites show, the dashboard stays hidden
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_fav));
        waitFor(() -> shown(main) instanceof FavouriteTabsFragment);
        assertEquals("Favourite", title(main));
        // Every fragment is checked, hidden ones included, because the dashboard stays in the
        // manager.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            assertFalse(f instanceof DashboardFragment && f.isVisible());
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_setting));
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_login));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // back from a login, the drawer shows the profile and reads logout
        AppConfig.loggedIn = true;
        // The drawer menu is refreshed on resume, so pause and resume act as the return from
        // LoginActivity.
        controller.pause().resume();
        assertTrue(nav.getMenu().findItem(R.id.nav_profile).isVisible());
        assertEquals("Logout", nav.getMenu().findItem(R.id.nav_login).getTitle().toString());
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_profile));
        assertEquals(ProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesTheDrawerPopsThenAsksBeforeExit() throws Exception {
        startServer("YOUR_API_SIGN_KEY");
        MainActivity main = startMain(null);
        waitFor(() -> shown(main) instanceof DashboardFragment);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // false opens the drawer without animation, so it is fully open at once.
        drawer.openDrawer(Gravity.START, false);
        main.onBackPressed();
        // the drawer slides shut as the window draws
        Canvas canvas = new Canvas(Bitmap.createBitmap(drawer.getWidth(), drawer.getHeight(), Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            main.getWindow().getDecorView().draw(canvas);
            return !drawer.isDrawerOpen(Gravity.START);
        });
        // The first back only closed the drawer and asked nothing.
        assertEquals(null, ShadowDialog.getLatestDialog());

        // pager is a static field of DashboardFragment; leaving it on item 3 lets the later title
        // check show the dashboard returning on that tab.
        DashboardFragment.pager.setCurrentItem(3);
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_gif));
        waitFor(() -> shown(main) instanceof GifTabsFragment);
        main.onBackPressed();
        waitFor(() -> shown(main) instanceof DashboardFragment);
        assertEquals("Popular", title(main));
        // The pop emptied the back stack, so the next back reaches the exit question.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());

        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shows(dialog.getWindow().getDecorView(), "Are you sure you want to exit?"));
        // The dialog only asks; the activity finishes only after the positive button.
        assertFalse(main.isFinishing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void inTheEeaTheConsentFormAnswersThenTheBannerShows() throws Exception {
        startServer("YOUR_API_SIGN_KEY");
        // The debug geography makes the consent library treat the device as inside the EEA, so the
        // consent form path runs.
        ConsentInformation.getInstance(app).setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        MainActivity main = startMain(null);
        waitFor(() -> adView(main).getChildCount() > 0);
        assertTrue(adView(main).getChildAt(0) instanceof AdView);
        // The form's answer in this run is non-personalised ads, and the banner is added only
        // after it.
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(app).getConsentStatus());
    }
}
