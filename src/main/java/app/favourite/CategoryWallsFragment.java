/*
 * Pages one category's wallpapers into a grid: loadWallpapers asks for the current page, appends a
 * non-empty answer and advances page, and the scroll listener calls it again until an empty or
 * failed page sets isOver. A tap goes through AppHelper back to the listener here, which copies
 * the loaded list into AppConfig.wallpaperList before opening the details screen.
 */
package app.favourite;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedex.marathiphotostatus.R;
import com.ixmedex.marathiphotostatus.WallPaperDetailsActivity;
import com.ixmedex.utils.AppConfig;
import com.ixmedex.utils.AppHelper;
import com.ixmedex.utils.AppPreferences;
import com.ixmedex.utils.EndlessScrollListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import app.core.adapter.WallpaperAdapter;
import app.core.entity.Wallpaper;
import app.core.listener.ItemActionListener;
import app.core.listener.ItemClickListener;
import app.core.listener.ListResultListener;
import app.task.WallpaperListTask2;

import java.util.ArrayList;

/**
 * The wallpapers of one category (arguments cid, cname, from), paged from "get_wallpaper" by the
 * stored wall type. A wallpaper opens the details screen with pos_type 3 and the category id.
 */
public class CategoryWallsFragment extends Fragment {

    private AppHelper appHelper;
    private RecyclerView rvWallpapers;
    private WallpaperAdapter wallpaperAdapter;
    private ArrayList<Wallpaper> wallpapersList = new ArrayList<>();
    private CircularProgressBar progressBar;
    private TextView tvEmpty;
    private String categoryId, wallType;
    /**
     * The next page to ask for; it goes up only after a page with items.
     */
    private int page = 1;
    /**
     * isOver stops paging once set; isLoading is true from a request's onStart to its onEnd.
     */
    private Boolean isOver = false, isLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wallpaper, container, false);
        // Needs arguments holding "cid"; with no arguments getArguments() is null and this line
        // throws.
        categoryId = getArguments().getString("cid");
        // Read once; the grid keeps this wall type even if the stored one changes while it is
        // shown.
        wallType = new AppPreferences(getActivity()).getWallType();

        appHelper = new AppHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String action) {
                Intent intent = new Intent(getActivity(), WallPaperDetailsActivity.class);
                intent.putExtra("pos", position);
                intent.putExtra("pos_type", 3);
                intent.putExtra("page", page);
                intent.putExtra("wallType", wallType);
                intent.putExtra("color_ids", "");
                intent.putExtra("cid", categoryId);
                AppConfig.wallpaperList.clear();
                // This list never gets null ad entries, so the tapped adapter position is also its
                // index in the copy.
                AppConfig.wallpaperList.addAll(wallpapersList);
                startActivity(intent);
            }
        });
        progressBar = rootView.findViewById(R.id.pb_wall);
        tvEmpty = rootView.findViewById(R.id.tv_empty_wall);
        rootView.findViewById(R.id.layout_colors).setVisibility(View.GONE);
        rootView.findViewById(R.id.fab).setVisibility(View.GONE);
        rvWallpapers = rootView.findViewById(R.id.rv_wall);

        // Two columns for landscape, three otherwise, matching the cell heights WallpaperAdapter
        // computes.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),
                wallType.equals(getString(R.string.landscape)) ? 2 : 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Only the footer needs the full width, since no ad entries are added here; the
                // lookup runs during layout, after wallpaperAdapter is set below.
                return wallpaperAdapter.isProgressPos(position) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        rvWallpapers.setLayoutManager(gridLayoutManager);
        wallpaperAdapter = new WallpaperAdapter(getActivity(), wallType, wallpapersList, new ItemActionListener() {
            @Override
            public void onItemAction(int position) {
                appHelper.handleItemClick(position, "");
            }
        });
        rvWallpapers.setAdapter(wallpaperAdapter);
        rvWallpapers.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int current_page, int total_items) {
                // Once isOver is set, scrolling only hides the footer spinner.
                if (!isOver) {
                    loadWallpapers();
                } else {
                    wallpaperAdapter.hideProgressBar();
                }
            }
        });
        loadWallpapers();
        return rootView;
    }

    private void loadWallpapers() {
        // A scroll during a running request would otherwise fetch the same page twice.
        if (isLoading) {
            return;
        }
        // Offline: no request and no retry here; the empty text shows only if nothing was loaded
        // before.
        if (!appHelper.isNetworkAvailable()) {
            progressBar.setVisibility(View.GONE);
            updateEmptyState();
            return;
        }
        // Asks for "get_wallpaper" with the current page, wall type, this category id and the
        // default profile's id; the other fields are left empty.
        new WallpaperListTask2(new ListResultListener() {
            @Override
            public void onStart() {
                isLoading = true;
                // The centre spinner is for the first page only; later pages show the footer row.
                if (wallpapersList.size() == 0) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onEnd(String success, String verifyStatus, String message, ArrayList<Wallpaper> wallpapers, int total) {
                // Detached from its activity: getString and the views can't be used, so the result
                // is dropped.
                if (getActivity() == null) {
                    return;
                }
                isLoading = false;
                progressBar.setVisibility(View.GONE);
                // Result "1" with status "-1" shows an error dialog without changing page or
                // stopping paging.
                if (success.equals("1") && verifyStatus.equals("-1")) {
                    appHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                } else if (success.equals("1") && wallpapers.size() > 0) {
                    // Example: page 1 returns 20 wallpapers, the list grows to 20 and the next
                    // request asks for page 2.
                    wallpapersList.addAll(wallpapers);
                    page++;
                    wallpaperAdapter.notifyDataSetChanged();
                } else {
                    // A failed result and an empty page both end paging.
                    isOver = true;
                    wallpaperAdapter.hideProgressBar();
                }
                updateEmptyState();
            }
        }, appHelper.getApiRequest("get_wallpaper", page, "", wallType, categoryId, "", "", "", "", "", "", "",
                AppConfig.defaultProfile.getId(), "")).execute();
    }

    private void updateEmptyState() {
        tvEmpty.setVisibility(wallpapersList.size() == 0 ? View.VISIBLE : View.GONE);
        rvWallpapers.setVisibility(wallpapersList.size() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        wallpaperAdapter.release();
        super.onDestroyView();
    }
}
