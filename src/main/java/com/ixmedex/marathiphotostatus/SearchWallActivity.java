/*
 * Searches wallpapers for the query kept in AppConfig.searchText and shows the results in a grid.
 * loadWalls sends a "search_wallpaper" request that also carries the orientation from
 * AppPreferences and any colors picked in the optional colors row. Its onStart callback empties
 * both lists and onEnd refills them, then setupAdapter builds the grid adapter once and only
 * refreshes it after that. A tap copies the fetched list into AppConfig.wallpaperList before
 * opening the details screen. onCreate has to finish setting up the views before loadWalls runs,
 * because both result paths use them.
 */
package com.ixmedex.marathiphotostatus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedex.utils.AppConfig;
import com.ixmedex.utils.AppHelper;
import com.ixmedex.utils.AppPreferences;
import com.ixmedex.utils.ItemClickTouchListener;

import app.core.adapter.ColorAdapter;
import app.core.adapter.GridAdapter;
import app.core.adapter.WallpaperAdapter;
import app.task.WallpaperListTask2;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import app.core.listener.ItemActionListener;
import app.core.listener.ItemClickListener;
import app.core.listener.ListResultListener;
import app.core.entity.Wallpaper;
import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;

import java.util.ArrayList;

/**
 * fetchedWalls holds only the wallpapers the server returned. displayedWalls is the same data with
 * null placeholders mixed in, and it is the list the adapter reads. Both lists are created once
 * and changed in place, so the adapter's reference stays valid.
 */
public class SearchWallActivity extends AppCompatActivity {
    Toolbar toolbar;
    AppHelper appHelper;
    TextView emptyText;
    ArrayList<Wallpaper> fetchedWalls;
    ArrayList<Wallpaper> displayedWalls;
    RecyclerView recyclerView,colorsRecyclerView;
    ItemClickListener wallClickListener;
    GridLayoutManager gridLayoutManager;
    WallpaperAdapter wallAdapter;
    ProgressBar progressBar;
    WallpaperListTask2 wallLoader;
    private int adInterval = 12;
    RelativeLayout colorsLayout;
    Button colorsGoButton;
    AppPreferences appPreferences;
    String orientation;
    ColorAdapter colorAdapter;
    /**
     * Starts empty and changes only when the colors Go button is pressed. Every later loadWalls,
     * including one started by a new text search, sends the last selection.
     */
    String selectedColorIds="";

