/*
 * Shows one tab's GIFs in a three-column grid and fetches further pages as the user scrolls.
 * Loading starts once the page is both visible and created, through either setUserVisibleHint or
 * onCreateView. loadGifs then runs a WallpaperListTask whose onEnd appends the items, inserts null
 * entries, caches each item in WallpaperDatabase and calls setupAdapter. The first page builds the
 * adapter, and after the first scroll-triggered load the same adapter is only notified. Offline,
 * the grid is filled from the local database instead, and taps open GIFsDetailsActivity over this
 * grid's fetched items.
 */
package app.favourite;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedex.marathiphotostatus.GIFsDetailsActivity;
import com.ixmedex.marathiphotostatus.R;
import com.ixmedex.utils.AppConfig;
import com.ixmedex.utils.AppHelper;
import com.ixmedex.utils.EndlessScrollListener;
import com.ixmedex.utils.WallpaperDatabase;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.core.adapter.GifAdapter;
import app.core.adapter.GridAdapter;
import app.core.listener.FetchCallback;
import app.core.listener.ItemActionListener;
import app.core.listener.ItemClickListener;
import app.core.entity.Category2;
import app.task.WallpaperListTask;
import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import okhttp3.RequestBody;

import java.util.ArrayList;

/**
 * One GIF grid per tab (latest, most viewed, most rated), loaded page by page. displayItems feeds
 * the adapter and may hold null entries between items. gifs holds only fetched items, in order.
 */
public class WallpaperGridFragment extends Fragment {

    public WallpaperGridFragment() {

    }

    private ArrayList<Category2> displayItems;
    private ArrayList<Category2> gifs;

    private AppHelper appHelper;
    private GifAdapter adapter;

    private RelativeLayout colorsLayout;
    private FloatingActionButton scrollToTopButton;
    private ProgressBar progressBar;
    private TextView emptyView;
    private RecyclerView recyclerView;

    private WallpaperDatabase localDb;

    private int tabPosition;

    /**
     * The first scroll-triggered load sets this to true, and nothing here clears it. From then on,
     * setupAdapter notifies the current adapter instead of building a new one.
     */
    private Boolean loadingMore = false;
    /**
     * Keeps the first page from being requested twice when both setUserVisibleHint and
     * onCreateView see the page as visible.
     */
    private Boolean dataRequested = false;
    /**
     * Stored by setUserVisibleHint so that onCreateView can start the first load if the hint
     * arrived before the view existed.
     */
    private Boolean visibleToUser = false;

    private GridLayoutManager gridLayoutManager;

    /**
     * The next page to request. It starts at 1 and advances only after a non-empty page has been
     * added.
     */
    private int page = 1;

    /**
     * Number of real items between null entries; onCreateView may replace it with a value from
     * AppConfig.
     */
    private int adInterval = 12;
    /**
     * Once this grid reaches the end, its onLoadMore stops fetching.
     */
    public Boolean reachedEnd = false;

