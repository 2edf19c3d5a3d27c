/*
 * Builds the home screen: a featured carousel plus horizontal rows of recent, latest and popular
 * wallpapers and of categories, all filtered by the wall type kept in AppPreferences. onCreateView
 * binds the views, settles the wall type from the AppConfig feature flags, sizes the pager and
 * dividers, then calls loadHomeData. loadHomeData fills the five lists from the get_home request
 * when a network is available, or from WallpaperDatabase otherwise; both paths end in
 * setupAdapters and updateSectionVisibility. Taps reach one ItemClickListener through AppHelper,
 * which copies the tapped list into AppConfig.wallpaperList before opening the details screen.
 */
package app.favourite;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedex.marathiphotostatus.MainActivity;
import com.ixmedex.marathiphotostatus.R;
import com.ixmedex.marathiphotostatus.SearchWallActivity;
import com.ixmedex.marathiphotostatus.WallPaperDetailsActivity;
import com.ixmedex.utils.AppConfig;
import com.ixmedex.utils.AppHelper;
import com.ixmedex.utils.AppPreferences;
import com.ixmedex.utils.ItemClickTouchListener;
import com.ixmedex.utils.WallpaperDatabase;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.tiagosantos.enchantedviewpager.EnchantedViewPager;
import com.tiagosantos.enchantedviewpager.EnchantedViewPagerAdapter;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import app.core.adapter.CategoryAdapter2;
import app.core.adapter.WallpaperAdapter2;
import app.task.StatusTask;
import app.task.HomeLoadTask;
import app.core.listener.FavoriteListener;
import app.core.listener.HomeDataListener;
import app.core.listener.ItemActionListener;
import app.core.listener.ItemClickListener;
import app.core.entity.Category;
import app.core.entity.HomeExtra;
import app.core.entity.Wallpaper;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import java.util.ArrayList;

/**
 * Its handlers drive DashboardFragment.pager and hide getParentFragment() in favour of new
 * fragments, so it expects a parent fragment and a MainActivity host.
 */
public class HomeFragment extends Fragment{

    private CircularProgressBar progressBar;
    private ShowcaseView showcaseView;
    private WallpaperDatabase dataSource;
    private AppHelper appHelper;
    private AppPreferences wallTypeStore;
    private FloatingActionButton wallTypeButton;
    /**
     * Backing lists for the five sections, created once in onCreateView. The online load clears
     * and refills them in place, while the offline load replaces them with new lists from the
     * database.
     */
    private ArrayList<Wallpaper> featuredWalls, recentWalls,latestWalls, popularWalls;
    private ArrayList<Category> categories;
    private WallpaperAdapter2 recentWallAdapter,latestWallAdapter, popularWallAdapter;
    private EnchantedViewPager featuredPager;
    private RecyclerView recentList, latestList, popularList,categoryList;
    private CategoryAdapter2 categoryAdapter;
    private HomePagerAdapter featuredAdapter;
    private View recentDivider, latestDivider, popularDivider;
    private LinearLayout mainLayout;
    private LinearLayout recentSection, latestSection, popularSection, categorySection;
    private Button recentAllButton, latestAllButton, popularAllButton,categoryAllButton;
    /**
     * True when the wall type button is hidden because fewer than two of the share, download and
     * save flags are on; it also stops setupAdapters from scheduling the showcase hint.
     */
    private Boolean wallTypeHidden=false;

