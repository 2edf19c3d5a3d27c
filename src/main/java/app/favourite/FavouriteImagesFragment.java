/*
 * Loads the current profile's favourite wallpapers one page at a time into a three-column grid.
 * The first load starts once the page is both visible and has its view: setUserVisibleHint or
 * onCreateView, whichever sees both first, starts it and sets dataLoaded so the other does not
 * repeat it. Later pages come from the endless-scroll listener, which calls loadFavourites again
 * after 500 ms until endReached is set. Each non-empty page is appended to wallpapers and advances
 * pageNumber. The adapter is built on the first page and only notified after that. A tap copies
 * the list into AppConfig.wallpaperList and passes pageNumber on, so the details screen goes on
 * from the next unloaded page.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.adapter.GridAdapter;
import app.core.adapter.WallpaperAdapter;
import app.core.entity.Wallpaper;
import app.core.listener.ItemActionListener;
import app.core.listener.ItemClickListener;
import app.core.listener.ListResultListener;
import app.task.WallpaperListTask2;

import com.ixmedex.marathiphotostatus.R;
import com.ixmedex.marathiphotostatus.WallPaperDetailsActivity;
import com.ixmedex.utils.AppConfig;
import com.ixmedex.utils.AppHelper;
import com.ixmedex.utils.AppPreferences;
import com.ixmedex.utils.EndlessScrollListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;

/**
 * The user's favourite wallpapers ("get_favorite_post", type "wallpaper"), page by page; an item
 * opens WallPaperDetailsActivity with pos_type 4, which pages on through the same list.
 */
public class FavouriteImagesFragment extends Fragment {

    private RecyclerView wallList;
    private TextView emptyText;
    private ProgressBar progressBar;
    private FloatingActionButton scrollFab;
    private WallpaperAdapter wallAdapter;
    private ArrayList<Wallpaper> wallpapers = new ArrayList<>();
    private AppHelper appHelper;
    private GridLayoutManager gridManager;
    /**
     * endReached stops further page requests. It is set when the network is down, when a page
     * comes back empty, or when the list reaches the server's total. dataLoaded guards the first
     * load. visibleToUser keeps the visibility hint for onCreateView when the hint arrives before
     * the view exists.
     */
    private Boolean endReached = false, dataLoaded = false, visibleToUser = false;
    /**
     * This is the next page to request. It starts at 1 and rises only after a non-empty page, so a
     * failed request leaves it unchanged and the next scroll asks for the same page again.
     */
    private int pageNumber = 1;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        this.visibleToUser = isVisibleToUser;
        // Before the fragment is added, only the flag is stored, and onCreateView starts the first
        // load from it.
        if (isVisibleToUser && isAdded() && !dataLoaded) {
            loadFavourites();
            dataLoaded = true;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpaper, container, false);

        ItemClickListener clickCallback = new ItemClickListener() {
            @Override
            public void onItemClick(int position, String action) {
                Intent intent = new Intent(getActivity(), WallPaperDetailsActivity.class);
                // The adapter position goes through getRealPosition against wallpapers before it
                // is sent as the index into the list copied below.
                intent.putExtra("pos", wallAdapter.getRealPosition(position, wallpapers));
                intent.putExtra("pos_type", 4);
                // pageNumber has already been advanced past the last loaded page, so it names the
                // first page the details screen still has to fetch.
                intent.putExtra("page", pageNumber);
                intent.putExtra("wallType", "");
                intent.putExtra("color_ids", "");
                // The details screen reads the shared AppConfig.wallpaperList. Clearing it first
                // keeps items from a list opened earlier out of this one.
                AppConfig.wallpaperList.clear();
                AppConfig.wallpaperList.addAll(wallpapers);
                startActivity(intent);
            }
        };
        // appHelper is first set here, and loadFavourites uses it for both the network check and
        // the request.
        appHelper = new AppHelper(getActivity(), clickCallback);

        // The shared fragment_wallpaper layout contains a colour row, which this list does not
        // use.
        view.findViewById(R.id.layout_colors).setVisibility(View.GONE);
        progressBar = view.findViewById(R.id.pb_wall);
        emptyText = view.findViewById(R.id.tv_empty_wall);
        scrollFab = view.findViewById(R.id.fab);
        wallList = view.findViewById(R.id.rv_wall);
        wallList.setHasFixedSize(true);

