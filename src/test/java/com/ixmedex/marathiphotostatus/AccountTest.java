/*
 * Drives the login, profile, profile edit, favourites, settings and push screens under Robolectric
 * against a local API server started from SEED for each test. The screens load in the background
 * and hand results to the main looper, so waitFor idles that looper in short steps until a
 * condition holds. logIn marks a user as logged in without a server call, and screens then look
 * the user up by id. AppConfig, the sign-in account and the night mode are process-wide, so reset
 * restores them after every test.
 */
package com.ixmedex.marathiphotostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixmedex.utils.AppConfig;
import com.ixmedex.utils.AppPreferences;
import com.ixmedex.utils.NotificationExtenderExample;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import app.core.entity.UserInfo;
import app.favourite.FavouriteImagesFragment;
import app.favourite.FavouriteTabsFragment;
import app.favourite.FavouriteWallpaperFragment;
import signin.SignInProvider;

/** Login, logout, profile, profile edit, favourites and settings against the local API server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Page size 10. User 1 has wallpapers 1 and 2 and GIF 7 as favourites. User 2 signs in
     * socially with auth id g-2 and has no phone. Single quotes become double quotes to make valid
     * JSON.
     */
    private static final String SEED = ("{'page_size':10,'app_details':{},'categories':[{'cid':'1','category_name':'Nature','image':'n'}],"
            + "'colors':[],'wallpapers':[{'id':'1','cid':'1','image':'a','wallpaper_type':'Portrait','wall_colors':'1','wall_tags':'sun'},"
            + "{'id':'2','cid':'1','image':'b','wallpaper_type':'Square','wall_colors':'1','wall_tags':'sea'},"
            + "{'id':'3','cid':'1','image':'c','wallpaper_type':'Portrait','wall_colors':'1','wall_tags':'sky'}],"
            + "'gifs':[{'id':'7','image':'g','gif_tags':'rain'}],"
            + "'users':[{'user_id':'1','name':'Asha','email':'asha@x.in','password':'pw1','phone':'11','auth_id':'',"
            + "'favorites':['wallpaper:1','wallpaper:2','gif:7']},"
            + "{'user_id':'2','name':'Ravi','email':'ravi@x.in','password':'pw2','phone':'','auth_id':'g-2'}]}").replace('\'', '"');

    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void startServer() {
        server = ApiServer.start(SEED, "YOUR_API_SIGN_KEY");
        AppConfig.apiUrl = server.url();
        // Picasso takes its context from this provider, so the image loads in these screens need
        // it set up.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void reset() {
        server.stop();
        // The sign-in account, login flag, ads flag and profile are static, so they return to
        // their logged-out defaults.
        SignInProvider.setAccount(null, null, null);
        AppConfig.loggedIn = false;
        AppConfig.adsEnabled = true;
        AppConfig.defaultProfile = new UserInfo("", "", "", "", "", "normal");
        // The settings test changes the default night mode for the whole process.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /** Runs the main looper until the background work has handed on its result. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of idling plus a 25 ms sleep, about 10 seconds of sleep. The sleep
        // gives background threads real time, since idle only runs work already queued on the main
        // looper.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Checking once more after the loop makes a timeout fail here, with its own message,
        // rather than in a later assertion.
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void logIn(String id) {
        // Only the id is set. The other profile fields stay empty until a screen fetches them.
        AppConfig.defaultProfile = new UserInfo(id, "", "", "", "", "normal");
        AppConfig.loggedIn = true;
    }

    private static String text(AppCompatActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void emailLoginTellsEmptyFieldsAndRefusalThenLogsInAndIsRememberedAtStart() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = login.findViewById(R.id.editText_login_email), password = login.findViewById(R.id.editText_login_password);
        View button = login.findViewById(R.id.button_login);
        // Empty fields are reported one at a time: the email first, then, once it is filled, the
        // password.
        button.performClick();
        assertEquals(login.getString(R.string.email_empty), email.getError().toString());
        email.setText("asha@x.in");
        button.performClick();
        assertEquals(login.getString(R.string.password_empty), password.getError().toString());

        password.setText("nope");
        button.performClick();
        // The server's refusal comes back as a toast, and the user stays logged out.
        waitFor(() -> "Email or password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppConfig.loggedIn);

        password.setText("pw1");
        button.performClick();
        waitFor(login::isFinishing);
        assertTrue(AppConfig.loggedIn);
        // A successful email login fills the profile from the server and marks it as a normal
        // login.
        assertEquals("1 Asha asha@x.in normal", AppConfig.defaultProfile.getId() + " " + AppConfig.defaultProfile.getName()
                + " " + AppConfig.defaultProfile.getEmail() + " " + AppConfig.defaultProfile.getLoginType());

        // the next start logs in again with the remembered login
        AppConfig.loggedIn = false;
        AppConfig.defaultProfile = new UserInfo("", "", "", "", "", "normal");
        // With AppConfig cleared, the splash screen must log in again from what the successful
        // login remembered, and it starts MainActivity once SPLASH_TIME has passed.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(SplashActivity.SPLASH_TIME));
        waitFor(splash::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppConfig.loggedIn);
        assertEquals("1", AppConfig.defaultProfile.getId());
    }

    @Test
    public void socialSignInFailsWithoutAccountAndLogsInByAuthId() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.button_login_social).performClick();
        // With no signed-in account, the failure toast shows at once.
        assertEquals(login.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());

        // The account's auth id g-2 matches user 2. The name then kept in AppConfig is the
        // server's, not the account's own.
        SignInProvider.setAccount("g-2", "Ravi G", "other@x.in");
        login.findViewById(R.id.button_login_social).performClick();
        waitFor(login::isFinishing);
        // alone in its task (as after a logout), a login goes on to the main window
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppConfig.loggedIn);
        assertEquals("2 Ravi g-2", AppConfig.defaultProfile.getId() + " " + AppConfig.defaultProfile.getName() + " "
                + AppConfig.defaultProfile.getAuthId());
    }

    @Test
    public void profileShowsServerUserOrNotLoggedAndLogsOutAnInvalidUser() throws Exception {
        ProfileActivity none = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Logged out, the profile screen shows the not-logged text.
        assertEquals(none.getString(R.string.not_log), text(none, R.id.textView_notlog));

        logIn("1");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitFor(() -> text(profile, R.id.tv_prof_fname).equals("Asha"));
        assertEquals("asha@x.in 11", text(profile, R.id.tv_prof_email) + " " + text(profile, R.id.tv_prof_mobile));
        // The phone row shows because user 1 has a phone number.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.ll_prof_phone).getVisibility());
        shadowOf(profile).clickMenuItem(R.id.item_profile_edit);
        assertEquals(ProfileEditActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        // Id 99 has no user on the server, so the profile screen logs out, clears the id and opens
        // the login screen.
        logIn("99");
        ProfileActivity invalid = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitFor(invalid::isFinishing);
        assertFalse(AppConfig.loggedIn);
        assertEquals("", AppConfig.defaultProfile.getId());
        assertEquals(LoginActivity.class.getName(), shadowOf(invalid).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileEditChecksFieldsInOrderAndKeepsTheNewValues() throws Exception {
        AppConfig.defaultProfile = new UserInfo("1", "Asha", "asha@x.in", "11", "", "normal");
        AppConfig.loggedIn = true;
        // Remember-login is switched on so that the test can see the successful edit turn it off.
        new AppPreferences(context).setRememberLogin(true);
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        EditText name = edit.findViewById(R.id.editText_profedit_name), email = edit.findViewById(R.id.editText_profedit_email),
                password = edit.findViewById(R.id.editText_profedit_password), confirm = edit.findViewById(R.id.editText_profedit_cpassword);
        View update = edit.findViewById(R.id.button_prof_update);
        // A name of one space counts as empty, and the name is checked before the email.
        name.setText(" ");
        email.setText("");
        update.performClick();
        assertEquals(edit.getString(R.string.cannot_empty), name.getError().toString());
        name.setText("Asha K");
        update.performClick();
        assertEquals(edit.getString(R.string.email_empty), email.getError().toString());
        email.setText("ravi@x.in");
        // A password that ends in a space gets its own error, checked before the confirmation
        // field.
        password.setText("pw9 ");
        update.performClick();
        assertEquals(edit.getString(R.string.pass_end_space), password.getError().toString());
        password.setText("pw9");
        confirm.setText("pw8");
        update.performClick();
        assertEquals(edit.getString(R.string.pass_nomatch), confirm.getError().toString());

        confirm.setText("pw9");
        update.performClick();
        // The server's refusal of an email used by user 2 shows as an error on the email field,
        // and the screen stays open.
        waitFor(() -> email.getError() != null && email.getError().toString().equals("Email address already used"));
        assertFalse(edit.isFinishing());

        email.setText("asha@k.in");
        update.performClick();
        waitFor(edit::isFinishing);
        assertEquals("Asha K asha@k.in", AppConfig.defaultProfile.getName() + " " + AppConfig.defaultProfile.getEmail());
        // After the edit, remember-login is off.
        assertFalse(new AppPreferences(context).isRememberLogin());

        // the server keeps them: the profile screen reads them back
        logIn("1");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitFor(() -> text(profile, R.id.tv_prof_fname).equals("Asha K"));
        assertEquals("asha@k.in", text(profile, R.id.tv_prof_email));
    }

    private FavouriteTabsFragment showFavourites() {
        // A new plain host activity on each call gives the fragment a fresh view under the current
        // login and network state.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FavouriteTabsFragment tabs = new FavouriteTabsFragment();
        // commitNow and the idle create the pager's child fragments, which grid then searches.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tabs).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return tabs;
    }

    private static RecyclerView grid(FavouriteTabsFragment tabs, Class<? extends Fragment> page) {
        for (Fragment f : tabs.getChildFragmentManager().getFragments())
            if (page.isInstance(f)) return f.getView().findViewById(R.id.rv_wall);
        // Fails when the page is not among the child fragments, for example when the pager never
        // got an adapter.
        throw new AssertionError("no page " + page.getSimpleName());
    }

    @Test
    public void favouritesListTheUsersWallpapersAndGifsOnlyWhenLoggedIn() throws Exception {
        FavouriteTabsFragment out = showFavourites();
        assertEquals(View.VISIBLE, out.getView().findViewById(R.id.tv_fav_log).getVisibility());
        // Logged out, the login hint shows and the pager gets no adapter.
        assertEquals(null, ((ViewPager) out.getView().findViewById(R.id.container_fav)).getAdapter());

        logIn("1");
        FavouriteTabsFragment tabs = showFavourites();
        ViewPager pager = tabs.getView().findViewById(R.id.container_fav);
        assertEquals(2, pager.getAdapter().getCount());
        RecyclerView walls = grid(tabs, FavouriteImagesFragment.class), gifs = grid(tabs, FavouriteWallpaperFragment.class);
        waitFor(() -> walls.getAdapter() != null && walls.getAdapter().getItemCount() == 3);
        // The GIF page loads nothing until it is selected.
        assertEquals(null, gifs.getAdapter());
        pager.setCurrentItem(1);
        waitFor(() -> gifs.getAdapter() != null && gifs.getAdapter().getItemCount() == 2);

        // An exact 720 by 1280 layout binds view holders, so findViewHolderForAdapterPosition can
        // return position 1.
        walls.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        walls.layout(0, 0, 720, 1280);
        walls.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent details = shadowOf(tabs.requireActivity()).getNextStartedActivity();
        assertEquals(WallPaperDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen opens with pos_type 4 and pos 1, and the shared wallpaperList has
        // wall 1 at index 1.
        assertEquals(4, details.getIntExtra("pos_type", 0));
        assertEquals(1, details.getIntExtra("pos", -1));
        assertEquals("1", AppConfig.wallpaperList.get(1).getId());

        // offline, the stored GIF favourites open the details over that same list
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Offline, the GIF favourites loaded online above are read back from local storage.
        FavouriteTabsFragment offline = showFavourites();
        ((ViewPager) offline.getView().findViewById(R.id.container_fav)).setCurrentItem(1);
        RecyclerView stored = grid(offline, FavouriteWallpaperFragment.class);
        waitFor(() -> stored.getAdapter() != null);
        stored.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        stored.layout(0, 0, 720, 1280);
        stored.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(0, shadowOf(offline.requireActivity()).getNextStartedActivity().getIntExtra("pos", -1));
        assertEquals("7", AppConfig.gifList.get(0).getId());

        // With ads off, the pager has a single page and ll_fav is hidden.
        AppConfig.adsEnabled = false;
        FavouriteTabsFragment one = showFavourites();
        assertEquals(1, ((ViewPager) one.getView().findViewById(R.id.container_fav)).getAdapter().getCount());
        assertEquals(View.GONE, one.getView().findViewById(R.id.ll_fav).getVisibility());
    }

    @Test
    public void settingChoosesTheNightModeThatTheStartApplies() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Each choice is stored as on or off and applied at once as AppCompatDelegate's default
        // night mode.
        setting.findViewById(R.id.rb_theme_on).performClick();
        assertEquals("on", new AppPreferences(context).getThemeMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        setting.findViewById(R.id.rb_theme_off).performClick();
        assertEquals("off", new AppPreferences(context).getThemeMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    /** A push as the OneSignal stand-in hands it to the extender that the manifest registers. */
    private Notification push(String json) {
        // Resolving the action first confirms that the manifest routes it to
        // NotificationExtenderExample, which is then started with the payload.
        Intent extender = new Intent("com.onesignal.NotificationExtender").setPackage(context.getPackageName());
        assertEquals(NotificationExtenderExample.class.getName(), context.getPackageManager().resolveService(extender, 0).serviceInfo.name);
        Robolectric.buildService(NotificationExtenderExample.class, extender.putExtra("json_payload", json.replace('\'', '"')))
                .create().startCommand(0, 1);
        // Returns the first notification that the shadowed NotificationManager holds.
        return shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
    }

    @Test
    public void pushBecomesANotificationOpeningItsCategoryOrItsLink() {
        // The big picture is served by the local server from an images path next to api.php.
        String picture = server.url().replace("api.php", "images/a.png");
        Notification category = push("{'title':'New walls','alert':'Fresh today','bicon':'" + picture + "',"
                + "'custom':{'a':{'cat_id':'1','cat_name':'Nature','external_link':'false'}}}");
        assertEquals("New walls Fresh today", category.extras.getCharSequence(Notification.EXTRA_TITLE) + " "
                + category.extras.getCharSequence(Notification.EXTRA_TEXT));
        // The picture was downloaded and attached as a Bitmap.
        assertTrue(category.extras.get(Notification.EXTRA_PICTURE) instanceof android.graphics.Bitmap);
        Intent open = shadowOf(category.contentIntent).getSavedIntent();
        // A category push opens the splash screen with cid and cname extras, here 1 and Nature.
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1 Nature", open.getStringExtra("cid") + " " + open.getStringExtra("cname"));

        // A cat_id of 0 with an external link gives an ACTION_VIEW intent on that link instead.
        Notification link = push("{'title':'Visit','alert':'Our site','custom':{'a':{'cat_id':'0','cat_name':'','external_link':'http://example.com/x'}}}");
        open = shadowOf(link.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW + " http://example.com/x", open.getAction() + " " + open.getDataString());
    }
}
