/*
 * Shows one tab of a wallpaper grid, picked by the "pos" argument: tabs 0 to 2 fetch pages from a
 * remote API through WallpaperListTask2 (newest, most viewed, most rated), or read cached rows
 * from WallpaperDatabase when offline, and tab 3 reads recent wallpapers from the database.
 * Loading starts the first time setUserVisibleHint reports the tab as visible, and
 * EndlessScrollListener then asks for later pages. Each batch is added to wallpapersList, which
 * may also hold null ad slots, and to allWallpapers, which holds only wallpapers; setupAdapter
 * either builds a new adapter or refreshes the current one. The flags isLoading, isScroll and
 * isOver, and the page counter, are shared by these paths and control which one runs.
 */
package app.favourite;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedex.marathiphotostatus.R;
import com.ixmedex.marathiphotostatus.SearchWallActivity;
import com.ixmedex.marathiphotostatus.WallPaperDetailsActivity;
import com.ixmedex.utils.AppConfig;
import com.ixmedex.utils.AppHelper;
import com.ixmedex.utils.AppPreferences;
import com.ixmedex.utils.EndlessScrollListener;
import com.ixmedex.utils.ItemClickTouchListener;
import com.ixmedex.utils.WallpaperDatabase;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import app.core.adapter.ColorAdapter;
import app.core.adapter.GridAdapter;
import app.core.adapter.WallpaperAdapter;
import app.core.entity.Wallpaper;
import app.core.listener.ItemActionListener;
import app.core.listener.ItemClickListener;
import app.core.listener.ListResultListener;
import app.task.WallpaperListTask2;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import okhttp3.RequestBody;

public class WallpaperFragment extends Fragment {

    /**
     * Local cache: every fetched wallpaper is written to its "latest" table, and that table is
     * read back when there is no network.
     */
    private WallpaperDatabase database;
    private AppHelper appHelper;
    private RecyclerView rvWallpapers, rvColors;
    /**
     * Displays wallpapersList; it is replaced whenever setupAdapter runs while isScroll is false.
     */
    private WallpaperAdapter wallpaperAdapter;
    private ArrayList<Wallpaper> wallpapersList;
    private ArrayList<Wallpaper> allWallpapers;

    private CircularProgressBar progressBar;
    private TextView tvEmpty;
    private GridLayoutManager gridLayoutManager;
    /**
     * 0 newest, 1 most viewed, 2 most rated, 3 recent from the database; any other value sends
     * null request params.
     */
    private int tabPosition;
    /**
     * Next page to request: starts at 1, goes up only after a non-empty page, and is passed on to
     * the details screen.
     */
    private int page = 1;

    /**
     * isOver stops further paging, isScroll makes setupAdapter refresh instead of rebuild, and
     * isLoading blocks a second first load until a response arrives.
     */
    private Boolean isOver = false, isScroll = false, isLoading = false;
    private String wallType;
    private FloatingActionButton fabTop;
    private ColorAdapter colorAdapter;
    private Button btnColorsGo;
    private AppPreferences appPreferences;
    private RelativeLayout layoutColors;
    /**
     * Holds the ids from the color selection; it is sent with every API request and database
     * query, and to the details screen.
     */
    private String colorIds = "";
    /**
     * Number of wallpapers between ad slots; stays 12 unless onCreateView overrides it.
     */
    private int adInterval = 12;
    Boolean firstLoad = true ;

    public WallpaperFragment() {
        // Required empty public constructor
    }

