/*
 * Robolectric tests of MainActivity's home dashboard, driven through its real views. They check
 * that the bottom navigation, pager and toolbar title stay in step, and that the home sections
 * fill from one load and reload when the wall-type button cycles the stored type. They also cover
 * a teardown before the delayed showcase, clicks that open the details screen or a category's
 * wallpapers, and the featured favourite button with and without a session. The counts and ids
 * expected depend on the data the test setup serves, and the tests read and set static AppConfig
 * state such as wallpaperList, colorList and loggedIn.
 */
package app.favourite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixmedex.marathiphotostatus.MainActivity;
import com.ixmedex.marathiphotostatus.R;
import com.ixmedex.marathiphotostatus.WallPaperDetailsActivity;
import com.ixmedex.utils.AppConfig;
import com.ixmedex.utils.AppPreferences;

import app.core.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DashboardHomeTest extends DashboardTestBase {

    private static View home(MainActivity activity) {
        // Loading is over once ll_main_home becomes visible, so tests call this before touching
        // any home section.
        View main = activity.findViewById(R.id.ll_main_home);
        waitFor(() -> main.getVisibility() == View.VISIBLE);
        return main;
    }

    private static int count(MainActivity activity, int list) {
        // Counts the adapter's items, so items off screen count too.
        return ((RecyclerView) activity.findViewById(list)).getAdapter().getItemCount();
    }

    @Test
    public void bottomNavigationPagerAndTitleStayInStep() {
        MainActivity activity = startMain();
        BottomNavigationView nav = activity.findViewById(R.id.navigation_bottom);
        ViewPager pager = activity.findViewById(R.id.vp_bottom);
        // Five pages: popular is page 3 and rated is page 4. Both directions are checked, nav to
        // pager and pager to nav, and the toolbar title follows each change.
        assertEquals(5, pager.getAdapter().getCount());
        nav.setSelectedItemId(R.id.nav_bottom_popular);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.popular), activity.getSupportActionBar().getTitle());
        pager.setCurrentItem(4);
        assertEquals(R.id.nav_bottom_rated, nav.getSelectedItemId());
        assertEquals(activity.getString(R.string.rated), activity.getSupportActionBar().getTitle());
        pager.setCurrentItem(2);
        assertEquals(activity.getString(R.string.categories), activity.getSupportActionBar().getTitle());
    }

    @Test
    public void homeFillsFromOneLoadAndTheWallTypeButtonSwitchesAndReloads() {
        MainActivity activity = startMain();
        home(activity);
        ViewPager featured = activity.findViewById(R.id.infinitViewPager);
        // Counts after the first load with the default Portrait type: two featured pages, four
        // latest, two recent, three categories, and two colours kept in AppConfig.colorList.
        assertEquals(2, featured.getAdapter().getCount());
        assertEquals(4, count(activity, R.id.rv_home_latest));
        assertEquals(2, count(activity, R.id.rv_home_recent));
        assertEquals(3, count(activity, R.id.rv_home_cat));
        assertEquals(2, AppConfig.colorList.size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_recent).getVisibility());
        // Waits past the showcase delay, after which the tutorial overlay is the last child of the
        // content view.
        idleFor(2100);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof ShowcaseView);

        // Each press moves the stored type one step, from Portrait to Landscape to Square. The
        // preference is already written when performClick returns, while the lists reload
        // afterwards.
        activity.findViewById(R.id.fab_wallType).performClick();
        assertEquals("Landscape", new AppPreferences(activity).getWallType());
        waitFor(() -> featured.getAdapter().getCount() == 1 && count(activity, R.id.rv_home_latest) == 2);
        // no landscape wallpaper was viewed: the recent section hides
        assertEquals(View.GONE, activity.findViewById(R.id.ll_recent).getVisibility());
        activity.findViewById(R.id.fab_wallType).performClick();
        assertEquals("Square", new AppPreferences(activity).getWallType());
        // Once the Square load finishes, the featured pager is hidden rather than left empty.
        waitFor(() -> featured.getVisibility() == View.GONE);
    }

    @Test
    public void leavingHomeBeforeTheShowcaseIsDueIsSafe() {
        // setup() brings the activity to resumed, and pause, stop and destroy then all run before
        // the showcase delay ends.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        home(controller.get());
        controller.pause().stop().destroy();
        // Passes when nothing throws as the delayed showcase work comes due after destroy.
        idleFor(2100);
    }

    @Test
    public void rowItemOpensDetailsAndCategoryOpensItsWallpapers() {
        MainActivity activity = startMain();
        home(activity);
        RecyclerView latest = activity.findViewById(R.id.rv_home_latest);
        // Clicking row item 1 starts the details screen with pos 1 and fills
        // AppConfig.wallpaperList with the latest list, whose second entry has id "6".
        latest.getChildAt(1).performClick();
        Intent details = nextStarted(activity);
        assertEquals(WallPaperDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1, details.getIntExtra("pos", -1));
        assertEquals("6", AppConfig.wallpaperList.get(1).getId());

        // Category 0 is "Nature": the tap adds a CategoryWallsFragment tagged with that name and
        // sets the toolbar title, and executePendingTransactions makes the fragment findable at
        // once.
        tap(activity.findViewById(R.id.rv_home_cat), 0);
        activity.getSupportFragmentManager().executePendingTransactions();
        Fragment walls = activity.getSupportFragmentManager().findFragmentByTag("Nature");
        assertTrue(walls instanceof CategoryWallsFragment);
        assertEquals("Nature", activity.getSupportActionBar().getTitle());
        RecyclerView grid = walls.getView().findViewById(R.id.rv_wall);
        waitFor(() -> grid.getAdapter().getItemCount() >= 5);
        // pos is read back and looked up rather than assumed to be 2, so this checks that grid
        // position 2 maps to wallpaper id "2"; pos_type 3 and cid "1" mark the category as the
        // source.
        grid.getLayoutManager().findViewByPosition(2).performClick();
        details = nextStarted(activity);
        assertEquals(3, details.getIntExtra("pos_type", -1));
        assertEquals("1", details.getStringExtra("cid"));
        assertEquals("2", AppConfig.wallpaperList.get(details.getIntExtra("pos", -1)).getId());
    }

    @Test
    public void featuredHeartTogglesTheFavouriteOnlyWhenLoggedIn() {
        // Session state is set in AppConfig before the activity starts, so the home screen loads
        // for a logged-in user.
        AppConfig.loggedIn = true;
        AppConfig.defaultProfile = new UserInfo("7", "T", "t@x.in", "1", "", "normal");
        MainActivity activity = startMain();
        home(activity);
        // The featured pager tags its first page with this string.
        View page = activity.findViewById(R.id.infinitViewPager).findViewWithTag("ENCHANTED_VIEWPAGER_POSITION0");
        // While logged in, the heart on the first featured page toggles that wallpaper's
        // favourite.
        page.findViewById(R.id.button_pager_fav).performClick();
        // the featured page opens the details screen over the featured list, favourite flag included
        waitFor(() -> {
            // The click repeats until the toggle has landed; each click starts another details
            // screen, and the assertion below checks one started intent.
            page.findViewById(R.id.rl).performClick();
            return AppConfig.wallpaperList.get(0).isFavorite();
        });
        assertEquals(WallPaperDetailsActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        // Logging out only through AppConfig, with the page still showing, makes the same heart
        // open a dialog instead of toggling.
        AppConfig.loggedIn = false;
        page.findViewById(R.id.button_pager_fav).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
