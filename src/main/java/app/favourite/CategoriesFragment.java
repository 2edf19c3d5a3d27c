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
import androidx.fragment.app.x;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CategoryAdapter;
import app.listener.CategoryListener;
import app.listener.ItemClickListener;
import app.model.Category;
import app.task.CategoryListTask;

import com.ixmedex.marathiphotostatus.MainActivity;
import com.ixmedex.marathiphotostatus.R;
import com.ixmedex.utils.AppHelper;
import com.ixmedex.utils.AppPreferences;
import com.ixmedex.utils.ItemClickTouchListener;
import com.ixmedex.utils.WallpaperDatabase;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * Shows the category grid, loaded from the server when online or from the local database
 * otherwise, and filters it through the search menu.
 */
public class CategoriesFragment extends Fragment {

    private RecyclerView categoryList;
    private ArrayList<Category> categories;
    private CategoryAdapter adapter;
    private TextView emptyView;

    private CircularProgressBar progressBar;
    private WallpaperDatabase localStore;
    private AppHelper connectivity;
    private AppPreferences settings;
    private SearchView searchView;
    /**
     * Set while a server request is running, so a visibility change cannot start a second one.
     */
    private Boolean loading = false;

    Boolean firstLoad = true;

    /**
     * Returns the index of the category with this id, or 0 when none matches, so an unknown id
     * falls back to the first category.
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
                // Adapter positions refer to its possibly filtered list, so the category is looked
                // up by id in the full list rather than by position.
                int catPos = indexOfCategory(adapter.getCategoryId(pos));
                Fragment fragment = new CategoryWallsFragment();
                Bundle bundle = new Bundle();
                bundle.putString("cid", categories.get(catPos).getId());
                bundle.putString("cname", categories.get(catPos).getName());
                bundle.putString("from", "");
                fragment.x1(bundle);
                x transaction = F().z().m();
                transaction.o(F());
                transaction.b(R.id.frame_layout, fragment, categories.get(catPos).getName());
                transaction.f(categories.get(catPos).getName());
                transaction.i();
                ((MainActivity) k()).J().v(categories.get(catPos).getName());
            }
        };

        settings = new AppPreferences(k());
        localStore = new WallpaperDatabase(k());
        connectivity = new AppHelper(k(), itemListener);
        categories = new ArrayList<Category>();
        progressBar = rootView.findViewById(R.id.pb_cat);
        emptyView = rootView.findViewById(R.id.tv_empty_cat);
        categoryList = rootView.findViewById(R.id.rv_cat);
        // Three columns.
        GridLayoutManager layoutManager = new GridLayoutManager(k(), 3);
        categoryList.setLayoutManager(layoutManager);
        categoryList.j(new ItemClickTouchListener(k(),
                new ItemClickTouchListener.ItemClickCallback() {
                    @Override
                    public void onItemClick(View view, int position) {
                        connectivity.openCategory(position, "");
                    }
                }));

        z1(true);

        return rootView;
    }

    // loads the categories the first time the page becomes visible
    @Override
    public void I1(boolean isFragmentVisible_) {
        // firstLoad is cleared at once, so later visibility changes never reload, even if this
        // load fails.
        if (isFragmentVisible_ && firstLoad && !loading) {
            loading = true;
            firstLoad = false;
            // Emptied before reloading so server results are not appended to old entries.
            categories.clear();
            if (adapter != null) {
                adapter.j();
            }
            loadCategories();
        }
        super.I1(isFragmentVisible_);
    }

    private void loadCategories() {
        if (connectivity.isOnline()) {
            CategoryListTask listTask = new CategoryListTask(k(),
                    new CategoryListener() {
                        @Override
                        public void onStart() {
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onResult(String result, String
                                status, String message, ArrayList<Category> list) {
                            // When k() returns null the result is ignored entirely, views
                            // included.
                            if (k() != null) {
                                if (result.equals("1")) {
                                    // A status of "-1" is treated as unauthorized access: the list
                                    // is left unchanged and the server message is shown.
                                    if (!status.equals("-1")) {
                                        categories.addAll(list);
                                        setupAdapter();
                                    } else {
                                        connectivity.showMessage(Q(R.string.error_unauth_access), message);
                                    }
                                } else {
                                    // A failed request shows the empty view for whatever the list
                                    // holds, here the cleared list.
                                    updateEmptyState();
                                }
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                            }
                        }
                    },
                    connectivity.buildRequest("get_category",
                            0, "", settings.getUserToken(), "", "", "", "",
                            "", "", "", "", "", ""));
            listTask.execute();
        } else {
            // Offline, the list object is replaced by the stored one, which may be null; the
            // adapter is built only when it is not.
            categories = localStore.getCategories();
            if (categories != null) {
                setupAdapter();
            }
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first so earlier items are not kept alongside the search item.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem item = menu.findItem(R.id.menu_search);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    // SearchView Listener
    private SearchView.l_2 queryListener = new SearchView.l_2() {
        @Override
        public boolean a(String text) {
            // Filtering is skipped while searchView.L() is true; this method always returns false.
            if (!searchView.L()) {
                if (adapter != null) {
                    adapter.getFilter().filter(text);
                    adapter.j();
                }
            }
            return false;
        }

        @Override
        public boolean b(String text) {
            return true;
        }
    };

    /**
     * Builds a fresh adapter over the current categories object every time, because offline
     * loading replaces that object rather than filling it.
     */
    public void setupAdapter() {
        adapter = new CategoryAdapter(k(), categories);
        // The RecyclerView holds this wrapper, not the CategoryAdapter itself.
        k.a.a.a.a animationAdapter = new k.a.a.a.b(adapter);
        animationAdapter.z(true);
        animationAdapter.y(500);
        animationAdapter.A(new OvershootInterpolator(0.9f));
        categoryList.setAdapter(animationAdapter);
        updateEmptyState();
    }

    /**
     * Exactly one of the grid and the empty view is visible after this.
     */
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
