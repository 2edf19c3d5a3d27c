/*
 * Shows a swipeable full-screen pager of animated GIFs taken from the shared AppConfig.gifList,
 * with a details panel (views, downloads, resolution, size, rating, tags) that follows the current
 * page. Each time a page is selected, the panel is first refilled from the list. DetailsFetchTask
 * then asks the server for fresh counts and writes them back to the list and to WallpaperDatabase.
 * Save, share and set-as pass through the item-click listener given to AppHelper, which starts
 * GifDownloadTask; that task writes the file under the app's GIFs folder in external storage and
 * then acts on it. Favorite, rate and report send requests built by AppHelper.getApiRequest and
 * are offered only to logged-in users.
 */
package com.ixmedex.marathiphotostatus;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.ixmedex.utils.WallpaperDatabase;
import com.ixmedex.utils.HttpHelper;
import com.ixmedex.utils.AppHelper;
import com.ixmedex.utils.ItemClickTouchListener;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.squareup.picasso.Picasso;

import app.task.RatingTask;
import app.task.ResultMessageTask;
import app.task.RateLoadTask;
import app.task.StatusTask;
import app.core.adapter.TagAdapter;
import app.core.listener.FavoriteListener;
import app.core.listener.RateListener;
import app.core.listener.ItemClickListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Detail pager for GIFs. Every page index, including those captured by running tasks, indexes
 * AppConfig.gifList, so that list must keep its order and size while this screen is open.
 */
public class GIFsDetailsActivity extends AppCompatActivity {

    /**
     * Shows the current page's rating; it is reset on every page change and after a rating the
     * server accepts.
     */
    private RatingBar ratingBar;
    /**
     * viewsText and downloadsText are filled through formatCount by the two set*Text helpers;
     * resolution and size are shown as the raw strings.
     */
    private TextView viewsText, downloadsText, resolutionText, sizeText;
    private Toolbar toolbar;
    private RelativeLayout rootLayout;
    private LinearLayout downloadLayout, shareLayout, rateLayout, setAsLayout, optionToggleLayout;
    private ViewPager viewPager;
    private LikeButton favButton, reportButton;
    /**
     * Local store of GIF records; the favorite button's state is read from here, not from the list
     * item.
     */
    private WallpaperDatabase dbHelper;
    private String androidId;
    private RecyclerView tagsRecycler;
    /**
     * Backing list owned by tagsAdapter; page changes clear and refill this same instance so the
     * adapter never needs replacing.
     */
    private ArrayList<String> tags;
    private TagAdapter tagsAdapter;
    private BottomSheetDialog reportDialog;
    ImageView optionToggleIcon, optionToggleIcon2;
    /**
     * Activity-wide dialog used only by submitReport; rateGif and GifDownloadTask each build their
     * own.
     */
    private ProgressDialog progressDialog;
    /**
     * Starting page read from the intent; it is used only while onCreate sets up the first page.
     */
    private int position;
    /**
     * Holds the dialog most recently built by showRatingDialog; rateGif dismisses it when its
     * request ends, so rateGif depends on showRatingDialog having run first.
     */
    private Dialog ratingDialog;
    /**
     * Supplies network checks, request bodies, snackbars, ads and the action dispatch used by the
     * save, share and set-as buttons.
     */
    private AppHelper appHelper;

