/*
 * Shows a swipeable, zoomable pager over the shared static AppConfig.wallpaperList, starting at
 * the index passed in the intent, with labels for views, downloads, rating, category, resolution,
 * size and tags. Each page change refreshes those labels from the list entry, records the
 * wallpaper as recent and starts a DetailsFetchTask that writes fresh counts back into the list,
 * the labels and WallpaperDatabase. Download, share and set-as first pass a storage permission
 * check, then WallpaperDownloadTask saves the image to external storage before acting on the file.
 * Favorite, rating and report calls post requests built by AppHelper and update the same list
 * entry, and reaching the last page fetches the next page into that list.
 */
package com.ixmedex.marathiphotostatus;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixmedex.utils.AppConfig;
import com.ixmedex.utils.AppHelper;
import com.ixmedex.utils.HttpHelper;
import com.ixmedex.utils.ItemClickTouchListener;
import com.ixmedex.utils.WallpaperDatabase;
import com.bosong.frescozoomablelib.zoomable.DoubleTapGestureListener;
import com.bosong.frescozoomablelib.zoomable.ZoomableDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.like.LikeButton;
import com.like.OnLikeListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import app.core.adapter.TagAdapter;
import app.core.entity.Wallpaper;
import app.core.listener.FavoriteListener;
import app.core.listener.ItemClickListener;
import app.core.listener.ListResultListener;
import app.core.listener.RateListener;
import app.task.RatingTask;
import app.task.RateLoadTask;
import app.task.ResultMessageTask;
import app.task.StatusTask;
import app.task.WallpaperListTask2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Per-screen state lives in these fields, while wallpaper data lives in the static
 * AppConfig.wallpaperList that the pager, the tasks and the listeners all index into; every
 * position used below is an index into that list.
 */
public class WallPaperDetailsActivity extends AppCompatActivity {
    Toolbar toolbar;
    AppHelper appHelper;
    ViewPager viewPager;
    WallpaperPagerAdapter pagerAdapter;
    RecyclerView rvTags;
    TagAdapter tagAdapter;
    ArrayList<String> tagList;
    LinearLayoutManager tagLayoutManager;
    /**
     * startPosition is the list index opened from the intent; screenHeight is read once in
     * onCreate and is the divisor for the swipe-down close threshold.
     */
    int startPosition, screenHeight = 0;
    ImageView ivOptionToggle, ivOptionToggle2;
    LinearLayout llDownload, llShare, llRate, llSetAs, llAdView, llOptionToggle;
    LikeButton buttonFav, buttonReport;
    TextView tvViews, tvDownloads;
    TextView tvCategory, tvResolution, tvSize;
    WallpaperDatabase dbHelper;
    /**
     * Recreated on each showRatingDialog call; rateWallpaper dismisses it, so a rating can only be
     * sent once this dialog exists.
     */
    Dialog dialogRating;
    RatingBar ratingWallDetails;
    RelativeLayout rootLayout;
    String androidId;
    ProgressDialog loadingDialog;
    /**
     * Set by showReportDialog so that a successful sendReport can close the sheet the report came
     * from.
     */
    BottomSheetDialog reportSheet;
    /**
     * posType picks the endpoint in loadWallpapers (0 get_latest, 1 get_wallpaper_most_viewed, 2
     * get_wallpaper_most_rated, 3 get_wallpaper, 4 get_favorite_post); page is the next page
     * number to request and is overwritten from the intent in onCreate.
     */
    int posType = 0, page = 2;
    /**
     * Filters sent with every page request; categoryId is read from the intent only when posType
     * is 3.
     */
    String wallType = "", colorIds = "", categoryId = "1";
    /**
     * Set once an empty page comes back; after that onPageSelected never requests another page.
     */
    Boolean isLastPage = false;
    /**
     * True while a page request is in flight, so selecting the last page again does not start a
     * second request.
     */
    Boolean loadingPage = false;

