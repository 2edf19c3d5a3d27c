/*
 * Runs MainActivity's GIF section: after the GIF navigation item is selected, a ViewPager holds
 * latest, popular and rated pages. Each page is a grid fragment that pages four GIFs at a time
 * from the seeded server, with a native-ad row and a footer. Clicking a cell loads that tab's list
 * into AppConfig.gifList and starts GIFsDetailsActivity with the cell's index, so ids() reveals
 * the order a tab used. Tabs and swipes keep the highlighted label in step, and the toolbar search
 * passes a submitted query on through AppConfig.searchText. A second MainActivity without a
 * network shows the GIFs the first one stored.
 */
package com.ixmedex.marathiphotostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.ixmedex.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.entity.Category2;

@RunWith(RobolectricTestRunner.class)
public class GifTabsTest extends GifTestBase {

    /** The grid of a page once it holds at least this many rows (a short page may load the next at once). */
    private static RecyclerView grid(ViewPager pager, int page, int rows) {
        // For a page already created, instantiateItem returns its fragment; the wait then ensures
        // the adapter holds at least rows items.
        RecyclerView grid = ((Fragment) pager.getAdapter().instantiateItem(pager, page)).getView().findViewById(R.id.rv_wall);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() >= rows);
        return grid;
    }

    private static String ids() {
        StringBuilder ids = new StringBuilder();
        // The seeded ids are single characters, so the joined string reads the list order
        // directly, e.g. "654321".
        for (Category2 gif : AppConfig.gifList) ids.append(gif.getId());
        return ids.toString();
    }

    @Test
    public void gifTabsPageTheirListsFollowTheTabsAndOpenDetailsAndSearch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The listener is called directly, as a drawer tap would call it.
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_gif));
        idleFor(500);
        ViewPager pager = activity.findViewById(R.id.container_gifs);

        // latest, newest first: 6 5 4 [ad] 3, the footer; then page 2: 2 1 (no ad after the last GIF), the footer
        RecyclerView latest = grid(pager, 0, 6);
        // View type 1000 is the ad row, placed at index 3 after GIFs 6 5 4.
        assertEquals(1000, latest.getAdapter().getItemViewType(3));
        // Scrolling far past the end brings the footer into view, and the footer asks for page 2.
        latest.scrollBy(0, 100000);
        idleFor(1000);
        // 6 5 4 ad 3 2 1 footer gives 8 rows.
        waitFor(() -> latest.getAdapter().getItemCount() == 8);
        latest.scrollBy(0, 100000);
        idleFor(1000);
        // page 3 is empty: paging ends and the footer's spinner goes
        waitFor(() -> latest.getLayoutManager().findViewByPosition(7).findViewById(R.id.pb_load_more).getVisibility() == View.GONE);
        // Row 4 is GIF 3; the ad row is not in gifList, so its pos is 3 and not 4.
        latest.getLayoutManager().findViewByPosition(4).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(GIFsDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(3, details.getIntExtra("pos", -1));
        assertEquals("654321", ids());

        // the rated tab: highlighted, its page shown, best average first
        TextView rated = activity.findViewById(R.id.tv_gif_rated);
        rated.performClick();
        idleFor(500);
        // The rated tab is page 2.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(ContextCompat.getColor(activity, R.color.colorAccent), rated.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(activity, R.color.white), ((TextView) activity.findViewById(R.id.tv_gif_latest)).getCurrentTextColor());
        grid(pager, 2, 6).getLayoutManager().findViewByPosition(0).performClick();
        shadowOf(activity).getNextStartedActivity();
        // The first page of four, by average: GIF 1 (5), GIF 3 (4), GIF 6 (3), GIF 5 (2).
        assertTrue(ids().startsWith("1365"));
        // a swipe to popular moves the highlight: most viewed first
        pager.setCurrentItem(1);
        idleFor(500);
        assertEquals(ContextCompat.getColor(activity, R.color.colorAccent), ((TextView) activity.findViewById(R.id.tv_gif_popular)).getCurrentTextColor());
        grid(pager, 1, 6).getLayoutManager().findViewByPosition(0).performClick();
        shadowOf(activity).getNextStartedActivity();
        // The first page of four, by views: GIF 2 (50), GIF 5 (40), GIF 3 (30), GIF 4 (20).
        assertTrue(ids().startsWith("2534"));

        // a submitted query opens the GIF search with it; typing alone opens nothing
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search).getActionView();
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        search.setQuery("fi", false);
        // Text set without submitting starts nothing.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        search.setQuery("fire", true);
        assertEquals(SearchGIFActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("fire", AppConfig.searchText);
    }

    @Test
    public void offlineTheGridShowsTheGifsAnEarlierLoadStored() {
        MainActivity online = Robolectric.buildActivity(MainActivity.class).setup().get();
        online.onNavigationItemSelected(((NavigationView) online.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_gif));
        idleFor(500);
        grid(online.findViewById(R.id.container_gifs), 0, 6);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next MainActivity sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_gif));
        idleFor(500);
        // Page 1 alone gives 4 GIFs, an ad and a footer, which is 6 rows, so at least 7 rows means
        // the stored list holds GIFs from both pages.
        grid(activity.findViewById(R.id.container_gifs), 0, 7).getLayoutManager().findViewByPosition(1).performClick();
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("pos", -1));
        char[] stored = ids().toCharArray();
        java.util.Arrays.sort(stored);
        // Stored order is not asserted; the sort checks only that each of the six ids appears
        // once.
        assertEquals("123456", new String(stored));
    }
}
