/*
 * Robolectric tests of WallPaperDetailsActivity. setUp starts ApiServer on the seed below and sets
 * the device id. open loads the first page of latest walls through WallpaperListTask2 into the
 * static AppConfig.wallpaperList and builds the details screen at a position. Each test then
 * clicks, swipes or pages, and waits for the screen, toasts, dialogs, saved files or the list to
 * change. Every controller built by open is kept in opened and taken down in tearDown, so no
 * screen outlives its test.
 */
package com.ixmedex.marathiphotostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixmedex.utils.AppConfig;
import com.ixmedex.utils.AppHelper;
import com.ixmedex.utils.WallpaperDatabase;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import app.core.entity.UserInfo;
import app.core.entity.Wallpaper;
import app.core.listener.ListResultListener;
import app.task.WallpaperListTask2;

/** WallPaperDetailsActivity opened from a list of the server replacement, as WallpaperFragment opens it. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperDetailsTest extends LooperTestBase {

    /**
     * refusedSignatureWhileLoadingMoreShowsTheError starts a second server with another key to get
     * its calls refused.
     */
    private static final String KEY = "YOUR_API_SIGN_KEY";
    private ApiServer server;
    /**
     * Static so that the static open can record controllers; tearDown empties it after each test.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Page size 3; walls 1-5, odd ones Nature, even ones Love; wall 5 rated by dev-1 (4) and x (2), wall 4 by x (5). */
    private static String seed() {
        StringBuilder walls = new StringBuilder();
        for (int id = 1; id <= 5; id++) {
            // cid is 2 - id % 2: odd ids give 1 (Nature) and even ids give 2 (Love), so wall 4
            // gets 2. Views are id × 10, so wall 4 has 40.
            walls.append(id > 1 ? "," : "").append("{'id':'").append(id).append("','cid':'").append(2 - id % 2)
                    .append("','image':'w").append(id).append("','wallpaper_type':'Portrait','wall_colors':'1','wall_tags':'t")
                    .append(id).append("a,t").append(id).append("b','total_views':").append(id * 10).append(",'total_download':0,'ratings':")
                    .append(id == 5 ? "{'dev-1':4,'x':2}" : id == 4 ? "{'x':5}" : "{}").append("}");
        }
        // Written with single quotes and turned into JSON text by the replace at the end.
        return ("{'page_size':3,'app_details':{},'categories':[{'cid':'1','category_name':'Nature','image':'c1'},"
                + "{'cid':'2','category_name':'Love','image':'c2'}],'colors':[{'color_id':'1','color_name':'Red','color_code':'#E53935'}],"
                + "'wallpapers':[" + walls + "],'users':[{'user_id':'7','name':'T','email':'t@x.in','password':'p','phone':'1'}]}")
                .replace('\'', '"');
    }

    @Before
    public void setUp() {
        server = ApiServer.start(seed(), KEY);
        AppConfig.apiUrl = server.url();
        login(false);
        Robolectric.setupContentProvider(PicassoProvider.class);
        // dev-1 matches a rater of wall 5 in the seed, so the rate dialog finds this device's
        // earlier rating of 4.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
    }

    @After
    public void tearDown() {
        server.stop();
        for (ActivityController<?> c : opened)
            c.pause().stop().destroy();
        opened.clear();
    }

    private static void login(boolean in) {
        AppConfig.loggedIn = in;
        // Signed in, the profile carries user id 7, the seeded user; signed out, the id is empty.
        AppConfig.defaultProfile = new UserInfo(in ? "7" : "", "", "", "", "", "normal");
    }

    /** The first page of "get_latest" (walls 5, 4, 3) in wallpaperList; the details open at pos as tab 0 opens them. */
    private static WallPaperDetailsActivity open(int pos) {
        ArrayList<Wallpaper> list = new ArrayList<>();
        // The task hands the parsed walls to onEnd; waitFor then drives the looper until the three
        // walls of the first page have arrived.
        new WallpaperListTask2(new ListResultListener() {
            public void onStart() {
            }

            public void onEnd(String result, String status, String message, ArrayList<Wallpaper> walls, int total) {
                list.addAll(walls);
            }
        }, new AppHelper(RuntimeEnvironment.getApplication()).getApiRequest("get_latest", 1, "", "", "", "", "", "", "", "", "", "", "", "")).execute();
        waitFor(() -> list.size() == 3);
        // The details screen reads the static list, so it is replaced rather than appended to.
        AppConfig.wallpaperList.clear();
        AppConfig.wallpaperList.addAll(list);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallPaperDetailsActivity.class)
                .putExtra("pos", pos).putExtra("pos_type", 0).putExtra("page", 2).putExtra("wallType", "").putExtra("color_ids", "");
        ActivityController<WallPaperDetailsActivity> c = Robolectric.buildActivity(WallPaperDetailsActivity.class, intent).setup();
        opened.add(c);
        WallPaperDetailsActivity a = c.get();
        // The resolution 270X480 appears once the current wall's details are filled in, which
        // marks the screen as ready.
        waitFor(() -> text(a, R.id.tv_details_resolution).equals("270X480"));
        return a;
    }

    private static String text(Activity a, int id) {
        TextView view = a.findViewById(id);
        // Returns an empty string when the view is absent, as the snackbar text is before any
        // snackbar shows, so waitFor can poll it.
        return view == null ? "" : view.getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs what the click posted; results from background threads still need waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The title of the latest dialog (AppHelper's dialogs are appcompat AlertDialogs). */
    private static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns an empty string when no dialog is showing, so it can be polled before a dialog
        // appears.
        TextView title = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        return title == null ? "" : title.getText().toString();
    }

    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static File saved(Activity a, String image) {
        // The path the tests expect a download at: external storage, a folder named after the app,
        // Wallpapers, then the image name with .png.
        return new File(android.os.Environment.getExternalStorageDirectory(), a.getString(R.string.app_name) + "/Wallpapers/" + image + ".png");
    }

    private static void touch(View view, int action, float y) {
        // downTime and eventTime are 0 and x is fixed at 10; only y changes between the events of
        // one swipe.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
    }

    @Test
    public void pagerShowsFetchedDetailsAndLoadsTheNextPageAtTheEnd() {
        // Position 1 of walls 5, 4 and 3 is wall 4: Love, 40 views, rated 5 by x alone.
        WallPaperDetailsActivity a = open(1);
        ViewPager pager = a.findViewById(R.id.vp_wall_details);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Love", text(a, R.id.tv_details_cat));
        assertEquals("40", text(a, R.id.tv_wall_details_views));
        assertEquals(5f, ((RatingBar) a.findViewById(R.id.rating_wall_details)).getRating(), 0.01);
        assertTrue(text(a, R.id.tv_details_size).endsWith("KB"));
        // The screen shows the count it received, while the list entry already holds one more, 40
        // + 1.
        assertEquals("41", AppConfig.wallpaperList.get(1).getTotalViews());
        // Opening the wall records it among the recent walls.
        assertEquals("4", new WallpaperDatabase(a).getRecentWalls("", "", "5").get(0).getId());
        RecyclerView tags = a.findViewById(R.id.rv_tags);
        assertEquals(2, tags.getAdapter().getItemCount());
        // The pager keeps the current page and its neighbours, which here are all three.
        assertEquals(3, pager.getChildCount());
        for (int i = 0; i < 3; i++) {
            View page = pager.getChildAt(i);
            waitFor(() -> ((ImageView) page.findViewById(R.id.my_image_view)).getDrawable() != null
                    && page.findViewById(R.id.pb_wall_details).getVisibility() == View.GONE);
        }

        // Reaching the last loaded position fetches page 2, which holds walls 2 and 1. The list
        // grows to 5, index 4 is wall 1, and page moves to 3.
        pager.setCurrentItem(2);
        assertEquals("Nature", text(a, R.id.tv_details_cat));
        waitFor(() -> AppConfig.wallpaperList.size() == 5 && pager.getAdapter().getCount() == 5);
        assertEquals("1", AppConfig.wallpaperList.get(4).getId());
        assertEquals(3, a.page);
        pager.setCurrentItem(4);
        // A further fetch at the end sets isLastPage and leaves page at 3.
        waitFor(() -> a.isLastPage);
        assertEquals(3, a.page);
    }

    @Test
    public void refusedSignatureWhileLoadingMoreShowsTheError() {
        WallPaperDetailsActivity a = open(1);
        // Calls now go to a server with a different key, so the next page fetch is refused.
        ApiServer other = ApiServer.start(seed(), "another key");
        AppConfig.apiUrl = other.url();
        try {
            ((ViewPager) a.findViewById(R.id.vp_wall_details)).setCurrentItem(2);
            waitFor(() -> dialogTitle().equals(a.getString(R.string.error_unauth_access)));
            // The refused fetch adds nothing and page stays at 2.
            assertEquals(3, AppConfig.wallpaperList.size());
            assertEquals(2, a.page);
        } finally {
            other.stop();
        }
    }

    @Test
    public void downloadSavesOnceAndCountsIt() {
        grantStorage();
        // Position 0 is wall 5, which is saved as w5.png.
        WallPaperDetailsActivity a = open(0);
        click(a, R.id.ll_download);
        waitFor(() -> saved(a, "w5").isFile() && text(a, R.id.tv_wall_details_downloads).equals("1"));
        assertEquals("1", AppConfig.wallpaperList.get(0).getTotalDownloads());
        waitFor(() -> text(a, R.id.snackbar_text).equals(a.getString(R.string.wallpaper_saved)));
        // The second click finds the file and reports it as already saved instead of downloading
        // again.
        click(a, R.id.ll_download);
        waitFor(() -> text(a, R.id.snackbar_text).equals(a.getString(R.string.wallpaper_already_saved)));
    }

    @Test
    public void downloadAsksForStorageFirstAndTellsAFailure() throws Exception {
        WallPaperDetailsActivity a = open(0);
        click(a, R.id.ll_download);
        // Without the permission, the click only requests it.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        grantStorage();
        // With the server down, the download fails and nothing is saved.
        server.stop();
        click(a, R.id.ll_download);
        waitFor(() -> text(a, R.id.snackbar_text).equals(a.getString(R.string.please_try_again)));
        assertFalse(saved(a, "w5").exists());
        // cut off midway: no partial file stays to pass as saved on the next try
        try (ServerSocket dropping = droppingServer(URI.create(server.url()).getPort())) {
            // The dropping server holds the port the stopped server used, so the app's next
            // request reaches it and gets a cut-off body.
            click(a, R.id.ll_download);
            Dialog progress = ShadowDialog.getLatestDialog();
            // The progress dialog closing marks the end of the failed download; closing dropping
            // then ends its thread.
            waitFor(() -> !progress.isShowing());
        }
        assertFalse(saved(a, "w5").exists());
    }

    @Test
    public void shareSendsTheSavedFileWithTheText() {
        grantStorage();
        WallPaperDetailsActivity a = open(0);
        click(a, R.id.ll_share);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The started intent is a chooser, and the send intent sits in its EXTRA_INTENT.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(saved(a, "w5").isFile());
        // a content:// URI of the app's FileProvider, readable by the receiving app
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://" + a.getPackageName() + ".fileprovider", stream.getScheme() + "://" + stream.getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The provider is created here so the content resolver can answer the query below.
        Robolectric.buildContentProvider(FileProvider.class).create(a.getPackageManager().resolveContentProvider(stream.getAuthority(), PackageManager.GET_META_DATA));
        try (Cursor file = a.getContentResolver().query(stream, null, null, null, null)) {
            file.moveToFirst();
            // Column 0 is the display name and column 1 the size, in FileProvider's default
            // projection; both must match the saved file.
            assertEquals("w5.png " + saved(a, "w5").length(), file.getString(0) + " " + file.getLong(1));
        }
        // The share text links to the app's own package id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=" + a.getPackageName()));
    }

    @Test
    public void setOpensSetWallpaperActivityWhichSetsTheSavedFile() {
        // Position 2 is wall 3, which is saved as w3.png.
        WallPaperDetailsActivity a = open(2);
        // storage is asked for first, as download and share do
        click(a, R.id.ll_setas);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // Consumes any started activity, so the check below only sees what happens during 500 ms
        // of looper time.
        shadowOf(a).getNextStartedActivity();
        idleFor(500);
        // Nothing is started while storage is not granted.
        assertEquals(null, shadowOf(a).peekNextStartedActivity());
        grantStorage();
        click(a, R.id.ll_setas);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(SetWallpaperActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // SetWallpaperActivity takes the file and its Uri from these static fields.
        assertEquals(saved(a, "w3"), AppConfig.imageFile);
        assertEquals(Uri.fromFile(saved(a, "w3")), AppConfig.imageUri);

        // Built without an intent, since it reads AppConfig.
        SetWallpaperActivity set = Robolectric.buildActivity(SetWallpaperActivity.class).setup().get();
        click(set, R.id.button_set_wall);
        // The set bitmap keeps the wall's width of 270, matching its 270X480 resolution.
        assertEquals(270, shadowOf(WallpaperManager.getInstance(set)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
        assertEquals(set.getString(R.string.details_wallpaper_set), toast());
        assertTrue(set.isFinishing());
    }

    @Test
    public void favouriteTogglesOnTheServer() {
        // Favourite needs a signed-in user; loggedOutFavouriteRateAndReportAskToLogIn covers the
        // signed-out case.
        login(true);
        WallPaperDetailsActivity a = open(1);
        click(a, R.id.button_wall_fav);
        // The toggle's answer arrives from a background call, hence the wait on the list entry.
        waitFor(() -> AppConfig.wallpaperList.get(1).isFavorite());
        assertEquals("Added to favourite", toast());
        click(a, R.id.button_wall_fav);
        waitFor(() -> !AppConfig.wallpaperList.get(1).isFavorite());
        assertEquals("Removed from favourite", toast());
    }

    @Test
    public void rateReadsTheEarlierRatingRefusesZeroAndUpdatesTheAverage() {
        login(true);
        WallPaperDetailsActivity a = open(0);
        click(a, R.id.ll_rate);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RatingBar stars = dialog.findViewById(R.id.rating_add);
        // The dialog loads this device's earlier rating of 4 for wall 5 and thanks instead of
        // asking.
        waitFor(() -> stars.getRating() == 4f);
        assertEquals(a.getString(R.string.thanks_for_rating), ((TextView) dialog.findViewById(R.id.tv_rate_dialog)).getText().toString());
        dialog.findViewById(R.id.button_submit_rating).performClick();
        waitFor(() -> !dialog.isShowing());
        // Sending 4 again beside x's 2 gives (4 + 2) / 2 = 3 over 2 ratings.
        assertEquals("3", AppConfig.wallpaperList.get(0).getAverageRating());
        assertEquals("2", AppConfig.wallpaperList.get(0).getTotalRate());

        ((ViewPager) a.findViewById(R.id.vp_wall_details)).setCurrentItem(1);
        // Wall 4 has only x's 5 and no rating from this device, so the dialog asks for a rating.
        click(a, R.id.ll_rate);
        Dialog second = ShadowDialog.getLatestDialog();
        TextView title = second.findViewById(R.id.tv_rate_dialog);
        waitFor(() -> title.getText().toString().equals(a.getString(R.string.rate_this_wall)));
        RatingBar bar = second.findViewById(R.id.rating_add);
        // Zero stars is refused with a toast, and the dialog stays open.
        bar.setRating(0);
        second.findViewById(R.id.button_submit_rating).performClick();
        assertEquals(a.getString(R.string.enter_rating), toast());
        assertTrue(second.isShowing());
        bar.setRating(3);
        second.findViewById(R.id.button_submit_rating).performClick();
        waitFor(() -> !second.isShowing());
        Wallpaper wall = AppConfig.wallpaperList.get(1);
        // 3 beside x's 5 averages (5 + 3) / 2 = 4.0 over 2 ratings, and the screen's bar shows the
        // new average.
        assertEquals("4.0", wall.getAverageRating());
        assertEquals("2", wall.getTotalRate());
        assertEquals("3.0", wall.getUserRating());
        assertEquals(4f, ((RatingBar) a.findViewById(R.id.rating_wall_details)).getRating(), 0.01);
    }

    @Test
    public void reportRefusesEmptyTextThenSends() {
        login(true);
        WallPaperDetailsActivity a = open(0);
        click(a, R.id.fav_report);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // An empty report is refused with a toast, before anything is sent.
        sheet.findViewById(R.id.button_report_submit).performClick();
        assertEquals(a.getString(R.string.enter_report), toast());
        ((EditText) sheet.findViewById(R.id.et_report)).setText("wrong category");
        sheet.findViewById(R.id.button_report_submit).performClick();
        waitFor(() -> !sheet.isShowing());
        assertEquals("Report submitted successfully", toast());
    }

    @Test
    public void loggedOutFavouriteRateAndReportAskToLogIn() {
        WallPaperDetailsActivity a = open(0);
        // Signed out, each action ends in the login-required dialog; the report sheet gets text
        // before its submit.
        for (int id : new int[]{R.id.button_wall_fav, R.id.ll_rate, R.id.fav_report}) {
            click(a, id);
            if (id == R.id.fav_report) {
                Dialog sheet = ShadowDialog.getLatestDialog();
                ((EditText) sheet.findViewById(R.id.et_report)).setText("spam");
                sheet.findViewById(R.id.button_report_submit).performClick();
            }
            assertEquals(a.getString(R.string.login_required), dialogTitle());
            // Dismissed so that the next round's dialogTitle reads the new dialog.
            ShadowDialog.getLatestDialog().dismiss();
        }
        // The favourite click changed nothing while signed out.
        assertFalse(AppConfig.wallpaperList.get(0).isFavorite());
    }

    @Test
    public void tagOpensTheSearchWithThatTag() {
        WallPaperDetailsActivity a = open(1);
        RecyclerView tags = a.findViewById(R.id.rv_tags);
        // Wall 4's tags are t4a and t4b, and child 1 is t4b.
        waitFor(() -> tags.getChildCount() == 2);
        View child = tags.getChildAt(1);
        // A tap at the centre of the chip, as a down and then an up 50 ms later.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        tags.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        tags.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("t4b", AppConfig.searchText);
        assertEquals(SearchWallActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void swipingDownMoreThanAQuarterOfTheScreenCloses() {
        WallPaperDetailsActivity a = open(0);
        ViewPager pager = a.findViewById(R.id.vp_wall_details);
        View image = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page whose left edge equals the pager's scroll is the one on screen; its
            // neighbours lie beside it.
            if (page.getLeft() == pager.getScrollX()) image = page.findViewById(R.id.my_image_view);
        }
        assertNotNull(image);
        int height = a.getResources().getDisplayMetrics().heightPixels;
        // A swipe of a quarter of the screen height does not close the screen, but 0.3 does, so
        // the threshold lies between the two.
        for (float part : new float[]{0.25f, 0.3f}) {
            // Checked before each swipe, so the activity must still be open after the 0.25 swipe.
            assertFalse(a.isFinishing());
            touch(image, MotionEvent.ACTION_DOWN, 0);
            touch(image, MotionEvent.ACTION_MOVE, height * part);
            touch(image, MotionEvent.ACTION_UP, height * part);
        }
        assertTrue(a.isFinishing());
    }
}