    /**
     * Online, it requests the current page for the tab. Offline, it shows the whole local
     * database and marks the end so scrolling never fetches.
     */
    private void loadGifs() {

        // Online results are appended to the lists, while the offline branch replaces them.
        if (appHelper.isNetworkAvailable()) {

            RequestBody params = null;

            if (tabPosition == 0)
                params = appHelper.getApiRequest("get_latest_gif",
                        page, "", "", "", "", "", "",
                        "", "", "", "",
                        AppConfig.defaultProfile.getId(), "");
             else if(tabPosition==1)
            params = appHelper.getApiRequest("get_gif_wallpaper_most_viewed",
                    page, "", "", "", "", "", "",
                    "", "", "", "", AppConfig.defaultProfile.getId(), "");

            else if(tabPosition==2)
                params = appHelper.getApiRequest("get_gif_wallpaper_most_rated",
                        page, "", "", "", "", "", "",
                        "", "", "", "", AppConfig.defaultProfile.getId(), "");



            new WallpaperListTask(new FetchCallback() {

                @Override
                public void onStart() {

                    // Only the first load shows the centred spinner. Later pages rely on the
                    // adapter's own progress footer, which is hidden once the end is reached.
                    if (displayItems.size() == 0)
                        progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onEnd(String status, String code, String message, ArrayList<Category2> pageGifs, int totalRecords) {

                    // A null context means the fragment was detached before the task ended, so no
                    // view is touched.
                    if (getContext() != null) {
                        if (status.equals("1")) {

                            // Code -1 shows an unauthorised-access dialog and leaves both lists
                            // unchanged.
                            if (code.equals("-1"))
                                appHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                            else {

                                if (pageGifs.size() != 0) {

                                    for (int i = 0; i < pageGifs.size(); i++) {

                                        displayItems.add(pageGifs.get(i));
                                        // Each fetched item is also cached, so that the offline
                                        // branch can show it later.
                                        localDb.addGif(pageGifs.get(i));

                                        // Null entries are added only when one of these flags is
                                        // set. With adInterval 12 and no null yet, lastAdIndex is
                                        // -1, so after the 12th item (12 - 0) % 12 == 0 and a null
                                        // goes to index 12; the next null follows at size 25,
                                        // because 25 - 13 = 12. With totalRecords 24 and pages of
                                        // 12, the 12th item of page 2 gives 0 + 12... rather 12 +
                                        // 12 == 24, so no null ends the list.
                                        if (AppConfig.rateDialogShown || AppConfig.soundEnabled) {

                                            // insert a null entry after every adInterval items, except after the last item of the final page
                                            int lastAdIndex = displayItems.lastIndexOf(null);

                                            // gifs is appended after this loop, so here
                                            // gifs.size() counts only earlier pages, and this page's size is added to it.
                                            if (((displayItems.size() - (lastAdIndex + 1)) % adInterval == 0) && (!((pageGifs.size() - 1 == i) && (gifs.size() + pageGifs.size() == totalRecords))))
                                                displayItems.add(null);
                                        }
                                    }

                                    // gifs never holds null entries, so it matches the list the
                                    // detail screen receives.
                                    gifs.addAll(pageGifs);
                                    page++;
                                    setupAdapter();
                                } else {

                                    // An empty page marks the end, so onLoadMore stops fetching
                                    // and only hides the footer.
                                    reachedEnd = true;
                                    if (adapter != null)
                                        adapter.hideProgressBar();
                                    updateEmptyState();
                                }
                            }
                        } else updateEmptyState();

                        // Any result that reaches an attached fragment hides the first-load
                        // spinner, including error results.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, params).execute();

        } else {

            // The database list replaces the display list outright and contains no null entries.
            // gifs becomes a separate ArrayList copy of it.
            displayItems = localDb.getAllGifs();
            gifs = new ArrayList<>(displayItems);
            setupAdapter();
            reachedEnd = true;
            progressBar.setVisibility(View.INVISIBLE);

        }
    }


    /**
     * The tab position travels in the arguments Bundle under pos, which the framework keeps when
     * it recreates the fragment. onCreateView reads it back with getArguments().getInt, so
     * instances must be created here and not with the bare constructor.
     */
    static WallpaperGridFragment newInstance(int tabPosition) {
        WallpaperGridFragment fragment = new WallpaperGridFragment();
        Bundle args = new Bundle();
        args.putInt("pos", tabPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {

        // adapter is still null if no page has been set up yet.
        if (adapter != null) {

            adapter.release();
        }
        super.onDestroyView();
    }

    private void updateEmptyState() {
        // Null entries count toward the size here, but they are only ever added after a real item.
        if (this.displayItems.size() == 0) {

            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

        } else {

            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        visibleToUser = isVisible;
        // The hint can arrive before the fragment is attached. In that case only visibleToUser is
        // stored, and onCreateView starts the load.
        if (visibleToUser && isAdded() && !dataRequested) {
            loadGifs();
            dataRequested = true;
        }
        super.setUserVisibleHint(isVisible);
    }

    public void setupAdapter() {

        // Before any scroll-triggered load, each call builds a new GifAdapter over displayItems.
        // After that, new items reach the existing adapter through notifyDataSetChanged, relying
        // on that adapter reading displayItems.
        if (!loadingMore) {

            adapter = new GifAdapter(getContext(), displayItems, new ItemActionListener() {
                @Override
                public void onItemAction(int position) {
                    appHelper.handleItemClick(position,"");
                }
            });

            AnimationAdapter animationAdapter = new AlphaInAnimationAdapter(adapter);
            // Only an item's first appearance fades in, over 500 ms with a slight overshoot.
            animationAdapter.setFirstOnly(true);
            animationAdapter.setDuration(500);
            animationAdapter.setInterpolator(new OvershootInterpolator(.9f));
            recyclerView.setAdapter(animationAdapter);
            updateEmptyState();

        } else adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_wallpaper, container, false);

        // rateDialogShown takes precedence over soundEnabled. With neither flag set, the default
        // of 12 stays, but no null entries are inserted at all. adInterval must be positive,
        // because loadGifs takes a modulo by it.
        if (AppConfig.rateDialogShown)
            adInterval = AppConfig.textSize;
        else if (AppConfig.soundEnabled)
            adInterval = AppConfig.maxTextSize;

        tabPosition = getArguments().getInt("pos");

        ItemClickListener gifClick = new ItemClickListener() {

            @Override
            public void onItemClick(int position, String action) {

                // Adapter positions include the null entries, so the index handed on is the one
                // from getRealPosition over gifs.
                int index = adapter.getRealPosition(position,gifs);

                Intent intent = new Intent(getContext(), GIFsDetailsActivity.class);
                intent.putExtra("pos", index);
                // The detail screen reads the list from AppConfig.gifList, so it is replaced with
                // this grid's items before starting.
                AppConfig.gifList.clear();
                AppConfig.gifList.addAll(gifs);

                startActivity(intent);
            }
        };

        localDb = new WallpaperDatabase(getContext());
        appHelper = new AppHelper(getContext(), gifClick);

        displayItems = new ArrayList<>();
        gifs = new ArrayList<>();

        colorsLayout = rootView.findViewById(R.id.layout_colors);
        colorsLayout.setVisibility(View.GONE);

        progressBar = rootView.findViewById(R.id.pb_wall);
        emptyView = rootView.findViewById(R.id.tv_empty_wall);
        scrollToTopButton = rootView.findViewById(R.id.fab);

        recyclerView = rootView.findViewById(R.id.rv_wall);
        recyclerView.setHasFixedSize(true);

        // Three columns; the lookup below lets some rows span all three.
        gridLayoutManager = new GridLayoutManager(getContext(), 3);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {

                // view types from 1000 up and the footer take the full row
                int viewType = adapter.getItemViewType(position);
                // Every other item takes one of the three columns.
                return (viewType >= GridAdapter.VIEW_AD || adapter.isProgressPos(position)) ? gridLayoutManager.getSpanCount() : 1;
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {

            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                // The listener's page argument is ignored; requests use this fragment's page
                // field. The load runs 500 ms later on a Handler created on the main thread, and
                // loadingMore is set first so that setupAdapter notifies instead of rebuilding.
                // Once the end is reached, the only action is hiding the footer.
                if (!reachedEnd) {

                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            loadingMore = true;
                            loadGifs();
                        }
                    }, 500L);

                } else adapter.hideProgressBar();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The button appears once the first visible index is above 6, counting null
                // entries as positions.
                if (gridLayoutManager.findFirstVisibleItemPosition() > 6)
                    scrollToTopButton.show();
                else scrollToTopButton.hide();
            }
        });

        scrollToTopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Jumps straight to the top without a smooth scroll.
                recyclerView.scrollToPosition(0);
            }
        });

        // Covers the case where the visible hint arrived before attachment, when
        // setUserVisibleHint could not start the load.
        if (visibleToUser && !dataRequested) {

            loadGifs();
            dataRequested = true;
        }

        return rootView;
    }
}