    /**
     * Both the like and the unlike callbacks call this, so the server decides the new state and
     * returns it in fav; the local flag follows that reply, not the button. The index is captured
     * at call time, so the reply is applied to that item even if the user has swiped since.
     */
    private void toggleFavorite(final int position) {
        if (AppConfig.loggedIn) {
            if (appHelper.isNetworkAvailable()) {
                new StatusTask(new FavoriteListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onEnd(String status, String fav, String message) {
                        // Only status "1" changes anything; any other status leaves the item
                        // unchanged and shows no message.
                        if (status.equals("1")) {
                            if (fav.equals("1")) {
                                AppConfig.gifList.get(position).setFavorite(true);
                            } else {
                                AppConfig.gifList.get(position).setFavorite(false);
                            }
                            // The whole item is written to the database, which is where
                            // updateFavoriteState reads the liked state from.
                            dbHelper.addGif(AppConfig.gifList.get(position));
                            Toast.makeText(GIFsDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, appHelper.getApiRequest("favorite_post", 0, AppConfig.gifList.get(position).getId(), "", "", "", "", "", "", "", "", "", AppConfig.defaultProfile.getId(), "gif")).execute();
            } else
                Toast.makeText(this, getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
        } else {
            // When logged out, only the login prompt is shown and no request is sent.
            appHelper.showLoginRequired();
        }
    }

    /**
     * Receives the bar value as text, e.g. "4.0". The request is sent with the device ID as the
     * rater, and the per-call progress dialog stays up until onEnd.
     */
    private void rateGif(String rating) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        new RatingTask(new RateListener() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onEnd(String status, String message, float rating) {
                if (status.equals("true")) {
                    appHelper.showSnackbar(rootLayout, message);
                    // A message containing "already" means the server kept an earlier rating, so
                    // the local values and the bar stay as they were.
                    if (!message.contains("already")) {
                        // The returned rating overwrites both the rating and the average rating of
                        // the current item.
                        AppConfig.gifList.get(viewPager.getCurrentItem()).setRating(String.valueOf(rating));
                        AppConfig.gifList.get(viewPager.getCurrentItem()).setAverageRating(String.valueOf(rating));
                        ratingBar.setRating(rating);
                    }
                } else {
                    appHelper.showSnackbar(rootLayout, getResources().getString(R.string.server_no_conn));
                }
                // The rating dialog closes whatever the outcome, including a server failure.
                ratingDialog.dismiss();
                if (progressDialog.isShowing()) progressDialog.dismiss();
            }
        }, appHelper.getApiRequest("gif_rate", 0, androidId, "", "", "", AppConfig.gifList.get(viewPager.getCurrentItem()).getId(), rating, "", "", "", "", "", "")).execute();
    }

    /**
     * Used with action "" for a plain detail fetch and with "download" after a fresh save.
     * doInBackground fills the fields below and returns the index as a string, and onPostExecute
     * reads both back on the main thread.
     */
    private class DetailsFetchTask extends AsyncTask<String, Void, String> {

        RequestBody requestBody;
        int position;
        /**
         * Start empty, so an empty HD_WALLPAPER array stores "" for downloads, resolution and
         * size.
         */
        String totalDownloads = "", action = "", resolution = "", size = "";

        DetailsFetchTask(String action, int position, RequestBody requestBody) {
            this.action = action;
            this.position = position;
            this.requestBody = requestBody;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String responseString = HttpHelper.postRequest(AppConfig.apiUrl, requestBody);
            try {
                JSONObject data = new JSONObject(responseString);
                JSONArray jsonArray = data.getJSONArray("HD_WALLPAPER");
                // If the array holds several entries, the values of the last one win.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    totalDownloads = jsonObject.getString("total_download");
                    resolution = jsonObject.getString("resolution");
                    size = jsonObject.getString("size");
                }
            } catch (Exception e) {
                // On any network or parse failure nothing is stored: onPostExecute gets null.
                e.printStackTrace();
                return null;
            }
            // The index travels as the result so that onPostExecute knows which list item to
            // update.
            return String.valueOf(position);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) return;
            // This is always this.position, parsed back from the string returned above.
            int pos = Integer.parseInt(result);
            AppConfig.gifList.get(pos).setTotalDownloads(totalDownloads);
            // A plain detail fetch counts as a view; a download does not
            if (!action.equals("download")) {
                // Views must hold an integer string; for example "41" becomes "42".
                int viewCount = Integer.parseInt(AppConfig.gifList.get(pos).getViews());
                AppConfig.gifList.get(pos).setViews(viewCount + 1 + "");
            }
            // The user may have swiped while the request was in flight. Downloads, resolution and
            // size only reach the screen if this fetch is still for the page shown, but they are
            // always stored in the list and the database.
            if (this.position == viewPager.getCurrentItem()) {
                setDownloadsText(totalDownloads);
                resolutionText.setText(resolution);
                sizeText.setText(size);
            }
            AppConfig.gifList.get(pos).setResolution(resolution);
            AppConfig.gifList.get(pos).setSize(size);
            // Stores views, downloads, resolution and size for this item's id, so reopening the
            // list shows the refreshed values.
            dbHelper.updateGif(AppConfig.gifList.get(pos).getId(), AppConfig.gifList.get(pos).getViews(), AppConfig.gifList.get(pos).getDownloads(), AppConfig.gifList.get(pos).getResolution(), AppConfig.gifList.get(pos).getSize());
        }
    }