    /**
     * Fetches the next page of the same feed that opened this screen and appends it to the shared
     * list so the pager grows in place. Without a network connection nothing happens and page is
     * unchanged.
     */
    private void loadWallpapers() {
        if (appHelper.isNetworkAvailable()) {
            RequestBody request = null;

            // Only the get_wallpaper feed sends categoryId and only get_favorite_post sends the
            // extra "wallpaper" type; the other arguments are the same for every feed.
            if (posType == 0) {
                request = appHelper.getApiRequest("get_latest", page, colorIds, wallType, "", "", "", "", "", "", "", "", AppConfig.defaultProfile.getId(), "");
            } else if (posType == 1) {
                request = appHelper.getApiRequest("get_wallpaper_most_viewed", page, colorIds, wallType, "", "", "", "", "", "", "", "", AppConfig.defaultProfile.getId(), "");
            } else if (posType == 2) {
                request = appHelper.getApiRequest("get_wallpaper_most_rated", page, colorIds, wallType, "", "", "", "", "", "", "", "", AppConfig.defaultProfile.getId(), "");
            } else if (posType == 3) {
                request = appHelper.getApiRequest("get_wallpaper", page, colorIds, wallType, categoryId, "", "", "", "", "", "", "", AppConfig.defaultProfile.getId(), "");
            } else if (posType == 4) {
                request = appHelper.getApiRequest("get_favorite_post", page, colorIds, wallType, "", "", "", "", "", "", "", "", AppConfig.defaultProfile.getId(), "wallpaper");
            }

            new WallpaperListTask2(new ListResultListener() {

                @Override
                public void onStart() {
                    loadingPage = true;
                }

                @Override
                public void onEnd(String success, String verifyStatus, String authMessage, ArrayList<Wallpaper> arrayList, int wallResultSize) {
                    // Reset before the result is checked, so a failed or unauthorised reply still
                    // lets a later selection of the last page try again.
                    loadingPage = false;
                    if (success.equals("1")) {

                        if (!verifyStatus.equals("-1")) {
                            // An empty page marks the end of the feed; page is not advanced in
                            // that case.
                            if (arrayList.size() == 0) {
                                isLastPage = true;
                            } else {
                                // Each new wallpaper is cached in the database under the "latest"
                                // list before it is appended.
                                for (int i = 0; i < arrayList.size(); i++) {
                                    dbHelper.addWallpaper(arrayList.get(i), "latest");
                                }
                                // page advances only after a non-empty result, e.g. after page 2
                                // arrives the next request asks for page 3.
                                page++;
                                AppConfig.wallpaperList.addAll(arrayList);
                                // getCount reads the shared list size, so this makes the appended
                                // wallpapers reachable as new pages.
                                pagerAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // A verify status of "-1" means the request was not authorised;
                            // nothing is appended and page stays the same.
                            appHelper.showErrorDialog(getString(R.string.error_unauth_access), authMessage);
                        }
                    }
                }
            }, request).execute();
        }
    }

    /**
     * Sends one toggle request for the wallpaper at pos; like and unlike both call this, and the
     * server reply, not the button state, decides the favorite flag stored on the list entry. pos
     * is captured now, so a reply arriving after a swipe still updates the wallpaper the request
     * was for.
     */
    private void toggleFavorite(int pos) {
        if (AppConfig.loggedIn) {
            if (appHelper.isNetworkAvailable()) {
                new StatusTask(new FavoriteListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onEnd(String status, String success, String message) {
                        // status "1" means the call went through; success "1" then means the
                        // wallpaper is now a favorite and any other value means it is not. Other
                        // statuses change neither the flag nor show a message.
                        if (status.equals("1")) {
                            if (success.equals("1")) {
                                AppConfig.wallpaperList.get(pos).setFavorite(true);
                            } else {
                                AppConfig.wallpaperList.get(pos).setFavorite(false);
                            }
                            // The server's message is toasted for both outcomes.
                            Toast.makeText(WallPaperDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, appHelper.getApiRequest("favorite_post", 0, AppConfig.wallpaperList.get(pos).getId(), "", "", "", "", "", "", "", "", "", AppConfig.defaultProfile.getId(), "wallpaper")).execute();
            } else {
                Toast.makeText(this, getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
            }
        } else {
            appHelper.showLoginRequired();
        }
    }


    /**
     * Posts the chosen rating for the current page's wallpaper, identified by the device's
     * ANDROID_ID, with a progress dialog shown from onStart until the reply.
     */
    private void rateWallpaper(final String rating) {
        final ProgressDialog dialog = new ProgressDialog(WallPaperDetailsActivity.this);
        dialog.setMessage(getResources().getString(R.string.loading));

        new RatingTask(new RateListener() {
            @Override
            public void onStart() {
                dialog.show();
            }

            @Override
            public void onEnd(String status, String resultMessage, float ratingValue) {
                // Only a status of "true" counts as delivered; the snackbar then shows the
                // server's own text.
                if (status.equals("true")) {
                    appHelper.showSnackbar(rootLayout, resultMessage);
                    // A reply containing "already" means this device rated before, so the stored
                    // values are kept. Otherwise the average becomes the returned value and the
                    // total count goes up by one, e.g. "12" becomes "13".
                    if (!resultMessage.contains("already")) {
                        AppConfig.wallpaperList.get(viewPager.getCurrentItem()).setAverageRating(String.valueOf(ratingValue));
                        AppConfig.wallpaperList.get(viewPager.getCurrentItem()).setTotalRate(String.valueOf(Integer.parseInt(AppConfig.wallpaperList.get(viewPager.getCurrentItem()).getTotalRate()) + 1));
                        // Storing the user's rating lets showRatingDialog show it locally next
                        // time instead of asking the server.
                        AppConfig.wallpaperList.get(viewPager.getCurrentItem()).setUserRating(rating);
                        ratingWallDetails.setRating(ratingValue);
                    }
                } else {
                    appHelper.showSnackbar(rootLayout, getResources().getString(R.string.server_no_conn));
                }
                // The rating dialog closes on success and on failure alike.
                dialogRating.dismiss();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, appHelper.getApiRequest("wallpaper_rate", 0, androidId, "", "", "", AppConfig.wallpaperList.get(viewPager.getCurrentItem()).getId(), rating, "", "", "", "", "", ""))
                .execute();
    }

    /**
     * Records the wallpaper at pos as recently viewed, then, when online, starts a details fetch
     * with an empty action, so that fetch also counts one view. Any exception, such as an index
     * outside the list, is printed and ignored.
     */
    private void loadWallpaperDetails(int pos) {
        try {
            dbHelper.addRecentWallpaper(AppConfig.wallpaperList.get(pos));
            if (appHelper.isNetworkAvailable()) {
                new DetailsFetchTask("", pos, appHelper.getApiRequest("get_single_wallpaper", 0, "", "", "", "", AppConfig.wallpaperList.get(pos).getId(), "", "", "", "", "", AppConfig.defaultProfile.getId(), "")).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches total downloads, resolution and size for one wallpaper. If the HD_WALLPAPER array
     * has several entries, the last one wins. If the request or parsing fails, nothing is
     * written to the list, the labels or the database.
     */
    private class DetailsFetchTask extends AsyncTask<String, Void, String> {
        /**
         * Filled in by doInBackground and read by onPostExecute; an action of "download" skips the
         * view increment.
         */
        String total_downloads = "", action = "", resolution = "", size = "";
        int position;
        RequestBody request;

        DetailsFetchTask(String action, int position, RequestBody request) {
            this.action = action;
            this.position = position;
            this.request = request;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... strings) {
            // A reply that is not valid JSON or lacks HD_WALLPAPER throws below and ends in the
            // null return.
            String result = HttpHelper.postRequest(AppConfig.apiUrl, request);
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray = jsonObject.getJSONArray("HD_WALLPAPER");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    total_downloads = jsonObject1.getString("total_download");
                    resolution = jsonObject1.getString("resolution");
                    size = jsonObject1.getString("size");
                }

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            // The position string is the success signal for onPostExecute; null means the fetch
            // failed.
            return String.valueOf(position);
        }

        @Override
        protected void onPostExecute(String pos) {
            super.onPostExecute(pos);
            if (pos == null) return;
            int i = Integer.parseInt(pos);

            AppConfig.wallpaperList.get(i).setTotalDownloads(total_downloads);

            if (!action.equals("download")) {
                // Counts one view for this opening, e.g. "41" becomes "42"; fetches started after
                // a save pass "download" and skip this, since selecting the page already counted
                // the view.
                int view_count = Integer.parseInt(AppConfig.wallpaperList.get(i).getTotalViews());
                AppConfig.wallpaperList.get(i).setTotalViews("" + (view_count + 1));
            }

            // Labels are only touched if the user is still on the page this fetch was for; the
            // list entry and database are updated either way.
            if (position == viewPager.getCurrentItem()) {
                showDownloads(total_downloads);
                tvResolution.setText(resolution);
                tvSize.setText(size);
            }

            AppConfig.wallpaperList.get(i).setResolution(resolution);
            AppConfig.wallpaperList.get(i).setSize(size);

            // Persists views, downloads, resolution and size together so the cached row matches
            // the list entry.
            dbHelper.updateWallpaperDetails(AppConfig.wallpaperList.get(i).getId(), AppConfig.wallpaperList.get(i).getTotalViews(), AppConfig.wallpaperList.get(i).getTotalDownloads(), AppConfig.wallpaperList.get(i).getResolution(), AppConfig.wallpaperList.get(i).getSize());

        }
    }

    /**
     * Builds a fresh rating dialog for the current page with the bar starting at 1. If no local
     * user rating is known ("0"), the server is asked for this device's rating and the bar and
     * heading update when it answers; otherwise the stored rating is shown at once.
     */
    private void showRatingDialog() {

        dialogRating = new Dialog(this);
        dialogRating.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRating.setContentView(R.layout.layout_rating);

        ImageView close = dialogRating.findViewById(R.id.iv_rate_close);
        final RatingBar ratingBar = dialogRating.findViewById(R.id.rating_add);
        ratingBar.setRating(1);
        Button submit = dialogRating.findViewById(R.id.button_submit_rating);
        final TextView tv_rate = dialogRating.findViewById(R.id.tv_rate_dialog);
        String android_id = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        if (AppConfig.wallpaperList.get(viewPager.getCurrentItem()).getUserRating().equals("0")) {
            new RateLoadTask(new RateListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onEnd(String status, String message, float rating) {
                    // A zero rating or a failed status means this device has not rated yet, so the
                    // heading invites a rating.
                    if (rating != 0 && status.equals("true")) {
                        ratingBar.setRating(rating);
                        tv_rate.setText(getString(R.string.thanks_for_rating));
                    } else {
                        tv_rate.setText(getString(R.string.rate_this_wall));
                    }
                }
            }, appHelper.getApiRequest("get_wallpaper_rate", 0, android_id, "", "", "", AppConfig.wallpaperList.get(viewPager.getCurrentItem()).getId(), "", "", "", "", "", "", ""))
                    .execute();
        }else{
            tv_rate.setText(getString(R.string.thanks_for_rating));
            ratingBar.setRating(Float.parseFloat(AppConfig.wallpaperList.get(viewPager.getCurrentItem()).getUserRating()));
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogRating.dismiss();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero bar value is rejected; the network check happens here because
                // rateWallpaper does not check it itself.
                if (ratingBar.getRating() != 0) {
                    if (appHelper.isNetworkAvailable()) {
                        rateWallpaper(String.valueOf(ratingBar.getRating()));
                    } else {
                        appHelper.showSnackbar(rootLayout, getResources().getString(R.string.internet_not_connected));
                    }
                } else {
                    Toast.makeText(WallPaperDetailsActivity.this, getString(R.string.enter_rating), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // A transparent window background lets the layout's own shape show; the full-width size is
        // applied after show().
        dialogRating.getWindow()
                .setBackgroundDrawableResource(android.R.color.transparent);
        dialogRating.getWindow().getAttributes().windowAnimations =
                R.style.DialogAnimation;
        dialogRating.show();
        dialogRating.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Formats the count with appHelper.formatCount; a value that does not parse as a number leaves
     * the label as it was.
     */
    private void showDownloads(String downloads) {
        try {
            tvDownloads.setText(appHelper.formatCount(Double.parseDouble(downloads)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as showDownloads, for the views label.
     */
    private void showViews(String views) {
        try {
            tvViews.setText(appHelper.formatCount(Double.parseDouble(views)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Links the ll_hideshow bottom sheet to the toggle: from collapsed (offset 0) to expanded
     * (offset 1) the toggle turns from 0 to 180 degrees.
     */
    private void setupOptionsSheet() {
        BottomSheetBehavior.from(findViewById(R.id.ll_hideshow)).setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // Turn the toggle arrow along with the sheet's slide offset
                llOptionToggle.setRotation(slideOffset * 180);
            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {

            }
        });
    }

    /**
     * Opens a new report sheet on each call and keeps it in reportSheet. Blank or whitespace-only
     * text is rejected, logged-out users get the login prompt, and otherwise the untrimmed text is
     * sent for the current page's wallpaper.
     */
    private void showReportDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View sheetView = inflater.inflate(R.layout.layout_report, null);
        reportSheet = new BottomSheetDialog(this);
        reportSheet.setContentView(sheetView);

        // Clears the default sheet container background so only the inflated layout's background
        // shows.
        reportSheet.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        reportSheet.show();

        Button submit = reportSheet.findViewById(R.id.button_report_submit);
        final EditText et_report = reportSheet.findViewById(R.id.et_report);
        submit.setBackground(appHelper.getRoundedBackground(getResources().getColor(R.color.colorPrimary)));

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_report.getText().toString().trim().isEmpty()) {
                    Toast.makeText(WallPaperDetailsActivity.this, getString(R.string.enter_report), Toast.LENGTH_SHORT).show();
                } else if (AppConfig.loggedIn) {
                    sendReport(et_report.getText().toString());
                } else appHelper.showLoginRequired();
            }
        });

    }

    /**
     * Downloads the image URL given to execute into the app's folder on external storage, then
     * saves, shares or opens the set-wallpaper screen according to action ("save", "share" or
     * "set"). doInBackground returns "1" for a new download, "2" if the file already existed and
     * "0" on failure.
     */
    public class WallpaperDownloadTask extends AsyncTask<String, String, String> {

        File file;
        URL url;
        String action = "";
        private ProgressDialog progressDialog;

        WallpaperDownloadTask(String action) {
            this.action = action;
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection connection = null;
            InputStream input = null;
            FileOutputStream output = null;
            try {
                url = new URL(params[0]);
                String path = url.getPath();
                // The last URL path segment becomes the file name, e.g. a path ending in
                // /uploads/abc.jpg gives abc.jpg, so the same URL maps to the same file and is
                // fetched only once.
                String idStr = path.substring(path.lastIndexOf('/') + 1);
                File directory = new File(Environment.getExternalStorageDirectory() + "/"
                        + getString(R.string.app_name) + "/Wallpapers");
                // mkdirs creates any missing parent folders and does nothing when they already
                // exist.
                directory.mkdirs();
                file = new File(directory, idStr);

                if (!file.exists()) {
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();

                    input = connection.getInputStream();
                    output = new FileOutputStream(file);

                    // Copies in 4 KB chunks and checks for cancellation between chunks.
                    byte[] data = new byte[4096];
                    int count;
                    while ((count = input.read(data)) != -1) {
                        if (isCancelled()) {
                            input.close();
                            file.delete();
                            // A cancelled AsyncTask does not reach onPostExecute, so this null
                            // result is never read there.
                            return null;
                        }
                        output.write(data, 0, count);
                    }
                    output.flush();
                    output.close();

                    // Only saved files are handed to the media scanner so they show up in media
                    // listings; share and set files are not scanned.
                    if (action.equals("save")) {
                        MediaScannerConnection.scanFile(WallPaperDetailsActivity.this, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {

                            }
                        });
                    }
                    return "1";
                }
                // File was already downloaded before
                return "2";

            } catch (Exception e) {
                e.printStackTrace();
                // a partial file would pass as already downloaded on the next try
                if (output != null) file.delete();
            } finally {
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (connection != null) connection.disconnect();
            }
            // Reached only after an exception in the download.
            return "0";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the download starts and dismissed at the end of onPostExecute.
            progressDialog = new ProgressDialog(WallPaperDetailsActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setMessage(action.equals("save") ? getResources().getString(R.string.downloading_wallpaper) :
                    getResources().getString(R.string.please_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String message) {
            // A fresh download and an existing file both count as success, so share and set also
            // work from a previously saved file.
            if (message.equals("1") || message.equals("2")) {
                switch (action) {
                    case "save":
                        if (message.equals("2")) {
                            appHelper.showSnackbar(rootLayout, getResources().getString(R.string.wallpaper_already_saved));
                        } else {
                            // Only a new save reports a download: a details fetch with action
                            // "download" refreshes the download count without adding a view.
                            if (appHelper.isNetworkAvailable()) {
                                new DetailsFetchTask("download", viewPager.getCurrentItem(), appHelper.getApiRequest("download_wallpaper", 0, "", "", "", "", AppConfig.wallpaperList.get(viewPager.getCurrentItem()).getId(), "", "", "", "", "", "", ""))
                                        .execute();
                            }
                            appHelper.showSnackbar(rootLayout, getResources().getString(R.string.wallpaper_saved));
                        }
                        break;
                    case "share":
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");
                        // a file:// URI may not leave the app from Android 7 on: the FileProvider hands it out
                        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(WallPaperDetailsActivity.this, getPackageName() + ".fileprovider", file));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.get_more_wall) + "\n" + getString(R.string.app_name) + " - https://play.google.com/store/apps/details?id=" + getPackageName());
                        startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_wallpaper)));

                        progressDialog.dismiss();
                        break;
                    case "set":
                        // SetWallpaperActivity receives the file through these static fields
                        // rather than intent extras.
                        AppConfig.imageFile = file;
                        AppConfig.imageUri = Uri.fromFile(file);
                        Intent setWallpaperIntent = new Intent(WallPaperDetailsActivity.this, SetWallpaperActivity.class);
                        startActivity(setWallpaperIntent);


                        break;

                }
            } else
                appHelper.showSnackbar(rootLayout, getResources().getString(R.string.please_try_again));

            progressDialog.dismiss();
        }
    }

    /**
     * Wraps the base context with ViewPump so view inflation in this activity passes through its
     * interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Shows the favorite flag of the current page's list entry; called in onCreate and on every
     * page change.
     */
    public void updateLikeButton() {
        buttonFav.setLiked(AppConfig.wallpaperList.get(viewPager.getCurrentItem()).isFavorite());
    }


    /**
     * Reads the feed parameters from the intent, wires views and listeners, shows the start
     * wallpaper's details and opens the pager at startPosition. The page-change listener is added
     * after setCurrentItem, so the start page is filled in here rather than by onPageSelected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_details);

        androidId = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        toolbar = findViewById(R.id.toolbar_wall_details);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lays the content out behind the status bar; the toolbar gets a 55 pixel top margin
            // to sit below it.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = 55;
            toolbar.setLayoutParams(params);
        }

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.loading));

        dbHelper = new WallpaperDatabase(this);
        // Dispatches the three file actions by type to WallpaperDownloadTask with the current
        // page's image URL; the pos argument is not used.
        appHelper = new AppHelper(this, new ItemClickListener() {
            @Override
            public void onItemClick(int pos, String type) {
                switch (type) {
                    case "download":
                        new WallpaperDownloadTask("save").execute(AppConfig.wallpaperList.get(viewPager.getCurrentItem()).getImageUrl());
                        break;
                    case "share":
                        new WallpaperDownloadTask("share").execute(AppConfig.wallpaperList.get(viewPager.getCurrentItem()).getImageUrl());
                        break;
                    case "set":
                        new WallpaperDownloadTask("set").execute(AppConfig.wallpaperList.get(viewPager.getCurrentItem()).getImageUrl());
                        break;
                }
            }
        });

        appHelper.setupWindow(getWindow());
        appHelper.styleWindow(getWindow());

        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Intent extras: pos is the start index, pos_type the feed, page the next page (0 when
        // absent, which turns paging off in onPageSelected), wallType and color_ids the filters.
        startPosition = getIntent().getIntExtra("pos", 0);
        posType = getIntent().getIntExtra("pos_type", 0);
        page = getIntent().getIntExtra("page", 0);
        wallType = getIntent().getStringExtra("wallType");
        colorIds = getIntent().getStringExtra("color_ids");
        if (posType == 3) {
            categoryId = getIntent().getStringExtra("cid");
        }

        screenHeight = appHelper.getScreenHeight();


        llAdView = findViewById(R.id.ll_adView);
        llOptionToggle = findViewById(R.id.ll_option_toggle);

        buttonReport = findViewById(R.id.fav_report);
        rootLayout = findViewById(R.id.rl);
        buttonFav = findViewById(R.id.button_wall_fav);
        llDownload = findViewById(R.id.ll_download);
        llShare = findViewById(R.id.ll_share);
        llRate = findViewById(R.id.ll_rate);
        llSetAs = findViewById(R.id.ll_setas);

        tvViews = findViewById(R.id.tv_wall_details_views);
        tvDownloads = findViewById(R.id.tv_wall_details_downloads);
        tvCategory = findViewById(R.id.tv_details_cat);
        tvResolution = findViewById(R.id.tv_details_resolution);
        tvSize = findViewById(R.id.tv_details_size);

        ratingWallDetails = findViewById(R.id.rating_wall_details);

        ivOptionToggle = findViewById(R.id.iv_option_toggle);
        ivOptionToggle2 = findViewById(R.id.iv_option_toggle2);

        final Animation fadeAnim = AnimationUtils.loadAnimation(this, R.anim.fade);
        fadeAnim.setFillAfter(true);
        // The two toggle icons fade one after the other, at 500 and 1000 ms; setFillAfter keeps
        // each at the animation's end state.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ivOptionToggle.startAnimation(fadeAnim);
            }
        }, 500);

        final Animation fadeAnim2 = AnimationUtils.loadAnimation(this, R.anim.fade);
        fadeAnim2.setFillAfter(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ivOptionToggle2.startAnimation(fadeAnim2);
            }
        }, 1000);


        // Runs before viewPager is assigned below; the fetch only reads viewPager in
        // onPostExecute, which runs on the main thread after onCreate returns.
        loadWallpaperDetails(startPosition);

        appHelper.showBannerAd(llAdView);

        rvTags = findViewById(R.id.rv_tags);
        tagLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvTags.setLayoutManager(tagLayoutManager);
        rvTags.setItemAnimator(new DefaultItemAnimator());
        // Tags are the comma-separated tag string split into chips, e.g. "love,life" gives two;
        // tagList is kept and refilled on each page change.
        tagList = new ArrayList<>(Arrays.asList(AppConfig.wallpaperList.get(startPosition).getTags().split(",")));
        tagAdapter = new TagAdapter(tagList);
        rvTags.setAdapter(tagAdapter);

        showViews(AppConfig.wallpaperList.get(startPosition).getTotalViews());
        tvCategory.setText(AppConfig.wallpaperList.get(startPosition).getCategoryName());
        // The average rating is stored as a string and parsed to a float for the bar, e.g. "3.5".
        ratingWallDetails.setRating(Float.parseFloat(AppConfig.wallpaperList.get(startPosition).getAverageRating()));

        pagerAdapter = new WallpaperPagerAdapter();
        viewPager = findViewById(R.id.vp_wall_details);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(startPosition);

        llDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without write permission on Android 6 or later a request is shown and false is
                // returned; the result handler takes no action, so the download runs on the next
                // tap.
                if (checkStoragePermission())
                    appHelper.handleItemClick(0, "download");
            }
        });

        llShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkStoragePermission())

                    appHelper.handleItemClick(0, "share");
            }
        });


        llRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppConfig.loggedIn) {
                    // Rating is only offered to logged-in users; others get the login prompt.
                    showRatingDialog();
                } else {
                    appHelper.showLoginRequired();
                }
            }
        });

        llSetAs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkStoragePermission())
                    appHelper.handleItemClick(0, "set");
            }
        });

        // The like listener is attached only if the user was logged in when the screen opened;
        // otherwise taps just show the login prompt.
        if (AppConfig.loggedIn) {
            buttonFav.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    try {
                        // Liked and unliked both send the same toggle request; the server reply
                        // decides the new favorite state.
                        toggleFavorite(viewPager.getCurrentItem());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    try {
                        toggleFavorite(viewPager.getCurrentItem());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            buttonFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!AppConfig.loggedIn) {
                        appHelper.showLoginRequired();
                    }
                }
            });
        }

        updateLikeButton();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Shows the list entry's stored values at once; loadWallpaperDetails then
                // refreshes downloads, resolution and size when its fetch returns.
                int pos = viewPager.getCurrentItem();
                updateLikeButton();
                ratingWallDetails.setRating(Float.parseFloat(AppConfig.wallpaperList.get(pos).getAverageRating()));
                showViews(AppConfig.wallpaperList.get(pos).getTotalViews());
                tvCategory.setText(AppConfig.wallpaperList.get(pos).getCategoryName());
                tvResolution.setText(AppConfig.wallpaperList.get(pos).getResolution());
                tvSize.setText(AppConfig.wallpaperList.get(pos).getSize());
                loadWallpaperDetails(pos);

                // Refills the same list instance the TagAdapter holds, so notifyDataSetChanged
                // shows the new tags.
                tagList.clear();
                tagList.addAll(Arrays.asList(AppConfig.wallpaperList.get(pos).getTags().split(",")));
                tagAdapter.notifyDataSetChanged();

                // Load the next page once the last wallpaper is reached
                if (page != 0) {
                    if (!isLastPage && !loadingPage) {
                        // Reaching the last index fetches the next page. This is skipped when page
                        // is 0, the last page has been seen or a page is still loading.
                        if (pos == (AppConfig.wallpaperList.size() - 1)) {
                            loadWallpapers();
                        }
                    }
                }
            }
        });

        rvTags.addOnItemTouchListener(new ItemClickTouchListener(WallPaperDetailsActivity.this, new ItemClickTouchListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped tag reaches the search screen through the static
                // AppConfig.searchText.
                AppConfig.searchText = tagList.get(position);
                Intent intent = new Intent(WallPaperDetailsActivity.this, SearchWallActivity.class);
                startActivity(intent);
            }
        }));

        buttonReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReportDialog();
            }
        });

        // Called last, once llOptionToggle is assigned, since the slide callback rotates it.
        setupOptionsSheet();

    }

    /**
     * Pages over the shared wallpaper list; each page is a zoomable Fresco view with a progress
     * spinner, and swiping down far enough closes the screen.
     */
    private class WallpaperPagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        WallpaperPagerAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            // Read again on each notifyDataSetChanged, so pages appended by loadWallpapers appear.
            return AppConfig.wallpaperList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so a view matches
            // its key only when they are the same object.
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View imageLayout = inflater.inflate(R.layout.layout_vp_wall, container, false);
            ZoomableDraweeView imageView = imageLayout.findViewById(R.id.my_image_view);
            imageView.setTapListener(new DoubleTapGestureListener(imageView));
            final CircularProgressBar progressBar = imageLayout.findViewById(R.id.pb_wall_details);
            Uri uri = Uri.parse(AppConfig.wallpaperList.get(position).getImageUrl());
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                    .setUri(uri)
                    .setCallerContext("ZoomableApp-MyPagerAdapter");
            // The spinner is hidden whether the image loads or fails.
            controllerBuilder.setControllerListener(new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFailure(String id, Throwable throwable) {
                    progressBar.setVisibility(View.GONE);
                    super.onFailure(id, throwable);
                }

                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo,
                              @Nullable Animatable animatable) {
                    progressBar.setVisibility(View.GONE);
                    super.onFinalImageSet(id, imageInfo, animatable);
                }
            });
            imageView.setController(controllerBuilder.build());
            imageView.setSwipeDownListener(new ZoomableDraweeView.OnSwipeDownListener() {
                @Override
                public void onSwipeDownMove(float viewTranslation) {

                }

                @Override
                public void onSwipeDownRelease(float progress) {
                    // Close the screen once the swipe passes a quarter of the screen height
                    if (((int) ((progress / screenHeight) * 100)) > 25) {
                        // Worked example: with screenHeight 1200, a release at 300 gives 25 and
                        // stays open, while 312 gives 26 and closes; the int cast truncates, so
                        // 301 (25.08) also stays open.
                        onBackPressed();
                        // No enter animation, and the closing screen fades out.
                        overridePendingTransition(0, android.R.anim.fade_out);
                    }
                }

            });
            container.addView(imageLayout, 0);
            return imageLayout;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true when write access is granted or on versions below Android 6, where it is
     * granted at install; otherwise starts a runtime request with code 102 and returns false.
     */
    public Boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        102);
                return false;
            }
            return true;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 102:
                // Code 102 comes from checkStoragePermission; neither outcome starts the pending
                // action.
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                } else {

                }
                break;
        }
    }

    /**
     * Sends the report text for the current page's wallpaper with the default profile id, showing
     * loadingDialog from onStart until onEnd.
     */
    public void sendReport(String message) {
        if (appHelper.isNetworkAvailable()) {
            new ResultMessageTask(new FavoriteListener() {
                @Override
                public void onEnd(String status, String success, String resultMessage) {
                    loadingDialog.dismiss();
                    // Status "1" with success "1" closes the sheet and shows the server message;
                    // status "1" with any other success value shows nothing; other statuses show
                    // the connection error.
                    if (status.equals("1")) {
                        if (success.equals("1")) {
                            try {
                                // A failure to dismiss is printed and the toast below still shows.
                                reportSheet.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(WallPaperDetailsActivity.this, resultMessage, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(WallPaperDetailsActivity.this, getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onStart() {
                    loadingDialog.show();
                }
            }, appHelper.getApiRequest("user_report", 0, "", "", "", message, AppConfig.wallpaperList.get(viewPager.getCurrentItem()).getId(), "", "", "", "", "", AppConfig.defaultProfile.getId(), "wallpaper")).execute();
        } else {
            Toast.makeText(WallPaperDetailsActivity.this, getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
        }
    }

}
