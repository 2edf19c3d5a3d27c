/*
 * Drives MainActivity's dashboard pages under Robolectric against the local API server that
 * DashboardTestBase seeds, and checks what each grid lists and what a click passes to the next
 * screen. Most tests go through page, which selects a bottom navigation item, reaches that pager
 * fragment's grid and waits for its rows. Tests that call ids click an item first, because ids
 * reads the shared AppConfig.wallpaperList. Going offline clears the shadowed active network, and
 * later loads in the same test see that change.
 */
package app.favourite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixmedex.marathiphotostatus.MainActivity;
import com.ixmedex.marathiphotostatus.R;
import com.ixmedex.marathiphotostatus.SearchWallActivity;
import com.ixmedex.utils.AppConfig;
import com.ixmedex.utils.WallpaperDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;
import app.core.entity.Wallpaper;

@RunWith(RobolectricTestRunner.class)
public class DashboardListsTest extends DashboardTestBase {

    /** Shows a dashboard page and returns its grid once it holds this many rows. */
    private static RecyclerView page(MainActivity activity, int navId, int page, int list, int rows) {
        ((BottomNavigationView) activity.findViewById(R.id.navigation_bottom)).setSelectedItemId(navId);
        // The idle lets the navigation change and the page switch run on the main looper before
        // the pager is read.
        idleFor(600);
        // instantiateItem with the pager itself asks the adapter for the fragment at index page,
        // and that fragment's view must already exist, so this step runs after the idle above.
        RecyclerView grid = ((androidx.fragment.app.Fragment) DashboardFragment.pager.getAdapter()
                .instantiateItem(DashboardFragment.pager, page)).getView().findViewById(list);
        // Counts include ad rows and the footer, so rows is a minimum number of adapter items, not
        // of wallpapers.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() >= rows);
        return grid;
    }

    /**
     * The grid argument is not read: the ids come from AppConfig.wallpaperList in list order with
     * no separator, so walls 7 down to 1 give "7654321".
     */
    private static String ids(RecyclerView grid) {
        StringBuilder ids = new StringBuilder();
        for (Wallpaper w : AppConfig.wallpaperList) ids.append(w.getId());
        return ids.toString();
    }

    /**
     * Leaves the shadowed ConnectivityManager with no active network, so code that checks for a
     * connection takes its offline path for the rest of the test.
     */
    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void latestPagesOnScrollWithAdRowsAndTheColourFilterReloads() {
        MainActivity activity = startMain();
        // 4 of 7 portrait walls, newest first, an ad row after every 3 (textSize), and the footer
        RecyclerView grid = page(activity, R.id.nav_bottom_latest, 1, R.id.rv_wall, 6);
        // With a page size of 4, page 1 holds walls 7, 6, 5, 4, and an ad row follows every third
        // wall, so the positions run 7, 6, 5, ad, 4, footer, and the ad at position 3 has view
        // type 1000.
        assertEquals(1000, grid.getAdapter().getItemViewType(3));
        // Scrolling far past the end asks for page 2, walls 3, 2, 1, giving 7, 6, 5, ad, 4, 3, 2,
        // ad, 1, footer: ten items with the second ad at position 7.
        grid.scrollBy(0, 100000);
        idleFor(1000);
        waitFor(() -> grid.getAdapter().getItemCount() == 10);
        assertEquals(1000, grid.getAdapter().getItemViewType(7));
        grid.scrollBy(0, 100000);
        idleFor(1000);
        // page 3 is empty: paging ends and the footer's spinner goes
        waitFor(() -> grid.getLayoutManager().findViewByPosition(9).findViewById(R.id.pb_load_more).getVisibility() == View.GONE);
        // Position 8 holds wall 1, and the details screen gets pos 6, its index in the ad-free
        // list 7, 6, 5, 4, 3, 2, 1, so ad rows are not counted.
        grid.getLayoutManager().findViewByPosition(8).performClick();
        Intent details = nextStarted(activity);
        assertEquals(6, details.getIntExtra("pos", -1));
        assertEquals("7654321", ids(grid));
        assertEquals(0, details.getIntExtra("pos_type", -1));

        // Blue (colour 2) only: walls 6, 4, 2, and no ad row after the last item of the list
        RecyclerView colours = ((View) grid.getParent()).findViewById(R.id.rv_wall_colors);
        // Index 1 is the second seeded colour, Blue, whose id 2 is carried by the even walls.
        tap(colours, 1);
        ((View) grid.getParent()).findViewById(R.id.button_colors_go).performClick();
        // Three blue walls plus the footer make four items. An ad after the third wall would make
        // five, but none is added after the last item.
        waitFor(() -> grid.getAdapter().getItemCount() == 4);
        grid.getLayoutManager().findViewByPosition(0).performClick();
        // The colour filter reaches the details screen as the color_ids extra.
        assertEquals("2", nextStarted(activity).getStringExtra("color_ids"));
        assertEquals("642", ids(grid));
    }