    /**
     * The tab index is stored in the argument bundle under "pos" and read back in onCreateView, so
     * it survives when the framework recreates the fragment.
     */
    static WallpaperFragment newInstance(int tabPosition) {
        WallpaperFragment fragment = new WallpaperFragment();
        Bundle args = new Bundle();
        args.putInt("pos", tabPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wallpaper,
                container, false);

        // rateDialogShown is checked before soundEnabled; if neither is set, adInterval stays 12
        // and loadWallpapers adds no ad slots, because it checks the same two flags.
        if (AppConfig.rateDialogShown) {
            adInterval = AppConfig.textSize;
        } else if (AppConfig.soundEnabled) {
            adInterval = AppConfig.maxTextSize;
        }

        appPreferences = new AppPreferences(getActivity());

        btnColorsGo = rootView.findViewById(R.id.button_colors_go);
        rvColors = rootView.findViewById(R.id.rv_wall_colors);
        // Three columns by default; setUserVisibleHint switches to two for the landscape wall
        // type.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);

        // With no arguments, tabPosition stays 0 and the fragment acts as the newest tab.
        if (getArguments() != null) {
            tabPosition = getArguments().getInt("pos");
        }

        ItemClickListener itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(int position, String action) {
                Intent intent = new Intent(getActivity(), WallPaperDetailsActivity.class);
                // allWallpapers never holds ad slots, unlike wallpapersList, so the grid position
                // goes through getRealPosition together with that list.
                intent.putExtra("pos",wallpaperAdapter.getRealPosition(position,allWallpapers));
                intent.putExtra("pos_type", tabPosition);
                // the recent list (tab 3) has no next page to load: page 0 stops the details paging
                intent.putExtra("page", tabPosition == 3 ? 0 : page);
                intent.putExtra("wallType", wallType);
                intent.putExtra("color_ids", colorIds);
                // The details screen gets the list through the static AppConfig.wallpaperList, so
                // it is emptied first to drop entries left by another tab.
                AppConfig.wallpaperList.clear();
                AppConfig.wallpaperList.addAll(allWallpapers);
                startActivity(intent);
            }
        };

        database = new WallpaperDatabase(getActivity());
        appHelper = new AppHelper(getActivity(), itemClickListener);
        wallpapersList = new ArrayList<>();
        allWallpapers = new ArrayList<>();
        fabTop = rootView.findViewById(R.id.fab);
        progressBar = rootView.findViewById(R.id.pb_wall);
        tvEmpty = rootView.findViewById(R.id.tv_empty_wall);
        layoutColors = rootView.findViewById(R.id.layout_colors);
        rvWallpapers = rootView.findViewById(R.id.rv_wall);
        rvWallpapers.setHasFixedSize(true);