    /**
     * Typing alone never searches: onQueryTextChange returns false and does nothing. Only a submit
     * stores the query in the shared AppConfig field and reloads. Returning true marks the submit
     * as handled.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            AppConfig.searchText=query;
            loadWalls();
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
        // rateDialogShown wins over soundEnabled. When neither flag is set, adInterval stays 12,
        // but it is never read, because placeholders are only inserted when one of these flags is
        // true.
        if (AppConfig.rateDialogShown) {
            adInterval = AppConfig.textSize;
        } else if (AppConfig.soundEnabled) {
            adInterval = AppConfig.maxTextSize;
        }
        appPreferences = new AppPreferences(this);
        // The orientation string picks the column count: 2 columns if it equals the landscape
        // string, 3 otherwise. It is also passed to the request and to WallpaperAdapter.
        orientation = appPreferences.getWallType();

        gridLayoutManager = new GridLayoutManager(this, 3);
        if (orientation.equals(getString(R.string.landscape))) {
            gridLayoutManager.setSpanCount(2);
        } else {
            gridLayoutManager.setSpanCount(3);
        }

        // This reads wallAdapter, which is null until setupAdapter runs. That is fine because the
        // RecyclerView gets an adapter only in setupAdapter, right after wallAdapter is assigned.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items with a view type of 1000 or more take the whole row
                return (wallAdapter.getItemViewType(position) >= GridAdapter.VIEW_AD) ? gridLayoutManager.getSpanCount() : 1;

            }
        });

        // Adapter positions count the null placeholders but fetchedWalls does not, so once a
        // placeholder has been passed the two indices differ. getRealPosition converts the
        // position. The whole fetched list is copied into the shared AppConfig list before
        // startActivity so the details screen can page through it.
        wallClickListener = (position, tag) -> {
            // Convert the adapter position to a position in the fetched list
            int newPos = wallAdapter.getRealPosition(position, fetchedWalls);
            Intent detailIntent = new Intent(SearchWallActivity.this, WallPaperDetailsActivity.class);
            detailIntent.putExtra("pos", newPos);
            detailIntent.putExtra("page", 0);

            AppConfig.wallpaperList.clear();
            AppConfig.wallpaperList.addAll(fetchedWalls);
            startActivity(detailIntent);
        };

        // appHelper keeps this click listener, and the adapter's item action reaches it through
        // handleItemClick.
        appHelper = new AppHelper(this, wallClickListener);
        appHelper.styleWindow(getWindow());
        appHelper.setupWindow(getWindow());

        toolbar = findViewById(R.id.toolbar_wall_by_cat);
        toolbar.setTitle(getString(R.string.search));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LinearLayout adContainer = findViewById(R.id.ll_ad_search);
        appHelper.showBannerAd(adContainer);

        displayedWalls = new ArrayList<>();
        fetchedWalls = new ArrayList<>();
        colorsLayout=findViewById(R.id.layout_colors);

        // The colors row needs the flag and at least one entry in AppConfig.colorList. Otherwise
        // it is hidden, colorAdapter stays null, and the button and touch handlers that use it are
        // never wired.
        if(AppConfig.colorsEnabled && AppConfig.colorList.size()>0) {
            colorsRecyclerView = findViewById(R.id.rv_wall_colors);
            colorsRecyclerView.setHasFixedSize(true);
            LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
            colorsRecyclerView.setLayoutManager(mLinearLayoutManager);
            colorsRecyclerView.setNestedScrollingEnabled(false);
            colorAdapter = new ColorAdapter(this, AppConfig.colorList);
            colorsRecyclerView.setAdapter(colorAdapter);
            colorsGoButton=findViewById(R.id.button_colors_go);
            colorsGoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the lists and notifying the adapter here removes the stale grid
                    // straight away. loadWalls then starts a request with the new color ids.
                    selectedColorIds=colorAdapter.getSelectedColorIds();
                    displayedWalls.clear();
                    fetchedWalls.clear();
                    if (wallAdapter != null) {
                        wallAdapter.notifyDataSetChanged();
                    }
                    loadWalls();
                }
            });

            // A tap only toggles that color's selection. Nothing reloads until Go is pressed.
            colorsRecyclerView.addOnItemTouchListener(new ItemClickTouchListener(this, new ItemClickTouchListener.ItemClickCallback() {
                        @Override
                        public void onItemClick(View childView, int position) {
                            colorAdapter.toggleSelection(position);
                        }
                    }
                )
            );
        }
        else{
            colorsLayout.setVisibility(View.GONE);
        }

        progressBar = findViewById(R.id.pb_wallcat);
        emptyText = findViewById(R.id.tv_empty_wallcat);
        recyclerView = findViewById(R.id.rv_wall_by_cat);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Called last because the load callbacks and the offline branch use recyclerView,
        // progressBar and emptyText, which are assigned just above.
        loadWalls();
    }

    private void loadWalls() {
        if (appHelper.isNetworkAvailable()) {
            // Spaces in the query are sent as %20. onStart empties both lists, so each run
            // replaces the previous results instead of adding to them; an earlier search still
            // running is cancelled, so its results never arrive.
            if (wallLoader != null) wallLoader.cancel(true);
            // The request carries selectedColorIds and orientation along with the encoded query,
            // so an earlier color choice still filters later text searches.
            // AppConfig.defaultProfile must be set before this screen opens.
            wallLoader = new WallpaperListTask2(new ListResultListener() {
                @Override
                public void onEnd(String result, String status, String message, ArrayList<Wallpaper> data, int total) {
                    // The lists are filled only for "1" with a status other than "-1". "-1"
                    // shows an error dialog with the returned message and leaves the grid hidden.
                    // Any other result shows the empty text, because onStart already emptied the
                    // lists.
                    if (result.equals("1")) {
                        if (!status.equals("-1")) {
                            // The list the click handler copies for the details screen. It never
                            // contains placeholders.
                            fetchedWalls.addAll(data);

                            if (AppConfig.rateDialogShown || AppConfig.soundEnabled) {
                                for (int i = 0; i < data.size(); i++) {
                                    displayedWalls.add(data.get(i));

                                    // Insert a null placeholder after every adInterval items
                                    int lastAdIndex = displayedWalls.lastIndexOf(null);
                                    // Counts the items since the last null; lastAdIndex is -1 when there
                                    // is none. With adInterval 12 and 25 items, nulls go in at
                                    // indices 12 and 25, giving 27 entries. No null follows the
                                    // item at index total - 1 of data.
                                    if ((displayedWalls.size() - (lastAdIndex + 1)) % adInterval == 0) {
                                        if ((i + 1) != total)
                                            displayedWalls.add(null);
                                    }
                                }
                            } else {
                                displayedWalls.addAll(data);
                            }

                            // Called only after both lists are filled, so the adapter is first
                            // created with results already in place.
                            setupAdapter();
                        } else {

                            // displayedWalls stays empty in this branch, and the grid remains
                            // hidden from onStart.
                            appHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                        }

                    } else {
                        // Nothing was loaded, update the empty state
                        updateEmptyState();
                    }
                    // Runs for every result, so the spinner never stays up after a response.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onStart() {
                    // Clear the previous results
                    displayedWalls.clear();
                    fetchedWalls.clear();
                    recyclerView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

            }, appHelper.getApiRequest("search_wallpaper", 0, selectedColorIds, orientation, "", AppConfig.searchText.replace(" ","%20"), "", "", "", "", "", "", AppConfig.defaultProfile.getId(), ""));
            wallLoader.execute();
        } else {
            // Offline, no request is made. setupAdapter shows whatever the lists hold, which is
            // empty on first launch, so the empty text appears.
            setupAdapter();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Decided only by displayedWalls. It cannot hold placeholders alone, because a null is added
     * only after an item.
     */
    private void updateEmptyState() {
        if (displayedWalls.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
    }

    public void setupAdapter() {
        // Built once. Later loads mutate the same displayedWalls list and only need
        // notifyDataSetChanged. setFirstOnly means items animate only on their first appearance.
        if (wallAdapter == null) {
            wallAdapter = new WallpaperAdapter(this, orientation, displayedWalls, new ItemActionListener() {
                @Override
                public void onItemAction(int position) {
                    appHelper.handleItemClick(position, "");
                }
            });

            AnimationAdapter animationAdapter = new AlphaInAnimationAdapter(wallAdapter);
            // Configure the item animation
            animationAdapter.setFirstOnly(true);
            animationAdapter.setDuration(500);
            animationAdapter.setInterpolator(new OvershootInterpolator(0.9f));

            recyclerView.setAdapter(animationAdapter);
        } else {
            wallAdapter.notifyDataSetChanged();
        }
        // a search loads the whole list at once: no page follows
        wallAdapter.hideProgressBar();
        // Runs on both branches, so it shows either the grid or the empty text based on the
        // refreshed list.
        updateEmptyState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps a second inflation, for example after the menu is invalidated, from
        // adding a duplicate search item.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem mSearchViewItem = menu.findItem(R.id.menu_search);
        mSearchViewItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        SearchView mSearchView = (SearchView) mSearchViewItem.getActionView();
        // The view is expanded at once and filled with the current query. The false argument fills
        // in the text without submitting it, so no second load starts.
        mSearchViewItem.expandActionView();
        mSearchView.setQuery(AppConfig.searchText, false);
        mSearchView.setOnQueryTextListener(queryListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Cancelling the pending load keeps its callbacks from touching views after the activity
        // is gone. The adapter is released only if it was ever created.
        if (wallLoader != null) wallLoader.cancel(true);
        if (wallAdapter != null) {
            wallAdapter.release();
        }
        super.onDestroy();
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
}
