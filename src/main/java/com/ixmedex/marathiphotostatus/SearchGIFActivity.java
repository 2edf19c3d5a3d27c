package com.ixmedex.marathiphotostatus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedex.utils.AppConfig;
import com.ixmedex.utils.AppHelper;
import com.ixmedex.utils.WallpaperDatabase;

import app.core.adapter.GifAdapter;
import app.core.adapter.GridAdapter;
import app.task.WallpaperListTask;
import app.core.listener.FetchCallback;
import app.core.listener.ItemActionListener;
import app.core.listener.ItemClickListener;
import app.core.entity.Category2;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;

import java.util.ArrayList;

/**
 * Search screen for GIFs. It sends the query held in AppConfig.searchText as a "search_gif" request
 * and shows the results in a grid. fetchedGifs holds only the returned items; displayedGifs is the
 * adapter's list and may also hold null placeholders.
 */
public class SearchGIFActivity extends AppCompatActivity {
    Toolbar toolbar;
    AppHelper appHelper;
    TextView emptyText;
    ArrayList<Category2> fetchedGifs;
    ArrayList<Category2> displayedGifs;
    RecyclerView recyclerView;
    ItemClickListener gifClickListener;
    GridLayoutManager gridLayoutManager;
    GifAdapter gifAdapter;
    ProgressBar progressBar;
    WallpaperListTask gifLoader;
    /**
     * onCreate replaces this whenever placeholders are inserted, so loadGifs never divides by the
     * default 12.
     */
    private int adInterval = 12;
    RelativeLayout colorsLayout;

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Stored in AppConfig so onCreateOptionsMenu can put the same text back into the
            // search field.
            AppConfig.searchText=query;
            loadGifs();
            return true;
        }
    };
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wall_by_cat);
        // The same two flags gate placeholder insertion in loadGifs, so the divisor there always
        // comes from AppConfig. It must be non-zero, or the modulo throws ArithmeticException.
        if (AppConfig.rateDialogShown) {
            adInterval = AppConfig.textSize;
        } else if (AppConfig.soundEnabled) {
            adInterval = AppConfig.maxTextSize;
        }

        gifClickListener = (position, tag) -> {
            // Convert the adapter position to a position in the fetched list
            int newPos = gifAdapter.getRealPosition(position, fetchedGifs);
            Intent detailIntent = new Intent(SearchGIFActivity.this, GIFsDetailsActivity.class);
            detailIntent.putExtra("pos", newPos);
            // The details screen receives fetchedGifs, which has no placeholders, so "pos" must be
            // the converted index. Clearing first keeps an earlier list from being appended to.
            AppConfig.gifList.clear();
            AppConfig.gifList.addAll(fetchedGifs);

            startActivity(detailIntent);
        };

        appHelper = new AppHelper(this, gifClickListener);
        appHelper.styleWindow(getWindow());
        appHelper.setupWindow(getWindow());

        toolbar = findViewById(R.id.toolbar_wall_by_cat);
        toolbar.setTitle(getString(R.string.search));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LinearLayout adContainer = findViewById(R.id.ll_ad_search);
        appHelper.showBannerAd(adContainer);

        displayedGifs = new ArrayList<>();
        fetchedGifs = new ArrayList<>();
        progressBar = findViewById(R.id.pb_wallcat);
        emptyText = findViewById(R.id.tv_empty_wallcat);
        colorsLayout=findViewById(R.id.layout_colors);
        colorsLayout.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.rv_wall_by_cat);
        recyclerView.setHasFixedSize(true);

        gridLayoutManager = new GridLayoutManager(this, 3);
        // getSpanSize runs only after an adapter is set, and setupAdapter assigns gifAdapter
        // before setting it.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items with a view type of 1000 or more take the whole row
                return (gifAdapter.getItemViewType(position) >= GridAdapter.VIEW_AD) ? gridLayoutManager.getSpanCount() : 1;

            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
        loadGifs();
    }

    private void loadGifs() {
        if (appHelper.isNetworkAvailable()) {
            // Spaces in the query are sent as %20. onStart empties both lists, so each run
            // replaces the previous results instead of adding to them; an earlier search still
            // running is cancelled, so its results never arrive.
            if (gifLoader != null) gifLoader.cancel(true);
            gifLoader = new WallpaperListTask(new FetchCallback() {
                @Override
                public void onEnd(String result, String status, String message, ArrayList<Category2> data, int total) {
                    // The lists are filled only for "1" with a status other than "-1". "-1"
                    // shows an error dialog with the returned message and leaves the grid hidden.
                    // Any other result shows the empty text, because onStart already emptied the
                    // lists.
                    if (result.equals("1")) {
                        if (!status.equals("-1")) {

                            fetchedGifs.addAll(data);
                            // kept for the details screen's heart, which reads the local store
                            WallpaperDatabase gifStore = new WallpaperDatabase(SearchGIFActivity.this);
                            for (Category2 gif : data) gifStore.addGif(gif);

                            if (AppConfig.rateDialogShown || AppConfig.soundEnabled) {
                                for (int i = 0; i < data.size(); i++) {
                                    displayedGifs.add(data.get(i));

                                    // Insert a null placeholder after every adInterval items
                                    int lastAdIndex = displayedGifs.lastIndexOf(null);
                                    // Counts the items since the last null; lastAdIndex is -1 when there
                                    // is none. With adInterval 12 and 25 items, nulls go in at
                                    // indices 12 and 25, giving 27 entries. No null follows the
                                    // item at index total - 1 of data.
                                    if ((displayedGifs.size() - (lastAdIndex + 1)) % adInterval == 0) {
                                        if ((i + 1) != total)
                                            displayedGifs.add(null);
                                    }
                                }
                            } else {
                                displayedGifs.addAll(data);
                            }

                            setupAdapter();
                        } else {

                            appHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                        }

                    } else {
                        // Nothing was loaded, update the empty state
                        updateEmptyState();
                    }
                    // Reached on every outcome, including the error dialog path.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onStart() {
                    // Clear the previous results
                    displayedGifs.clear();
                    fetchedGifs.clear();
                    recyclerView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

            }, appHelper.getApiRequest("search_gif", 0, "", "", "", AppConfig.searchText.replace(" ","%20"), "", "", "", "", "", "", AppConfig.defaultProfile.getId(), ""));
            gifLoader.execute();
        } else {
            // Offline, no request is made. The adapter is rebuilt over whatever displayedGifs
            // still holds, and the empty text shows if that is nothing. INVISIBLE keeps the bar's
            // space in the layout.
            setupAdapter();
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void updateEmptyState() {
        if (displayedGifs.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new GifAdapter on every call, over the displayedGifs list itself, and wraps it for
     * item animation.
     */
    public void setupAdapter() {
        gifAdapter = new GifAdapter(this, displayedGifs, new ItemActionListener() {
            @Override
            public void onItemAction(int position) {
                appHelper.handleItemClick(position, "");
            }
        });

        AnimationAdapter animationAdapter = new AlphaInAnimationAdapter(gifAdapter);
        // Configure the item animation
        animationAdapter.setFirstOnly(true);
        animationAdapter.setDuration(500);
        animationAdapter.setInterpolator(new OvershootInterpolator(0.9f));

        recyclerView.setAdapter(animationAdapter);
        // a search loads the whole list at once: no page follows
        gifAdapter.hideProgressBar();
        updateEmptyState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem mSearchViewItem = menu.findItem(R.id.menu_search);
        mSearchViewItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        SearchView mSearchView = (SearchView) mSearchViewItem.getActionView();
        // Expanded at once so the search field is open when the screen appears.
        mSearchViewItem.expandActionView();
        // Passing false does not submit, and the listener is attached only afterwards, so
        // restoring the text starts no new load.
        mSearchView.setQuery(AppConfig.searchText, false);
        mSearchView.setOnQueryTextListener(queryListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        if (gifLoader != null) gifLoader.cancel(true);
        // gifAdapter is still null if setupAdapter never ran.
        if (gifAdapter != null) {
            gifAdapter.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
