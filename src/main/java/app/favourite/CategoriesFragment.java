/*
 * Shows the wallpaper categories in a three-column grid on one page of the dashboard pager,
 * loading them the first time that page becomes visible. setUserVisibleHint starts loadCategories.
 * With a network it runs a CategoryListTask against the server; without one it reads the local
 * WallpaperDatabase. Both paths end in setupAdapter, which builds a fresh adapter over the
 * categories list and switches between grid and empty view. A search menu item filters that
 * adapter as the user types, and tapping a cell opens CategoryWallsFragment over the dashboard,
 * titled with the category name.
 */
package app.favourite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.adapter.CategoryAdapter;
import app.core.listener.CategoryListener;
import app.core.listener.ItemClickListener;
import app.core.entity.Category;
import app.task.CategoryListTask;

import com.ixmedex.marathiphotostatus.MainActivity;
import com.ixmedex.marathiphotostatus.R;
import com.ixmedex.utils.AppHelper;
import com.ixmedex.utils.AppPreferences;
import com.ixmedex.utils.ItemClickTouchListener;
import com.ixmedex.utils.WallpaperDatabase;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;

public class CategoriesFragment extends Fragment {

    private RecyclerView categoryList;
    /**
     * Backing list for the grid. It is cleared before a network load and filled in the task
     * callback, but replaced wholesale by the database result when offline.
     */
    private ArrayList<Category> categories;
    /**
     * Null until setupAdapter first runs, which is why the visibility and search paths check it
     * before use.
     */
    private CategoryAdapter adapter;
    private TextView emptyView;

    private CircularProgressBar progressBar;
    private WallpaperDatabase localStore;
    private AppHelper appHelper;
    private AppPreferences settings;
    private SearchView searchView;
    /**
     * True while a load is in flight, so further visibility hints do not start a second load.
     */
    private Boolean loading = false;

    /**
     * Cleared on the first visible hint, so categories are loaded at most once per fragment
     * instance.
     */
    Boolean firstLoad = true;

    /**
     * Returns the index of the first entry whose id equals id, or 0 when none matches, which looks
     * the same as a match at index 0. id must not be null because equals is called on it.
     */
    private int indexOfCategory(String id) {
        int pos = 0;
        for (int i = 0; i < categories.size(); i++) {
            if (id.equals(categories.get(i).getId())) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_categories, container, false);

        ItemClickListener itemListener = new ItemClickListener() {
            @Override
            public void onItemClick(int pos, String type) {
                // The adapter position is turned into an index in categories through the category
                // id, since the search filter acts on the adapter and not on this list.
                int catPos = indexOfCategory(adapter.getCategoryId(pos));
                Fragment fragment = new CategoryWallsFragment();
                Bundle bundle = new Bundle();
                bundle.putString("cid", categories.get(catPos).getId());
                bundle.putString("cname", categories.get(catPos).getName());
                bundle.putString("from", "");
                fragment.setArguments(bundle);
                // The grid is nested in the dashboard's child fragment manager, so the transaction
                // goes through the parent's manager. It hides the dashboard and adds the category
                // screen to frame_layout, and the back-stack entry lets Back reverse both steps.
                FragmentTransaction transaction = getParentFragment().getFragmentManager().beginTransaction();
                transaction.hide(getParentFragment());
                transaction.add(R.id.frame_layout, fragment, categories.get(catPos).getName());
                transaction.addToBackStack(categories.get(catPos).getName());
                // Commits even after the activity has saved its state, at the cost of the
                // transaction being lost if that state is restored.
                transaction.commitAllowingStateLoss();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(categories.get(catPos).getName());
            }
        };

        settings = new AppPreferences(getActivity());
        localStore = new WallpaperDatabase(getActivity());
        appHelper = new AppHelper(getActivity(), itemListener);
        categories = new ArrayList<Category>();
        progressBar = rootView.findViewById(R.id.pb_cat);
        emptyView = rootView.findViewById(R.id.tv_empty_cat);
        categoryList = rootView.findViewById(R.id.rv_cat);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        categoryList.setLayoutManager(layoutManager);
        // Touches are turned into positions and passed to appHelper.handleItemClick. appHelper
        // received itemListener when it was built, so itemListener has to exist first.
        categoryList.addOnItemTouchListener(new ItemClickTouchListener(getActivity(),
                new ItemClickTouchListener.ItemClickCallback() {
                    @Override
                    public void onItemClick(View view, int position) {
                        appHelper.handleItemClick(position, "");
                    }
                }));

        // Required for onCreateOptionsMenu to be called and the search item to appear.
        setHasOptionsMenu(true);

        return rootView;
    }

    // loads the categories the first time the page becomes visible
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Runs only on the first visible hint while no load is pending. Clearing the list and
        // notifying any existing adapter empties the grid before new data arrives.
        if (isVisibleToUser && firstLoad && !loading) {
            loading = true;
            firstLoad = false;
            categories.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            loadCategories();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void loadCategories() {
        if (appHelper.isNetworkAvailable()) {
            CategoryListTask listTask = new CategoryListTask(getActivity(),
                    new CategoryListener() {
                        @Override
                        public void onStart() {
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onEnd(String result, String
                                status, String message, ArrayList<Category> list) {
                            // When getActivity() returns null the result is ignored entirely, views
                            // included.
                            if (getActivity() != null) {
                                if (result.equals("1")) {
                                    // A status of -1 marks an unauthorised request. The server's
                                    // message is shown in an error dialog and the list is left as
                                    // it was.
                                    if (!status.equals("-1")) {
                                        categories.addAll(list);
                                        setupAdapter();
                                    } else {
                                        appHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                                    }
                                } else {
                                    // A result other than 1 means the task failed; the empty view
                                    // is shown if no categories are held.
                                    updateEmptyState();
                                }
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                            }
                        }
                    },
                    appHelper.getApiRequest("get_category",
                            0, "", settings.getWallType(), "", "", "", "",
                            "", "", "", "", "", ""));
            listTask.execute();
        } else {
            // When the database returns null the adapter is not rebuilt, and the grid keeps
            // whatever it showed.
            categories = localStore.getCategories();
            if (categories != null) {
                setupAdapter();
            }
            progressBar.setVisibility(View.GONE);
            loading = false;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added to this menu before this call, so the search item from
        // menu_search is what gets shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem item = menu.findItem(R.id.menu_search);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        // Kept in a field so queryListener can check whether the search view is collapsed.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    // SearchView Listener
    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String text) {
            // Filtering is skipped while searchView.isIconified() is true; this method always returns false.
            if (!searchView.isIconified()) {
                if (adapter != null) {
                    adapter.getFilter().filter(text);
                    adapter.notifyDataSetChanged();
                }
            }
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String text) {
            // Returning true marks the submission as handled; filtering has already happened as
            // the text changed.
            return true;
        }
    };

    public void setupAdapter() {
        // A new adapter is built on every call around the current categories list, so a list
        // replaced by the offline path is picked up.
        adapter = new CategoryAdapter(getActivity(), categories);
        AnimationAdapter animationAdapter = new AlphaInAnimationAdapter(adapter);
        // Each position fades in only the first time it is shown, over 500 ms with a mild
        // overshoot.
        animationAdapter.setFirstOnly(true);
        animationAdapter.setDuration(500);
        animationAdapter.setInterpolator(new OvershootInterpolator(0.9f));
        categoryList.setAdapter(animationAdapter);
        updateEmptyState();
    }

    private void updateEmptyState() {
        if (categories.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            categoryList.setVisibility(View.GONE);
        } else {
            categoryList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }
}