        // Ad rows and the footer take the full row width
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Ordinary cells have a view type below GridAdapter.VIEW_AD and take one span; ads
                // and the progress footer take the whole row, e.g. 3 spans in portrait mode or 2
                // for landscape.
                if (wallpaperAdapter.getItemViewType(position) < GridAdapter.VIEW_AD && !wallpaperAdapter.isProgressPos(position)) {
                    return 1;
                }
                // Reads the span count at lookup time, so full-width rows follow the switch
                // between two and three columns.
                return gridLayoutManager.getSpanCount();
            }
        });

        rvWallpapers.setLayoutManager(gridLayoutManager);
        rvWallpapers.setNestedScrollingEnabled(false);
        rvWallpapers.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int current_page, int total_items) {
                // The next page loads after a one-second delay; isScroll is set so setupAdapter
                // refreshes the existing adapter instead of replacing it and losing the scroll
                // position.
                if (!isOver) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isScroll = true;
                            loadWallpapers();
                        }
                    }, 1000);
                } else {
                    // Once no pages are left, only the footer spinner is removed.
                    wallpaperAdapter.hideProgressBar();
                }

            }
        });

        rvWallpapers.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The back-to-top button shows once the first visible position is 7 or more, which
                // is the third row of a three-column grid.
                if (gridLayoutManager.findFirstVisibleItemPosition() > 6)
                    fabTop.show();
                else
                    fabTop.hide();
            }
        });

        fabTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rvWallpapers.scrollToPosition(0);
            }
        });

        // Without this, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
        // the recent list (tab 3) is no pager page, so no page change shows it: it loads when made
        if (tabPosition == 3) setUserVisibleHint(true);
        return rootView;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears whatever the menu already holds, so the search item is added only once.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.menu_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryTextListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // Returning false leaves typing to SearchView's default handling; results change only
            // on submit.
            return false;
        }

        // The query reaches SearchWallActivity through the static AppConfig.searchText, not an
        // intent extra.
        @Override
        public boolean onQueryTextSubmit(String query) {
            AppConfig.searchText = query;
            Intent intent = new Intent(getActivity(), SearchWallActivity.class);
            startActivity(intent);
            // True tells SearchView that the submit was handled.
            return true;
        }
    };

    /**
     * Checks wallpapersList, which counts ad slots too, but an ad slot is only added after a
     * wallpaper, so a list with entries always has at least one wallpaper.
     */
    private void updateEmptyState() {
        progressBar.setVisibility(View.INVISIBLE);
        if (wallpapersList.size() == 0) {
            tvEmpty.setVisibility(View.VISIBLE);
            rvWallpapers.setVisibility(View.GONE);
        } else {
            rvWallpapers.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        // Loads only the first time the tab becomes visible. firstLoad is cleared before
        // loading, so showing the tab again does not reload, and isLoading blocks a second start
        // while a request is running.
        if (isVisibleToUser && firstLoad && !isLoading) {

            setupColorFilter();
            isLoading = true;

            firstLoad = false;
            wallpapersList.clear();
            allWallpapers.clear();
            if (wallpaperAdapter != null)
                wallpaperAdapter.notifyDataSetChanged();
            // Tab 3 leaves page and flags as they are; its load sets isOver itself.
            if (tabPosition != 3) {
                page = 1;
                isScroll = false;
                isOver = false;
            }

            wallType = appPreferences.getWallType();

            // The wall type is read again on each first load, so the column count matches the
            // current preference.
            if (wallType.equals(getString(R.string.landscape))) {
                gridLayoutManager.setSpanCount(2);
            } else {
                gridLayoutManager.setSpanCount(3);
            }

            // The load runs on the main thread 500 ms later; isLoading is already set, so another
            // visible hint in that gap starts nothing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadWallpapers();
                }
            }, 500);
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    private void loadWallpapers() {
        if (tabPosition == 3) {
            // Recent wallpapers come from the database, filtered by the stored wall type and
            // colorIds; no ad slots are added on this path.
            wallpapersList.addAll(database.getRecentWalls(appPreferences.getWallType(), colorIds, "30"));
            allWallpapers.addAll(wallpapersList);
            setupAdapter();
            // All recent items arrive at once, so paging ends at once.
            isOver = true;

            progressBar.setVisibility(View.INVISIBLE);
            try {
                wallpaperAdapter.hideProgressBar();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            if (appHelper.isNetworkAvailable()) {

                RequestBody params;

                // The three tabs differ only in the API action name; page, colorIds, wallType and
                // the default profile id are sent the same way.
                if (tabPosition == 0) {
                    params = appHelper.getApiRequest("get_latest", page, colorIds, wallType, "",
                            "", "", "", "", "", "", "", AppConfig.defaultProfile.getId(), "");
                } else if (tabPosition == 1) {
                    params = appHelper.getApiRequest("get_wallpaper_most_viewed", page, colorIds, wallType,
                            "", "", "", "", "", "", "", "", AppConfig.defaultProfile.getId(), "");
                } else if (tabPosition == 2) {
                    params = appHelper.getApiRequest("get_wallpaper_most_rated", page, colorIds, wallType,
                            "", "", "", "", "", "", "", "", AppConfig.defaultProfile.getId(), "");
                } else {
                    params = null;
                }

                new WallpaperListTask2(new ListResultListener() {
                    @Override
                    public void onStart() {
                        // Only the first page (empty list) shows the spinner, and on tab 0 it also
                        // clears the cached "latest" table; later pages add to the cache without
                        // clearing it.
                        if (wallpapersList.size() == 0) {
                            if (tabPosition == 0)
                                database.clearTable("latest");
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onEnd(String success, String verifyStatus, String message, ArrayList<Wallpaper> wallpapers, int totalWallpaper) {
                        // A response that arrives after the fragment has left its activity is
                        // dropped.
                        if (getActivity() != null) {
                            if (success.equals("1")) {
                                // A success of "1" with a verifyStatus of "-1" shows the
                                // unauthorised-access dialog and adds nothing.
                                if (verifyStatus.equals("-1")) {
                                    appHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                                } else {
                                    if (wallpapers.size() != 0) {

                                        // The lists and adapter change on the UI thread;
                                        // allWallpapers gets the whole batch first, so its size
                                        // already counts this page when the ad check runs.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                allWallpapers.addAll(wallpapers);
                                                for (int j = 0; j < wallpapers.size(); j++) {
                                                    database.addWallpaper(wallpapers.get(j), "latest");
                                                    wallpapersList.add(wallpapers.get(j));

                                                    // A null entry marks an ad slot after every adInterval items
                                                    if (AppConfig.rateDialogShown || AppConfig.soundEnabled) {
                                                        // Counts wallpapers since the last ad slot, and
                                                        // lastIndexOf gives -1 when there is none. With
                                                        // adInterval 12: after the 12th item the size is 12,
                                                        // so (12 - 0) % 12 == 0 and a null goes at index 12;
                                                        // after 12 more the size is 25, so 25 - 13 = 12 and
                                                        // another null is added.
                                                        int indexOfNull = wallpapersList.lastIndexOf(null);
                                                        if ((wallpapersList.size() - (indexOfNull + 1)) % adInterval == 0) {
                                                            // No ad slot follows the very last wallpaper: the
                                                            // last item of this page when allWallpapers has
                                                            // reached totalWallpaper.
                                                            if (!(wallpapers.size() - 1 == j && allWallpapers.size() == totalWallpaper)) {
                                                                wallpapersList.add(null);
                                                            }
                                                        }
                                                    }
                                                }
                                                // Only a non-empty page moves the counter forward,
                                                // so an empty or failed page leaves page unchanged.
                                                page++;
                                                setupAdapter();
                                            }
                                        });
                                    } else {
                                        // An empty page means the end of the list: paging stops,
                                        // the footer is hidden, and if nothing was ever loaded the
                                        // empty text shows.
                                        isOver = true;

                                        try {
                                            wallpaperAdapter.hideProgressBar();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        updateEmptyState();

                                    }
                                }
                            } else {
                                updateEmptyState();
                            }

                            // Runs after every handled response, error or not, so a new first load
                            // can start again.
                            progressBar.setVisibility(View.GONE);
                            isLoading = false;
                        }
                    }

                }, params).execute();
            } else {
                // With no network, the whole list is replaced by cached "latest" rows sorted by
                // default order, by "views" or by "rate"; no ad slots are added, and paging ends.
                if (tabPosition == 0) {
                    wallpapersList = database.getWallpapersSorted("latest", "", wallType, colorIds);
                } else if (tabPosition == 1) {
                    wallpapersList = database.getWallpapersSorted("latest", "views", wallType, colorIds);
                } else if (tabPosition == 2) {
                    wallpapersList = database.getWallpapersSorted("latest", "rate", wallType, colorIds);
                }
                allWallpapers.addAll(wallpapersList);
                setupAdapter();
                isOver = true;
                isLoading = false;
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * When colors are disabled or there are none, the color row is hidden and colorIds keeps its
     * starting value.
     */
    private void setupColorFilter() {
        if (AppConfig.colorsEnabled && AppConfig.colorList.size() > 0) {
            rvColors.setHasFixedSize(true);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            rvColors.setLayoutManager(layoutManager);
            rvColors.setNestedScrollingEnabled(false);
            colorAdapter = new
                    ColorAdapter(getActivity(), AppConfig.colorList);
            // a reload runs this again: the tap listener (which reads colorAdapter) is added once
            boolean firstSetup = rvColors.getAdapter() == null;
            rvColors.setAdapter(colorAdapter);

            btnColorsGo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Go applies the selection: both lists are cleared, paging is reset (except on
                    // tab 3), and loading starts at once with isScroll false, so a new adapter is
                    // built.
                    colorIds = colorAdapter.getSelectedColorIds();
                    wallpapersList.clear();
                    allWallpapers.clear();
                    if (wallpaperAdapter != null) {
                        wallpaperAdapter.notifyDataSetChanged();
                    }
                    if (tabPosition != 3) {
                        page = 1;
                        isScroll = false;
                        isOver = false;
                    }

                    loadWallpapers();
                }
            });

            if (firstSetup) rvColors.addOnItemTouchListener(new ItemClickTouchListener(getActivity(), new ItemClickTouchListener.ItemClickCallback() {
                @Override
                public void onItemClick(View v, int position) {
                    // A tap only toggles the selection; the filter is not applied until Go is
                    // pressed.
                    colorAdapter.toggleSelection(position);
                }
            }));

        } else {
            layoutColors.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the adapter when isScroll is false, after a first load, a color change or an offline
     * load; otherwise only tells the current adapter that its data changed.
     */
    public void setupAdapter() {
        if (!isScroll) {
            wallpaperAdapter = new WallpaperAdapter(getActivity(), wallType, wallpapersList, new ItemActionListener() {
                @Override
                public void onItemAction(int pos) {
                    appHelper.handleItemClick(pos, "");
                }
            });
            AnimationAdapter animationAdapter = new AlphaInAnimationAdapter(wallpaperAdapter);
            // Items fade in only the first time they appear, for 500 ms with a slight overshoot.
            animationAdapter.setFirstOnly(true);
            animationAdapter.setDuration(500);
            animationAdapter.setInterpolator(new OvershootInterpolator(0.9f));
            rvWallpapers.setAdapter(animationAdapter);
            updateEmptyState();

        } else {
            wallpaperAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        // The adapter exists only after a first load, so it is released only if one was built.
        if (wallpaperAdapter != null) {
            wallpaperAdapter.release();
        }
        super.onDestroyView();
    }
}