    /**
     * Does nothing without a network. Any exception, such as a bad index, is caught and printed.
     * It runs once for the starting page in onCreate and again on every page selection, so each
     * selection counts one more view.
     */
    private void fetchGifDetails(final int position) {
        try {
            if (appHelper.isNetworkAvailable()) {
                new DetailsFetchTask("", position, appHelper.getApiRequest("get_single_gif", 0, "", "", "", "", AppConfig.gifList.get(position).getId(), "", "", "", "", "", AppConfig.defaultProfile.getId(), "")).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each page is inflated, given its aspect ratio off the main thread, then given its image
     * controller. Every index here is an index into AppConfig.gifList.
     */
    private class GifPagerAdapter extends PagerAdapter {

        /**
         * One inflater for the pages; each call to instantiateItem inflates a fresh layout_vp_gif.
         */
        private LayoutInflater inflater = GIFsDetailsActivity.this.getLayoutInflater();
        /**
         * Shared by every page's controller; it starts the animation once the final image is set,
         * alongside setAutoPlayAnimations.
         */
        ControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                if (anim != null) {
                    anim.start();
                }
            }
        };

        @Override
        public int getCount() {
            // The page count follows the shared list's current size.
            return AppConfig.gifList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key returned by instantiateItem is the page view itself, so a page matches only
            // its own view.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated without attaching, so that addView below can place it in the container.
            final View imageLayout = inflater.inflate(R.layout.layout_vp_gif, container, false);
            final SimpleDraweeView imageView = imageLayout.findViewById(R.id.imagegif);
            // Works out the aspect ratio off the main thread. The page index goes in as a string
            // parameter and comes back as the result for onPostExecute.
            new AsyncTask<String, String, String>() {
                float aspectRatio;

                @Override
                protected String doInBackground(String... pos) {
                    // Without a known resolution the image is fetched to measure its aspect ratio
                    if (AppConfig.gifList.get(Integer.parseInt(pos[0])).getResolution().equals("")) {
                        try {
                            Bitmap bitmap = Picasso.get().load(AppConfig.gifList.get(Integer.parseInt(pos[0])).getUrl().replace(" ", "%20")).get();
                            // For example, 480 by 270 gives 1.78. If the download fails,
                            // aspectRatio stays 0, which takes the else branch below.
                            aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The resolution is "widthXheight" with a capital X; for example
                        // "1080X1920" gives 0.5625. A value without an X makes res[1] throw.
                        String[] res = AppConfig.gifList.get(Integer.parseInt(pos[0])).getResolution().split("X");
                        aspectRatio = Float.parseFloat(res[0]) / Float.parseFloat(res[1]);
                    }
                    return pos[0];
                }

                @Override
                protected void onPostExecute(String pos) {
                    RelativeLayout.LayoutParams layoutParams;
                    // Wider than tall (e.g. 1.78) fills the width and wraps the height. Anything
                    // else, including exactly 1 or 0.5625, fills the height and wraps the width.
                    if (aspectRatio > 1) {
                        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    imageView.setLayoutParams(layoutParams);
                    imageView.setAspectRatio(aspectRatio);
                    // Spaces in the URL are escaped the same way as in the Picasso load above, so
                    // both fetch the same address.
                    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(AppConfig.gifList.get(Integer.parseInt(pos)).getUrl().replace(" ", "%20"))).build();
                    AbstractDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                            .setUri(request.getSourceUri());
                    builder.setControllerListener(controllerListener);
                    builder.setAutoPlayAnimations(true);
                    AbstractDraweeController controller = builder.build();
                    imageView.setController(controller);
                    super.onPostExecute(pos);
                }
            }.execute(String.valueOf(position));
            // The page view is returned at once, before the task ends, so a page can stay blank
            // until its image controller is set.
            container.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the page view; the view is not reused.
            container.removeView((View) object);
        }
    }

    /**
     * A null or non-numeric count is caught and printed, leaving the previous text on screen.
     */
    private void setDownloadsText(String count) {
        try {
            downloadsText.setText(appHelper.formatCount(Double.parseDouble(count)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same parsing and failure rule as setDownloadsText, applied to the views text.
     */
    private void setViewsText(String count) {
        try {
            viewsText.setText(appHelper.formatCount(Double.parseDouble(count)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that every view inflated in this activity passes through
        // ViewPump's inflation interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Reads the liked state for the current page from the database; viewPager must already be
     * assigned.
     */
    public void updateFavoriteState() {
        favButton.setLiked(dbHelper.isFavorite(AppConfig.gifList.get(viewPager.getCurrentItem()).getId()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_details);

        // This ID identifies the rater in rate requests. Favorite and report requests use the
        // user id (defaultProfile) instead.
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // Built once here and reused for every report submission.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));

        dbHelper = new WallpaperDatabase(this);
        // The position argument is not used; every action acts on the current page's URL. "setas"
        // maps to the task action "set", and any other action name is ignored.
        appHelper = new AppHelper(this, new ItemClickListener() {
            @Override
            public void onItemClick(int position, String action) {
                switch (action) {
                    case "save":
                        new GifDownloadTask("save").execute(AppConfig.gifList.get(viewPager.getCurrentItem()).getUrl());
                        break;
                    case "setas":
                        new GifDownloadTask("set").execute(AppConfig.gifList.get(viewPager.getCurrentItem()).getUrl());
                        break;
                    case "share":
                        new GifDownloadTask("share").execute(AppConfig.gifList.get(viewPager.getCurrentItem()).getUrl());
                        break;
                }
            }
        });

        appHelper.setupWindow(getWindow());
        toolbar = findViewById(R.id.toolbar_wall_details);
        // From Lollipop on, the layout draws behind a transparent status bar, and the toolbar is
        // pushed down by a fixed margin of 55 pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = 55;
            toolbar.setLayoutParams(params);
        }
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // "pos" indexes AppConfig.gifList and defaults to 0.
        position = getIntent().getIntExtra("pos", 0);
        LinearLayout bannerLayout = findViewById(R.id.ll_adView);
        optionToggleLayout = findViewById(R.id.ll_option_toggle);
        reportButton = findViewById(R.id.fav_report);
        rootLayout = findViewById(R.id.rl);
        favButton = findViewById(R.id.button_wall_fav);
        downloadLayout = findViewById(R.id.ll_download);
        shareLayout = findViewById(R.id.ll_share);
        rateLayout = findViewById(R.id.ll_rate);
        setAsLayout = findViewById(R.id.ll_setas);
        viewsText = findViewById(R.id.tv_wall_details_views);
        resolutionText = findViewById(R.id.tv_details_resolution);
        sizeText = findViewById(R.id.tv_details_size);
        downloadsText = findViewById(R.id.tv_wall_details_downloads);
        ratingBar = findViewById(R.id.rating_wall_details);
        optionToggleIcon = findViewById(R.id.iv_option_toggle);
        optionToggleIcon2 = findViewById(R.id.iv_option_toggle2);
        // The result is applied in onPostExecute, which reads viewPager. That runs on the main
        // thread only after onCreate has returned, by which time viewPager is assigned below.
        fetchGifDetails(position);
        appHelper.showBannerAd(bannerLayout);

        tagsRecycler = findViewById(R.id.rv_tags);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        tagsRecycler.setLayoutManager(linearLayoutManager);
        tagsRecycler.setItemAnimator(new DefaultItemAnimator());
        // Tags are split on commas; an empty tag string still yields one empty tag.
        tags = new ArrayList<>(Arrays.asList(AppConfig.gifList.get(position).getTags().split(",")));
        tagsAdapter = new TagAdapter(tags);
        tagsRecycler.setAdapter(tagsAdapter);

        setViewsText(AppConfig.gifList.get(position).getViews());
        // The stored rating must parse as a float, or onCreate throws.
        ratingBar.setRating(Float.parseFloat(AppConfig.gifList.get(position).getRating()));
        GifPagerAdapter adapter = new GifPagerAdapter();
        viewPager = findViewById(R.id.vp_wall_details);
        viewPager.setAdapter(adapter);
        // The page-change listener is added only further down, so selecting the first page fires
        // nothing. That is why the panel and the fetch for the first page are handled directly
        // above.
        viewPager.setCurrentItem(position);
        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If permission is missing, nothing runs now, and the user has to tap again after
                // granting it. The action names match the cases of the listener given to AppHelper
                // above.
                if (checkStoragePermission())
                    appHelper.handleItemClick(0, "save");
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkStoragePermission())
                    appHelper.handleItemClick(0, "share");
            }
        });
        setAsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkStoragePermission())
                    appHelper.handleItemClick(0, "setas");
            }
        });
        // The listener type is fixed at creation time; a user who logs in later only gets the
        // favorite toggle when the screen is opened again.
        if (AppConfig.loggedIn) {
            favButton.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    try {
                        // Liking and unliking send the same request; the server's reply decides
                        // the state.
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
            favButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the login prompt instead of sending any favorite request.
                    if (!AppConfig.loggedIn)
                        appHelper.showLoginRequired();
                }
            });
        }
        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rating is offered only to logged-in users; others get the login prompt.
                if (AppConfig.loggedIn)
                    showRatingDialog();
                else appHelper.showLoginRequired();
            }
        });
        // Runs after viewPager has its adapter and start page, so it reflects the page actually
        // shown.
        updateFavoriteState();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                int currentPosition = viewPager.getCurrentItem();
                updateFavoriteState();
                ratingBar.setRating(Float.parseFloat(AppConfig.gifList.get(currentPosition).getRating()));
                setViewsText(AppConfig.gifList.get(currentPosition).getViews());
                resolutionText.setText(AppConfig.gifList.get(currentPosition).getResolution());
                sizeText.setText(AppConfig.gifList.get(currentPosition).getSize());
                fetchGifDetails(currentPosition);
                tags.clear();
                tags.addAll(Arrays.asList(AppConfig.gifList.get(currentPosition).getTags().split(",")));
                tagsAdapter.notifyDataSetChanged();
            }
        });
        // The tapped tag is handed on through AppConfig.searchText rather than the intent.
        tagsRecycler.addOnItemTouchListener(new ItemClickTouchListener(this, new ItemClickTouchListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // The tag is read from the same list the adapter shows, so it matches the chip
                // that was tapped.
                AppConfig.searchText = tags.get(position);
                Intent i = new Intent(GIFsDetailsActivity.this, SearchGIFActivity.class);
                startActivity(i);
            }
        }));
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportDialog();
            }
        });
        // Hooks the details sheet's slide callback to the toggle arrow.
        setupBottomSheet();

        // Fill-after keeps each icon at the end state of the fade. The two fades start 500 ms and
        // 1000 ms after creation, so they run staggered.
        final Animation fadeAnim = AnimationUtils.loadAnimation(this, R.anim.fade);
        fadeAnim.setFillAfter(true);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                optionToggleIcon.startAnimation(fadeAnim);
            }
        }, 500);

        final Animation fadeAnim2 = AnimationUtils.loadAnimation(this, R.anim.fade);
        fadeAnim2.setFillAfter(true);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                optionToggleIcon2.startAnimation(fadeAnim2);
            }
        }, 1000);
    }

    /**
     * Each call builds a new bottom sheet and keeps it in reportDialog, so that a successful
     * submitReport can close it.
     */
    private void showReportDialog() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_report, null);
        reportDialog = new BottomSheetDialog(this);
        reportDialog.setContentView(view);
        // design_bottom_sheet is the Material bottom-sheet container; clearing its background lets
        // the report layout's own background show.
        reportDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        reportDialog.show();
        final Button submitReportButton = reportDialog.findViewById(R.id.button_report_submit);
        final EditText reportText = reportDialog.findViewById(R.id.et_report);

        TextView reportTitle = reportDialog.findViewById(R.id.tv_report);
        reportTitle.setText(getString(R.string.report_gif_));
        submitReportButton.setBackground(appHelper.getRoundedBackground(getResources().getColor(R.color.colorPrimary)));
        submitReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text that is blank after trimming is rejected; accepted text is sent untrimmed.
                if (reportText.getText().toString().trim().isEmpty()) {
                    Toast.makeText(GIFsDetailsActivity.this, getString(R.string.enter_report), Toast.LENGTH_SHORT).show();
                } else {
                    // The login check happens at submit time, so the dialog opens even when logged
                    // out.
                    if (AppConfig.loggedIn)
                        submitReport(reportText.getText().toString());
                    else appHelper.showLoginRequired();
                }
            }
        });
    }

    /**
     * Downloads one URL into a file named after its last path segment, then saves it, sets it as
     * wallpaper or shares it, depending on action. A file already on disk with that name is reused
     * without any download.
     */
    public class GifDownloadTask extends AsyncTask<String, String, String> {

        private ProgressDialog progressDialog;
        String action;
        URL url;
        File file;

        GifDownloadTask(String action) {
            this.action = action;
        }

        // Returns "1" when downloaded, "2" when the file already exists, "0" on failure
        @Override
        protected String doInBackground(String... urls) {
            try {
                // getPath leaves out any query, so ".../media/abc.gif?x=1" saves as "abc.gif".
                url = new URL(urls[0]);
                String filename = url.getPath().substring(url.getPath().lastIndexOf('/') + 1);
                File dir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/GIFs");
                // If the folder cannot be made, opening the output stream throws and the result is
                // "0".
                dir.mkdirs();
                file = new File(dir, filename);
                if (!file.exists()) {
                    HttpURLConnection connection = null;
                    InputStream inputStream = null;
                    FileOutputStream outputStream = null;
                    try {
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        inputStream = connection.getInputStream();
                        outputStream = new FileOutputStream(file);
                        byte[] buffer = new byte[4096];
                        int count;
                        while ((count = inputStream.read(buffer)) != -1) {
                            // Returning null on cancel is only seen by onCancelled, because
                            // AsyncTask skips onPostExecute for a cancelled task.
                            // The partial file goes, or a later try would take it as downloaded.
                            if (isCancelled()) {
                                inputStream.close();
                                file.delete();
                                return null;
                            }
                            outputStream.write(buffer, 0, count);
                        }
                        outputStream.flush();
                        outputStream.close();
                        // Only saves are announced to the media scanner so they show up in
                        // galleries; files for set and share are not scanned.
                        if (action.equals("save")) {
                            MediaScannerConnection.scanFile(GIFsDetailsActivity.this, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {

                                }
                            });
                        }
                        return "1";
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The partial file is deleted so that the next attempt downloads again
                        // instead of returning "2".
                        file.delete();
                        return "0";
                    } finally {
                        // Runs after every return above; the streams may already be closed at this
                        // point, and the connection is always released.
                        try {
                            if (outputStream != null) outputStream.close();
                            if (inputStream != null) inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (connection != null) connection.disconnect();
                    }
                } else {
                    // An existing file skips the network entirely.
                    return "2";
                }
            } catch (Exception e) {
                // Catches failures outside the download itself, such as a malformed URL, and
                // reports "0".
                e.printStackTrace();
                return "0";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // A fresh file ("1") and an existing one ("2") both go on; only save tells them apart.
            if (result.equals("1") || result.equals("2")) {
                switch (action) {
                    case "save":
                        if (result.equals("2"))
                            appHelper.showSnackbar(rootLayout, getResources().getString(R.string.gif_already_saved));
                        else {
                            if (appHelper.isNetworkAvailable()) {
                                // Only a fresh save reports a download to the server. Its action
                                // is "download", so that fetch does not add a view.
                                new DetailsFetchTask("download", viewPager.getCurrentItem(), appHelper.getApiRequest("download_gif", 0, "", "", "", "", AppConfig.gifList.get(viewPager.getCurrentItem()).getId(), "", "", "", "", "", "", "")).execute();
                            }
                            appHelper.showSnackbar(rootLayout, getResources().getString(R.string.gif_saved));
                        }
                        break;
                    case "set":
                        BitmapFactory.decodeFile(file.getAbsolutePath());
                        // The folder and file name are handed to SetGIFAsWallpaperService through
                        // AppConfig; the folder string must match the one built in doInBackground.
                        AppConfig.gifFolder = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/GIFs";
                        AppConfig.gifFileName = file.getName();
                        SetGIFAsWallpaperService.setToWallpaper(GIFsDetailsActivity.this);
                        break;
                    case "share":
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/gif");
                        // a file:// URI may not leave the app from Android 7 on: the FileProvider hands it out
                        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(GIFsDetailsActivity.this, getPackageName() + ".fileprovider", file));
                        // Lets the receiving app read the content URI it is given.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.get_more_gif) + "\n" + getString(R.string.app_name) + " - https://play.google.com/store/apps/details?id=" + getPackageName());
                        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_wallpaper)));
                        progressDialog.dismiss();
                        break;
                }
            } else {
                appHelper.showSnackbar(rootLayout, getResources().getString(R.string.please_try_again));
            }
            // Runs for every result, so the dialog also closes after failures.
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog per task that shadows the activity's field, so overlapping tasks each
            // close their own.
            progressDialog = new ProgressDialog(GIFsDetailsActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            if (action.equals("save"))
                progressDialog.setMessage(getResources().getString(R.string.downloading_gif));
            else progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The set-wallpaper item of the shared menu is hidden on this screen.
        getMenuInflater().inflate(R.menu.menu_wallpaper, menu);
        menu.findItem(R.id.menu_setwall).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow acts as back.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 102 is the request code used by checkStoragePermission.
            case 102:
                if (grantResults.length > 0) {
                    int permissionGranted = grantResults[0];
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns true when the permission is held or on versions before Marshmallow, where
     * permissions are granted at install time. Otherwise it opens the system prompt and returns
     * false.
     */
    public Boolean checkStoragePermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
                return false;
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * Builds a new dialog on every call and keeps it in ratingDialog for rateGif. The bar starts
     * at 1, and the saved user rating replaces that if one is known.
     */
    private void showRatingDialog() {
        ratingDialog = new Dialog(this);
        ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ratingDialog.setContentView(R.layout.layout_rating);
        final ImageView dialogClose = ratingDialog.findViewById(R.id.iv_rate_close);
        final RatingBar rateBar = ratingDialog.findViewById(R.id.rating_add);
        rateBar.setRating(1f);
        Button buttonSubmit = ratingDialog.findViewById(R.id.button_submit_rating);
        final TextView ratingTitle = ratingDialog.findViewById(R.id.tv_rate_dialog);
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // A stored user rating of "0" means none is known locally, so the server is asked, using
        // the device ID.
        if (AppConfig.gifList.get(viewPager.getCurrentItem()).getUserRating().equals("0")) {
            new RateLoadTask(new RateListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onEnd(String canRate, String message, float rating) {
                    // Only a nonzero rating together with canRate "true" shows the earlier rating
                    // and the thank-you title.
                    if (rating != 0 && canRate.equals("true")) {
                        rateBar.setRating(rating);
                        ratingTitle.setText(getString(R.string.thanks_for_rating));
                    } else {
                        ratingTitle.setText(getString(R.string.rate_this_gif));
                    }
                }
            }, appHelper.getApiRequest("get_gif_rate", 0, android_id, "", "", "", AppConfig.gifList.get(viewPager.getCurrentItem()).getId(), "", "", "", "", "", "", "")).execute();
        } else {
            ratingTitle.setText(getString(R.string.thanks_for_rating));
            // The stored user rating must parse as a float.
            rateBar.setRating(Float.parseFloat(AppConfig.gifList.get(viewPager.getCurrentItem()).getUserRating()));
        }
        dialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratingDialog.dismiss();
            }
        });
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero rating is refused; since the bar starts at 1, this only happens if the
                // user clears it.
                if (rateBar.getRating() != 0) {
                    if (appHelper.isNetworkAvailable()) {
                        rateGif(String.valueOf(rateBar.getRating()));
                    } else {
                        appHelper.showSnackbar(rootLayout, getResources().getString(R.string.internet_not_connected));
                    }
                } else {
                    Toast.makeText(GIFsDetailsActivity.this, getString(R.string.enter_rating), Toast.LENGTH_SHORT).show();
                }
            }
        });
        ratingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ratingDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        ratingDialog.show();
        // Applied after show() so that the dialog window spans the full width.
        ratingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Uses the activity-wide progress dialog. Status "1" with fav "1" closes the report sheet and
     * shows the server's message. Status "1" with any other fav leaves the sheet open and shows
     * nothing, and any other status shows the no-connection message.
     */
    public void submitReport(String message) {
        if (appHelper.isNetworkAvailable()) {
            new ResultMessageTask(new FavoriteListener() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onEnd(String status, String fav, String message) {
                    progressDialog.dismiss();
                    if (status.equals("1")) {
                        if (fav.equals("1")) {
                            reportDialog.dismiss();
                            Toast.makeText(GIFsDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(GIFsDetailsActivity.this, getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
                    }
                }
            }, appHelper.getApiRequest("user_report", 0, "", "", "", message, AppConfig.gifList.get(viewPager.getCurrentItem()).getId(), "", "", "", "", "", AppConfig.defaultProfile.getId(), "gif")).execute();
        } else Toast.makeText(this, getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
    }

    private void setupBottomSheet() {
        final LinearLayout ll_hideshow = findViewById(R.id.ll_hideshow);
        // ll_hideshow must be a child of a CoordinatorLayout with a bottom-sheet behavior, or
        // from() throws.
        final BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(ll_hideshow);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
            }

            // Turns the toggle arrow as the sheet slides open or closed
            @Override
            public void onSlide(View v, float slideOffset) {
                // The offset runs from 0 when collapsed to 1 when expanded, so the arrow turns
                // from 0 to 180 degrees; half open gives 90.
                optionToggleLayout.setRotation(slideOffset * 180);
            }
        });
    }
}
