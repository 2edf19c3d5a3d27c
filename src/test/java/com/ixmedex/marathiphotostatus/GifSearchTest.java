/*
 * Exercises SearchGIFActivity, which takes its query from the static AppConfig.searchText.
 * Matching GIFs fill the grid and become AppConfig.gifList for the details screen. A query with no
 * match swaps the grid for the empty text, and a quick second query wins over one still loading. A
 * server keyed differently makes the app show its unauthorised-access dialog.
 */
package com.ixmedex.marathiphotostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedex.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class GifSearchTest extends GifTestBase {

    @Test
    public void searchShowsTheMatchesThenTheEmptyText() {
        AppConfig.searchText = "fire";
        SearchGIFActivity activity = Robolectric.buildActivity(SearchGIFActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rv_wall_by_cat);
        // GIFs 3 and 1, then the footer
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3);
        grid.getLayoutManager().findViewByPosition(1).performClick();
        // Row 1 is GIF 1; its index in the results is passed as "pos", and gifList holds the
        // results, so index 1 has id "1".
        assertEquals(1, org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getIntExtra("pos", -1));
        assertEquals("1", AppConfig.gifList.get(1).getId());

        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar_wall_by_cat)).getMenu().findItem(R.id.menu_search).getActionView();
        assertEquals("fire", search.getQuery().toString());
        search.setQuery("snow", true);
        // No seeded GIF is tagged "snow".
        waitFor(() -> activity.findViewById(R.id.tv_empty_wallcat).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, grid.getVisibility());

        // a second search while the first still loads: only its result (GIF 2) shows
        search.setQuery("fire", true);
        search.setQuery("rain", true);
        // "rain" tags only GIF 2, so 2 items with the footer; a late "fire" result would show 3.
        waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getItemCount() == 2);
        grid.getLayoutManager().findViewByPosition(0).performClick();
        assertEquals("2", AppConfig.gifList.get(0).getId());
    }

    @Test
    public void aRefusedSignatureShowsTheErrorDialog() throws Exception {
        server.stop();
        // The replacement server is started with a key other than KEY and stored in the field, so
        // stopServer stops it after the test.
        server = ApiServer.start(seed(), "another key");
        AppConfig.apiUrl = server.url();
        AppConfig.searchText = "fire";
        SearchGIFActivity activity = Robolectric.buildActivity(SearchGIFActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shows(dialog.getWindow().getDecorView(), activity.getString(R.string.error_unauth_access)));
        // The grid stays hidden when the request is refused.
        assertEquals(View.GONE, activity.findViewById(R.id.rv_wall_by_cat).getVisibility());
    }
}
