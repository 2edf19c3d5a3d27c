/*
 * Drives GIFsDetailsActivity against the seeded API server from GifTestBase. open() first loads
 * the latest page into the shared static AppConfig.gifList, because the activity is built with
 * only a "pos" index into that list. Each test then clicks through the detail screen and waits for
 * the asynchronous results. The tests cover fetched details and per-page aspect ratios, saving,
 * sharing and setting as live wallpaper, a download cut off midway, and the logged-in and guest
 * paths for favourite, rating, report and tag search.
 */
package com.ixmedex.marathiphotostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixmedex.utils.AppConfig;
import com.ixmedex.utils.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.util.ArrayList;

import app.core.entity.Category2;
import app.core.entity.UserInfo;
import app.core.listener.FetchCallback;
import app.task.WallpaperListTask;

@RunWith(RobolectricTestRunner.class)
public class GifDetailsTest extends GifTestBase {

    /** Fills AppConfig.gifList with the first page of the latest GIFs (6 5 4 3), as the grids do. */
    private static GIFsDetailsActivity open(int pos) {
        // The callback appends rather than replaces, so the list relies on startServer having
        // cleared it before the test; onEnd is the only place the list is filled here.
        new WallpaperListTask(new FetchCallback() {
            public void onStart() {
            }

            public void onEnd(String result, String status, String message, ArrayList<Category2> gifs, int total) {
                AppConfig.gifList.addAll(gifs);
            }
        }, new AppHelper(RuntimeEnvironment.getApplication()).getApiRequest("get_latest_gif", 1, "", "", "", "", "", "", "", "", "", "", "", "")).execute();
        // Page size is 4 in the seed, so four entries means page 1 (ids 6 5 4 3) has arrived;
        // building the activity earlier would index into an empty list.
        waitFor(() -> AppConfig.gifList.size() == 4);
        // ANDROID_ID gets a fixed value in Robolectric's settings store before the activity
        // starts, so anything the activity reads from it is the same in every run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
        // setup() runs create, start and resume; pos 1 selects GIF 5 and pos 0 selects GIF 6 in
        // the 6 5 4 3 list.
        return Robolectric.buildActivity(GIFsDetailsActivity.class, new Intent().putExtra("pos", pos)).setup().get();
    }

    private static String text(GIFsDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String ratios(ViewPager pager) {
        ArrayList<String> ratios = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View gif = pager.getChildAt(i).findViewById(R.id.imagegif);
            // A child not yet laid out has height 0 and is reported as "0" instead of dividing by
            // zero, so waitFor keeps polling until every child is measured; Locale.US keeps the
            // dot the expected strings use.
            ratios.add(gif.getHeight() == 0 ? "0" : String.format(java.util.Locale.US, "%.2f", gif.getWidth() / (float) gif.getHeight()));
        }
        // ViewPager child order need not follow page order, so the ratios are sorted and compared
        // as a multiset.
        java.util.Collections.sort(ratios);
        return ratios.toString();
    }