    @Test
    public void popularOfflineReadsTheStoredWallsByViews() {
        MainActivity activity = startMain();
        // Waiting for the home layout makes sure the home load has stored its lists before the
        // network goes away, because the offline popular page reads only those stored walls.
        waitFor(() -> activity.findViewById(R.id.ll_main_home).getVisibility() == View.VISIBLE);
        offline();
        // The popular grid is on pager page 3.
        RecyclerView grid = page(activity, R.id.nav_bottom_popular, 3, R.id.rv_wall, 6);
        grid.getLayoutManager().findViewByPosition(0).performClick();
        nextStarted(activity);
        // the home load stored latest 7,6,5,4 and popular 7,4,1,5 (views 9, 8, 7, 5; 6 has 2)
        assertEquals("74156", ids(grid));
    }

    @Test
    public void recentAllOpensTheLocalRecentList() {
        // Recent walls go straight into the local database before MainActivity starts. Wall 9 is
        // Landscape and the others are Portrait.
        WallpaperDatabase db = new WallpaperDatabase(RuntimeEnvironment.getApplication());
        for (String id : new String[]{"3", "9", "5"})
            db.addRecentWallpaper(new Wallpaper(id, "1", "Nature", "u", "t", "1", "1", "0", "0", "", "",
                    id.equals("9") ? "Landscape" : "Portrait", false));
        MainActivity activity = startMain();
        waitFor(() -> activity.findViewById(R.id.ll_main_home).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.button_recent_all).performClick();
        // Running the pending transactions makes the recent-list fragment, added under its title
        // as tag, findable at once.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals("Recent Wallpapers", activity.getSupportActionBar().getTitle());
        RecyclerView grid = activity.getSupportFragmentManager().findFragmentByTag("Recent Wallpapers").getView().findViewById(R.id.rv_wall);
        idleFor(600);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3);
        grid.getLayoutManager().findViewByPosition(0).performClick();
        // the recent list has no next page for the details screen to load
        assertEquals(0, nextStarted(activity).getIntExtra("page", -1));
        // Only portrait walls 5 and 3 are in the shared list, last added first. Landscape wall 9
        // is left out.
        assertEquals("53", ids(grid));
    }

    @Test
    public void categoriesFilterOpenTheRightCategoryAndShowOfflineFromTheCache() {
        MainActivity activity = startMain();
        // Pager page 2 holds the category grid, and the seed has three categories, so there are
        // three rows.
        RecyclerView grid = page(activity, R.id.nav_bottom_cat, 2, R.id.rv_cat, 3);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
        search.setIconified(false);
        // The query is not submitted, so the filter follows the text as typed, and "fest" leaves
        // only Festivals.
        search.setQuery("fest", false);
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        tap(grid, 0);
        activity.getSupportFragmentManager().executePendingTransactions();
        CategoryWallsFragment walls = (CategoryWallsFragment) activity.getSupportFragmentManager().findFragmentByTag("Festivals");
        // Festivals has cid 2 in the seed, and the opened fragment receives it under cid.
        assertEquals("2", walls.getArguments().getString("cid"));

        offline();
        MainActivity again = startMain();
        // With no network, a new MainActivity waits for the same three category rows, which can
        // now come only from what the first start stored.
        page(again, R.id.nav_bottom_cat, 2, R.id.rv_cat, 3);
    }

    @Test
    public void searchShowsResultsOrTheEmptyTextOrTheRefusal() throws Exception {
        // SearchWallActivity takes its query from AppConfig.searchText, so the field is set before
        // the activity is built.
        AppConfig.searchText = "sunset";
        SearchWallActivity activity = Robolectric.buildActivity(SearchWallActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rv_wall_by_cat);
        // Only wall 6 is tagged sunset, so the grid holds that one wall plus the footer: two
        // items.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // one load brings the whole result: the footer's spinner goes
        idleFor(100);
        assertEquals(View.GONE, grid.getLayoutManager().findViewByPosition(1).findViewById(R.id.pb_load_more).getVisibility());
        Toolbar toolbar = activity.findViewById(R.id.toolbar_wall_by_cat);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
        // Submitting runs a new search, and when no tag matches the empty text shows and the grid
        // hides.
        search.setQuery("nothing like it", true);
        waitFor(() -> activity.findViewById(R.id.tv_empty_wallcat).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, grid.getVisibility());
        // a second search while the first still loads: only its result (wall 6) shows
        search.setQuery("sky", true);
        search.setQuery("sunset", true);
        waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getItemCount() == 2);

        // Restarting on a different key makes the server refuse the app's requests. Assigning the
        // new server to the field lets stopServer stop this one, and apiUrl follows its url.
        server.stop();
        server = ApiServer.start(seed(), "another key");
        AppConfig.apiUrl = server.url();
        search.setQuery("sky", true);
        // The refused request ends in a dialog, which ShadowDialog reports.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
    }
}