        gridManager = new GridLayoutManager(getActivity(), 3);
        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // An ordinary item takes 1 of the 3 columns. Any view type at or above
                // GridAdapter.VIEW_AD, and the progress row, take all 3 and so fill a row of their
                // own.
                return wallAdapter.getItemViewType(i) < GridAdapter.VIEW_AD && !wallAdapter.isProgressPos(i) ? 1 : gridManager.getSpanCount();
            }
        });
        wallList.setLayoutManager(gridManager);

        wallList.addOnScrollListener(new EndlessScrollListener(gridManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // While more pages remain, the next load is posted 500 ms later. Once the end is
                // reached, only the adapter's progress row is hidden.
                if (!endReached) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadFavourites();
                        }
                    }, 500);
                } else wallAdapter.hideProgressBar();
            }
        });
        wallList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The scroll-to-top button appears once the first visible position is above 6,
                // which is past the first two full rows of three. Positions 0 to 6 keep it hidden.
                if (gridManager.findFirstVisibleItemPosition() > 6) scrollFab.show();
                else scrollFab.hide();
            }
        });
        scrollFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wallList.scrollToPosition(0);
            }
        });

        // This covers the case where the visibility hint arrived before the view was created.
        if (visibleToUser && !dataLoaded) {
            loadFavourites();
            dataLoaded = true;
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // wallAdapter is still null when no page ever loaded, so release is skipped then.
        if (wallAdapter != null) wallAdapter.release();
        super.onDestroy();
    }

    private void loadFavourites() {
        // With no network the list is marked as ended, so scrolling asks for nothing more, and the
        // empty text shows if nothing has loaded yet.
        if (!appHelper.isNetworkAvailable()) {
            endReached = true;
            updateEmptyView();
            return;
        }
        // The request carries the current pageNumber, the current profile's id and the type
        // "wallpaper". The blank strings fill arguments this call does not use.
        new WallpaperListTask2(new ListResultListener() {
            @Override
            public void onStart() {
                // The full-screen progress bar shows only for the first page. Later pages rely on
                // the adapter's own progress row.
                if (wallpapers.size() == 0) progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onEnd(String success, String code, String message, ArrayList<Wallpaper> list, int total) {
                // The fragment may have been detached while the request ran. In that case nothing
                // touches views or resources.
                if (getActivity() == null) return;
                progressBar.setVisibility(View.GONE);
                // Success "1" with code "-1" is handled as unauthorised access: the server's
                // message goes into an error dialog and nothing is appended.
                if (success.equals("1") && code.equals("-1")) {
                    appHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                } else if (success.equals("1") && list.size() != 0) {
                    wallpapers.addAll(list);
                    pageNumber++;
                    // The first page builds the adapter inside an alpha animation. setFirstOnly
                    // plays the fade only the first time each position appears. Later pages only
                    // notify the existing adapter.
                    if (wallAdapter == null) {
                        wallAdapter = new WallpaperAdapter(getActivity(), new AppPreferences(getActivity()).getWallType(), wallpapers, new ItemActionListener() {
                            @Override
                            public void onItemAction(int position) {
                                appHelper.handleItemClick(position, "");
                            }
                        });
                        AnimationAdapter itemAdapter = new AlphaInAnimationAdapter(wallAdapter);
                        itemAdapter.setFirstOnly(true);
                        itemAdapter.setDuration(500);
                        itemAdapter.setInterpolator(new OvershootInterpolator(0.9f));
                        wallList.setAdapter(itemAdapter);
                    } else wallAdapter.notifyDataSetChanged();
                    // total is the server's count of favourites. For example, with total 30 and
                    // pages of 10, the third page brings the size to 30, which is at least 30, so
                    // loading ends there.
                    if (wallpapers.size() >= total) {
                        endReached = true;
                        wallAdapter.hideProgressBar();
                    }
                } else if (success.equals("1")) {
                    endReached = true;
                    if (wallAdapter != null) wallAdapter.hideProgressBar();
                }
                // This runs after every outcome, including the unauthorised case.
                updateEmptyView();
            }
        }, appHelper.getApiRequest("get_favorite_post", pageNumber, "", "", "", "", "", "", "", "", "", "", AppConfig.defaultProfile.getId(), "wallpaper")).execute();
    }

    private void updateEmptyView() {
        // Both views follow the same size test, so exactly one of the empty text and the grid is
        // visible.
        emptyText.setVisibility(wallpapers.size() == 0 ? View.VISIBLE : View.GONE);
        wallList.setVisibility(wallpapers.size() == 0 ? View.GONE : View.VISIBLE);
    }
}