    /**
     * Sizes the featured pager and the three row dividers for the current wall type. Portrait and
     * any unrecognised type use 55% of AppHelper's base size with a 230 dp divider, landscape 30%
     * with 120 dp, and square the screen height minus 200 px with 160 dp. For example a base size
     * of 1000 px gives a 550 px portrait pager or a 300 px landscape one. Must run after
     * featuredPager and the dividers are bound, and again whenever the wall type changes.
     */
    private void applyLayoutSizes() {
        Resources resources = getResources();
        int pagerHeight, dividerHeight;
        LinearLayout.LayoutParams pagerParams;
        RelativeLayout.LayoutParams dividerParams;
        if (wallTypeStore.getWallType().equals(getString(R.string.portrait))) {
            pagerHeight = (int) (appHelper.getBaseSize() * 0.55);
            // applyDimension converts dp to pixels for this display; at a density of 2.0, 230 dp
            // becomes 460 px.
            dividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 230, resources.getDisplayMetrics());
        } else if (wallTypeStore.getWallType().equals(getString(R.string.landscape))) {
            pagerHeight = (int) (appHelper.getBaseSize() * 0.3);
            dividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, resources.getDisplayMetrics());
        } else if (wallTypeStore.getWallType().equals(getString(R.string.square))) {
            // Square is measured from the screen height in raw pixels, not from the base size like
            // the other types.
            pagerHeight = appHelper.getScreenHeight()-200;
            dividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, resources.getDisplayMetrics());
        } else {
            pagerHeight = (int) (appHelper.getBaseSize() * 0.55);
            dividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 230, resources.getDisplayMetrics());
        }

        pagerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pagerHeight);
        // These margins are raw pixels, not dp, so the 50 px gap above and below the pager looks
        // smaller on denser screens.
        pagerParams.setMargins(0, 50, 0, 50);
        featuredPager.setLayoutParams(pagerParams);

        // One params object, 90 px wide and pinned to the parent's right and end edges, is shared
        // by all three dividers; its height comes from the branch above.
        dividerParams = new RelativeLayout.LayoutParams(90, ViewGroup.LayoutParams.WRAP_CONTENT);
        dividerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        dividerParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        dividerParams.height = dividerHeight;

        popularDivider.setLayoutParams(dividerParams);
        latestDivider.setLayoutParams(dividerParams);
        recentDivider.setLayoutParams(dividerParams);
    }

    /**
     * Fills the section lists and rebuilds the adapters. Online it runs a HomeLoadTask for the
     * get_home request, passing the current wall type and the database's stored value for that
     * type; the listener empties the lists and shows the progress bar in onStart and fills them in
     * onEnd. Offline it reads the same sections from WallpaperDatabase and calls setupAdapters at
     * once. Needs the views, lists and helpers that onCreateView sets up.
     */
    private void loadHomeData() {
            if (appHelper.isNetworkAvailable()) {
                HomeLoadTask loadTask = new HomeLoadTask(getActivity(), new HomeDataListener() {
                    @Override
                    public void onStart() {
                        // AppConfig.colorList is shared state, emptied here and refilled from the
                        // colours of the same response.
                        AppConfig.colorList.clear();
                        // Clearing in place keeps the same list objects, and the carousel reads
                        // featuredWalls, so notifying it here empties the carousel before the new
                        // data arrives.
                        featuredWalls.clear();
                        recentWalls.clear();
                        latestWalls.clear();
                        popularWalls.clear();
                        categories.clear();
                        if(featuredAdapter!=null){
                            featuredAdapter.notifyDataSetChanged();
                        }
                        // The content stays hidden behind the progress bar until
                        // updateSectionVisibility shows it again.
                        mainLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onEnd(String success, ArrayList<Wallpaper> featured, ArrayList<Wallpaper> latest, ArrayList<Wallpaper> popular, ArrayList<Wallpaper> recent, ArrayList<Category> loadedCategories, ArrayList<HomeExtra> colors) {
                        // When getActivity() returns null the results are dropped and the progress bar stays
                        // visible.
                        if (getActivity() != null) {
                            // Adds into the lists that onStart emptied, then rebuilds every
                            // adapter from them.
                            featuredWalls.addAll(featured);
                            latestWalls.addAll(latest);
                            popularWalls.addAll(popular);
                            recentWalls.addAll(recent);
                            categories.addAll(loadedCategories);
                            AppConfig.colorList.addAll(colors);
                            setupAdapters();
                        }
                    }
                }, appHelper.getApiRequest("get_home",0, dataSource.getStoredValue(wallTypeStore.getWallType(), ""), wallTypeStore.getWallType(), "", "", "", "", "", "", "","", AppConfig.defaultProfile.getId(),""));
                loadTask.execute();
            } else {
                // Offline sections are read per wall type: recent is capped by the "10" argument,
                // featured and latest by their sort key, and popular from the latest set with
                // "views" as the second argument. These assignments replace the list objects, so
                // later code must read the fields rather than hold old references.
                recentWalls = dataSource.getRecentWalls(wallTypeStore.getWallType(), "", "10");
                featuredWalls = dataSource.getWallpapersSorted("featured", "", wallTypeStore.getWallType(), "");
                latestWalls = dataSource.getWallpapersSorted("latest", "", wallTypeStore.getWallType(), "");
                popularWalls = dataSource.getWallpapersSorted("latest", "views", wallTypeStore.getWallType(), "");
                categories = dataSource.getCategories();
                setupAdapters();
            }
    }


    /**
     * Hides the tutorial overlay if it is up; any exception from the library is printed and
     * ignored, so a tap or a type switch still goes on.
     */
    private void dismissShowcase() {
        try {
            if (showcaseView != null && showcaseView.isShowing()) {
                showcaseView.hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a favourite request for the carousel item at index and applies the server's answer.
     * When success is "1", the item's favourite flag follows the returned fav value ("1" means
     * favourite) and the server message is shown in a snackbar on root; any other success value
     * changes nothing and shows nothing. Without a network only a toast is shown.
     */
    private void onFavoriteClicked(final int index, final RelativeLayout root) {
        // With loggedIn off the user is sent to the login prompt and no request is
        // made.
        if (!(AppConfig.loggedIn)) {
            appHelper.showLoginRequired();
            return;
        }
        if (appHelper.isNetworkAvailable()) {
            // The listener reads featuredWalls.get(index) when the request ends, so the index must
            // still point at the same item at that time.
            StatusTask favTask = new StatusTask(new FavoriteListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onEnd(String success, String fav, String message) {
                    if (success.equals("1")) {
                        if (fav.equals("1")) {
                            featuredWalls.get(index).setFavorite(true);
                        } else {
                            featuredWalls.get(index).setFavorite(false);
                        }
                        appHelper.showSnackbar(root, message);
                    }
                }
            }, appHelper.getApiRequest("favorite_post",0, featuredWalls.get(index).getId(), "", "", "", "", "", "", "", "","", AppConfig.defaultProfile.getId(),"wallpaper"));
            favTask.execute();
        } else {
            Toast.makeText(getActivity(), getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds fresh adapters for the three wallpaper rows and the category row on every load. Each
     * is wrapped in a ScaleInAnimationAdapter that animates items only the first time they appear,
     * over 500 ms with a slight overshoot. Row taps go through appHelper.handleItemClick with a
     * row key ("recent", "latest", "popular"), and the ItemClickListener in onCreateView switches
     * on that key. The carousel adapter is created once and only refreshed after that. Ends by
     * showing the sections and scheduling the wall type hint.
     */
    private void setupAdapters() {
        recentWallAdapter = new WallpaperAdapter2(getActivity(), wallTypeStore.getWallType(),
                recentWalls, new ItemActionListener() {
            @Override
            public void onItemAction(int position) {
                appHelper.handleItemClick(position, "recent");
            }
        });
        AnimationAdapter recentAnimationAdapter = new ScaleInAnimationAdapter(recentWallAdapter);
        recentAnimationAdapter.setFirstOnly(true);
        recentAnimationAdapter.setDuration(500);
        recentAnimationAdapter.setInterpolator(new OvershootInterpolator(.9f));
        recentList.setAdapter(recentAnimationAdapter);
        latestWallAdapter = new WallpaperAdapter2(getActivity(), wallTypeStore.getWallType(),
                latestWalls, new ItemActionListener() {
            @Override
            public void onItemAction(int position) {
                appHelper.handleItemClick(position, "latest");
            }
        });
        AnimationAdapter latestAnimationAdapter = new ScaleInAnimationAdapter(latestWallAdapter);
        latestAnimationAdapter.setFirstOnly(true);
        latestAnimationAdapter.setDuration(500);
        latestAnimationAdapter.setInterpolator(new OvershootInterpolator(.9f));
        latestList.setAdapter(latestAnimationAdapter);
        popularWallAdapter = new WallpaperAdapter2(getActivity(), wallTypeStore.getWallType(), popularWalls, new ItemActionListener() {
            @Override
            public void onItemAction(int position) {
                appHelper.handleItemClick(position, "popular");
            }
        });
        AnimationAdapter popularAnimationAdapter = new ScaleInAnimationAdapter(popularWallAdapter);
        popularAnimationAdapter.setFirstOnly(true);
        popularAnimationAdapter.setDuration(500);
        popularAnimationAdapter.setInterpolator(new OvershootInterpolator(.9f));
        popularList.setAdapter(popularAnimationAdapter);
        // Category taps are not wired through this adapter; categoryList gets an item touch
        // listener in onCreateView that sends the "cat" key.
        categoryAdapter = new CategoryAdapter2(getActivity(), categories);
        AnimationAdapter categoryAnimationAdapter = new ScaleInAnimationAdapter(categoryAdapter);
        categoryAnimationAdapter.setFirstOnly(true);
        categoryAnimationAdapter.setDuration(500);
        categoryAnimationAdapter.setInterpolator(new OvershootInterpolator(.9f));
        categoryList.setAdapter(categoryAnimationAdapter);

        // The first call creates the carousel with carrousel mode on. Later calls rely on
        // getItemPosition returning POSITION_NONE, so notifyDataSetChanged rebuilds every page,
        // and then jump back to the first page.
        if(featuredAdapter==null) {
            featuredAdapter = new HomePagerAdapter();
            featuredAdapter.enableCarrousel();
            featuredPager.setAdapter(featuredAdapter);
        }
        else{
            featuredAdapter.notifyDataSetChanged();
            featuredPager.setCurrentItem(0);
        }
        updateSectionVisibility();

        // While the wall type button is visible, a hint pointing at it appears two seconds later
        // on the current thread's looper. The text names the type the button would switch to next,
        // in the same order as the button's click handler; if neither alternative type is enabled
        // the text stays empty.
        if(!wallTypeHidden){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // the user may have left the home screen during the delay
                    if (!isAdded()) return;
                    ShowcaseView.Builder builder = null;
                    String  msg="";
                    switch (wallTypeStore.getWallType()){
                        case "Square":
                            if(AppConfig.shareEnabled){
                                msg=getString(R.string.click_chage_portrait);
                            }
                            else if(AppConfig.downloadEnabled){
                                msg =getString(R.string.click_chage_landscape);
                            }
                            // The singleShot ids differ per type (333 square, 111 portrait, 222
                            // landscape), so ShowcaseView records each type's hint separately and
                            // shows each one only once.
                            builder = new ShowcaseView.Builder(getActivity())
                                    .withMaterialShowcase().setStyle(R.style.CustomShowcaseTheme)
                                    .setTarget(new ViewTarget(wallTypeButton))
                                    .setContentTitle(getString(R.string.toggle_wall_type))
                                    .setContentText(msg)
                                    .hideOnTouchOutside().singleShot(333L);
                            break;
                        case "Portrait":
                            if(AppConfig.downloadEnabled){
                                msg =getString(R.string.click_chage_landscape);
                            }
                            else if(AppConfig.saveEnabled){
                                msg =getString(R.string.click_chage_square);
                            }
                            builder = new ShowcaseView.Builder(getActivity())
                                    .withMaterialShowcase().setStyle(R.style.CustomShowcaseTheme)
                                    .setTarget(new ViewTarget(wallTypeButton))
                                    .setContentTitle(getString(R.string.toggle_wall_type))
                                    .setContentText(msg)
                                    .hideOnTouchOutside().singleShot(111L);
                            break;
                        case "Landscape":
                            if (AppConfig.saveEnabled) {
                                msg =getString(R.string.click_chage_square);
                            }
                            else if(AppConfig.shareEnabled){
                                msg=getString(R.string.click_chage_portrait);
                            }
                            builder = new ShowcaseView.Builder(getActivity())
                                    .withMaterialShowcase().setStyle(R.style.CustomShowcaseTheme)
                                    .setTarget(new ViewTarget(wallTypeButton))
                                    .setContentTitle(getString(R.string.toggle_wall_type))
                                    .setContentText(msg)
                                    .hideOnTouchOutside().singleShot(222L);
                            break;
                        // Any other stored type, including the empty string set when no type is
                        // enabled, shows no hint.
                        default:
                            return;
                    }
                    // The builder is set only in the three cases above. hideButton removes the
                    // library's dismiss button, so the hint closes on a touch outside it, and the
                    // text is forced above the target.
                    showcaseView = builder.build();
                    showcaseView.hideButton();
                    showcaseView.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);
                }
            }, 2000);
        }
    }

    /**
     * Shows the content, hides the progress bar and hides each empty section: the recent row needs
     * at least two items and the others need at least one. For example, 1 recent and 0 popular
     * wallpapers hide both of those rows, while a single latest wallpaper keeps its row.
     */
    private void updateSectionVisibility() {
        mainLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        if (recentWalls.size() < 2) {
            recentSection.setVisibility(View.GONE);
        } else {
            recentSection.setVisibility(View.VISIBLE);
        }
        if (latestWalls.size() == 0) {
            latestSection.setVisibility(View.GONE);
        } else {
            latestSection.setVisibility(View.VISIBLE);
        }
        if (popularWalls.size() == 0) {
            popularSection.setVisibility(View.GONE);
        } else {
            popularSection.setVisibility(View.VISIBLE);
        }
        if (categories.size() == 0){
            categorySection.setVisibility(View.GONE);
        }
        else{
            categorySection.setVisibility(View.VISIBLE);
        }
        if (featuredWalls.size() == 0) {
            featuredPager.setVisibility(View.GONE);
        } else {
            featuredPager.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears whatever items the menu already holds, so only the search item from menu_search
        // remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // COLLAPSE_ACTION_VIEW keeps the search field folded into its icon until the item is
        // opened.
        menu.findItem(R.id.menu_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    //Changes the icon of Toggle Wall Type Button
    private void updateWallTypeIcon() {
        // Any other value, such as the empty type, leaves the button's current icon in place.
        switch (wallTypeStore.getWallType()) {
            case "Portrait":
                wallTypeButton.setImageDrawable(getResources().getDrawable(R.drawable.portrait));
                break;
            case "Square":
                wallTypeButton.setImageDrawable(getResources().getDrawable(R.drawable.square));
                break;
            case "Landscape":
                wallTypeButton.setImageDrawable(getResources().getDrawable(R.drawable.landscape));
                break;
        }

    }

    /**
     * Text changes are not handled. A submitted query is stored in AppConfig.searchText and
     * SearchWallActivity is opened.
     */
    private SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves typing to the SearchView's default behaviour.
            return false;
        }
        @Override
        public boolean onQueryTextSubmit(String query) {
            // The intent carries no extras; the query reaches SearchWallActivity only through the
            // shared AppConfig.searchText.
            AppConfig.searchText = query;
            Intent searchIntent = new Intent(getActivity(), SearchWallActivity.class);
            startActivity(searchIntent);
            // Returning true marks the submit as handled.
            return true;
        }
    };


    /**
     * Order matters here. The database, preferences and AppHelper are created first because the
     * wall type settling, sizing and loading below use them. applyLayoutSizes and loadHomeData run
     * last, after every view they touch is bound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_home, container, false);
        dataSource = new WallpaperDatabase(getActivity());
        // Must be open before loadHomeData queries it below.
        dataSource.open();
        wallTypeStore = new AppPreferences(getActivity());
        // AppHelper routes every item tap from the rows, the carousel and the categories into this
        // listener, together with an action key.
        appHelper = new AppHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int index, String action) {
                dismissShowcase();
                Intent wallDetailsIntent;
                // Each detail case copies its list into the shared AppConfig.wallpaperList and passes
                // the tapped index as "pos", always with page 0.
                switch (action) {
                    case "recent":
                        wallDetailsIntent = new Intent(getActivity(), WallPaperDetailsActivity.class);
                        AppConfig.wallpaperList.clear();
                        AppConfig.wallpaperList.addAll(recentWalls);
                        wallDetailsIntent.putExtra("pos", index);
                        wallDetailsIntent.putExtra("page", 0);
                        startActivity(wallDetailsIntent);
                        break;
                    case "latest":
                        wallDetailsIntent = new Intent(getActivity(), WallPaperDetailsActivity.class);
                        AppConfig.wallpaperList.clear();
                        AppConfig.wallpaperList.addAll(latestWalls);
                        wallDetailsIntent.putExtra("pos", index);
                        wallDetailsIntent.putExtra("page", 0);
                        startActivity(wallDetailsIntent);
                        break;
                    case "popular":
                        wallDetailsIntent = new Intent(getActivity(), WallPaperDetailsActivity.class);
                        AppConfig.wallpaperList.clear();
                        AppConfig.wallpaperList.addAll(popularWalls);
                        wallDetailsIntent.putExtra("pos", index);
                        wallDetailsIntent.putExtra("page", 0);
                        startActivity(wallDetailsIntent);
                        break;
                    case "featured":
                        wallDetailsIntent = new Intent(getActivity(), WallPaperDetailsActivity.class);
                        AppConfig.wallpaperList.clear();
                        AppConfig.wallpaperList.addAll(featuredWalls);
                        wallDetailsIntent.putExtra("pos", index);
                        wallDetailsIntent.putExtra("page", 0);
                        startActivity(wallDetailsIntent);
                        break;
                    // Categories open inside the dashboard's container instead of a new activity.
                    // The parent fragment is hidden, CategoryWallsFragment is added to
                    // R.id.frame_layout, and the step goes on the back stack under the category
                    // name, so Back returns to the dashboard. getParentFragment() must not be null
                    // here.
                    case "cat":
                        Fragment fragment = new CategoryWallsFragment();
                        Bundle args = new Bundle();
                        args.putString("cid", categories.get(index).getId());
                        args.putString("cname",categories.get(index).getName());
                        args.putString("from", "");
                        fragment.setArguments(args);
                        FragmentTransaction transaction = getParentFragment().getFragmentManager().beginTransaction();
                        transaction.hide(getParentFragment());
                        transaction.add(R.id.frame_layout, fragment,categories.get(index).getName());
                        transaction.addToBackStack(categories.get(index).getName());
                        transaction.commit();
                        ((MainActivity) getActivity()).getSupportActionBar().setTitle(categories.get(index).getName());
                        break;
                }
            }
        });
        //Global Variables Initialization
        featuredWalls = new ArrayList<>();
        recentWalls = new ArrayList<>();
        latestWalls = new ArrayList<>();
        popularWalls = new ArrayList<>();
        categories = new ArrayList<>();

        //Declaring and Initializing UI Elements

        wallTypeButton = root.findViewById(R.id.fab_wallType);
        //Unless at least 2 out of 3 wall types are enabled, hide the Wall Type Button and use the only available type
        if(((AppConfig.shareEnabled)&&(AppConfig.downloadEnabled)&&(AppConfig.saveEnabled))||((AppConfig.shareEnabled)&&(AppConfig.downloadEnabled))||((AppConfig.shareEnabled)&&(AppConfig.saveEnabled))){
            wallTypeHidden=false;
            wallTypeStore.setWallType(wallTypeStore.getWallType());
        }
        else if(((!AppConfig.saveEnabled)||(!AppConfig.downloadEnabled))){
            wallTypeHidden=true;
            String type="Landscape";
            if(AppConfig.shareEnabled) {type = "Portrait";}
            else if(!AppConfig.downloadEnabled){type = (AppConfig.saveEnabled) ? "Square" : "";}
            wallTypeStore.setWallType(type);
            wallTypeButton.setVisibility(View.GONE);
        }
        else{
            wallTypeHidden=false;
            wallTypeStore.setWallType(((wallTypeStore.getWallType()).equals("Portrait"))?"Landscape":wallTypeStore.getWallType());
        }

        updateWallTypeIcon();
        // Each tap moves the type to the next enabled one in the order Square, Portrait,
        // Landscape, skipping a disabled one, then resizes and reloads. With all three flags on,
        // Portrait goes to Landscape, Landscape to Square and Square to Portrait. With download
        // off, Portrait goes straight to Square.
        wallTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gets the dashboard pages at positions 1 to 4 through the pager's adapter and
                // sets their firstLoad flags so they load again for the new type. Any failure,
                // such as a null pager or a page of another class, is printed and skips the
                // remaining flags.
                try{
                    ((WallpaperFragment)DashboardFragment.pager.getAdapter().instantiateItem(DashboardFragment.pager,1)).firstLoad=true;
                    ((WallpaperFragment)DashboardFragment.pager.getAdapter().instantiateItem(DashboardFragment.pager,3)).firstLoad=true;
                    ((WallpaperFragment)DashboardFragment.pager.getAdapter().instantiateItem(DashboardFragment.pager,4)).firstLoad=true;
                    ((CategoriesFragment)DashboardFragment.pager.getAdapter().instantiateItem(DashboardFragment.pager,2)).firstLoad=true;
                }catch(Exception e){
                    e.printStackTrace();
                }
                dismissShowcase();
                switch (wallTypeStore.getWallType()) {
                    case "Square":
                        if (AppConfig.shareEnabled) {
                            wallTypeStore.setWallType("Portrait");
                        } else if (AppConfig.downloadEnabled) {
                            wallTypeStore.setWallType("Landscape");
                        }
                        break;
                    case "Portrait":
                        if (AppConfig.downloadEnabled) {
                            wallTypeStore.setWallType("Landscape");
                        } else if (AppConfig.saveEnabled) {
                            wallTypeStore.setWallType("Square");
                        }
                        break;
                    case "Landscape":
                        if (AppConfig.saveEnabled) {
                            wallTypeStore.setWallType("Square");
                        } else if (AppConfig.shareEnabled) {
                            wallTypeStore.setWallType("Portrait");
                        }
                        break;
                }
                // The icon, sizes and data are refreshed in that order once the stored type has
                // changed; loadHomeData rebuilds every section for the new type.
                updateWallTypeIcon();
                applyLayoutSizes();
                loadHomeData();
            }
        });
        recentSection = root.findViewById(R.id.ll_recent);
        latestSection = root.findViewById(R.id.ll_latest);
        popularSection = root.findViewById(R.id.ll_popular);
        categorySection = root.findViewById(R.id.ll_cat);
        categoryAllButton = root.findViewById(R.id.button_cat_all);
        recentAllButton = root.findViewById(R.id.button_recent_all);
        latestAllButton = root.findViewById(R.id.button_latest_all);
        popularAllButton = root.findViewById(R.id.button_popular_all);
        recentDivider = root.findViewById(R.id.view_recent);
        latestDivider = root.findViewById(R.id.view_latest);
        popularDivider = root.findViewById(R.id.view_popular);
        LinearLayout adlayout=root.findViewById(R.id.ll_adView1);
        appHelper.showBannerAd(adlayout);
        recentList = root.findViewById(R.id.rv_home_recent);
        // Each row scrolls horizontally; setHasFixedSize tells RecyclerView that changes to the
        // content do not change the list's own size.
        recentList.setHasFixedSize(true);
        LinearLayoutManager recentLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        recentList.setLayoutManager(recentLayoutManager);
        latestList = root.findViewById(R.id.rv_home_latest);
        latestList.setHasFixedSize(true);
        LinearLayoutManager latestLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        latestList.setLayoutManager(latestLayoutManager);
        popularList = root.findViewById(R.id.rv_home_popular);
        popularList.setHasFixedSize(true);
        LinearLayoutManager popularLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        popularList.setLayoutManager(popularLayoutManager);
        categoryList = root.findViewById(R.id.rv_home_cat);
        categoryList.setHasFixedSize(true);
        LinearLayoutManager categoryLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        categoryList.setLayoutManager(categoryLayoutManager);
        mainLayout = root.findViewById(R.id.ll_main_home);
        progressBar = root.findViewById(R.id.pb_home);
        AppConfig.isLoggedIn=false;
        // The recent "all" button adds a WallpaperFragment built with argument 3 over the hidden
        // parent fragment and puts it on the back stack under the recent title. The latest,
        // popular and category buttons instead switch DashboardFragment.pager to tabs 1, 3 and 2.
        recentAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WallpaperFragment fragment = WallpaperFragment.newInstance(3);
                FragmentTransaction transaction = getParentFragment().getFragmentManager().beginTransaction();
                transaction.hide(getParentFragment());
                transaction.add(R.id.frame_layout, fragment,getString(R.string.recent_wallpaper));
                transaction.addToBackStack(getString(R.string.recent_wallpaper));
                transaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.recent_wallpaper));
            }
        });
        latestAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A null pager is skipped, and any exception, such as getActivity() not being
                    // a MainActivity, is printed and ignored.
                    if (DashboardFragment.pager != null) {
                        DashboardFragment.pager.setCurrentItem(1);
                        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.latest));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        popularAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (DashboardFragment.pager != null) {
                        DashboardFragment.pager.setCurrentItem(3);
                        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.popular));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        categoryAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (DashboardFragment.pager != null) {
                        DashboardFragment.pager.setCurrentItem(2);
                        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.categories));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Category taps use a touch listener on the list rather than an adapter callback; the
        // "cat" key reaches the listener set up above, which opens that category.
        categoryList.addOnItemTouchListener(new ItemClickTouchListener(getActivity(), new ItemClickTouchListener.ItemClickCallback() {
            @Override
            public void onItemClick(View childView, int position) {
                appHelper.handleItemClick(position, "cat");
            }
        }));
        // useScale and useAlpha turn on the pager's scale and alpha effects for its pages.
        featuredPager = root.findViewById(R.id.infinitViewPager);
        featuredPager.useScale();
        featuredPager.useAlpha();
        // Both need featuredPager, which is bound just above, so they must stay after it.
        applyLayoutSizes();
        loadHomeData();
        // Lets onCreateOptionsMenu add the search item.
        setHasOptionsMenu(true);
        return root;
    }

    @Override
    public void onDestroyView() {
        // onCreateView opens a connection for each new view
        dataSource.close();
        super.onDestroyView();
    }

    /**
     * Carousel adapter over featuredWalls. Each page shows a thumbnail, the category name and a
     * like button; setupAdapters creates it once per view and only refreshes it after that.
     */
    private class HomePagerAdapter extends EnchantedViewPagerAdapter {

        private LayoutInflater inflater;

        /**
         * The superclass gets the featuredWalls object that exists at construction, while getCount
         * and instantiateItem read the field itself.
         */
        HomePagerAdapter() {
            super(featuredWalls);
            this.inflater = HomeFragment.this.getLayoutInflater();
        }


        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = inflater.inflate(R.layout.layout_viewpager_home, container, false);

            RoundedImageView thumb = view.findViewById(R.id.iv_vp_home);
            TextView catName = view.findViewById(R.id.tv_pager_cat);
            final RelativeLayout root = view.findViewById(R.id.rl);
            LikeButton favButton = view.findViewById(R.id.button_pager_fav);

            // position indexes featuredWalls directly, so pages must be rebuilt whenever the list
            // changes; getItemPosition makes sure they are.
            boolean isFav = featuredWalls.get(position).isFavorite();

            favButton.setLiked(isFav);
            // With loggedIn on, liking and unliking both send the same request. The
            // result decides the favourite state. Otherwise a tap only shows the login prompt.
            if(AppConfig.loggedIn){
            favButton.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    try {
                        // Any exception from starting the request is printed and ignored.
                        onFavoriteClicked(position, root);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void unLiked(LikeButton likeButton) {
                    try {
                        onFavoriteClicked(position, root);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            }
            else{
                favButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!(AppConfig.loggedIn)){appHelper.showLoginRequired();}
                    }
                });
            }

            catName.setText(featuredWalls.get(position).getCategoryName());

            // The thumbnail URL comes from AppHelper, with the home string joined to the wall type
            // as its second argument; placeholder_wall shows until Picasso has loaded the image.
            RequestCreator imageLoader = Picasso.get().load(appHelper.getThumbUrl(featuredWalls.get(position).getImageThumb(),getString(R.string.home) + wallTypeStore.getWallType()));
            imageLoader.placeholder(R.drawable.placeholder_wall);
            imageLoader.into(thumb);

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the page the pager is showing, read from getCurrentItem rather than
                    // this page's position, through the "featured" key, which copies featuredWalls
                    // into AppConfig.wallpaperList.
                    appHelper.handleItemClick(featuredPager.getCurrentItem(), "featured");
                }
            });
            view.setTag("ENCHANTED_VIEWPAGER_POSITION" + position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // When the pager destroys a page its view is removed, so a later visit inflates the
            // page and loads its thumbnail again.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Follows the live list, so clearing featuredWalls in onStart empties the carousel
            // once it is notified.
            return featuredWalls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so the two match by identity.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and re-create all pages,
            // which keeps page positions in step with featuredWalls after each reload.
            return POSITION_NONE;
        }
    }
}
