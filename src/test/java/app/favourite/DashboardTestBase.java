/*
 * Gives every dashboard test a fresh local API server built from seed, sets the AppConfig switches
 * those tests rely on, and stops the server afterwards. seed shapes the data so that paging, ad
 * rows, colour filters, view ordering and tag search each give small results that can be worked
 * out by hand. The helpers start MainActivity, tap list children through touch events, and pop the
 * next activity that MainActivity started.
 */
package app.favourite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixmedex.marathiphotostatus.LooperTestBase;
import com.ixmedex.marathiphotostatus.MainActivity;
import com.ixmedex.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import apiserver.ApiServer;

/** Starts the server replacement on the tests' own data and MainActivity against it. */
public abstract class DashboardTestBase extends LooperTestBase {

    /**
     * The server is started on this key. The search test shows that a server started on another
     * key refuses the app's requests.
     */
    static final String KEY = "YOUR_API_SIGN_KEY";
    /**
     * Not final, so a test that restarts the server can replace it and stopServer still stops the
     * current one.
     */
    ApiServer server;

    /** page size 4; portrait walls 1-7 (1-4 Nature, 5-7 Festivals), landscape 8-9; featured 1, 2, 8. */
    static String seed() throws Exception {
        // Starts from the server's default seed and overrides only what these tests count on.
        JsonObject seed = JsonParser.parseString(ApiServer.defaultSeed()).getAsJsonObject();
        JsonObject app = seed.getAsJsonObject("app_details");
        app.addProperty("admob_nathive_ad", "true");
        // Native ad rows are switched on and placed after every third wall, which puts the
        // dashboard's ad rows at positions 3 and 7.
        app.addProperty("admob_native_ad_click", "3");
        app.addProperty("interstital_ad", "false");
        // Four walls per page, so the seven portrait walls fill two pages and a third request
        // comes back empty.
        seed.addProperty("page_size", 4);
        JsonArray walls = new JsonArray();
        for (int id = 1; id <= 9; id++) {
            JsonObject w = new JsonObject();
            w.addProperty("id", "" + id);
            // Walls 1 to 4 and 8 are in category 1, and walls 5 to 7 and 9 in category 2.
            w.addProperty("cid", id <= 4 || id == 8 ? "1" : "2");
            w.addProperty("image", "wall" + id);
            w.addProperty("wallpaper_type", id <= 7 ? "Portrait" : "Landscape");
            // Even ids get colour 2 (Blue) and odd ids get colour 1 (Red).
            w.addProperty("wall_colors", id % 2 == 0 ? "2" : "1");
            w.addProperty("wall_tags", id == 6 ? "sunset" : "sky");
            // Views are id * 7 mod 10: wall 7 gets 9, wall 4 gets 8, wall 1 gets 7, wall 5 gets 5,
            // wall 2 gets 4 and wall 6 gets 2, which fixes the popular order.
            w.addProperty("total_views", id * 7 % 10);
            w.addProperty("total_download", 0);
            w.addProperty("featured", id == 1 || id == 2 || id == 8);
            walls.add(w);
        }
        seed.add("wallpapers", walls);
        seed.add("categories", JsonParser.parseString("[{cid:'1',category_name:'Nature',image:'c1'},"
                + "{cid:'2',category_name:'Festivals',image:'c2'},{cid:'3',category_name:'Quotes',image:'c3'}]"));
        seed.add("colors", JsonParser.parseString("[{color_id:'1',color_name:'Red',color_code:'#E53935'},"
                + "{color_id:'2',color_name:'Blue',color_code:'#1E88E5'}]"));
        seed.add("users", JsonParser.parseString("[{user_id:'7',name:'T',email:'t@x.in',password:'p',phone:'1',auth_id:''}]"));
        seed.add("recent", JsonParser.parseString("['2','5']"));
        return seed.toString();
    }

    @Before
    public void startServer() throws Exception {
        server = startApiServer(seed(), KEY);
        // AppConfig's fields are static and outlive a single test, so each test resets the
        // switches it depends on and empties the colour list, so that only this test's load fills
        // it.
        AppConfig.colorsEnabled = true;
        AppConfig.shareEnabled = AppConfig.downloadEnabled = AppConfig.saveEnabled = true;
        AppConfig.colorList.clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A finger tap on the list's child at this index. */
    static void tap(RecyclerView list, int index) {
        View child = list.getChildAt(index);
        // The touch point is the child's centre in the list's own coordinates, since getLeft and
        // getTop are relative to the list.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Sent through the list's dispatchTouchEvent, so touch handling on the list sees a down
        // and then an up 50 ms later. index counts attached children, not adapter positions.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static Intent nextStarted(MainActivity activity) {
        // Robolectric removes the intent it returns, so each call yields the next started
        // activity, or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }
}