    @Test
    public void detailsAreFetchedAndTheGifIsSavedOnceSharedAndSetAsLiveWallpaper() {
        // Saving writes to external storage, so the permission is granted before the click rather
        // than leaving a prompt to appear.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GIFsDetailsActivity activity = open(1);
        // GIF 5: 40 views (one more counted), 240X180
        waitFor(() -> text(activity, R.id.tv_details_resolution).equals("240X180"));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vp_wall_details)).getCurrentItem());
        // GIF 5 is seeded with 40 views, and opening it counts one more in the cached entry: "41".
        assertEquals("41", AppConfig.gifList.get(1).getViews());
        assertTrue(text(activity, R.id.tv_details_size).endsWith("KB"));
        // GIF 5's only rating is 2, so its average shows 2 stars.
        assertEquals(2f, ((RatingBar) activity.findViewById(R.id.rating_wall_details)).getRating(), 0.01);
        // each page shows its GIF at the GIF's aspect ratio: GIF 5 is 240X180, its neighbours 180X240
        ViewPager pager = activity.findViewById(R.id.vp_wall_details);
        // GIF 5 at 240X180 gives 240/180 ≈ 1.33, and its neighbours GIF 6 and GIF 4 at 180X240
        // give 0.75 each; the three expected values are the current page and the pages on either
        // side.
        waitFor(() -> ratios(pager).equals("[0.75, 0.75, 1.33]"));

        // The file name comes from the seed's image field "g5" plus .gif, in a GIFs folder under
        // the app name in external storage.
        File saved = new File(Environment.getExternalStorageDirectory() + "/" + activity.getString(R.string.app_name) + "/GIFs", "g5.gif");
        activity.findViewById(R.id.ll_download).performClick();
        // Both must hold: the file has bytes on disk, and the downloads counter has gone from the
        // seeded 0 to 1.
        waitFor(() -> saved.length() > 0 && text(activity, R.id.tv_wall_details_downloads).equals("1"));
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.gif_saved)));
        // A second click finds the file already present and shows only the already-saved message.
        activity.findViewById(R.id.ll_download).performClick();
        waitFor(() -> shows(activity.getWindow().getDecorView(), activity.getString(R.string.gif_already_saved)));

        activity.findViewById(R.id.ll_share).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The started activity is a chooser; the share intent itself sits in its EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/gif", share.getType());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("g5.gif"));

        activity.findViewById(R.id.ll_setas).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Set-as opens the system live-wallpaper picker with SetGIFAsWallpaperService preselected.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(activity, SetGIFAsWallpaperService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // The static gifFolder and gifFileName pair is left pointing at the file the download
        // saved.
        assertEquals(saved.getPath(), AppConfig.gifFolder + "/" + AppConfig.gifFileName);
    }

    @Test
    public void aDownloadCutOffMidwayLeavesNoFileToReuse() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GIFsDetailsActivity activity = open(1);
        // The real server is stopped and droppingServer takes its port, so the download request
        // reaches that socket; try-with-resources closes it once the error message shows.
        server.stop();
        try (ServerSocket dropping = droppingServer(URI.create(server.url()).getPort())) {
            activity.findViewById(R.id.ll_download).performClick();
            waitFor(() -> shows(activity.getWindow().getDecorView(), activity.getString(R.string.please_try_again)));
        }
        // A partial g5.gif left behind could be reused by a later download, which is what this
        // rules out.
        assertFalse(new File(Environment.getExternalStorageDirectory() + "/" + activity.getString(R.string.app_name) + "/GIFs", "g5.gif").exists());
    }

    @Test
    public void aLoggedInUserFavouritesRatesOnceAndReports() {
        // These statics are what the activity reads for the current user; user 7 matches the
        // seeded user.
        AppConfig.loggedIn = true;
        AppConfig.defaultProfile = new UserInfo("7", "T", "t@x.in", "1", "", "normal");
        GIFsDetailsActivity activity = open(0);
        activity.findViewById(R.id.button_wall_fav).performClick();
        // A favourite is confirmed only by this toast.
        waitFor(() -> "Added to favourite".equals(ShadowToast.getTextOfLatestToast()));

        // GIF 6 has one rating of 3: zero stars are refused, 5 makes the average 4, a second try keeps it
        activity.findViewById(R.id.ll_rate).performClick();
        // getLatestDialog returns the rating dialog that the click just opened.
        Dialog rating = ShadowDialog.getLatestDialog();
        RatingBar stars = rating.findViewById(R.id.rating_add);
        stars.setRating(0);
        rating.findViewById(R.id.button_submit_rating).performClick();
        // A zero rating is rejected at once with a toast, before any request, so no waitFor is
        // needed.
        assertEquals(activity.getString(R.string.enter_rating), ShadowToast.getTextOfLatestToast());
        stars.setRating(5);
        rating.findViewById(R.id.button_submit_rating).performClick();
        RatingBar average = activity.findViewById(R.id.rating_wall_details);
        // GIF 6's single 3 plus this 5 gives (3 + 5) / 2 = 4, and the dialog closes after a
        // successful submit.
        waitFor(() -> !rating.isShowing() && average.getRating() == 4f);
        activity.findViewById(R.id.ll_rate).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // Reopening the dialog loads this user's earlier 5 stars into it.
        waitFor(() -> ((RatingBar) again.findViewById(R.id.rating_add)).getRating() == 5f);
        ((RatingBar) again.findViewById(R.id.rating_add)).setRating(1);
        again.findViewById(R.id.button_submit_rating).performClick();
        waitFor(() -> !again.isShowing());
        // The rating of 1 leaves the average at 4: a replaced rating would give (3 + 1) / 2 = 2,
        // and an added one (3 + 5 + 1) / 3 = 3.
        assertEquals(4f, average.getRating(), 0.01);

        activity.findViewById(R.id.fav_report).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        // An empty report text is rejected with a toast, and the dialog stays open.
        report.findViewById(R.id.button_report_submit).performClick();
        assertEquals(activity.getString(R.string.enter_report), ShadowToast.getTextOfLatestToast());
        ((EditText) report.findViewById(R.id.et_report)).setText("wrong tags");
        report.findViewById(R.id.button_report_submit).performClick();
        waitFor(() -> !report.isShowing());

        // a tag opens the GIF search with it
        RecyclerView tags = activity.findViewById(R.id.rv_tags);
        // The first child is GIF 6's only tag, "sun".
        View tag = tags.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        float x = tag.getLeft() + tag.getWidth() / 2f, y = tag.getTop() + tag.getHeight() / 2f;
        // The tap is sent as a raw DOWN then UP pair at the tag's centre, 50 ms apart, through the
        // RecyclerView.
        tags.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        tags.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(SearchGIFActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The tag text reaches the search screen through the static AppConfig.searchText.
        assertEquals("sun", AppConfig.searchText);
    }

    @Test
    public void aGuestIsAskedToLogInInsteadOfFavouriting() {
        // loggedIn is left unset here, so the activity sees a guest.
        GIFsDetailsActivity activity = open(0);
        activity.findViewById(R.id.button_wall_fav).performClick();
        // There is no result to poll for, so the click's work is given a fixed 500 ms.
        idleFor(500);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // No toast at all means no favourite was added.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
