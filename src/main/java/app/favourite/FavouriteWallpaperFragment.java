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

import app.task.WallpaperListTask;
import com.ixmedex.marathiphotostatus.GIFsDetailsActivity;
import com.ixmedex.marathiphotostatus.R;
import com.ixmedex.utils.AppConfig;
import com.ixmedex.utils.EndlessScrollListener;
import com.ixmedex.utils.AppHelper;
import com.ixmedex.utils.WallpaperDatabase;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.core.adapter.GifAdapter;
import app.core.adapter.GridAdapter;
import app.core.listener.FetchCallback;
import app.core.listener.ItemActionListener;
import app.core.listener.ItemClickListener;
import app.core.entity.Category2;
import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;

import java.util.ArrayList;

/**
 * The favourite GIFs grid, loaded page by page, with null (native ad) entries that can sit between
 * the loaded items.
 */
public class FavouriteWallpaperFragment extends Fragment {

    /**
     * Once this list reaches its end, onLoadMore stops fetching.
     */
    public Boolean endReached = false;
    private RecyclerView gifGrid;
    private TextView emptyText;
    private GifAdapter gifAdapter;
    private ArrayList<Category2> items;
    private ArrayList<Category2> loadedItems;
    private ProgressBar progressBar;
    private Boolean loadingMore = false;
    private AppHelper appHelper;
    private WallpaperDatabase favouriteStore;
    private GridLayoutManager gridManager;
    private FloatingActionButton scrollFab;
    private Boolean dataLoaded = false;
    private Boolean visibleToUser = false;

    private RelativeLayout colorLayout;
    private int pageNumber = 1;
    /**
     * Default spacing of the ad entries; onCreateView may replace it from AppConfig before any page loads.
     */
    private int adInterval = 12;


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        this.visibleToUser = isVisibleToUser;

        // Either this path or the one in onCreateView loads the first page, whichever runs first. dataLoaded
        // keeps the other from loading it again.
        if (isVisibleToUser && isAdded() && !dataLoaded) {
            loadFavourites();
            dataLoaded = true;
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    public void setupAdapter() {

        // loadingMore is set only by the load-more path, which runs after a first page, so
        // gifAdapter already exists in the else branch.
        if (!loadingMore) {
            gifAdapter = new GifAdapter(getActivity(), items, new ItemActionListener() {
                @Override
                public void onItemAction(int position) {
                    appHelper.handleItemClick(position, "");
                }

            });

            AnimationAdapter itemAdapter = new AlphaInAnimationAdapter(gifAdapter);

            itemAdapter.setFirstOnly(true);
            itemAdapter.setDuration(500);
            itemAdapter.setInterpolator(new OvershootInterpolator(0.9f));

            gifGrid.setAdapter(itemAdapter);

            updateEmptyView();

        } else {
            gifAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_wallpaper, container, false);

        if (AppConfig.rateDialogShown) {
            adInterval = AppConfig.textSize;
        } else if (AppConfig.soundEnabled) {
            adInterval = AppConfig.maxTextSize;
        }

        ItemClickListener clickCallback = new ItemClickListener() {
            @Override
            public void onItemClick(int position, String action)
            {
                // The adapter list can hold null ad entries, so the position is passed through
                // getRealPosition with loadedItems before it is used as the "pos" extra.
                int pos = gifAdapter.getRealPosition(position, loadedItems);

                    Intent intent = new Intent(getActivity(), GIFsDetailsActivity.class);
                    intent.putExtra("pos", pos);
                    // gifList is refilled with exactly loadedItems, so "pos" indexes the same
                    // list the detail screen reads.
                    AppConfig.gifList.clear();
                    AppConfig.gifList.addAll(loadedItems);

                    startActivity(intent);
            }
        };

        favouriteStore = new WallpaperDatabase(getActivity());

        appHelper = new AppHelper(getActivity(),clickCallback);

        items = new ArrayList<>();
        loadedItems = new ArrayList<>();
        colorLayout = view.findViewById(R.id.layout_colors);
        colorLayout.setVisibility(View.GONE);
        progressBar = view.findViewById(R.id.pb_wall);

        emptyText = view.findViewById(R.id.tv_empty_wall);
        scrollFab = view.findViewById(R.id.fab);

        gifGrid = view.findViewById(R.id.rv_wall);
        gifGrid.setHasFixedSize(true);

        gridManager = new GridLayoutManager(getActivity(), 3);

        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {

                // View types below 1000 that are not full span take one of the 3 columns. Every
                // other type takes the whole row.
                return gifAdapter.getItemViewType(i) < GridAdapter.VIEW_AD && !gifAdapter.isProgressPos(i) ? 1 : gridManager.getSpanCount();
            }
        });

        gifGrid.setLayoutManager(gridManager);

        gifGrid.addOnScrollListener(new EndlessScrollListener(gridManager) {
            @Override public void onLoadMore(int page, int totalItemsCount) {

                if(!endReached) {
                    // A 500 ms delay before the next page. loadingMore makes setupAdapter keep the
                    // current adapter rather than build a new one.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingMore = true;
                            loadFavourites();
                        }
                    }, 500);
                }
                else
                    gifAdapter.hideProgressBar();
            }
        });

        gifGrid.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (gridManager.findFirstVisibleItemPosition() > 6) scrollFab.show();
                else scrollFab.hide();
            }
        });

        scrollFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifGrid.scrollToPosition(0);
            }
        });

        if (visibleToUser && !dataLoaded) {
            loadFavourites();
            dataLoaded = true;
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // gifAdapter is created only once a result arrives, so it can still be null here.
        if (gifAdapter != null) gifAdapter.release();
        super.onDestroy();
    }

    private void loadFavourites() {
        if (appHelper.isNetworkAvailable()) {
            new WallpaperListTask(new FetchCallback() {
                @Override
                public void onStart() {

                    // The spinner shows only for the first page. Later pages rely on the adapter's
                    // own loader.
                    if (items.size() == 0) progressBar.setVisibility(View.VISIBLE);

                }

                @Override
                public void onEnd(String success, String code, String message, ArrayList<Category2> list, int total) {
                    int count;
                    if (getActivity() == null) return;
                    if (success.equals("1")) {
                        if (code.equals("-1")) {
                            appHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                        } else if (list.size() != 0) {
                            for (int i = 0; i < list.size(); i++) {
                                items.add(list.get(i));
                                favouriteStore.addGif(list.get(i));
                                if (AppConfig.rateDialogShown || AppConfig.soundEnabled) {
                                    // a null entry is inserted after every adInterval items
                                    count = items.lastIndexOf(null) + 1;

                                    // loadedItems does not yet include this list. The ad entry is
                                    // skipped after the page's final item once loadedItems.size()
                                    // plus this list's size equals total.
                                    if (((items.size() - count) % adInterval == 0)
                                            && !(list.size() - 1 == i && loadedItems.size() + list.size() == total)) {
                                        items.add(null);
                                    }
                                }
                            }

                            loadedItems.addAll(list);
                            // pageNumber advances only on a non-empty page, so an empty reply does
                            // not skip a page.
                            pageNumber++;
                            setupAdapter();
                        } else {
                            // An empty page ends paging, and onLoadMore then only hides the
                            // loader.
                            endReached = true;
                            try {
                                gifAdapter.hideProgressBar();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            updateEmptyView();
                        }

                    } else updateEmptyView();

                    progressBar.setVisibility(View.GONE);

                }
            }, appHelper.getApiRequest("get_favorite_post", pageNumber, "", "", "", "", "","", "", "", "", "", AppConfig.defaultProfile.getId(), "gif"))
                    .execute();

        } else {

            // Offline, items and loadedItems come from the local store, and endReached stops
            // further loads.
            items = favouriteStore.getFavourites();
            loadedItems = new ArrayList<>(items);

            // a new adapter over the replaced list, even after a load-more
            loadingMore = false;
            setupAdapter();
            endReached = true;
            progressBar.setVisibility(View.INVISIBLE);
        }

    }

    private void updateEmptyView() {
        if (items.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            gifGrid.setVisibility(View.GONE);
        } else {
            gifGrid.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
    }

}
