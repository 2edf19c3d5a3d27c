/*
 * Runs each API task directly against a local server started from seed, as the screens would. Each
 * test checks what reaches the task's listener, plus what some tasks write to the local database
 * or to AppConfig. run executes a task, waits on its background part, then idles the main looper
 * so the result callback fires. The listener fields pass their arguments through end into got,
 * which run returns. request builds every body through AppHelper.getApiRequest, and stopServer
 * puts back the static AppConfig fields the tests change.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.ixmedex.utils.AppConfig;
import com.ixmedex.utils.AppHelper;
import com.ixmedex.utils.WallpaperDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;
import app.core.entity.Category;
import app.core.entity.Category2;
import app.core.entity.HomeExtra;
import app.core.entity.UserInfo;
import app.core.entity.Wallpaper;
import app.core.listener.AppConfigListener;
import app.core.listener.AuthListener;
import app.core.listener.CategoryListener;
import app.core.listener.FavoriteListener;
import app.core.listener.FetchCallback;
import app.core.listener.HomeDataListener;
import app.core.listener.ListResultListener;
import app.core.listener.LoginListener;
import app.core.listener.RateListener;
import okhttp3.RequestBody;

/** Each task's request sent to the local API server with the test's own data, as the screens send it. */
@RunWith(RobolectricTestRunner.class)
public class DataTasksTest {

    /**
     * The remaining app_details keys, each sent as an empty string except app_name.
     */
    private static final String[] APP_KEYS = ("app_name app_logo app_description app_version app_author app_contact app_email"
            + " app_website app_privacy_policy app_developed_by banner_ad_id interstital_ad_id admob_native_ad_id publisher_id"
            + " facebook_banner_ad_id facebook_interstital_ad_id facebook_native_ad_id package_name app_new_version"
            + " app_update_desc app_redirect_url").split(" ");

    private final Context context = RuntimeEnvironment.getApplication();
    private final AppHelper helper = new AppHelper(context);
    private final WallpaperDatabase db = new WallpaperDatabase(context);
    private ApiServer server;
    private List<Object> got;

    /**
     * Page size 2, four wallpapers of which wall 4 is Square and the rest Portrait, two GIFs and
     * two users. Wall 1 is featured and already holds one rating of 4 from device d1. Single
     * quotes are swapped for double quotes at the end to make valid JSON.
     */
    private static String seed() {
        StringBuilder app = new StringBuilder("{'banner_ad':'true','interstital_ad':'true','admob_nathive_ad':'false',"
                + "'facebook_banner_ad':'true','facebook_interstital_ad':'true','facebook_native_ad':'false','gif_on_off':'true',"
                + "'portrait':'true','landscape':'true','square':'true','app_update_status':false,'cancel_update_status':false,"
                + "'interstital_ad_click':'3','admob_native_ad_click':'4','facebook_interstital_ad_click':'6','facebook_native_ad_click':'7'");
        for (String key : APP_KEYS)
            app.append(",'").append(key).append("':'").append(key.equals("app_name") ? "Status" : "").append("'");
        return ("{'page_size':2,'app_details':" + app + "},"
                + "'categories':[{'cid':'1','category_name':'Nature','image':'n'},{'cid':'2','category_name':'Love','image':'l'}],"
                + "'colors':[{'color_id':'1','color_name':'Red','color_code':'#FF0000'}],"
                + "'wallpapers':[{'id':'1','cid':'1','image':'a','wallpaper_type':'Portrait','wall_colors':'1','wall_tags':'sun','total_views':9,'featured':true,'ratings':{'d1':4}},"
                + "{'id':'2','cid':'1','image':'b','wallpaper_type':'Portrait','wall_colors':'1','wall_tags':'sea','total_views':1,'ratings':{}},"
                + "{'id':'3','cid':'2','image':'c','wallpaper_type':'Portrait','wall_colors':'1','wall_tags':'rose','total_views':5,'ratings':{}},"
                + "{'id':'4','cid':'2','image':'d','wallpaper_type':'Square','wall_colors':'1','wall_tags':'rose','total_views':5,'ratings':{}}],"
                + "'gifs':[{'id':'1','image':'g','gif_tags':'rain','total_views':2,'ratings':{}},{'id':'2','image':'h','gif_tags':'fire','total_views':7,'ratings':{}}],"
                + "'users':[{'user_id':'1','name':'Asha','email':'asha@x.in','password':'pw1','phone':'11','auth_id':'','favorites':[]},"
                + "{'user_id':'2','name':'Ravi','email':'ravi@x.in','password':'pw2','phone':'22','auth_id':'g-2','favorites':[]}]}")
                .replace('\'', '"');
    }

    @Before
    public void startServer() {
        // A fresh server per test, so favourites, ratings and profile edits from one test never
        // carry into another.
        server = ApiServer.start(seed(), "YOUR_API_SIGN_KEY");
        AppConfig.apiUrl = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
        // These AppConfig fields are static and the settings test overwrites them, so they go back
        // to fixed values for the tests that follow.
        AppConfig.gridColumns = AppConfig.spanCount = 5;
        AppConfig.textSize = AppConfig.maxTextSize = 12;
        AppConfig.wallpaperSetEnabled = true;
        AppConfig.defaultProfile = new UserInfo("", "", "", "", "", "normal");
    }

    /** Runs the task as the app does and returns what reached its listener. */
    private List<Object> run(AsyncTask<String, String, ?> task) throws Exception {
        // Cleared first, so a listener that never fires makes run return null.
        got = null;
        task.execute();
        // get blocks until the background part ends and throws a TimeoutException after 20
        // seconds. The result callback still waits on the main looper, which the idle below runs.
        task.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return got;
    }

    private void end(Object... values) {
        // Arrays.asList keeps the autoboxed values, so assertions compare against Integer or Float
        // values such as 3 or 3f.
        got = Arrays.asList(values);
    }

    private RequestBody request(String method, int page, String... slots) {
        // Copying to length 12 pads the slots a test leaves out with null, and the loop turns
        // those into empty strings. Tests give the slots in getApiRequest's parameter order.
        String[] s = Arrays.copyOf(slots, 12);
        for (int i = 0; i < 12; i++)
            s[i] = s[i] == null ? "" : s[i];
        return helper.getApiRequest(method, page, s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7], s[8], s[9], s[10], s[11]);
    }

    private final ListResultListener walls = new ListResultListener() {
        public void onStart() {
        }

        public void onEnd(String result, String status, String message, ArrayList<Wallpaper> list, int total) {
            StringBuilder ids = new StringBuilder();
            for (Wallpaper w : list)
                ids.append(w.getId()).append(w.isFavorite() ? "*" : "").append(' ');
            // Records the result, the space-separated ids and the total.
            end(result, ids.toString().trim(), total);
        }
    };

    private final FavoriteListener status = new FavoriteListener() {
        public void onStart() {
        }

        public void onEnd(String result, String status, String message) {
            end(result, status, message);
        }
    };

    private final FetchCallback gifs = new FetchCallback() {
        public void onStart() {
        }

        public void onEnd(String result, String status, String message, ArrayList<Category2> list, int total) {
            StringBuilder ids = new StringBuilder();
            for (Category2 g : list)
                ids.append(g.getId()).append(' ');
            // Records the result, the GIF ids in order and the total.
            end(result, ids.toString().trim(), total);
        }
    };

    private final RateListener rate = new RateListener() {
        public void onStart() {
        }

        public void onEnd(String status, String message, float rating) {
            end(status, message, rating);
        }
    };

    private String ids(ArrayList<Wallpaper> list) {
        StringBuilder ids = new StringBuilder();
        for (Wallpaper w : list)
            ids.append(w.getId()).append(' ');
        return ids.toString().trim();
    }

    @Test
    public void wallpaperAndGifListsPage() throws Exception {
        // Portrait only, newest first, two per page: page 1 is walls 3 and 2 out of 3, page 2 is
        // wall 1, and page 3 is empty with total -1.
        assertEquals(Arrays.asList("1", "3 2", 3), run(new WallpaperListTask2(walls, request("get_latest", 1, "", "Portrait"))));
        assertEquals(Arrays.asList("1", "1", 3), run(new WallpaperListTask2(walls, request("get_latest", 2, "", "Portrait"))));
        assertEquals(Arrays.asList("1", "", -1), run(new WallpaperListTask2(walls, request("get_latest", 3, "", "Portrait"))));
        // GIFs by views: gif 2 has 7 views and gif 1 has 2.
        assertEquals(Arrays.asList("1", "2 1", 2), run(new WallpaperListTask(gifs, request("get_gif_wallpaper_most_viewed", 1))));
    }

    @Test
    public void homeLoadFillsTheListsAndTheCacheIsClearedBeforeEachLoad() throws Exception {
        HomeDataListener home = new HomeDataListener() {
            public void onStart() {
            }

            public void onEnd(String result, ArrayList<Wallpaper> featured, ArrayList<Wallpaper> latest, ArrayList<Wallpaper> popular,
                              ArrayList<Wallpaper> recent, ArrayList<Category> categories, ArrayList<HomeExtra> colors) {
                end(result, ids(featured), ids(latest), ids(popular), categories.size(), colors.size());
            }
        };
        // Wall 99 is stored under latest before the load, so its absence afterwards shows the
        // cache was cleared.
        db.addWallpaper(new Wallpaper("99", "1", "", "", "", "1", "0", "0", "0", "", "", "Portrait", false), "latest");
        RequestBody body = request("get_home", 0, db.getStoredValue("Portrait", ""), "Portrait");
        // Featured is wall 1. Latest page 1 is 3, 2. Popular Portrait by views is 1 (9) then 3
        // (5), with wall 4 left out as Square. Then come two categories and one colour.
        assertEquals(Arrays.asList("true", "1", "3 2", "1 3", 2, 1), run(new HomeLoadTask(context, home, body)));
        // Wall 99 is gone from the stored latest walls.
        assertEquals("3 2 1", ids(db.getWallpapersSorted("latest", "", "Portrait", "")));
        assertEquals("1", ids(db.getWallpapersSorted("featured", "", "", "")));
        assertEquals(1, db.getColors().size());

        // Swapping api.php in the url points requests at another path, which makes the load fail.
        AppConfig.apiUrl = server.url().replace("api.php", "missing");
        assertEquals("false", run(new HomeLoadTask(context, home, body)).get(0));
        // Even a failed load leaves latest and featured empty, so the clearing happens before the
        // request's outcome is known.
        assertEquals(0, db.getWallpapersSorted("latest", "", "", "").size() + db.getWallpapersSorted("featured", "", "", "").size());
    }

    @Test
    public void categoriesAreReturnedAndCached() throws Exception {
        CategoryListener categories = new CategoryListener() {
            public void onStart() {
            }

            public void onEnd(String result, String status, String message, ArrayList<Category> list) {
                // Records the second category's name and wall count. list.get(1) is read only when
                // the list is not empty.
                end(result, list.size(), list.isEmpty() ? "" : list.get(1).getName() + " " + list.get(1).getTotalWallpaper());
            }
        };
        // A stale category with cid 9 must be replaced by the two fetched ones.
        db.addCategory(new Category("9", "Old", "", "", "0"));
        // Love counts 1 wall: of its walls 3 and 4, only wall 3 is Portrait.
        assertEquals(Arrays.asList("1", 2, "Love 1"), run(new CategoryListTask(context, categories, request("get_category", 0, "", "Portrait"))));
        assertEquals("Nature Love", db.getCategories().get(0).getName() + " " + db.getCategories().get(1).getName());
        assertEquals(2, db.getCategories().size());
        // a failed fetch keeps the cache for offline use
        AppConfig.apiUrl = server.url().replace("api.php", "missing");
        assertEquals("0", run(new CategoryListTask(context, categories, request("get_category", 0, "", "Portrait"))).get(0));
        assertEquals(2, db.getCategories().size());
    }

    @Test
    public void favouriteIsToggledAndReadBack() throws Exception {
        // The same favorite_post request toggles. The first call adds wall 2, so the list marks it
        // with a star. The repeat call returns status 0, and the list is then empty.
        assertEquals(Arrays.asList("1", "1", "Added to favourite"), run(new StatusTask(status, request("favorite_post", 0, "2", "", "", "", "", "", "", "", "", "", "1", "wallpaper"))));
        assertEquals("2*", run(new WallpaperListTask2(walls, request("get_favorite_post", 1, "", "", "", "", "", "", "", "", "", "", "1", "wallpaper"))).get(1));
        assertEquals("0", run(new StatusTask(status, request("favorite_post", 0, "2", "", "", "", "", "", "", "", "", "", "1", "wallpaper"))).get(1));
        assertEquals("", run(new WallpaperListTask2(walls, request("get_favorite_post", 1, "", "", "", "", "", "", "", "", "", "", "1", "wallpaper"))).get(1));
        // user_report succeeds with status 1.
        assertEquals("1", run(new ResultMessageTask(status, request("user_report", 0, "", "", "", "blurred", "2", "", "", "", "", "", "1", "wallpaper"))).get(1));
    }

    @Test
    public void ratingIsAveragedOncePerDevice() throws Exception {
        // Before it rates, device d2 reads a rating of 0 for wall 1.
        assertEquals(Arrays.asList("true", "", 0f), run(new RateLoadTask(rate, request("get_wallpaper_rate", 0, "d2", "", "", "", "1"))));
        // Wall 1 already holds a 4 from d1, so d2's 2 gives the average (4 + 2) / 2 = 3.
        assertEquals(Arrays.asList("true", "You have successfully rated", 3f), run(new RatingTask(rate, request("wallpaper_rate", 0, "d2", "", "", "", "1", "2"))));
        // A second rating from the same device is refused, and the average stays 3.
        List<Object> again = run(new RatingTask(rate, request("wallpaper_rate", 0, "d2", "", "", "", "1", "5")));
        assertTrue(again.get(1).toString().contains("already"));
        assertEquals(3f, again.get(2));
        // get_wallpaper_rate now returns d2's own rating, 2, not the average.
        assertEquals(2f, run(new RateLoadTask(rate, request("get_wallpaper_rate", 0, "d2", "", "", "", "1"))).get(2));
        // This gif_rate request with a rating of 0 ends with result false.
        assertEquals("false", run(new RatingTask(rate, request("gif_rate", 0, "d2", "", "", "", "1", "0"))).get(0));
    }

    @Test
    public void loginAndSocialSignIn() throws Exception {
        LoginListener login = new LoginListener() {
            public void onStart() {
            }

            public void onEnd(String result, String status, String message, String userId, String name) {
                end(result, status, userId, name);
            }
        };
        // The right password gives result 1, status 1, and the user's id and name. A wrong one
        // still gives result 1 but status 0, with an empty id and name.
        assertEquals(Arrays.asList("1", "1", "1", "Asha"), run(new LoginTask(login, request("user_login", 0, "", "", "", "", "", "", "", "asha@x.in", "pw1"))));
        assertEquals(Arrays.asList("1", "0", "", ""), run(new LoginTask(login, request("user_login", 0, "", "", "", "", "", "", "", "asha@x.in", "pw2"))));
        AuthListener auth = new AuthListener() {
            public void onStart() {
            }

            public void onResult(String result, String status, String message, String userId, String userName, String email, String authId) {
                end(result, status, userId, userName, email, authId);
            }
        };
        // Auth id g-2 matches user 2, whose stored id, name, email and auth id come back.
        assertEquals(Arrays.asList("1", "1", "2", "Ravi", "ravi@x.in", "g-2"), run(new AuthUserTask(auth, request("user_social_login", 0, "", "", "", "g-2", "", "", "Ravi", "ravi@x.in"))));
    }

    @Test
    public void profileEditIsKeptAndReadBack() throws Exception {
        // An email that belongs to the other user is refused with status 0 and the server's
        // message.
        assertEquals(Arrays.asList("1", "0", "Email address already used"), run(new MessageTask(status, request("edit_profile", 0, "", "", "", "", "", "", "Asha", "ravi@x.in", "", "11", "1"))));
        assertEquals("1", run(new MessageTask(status, request("edit_profile", 0, "", "", "", "", "", "", "Asha P", "asha@x.in", "", "33", "1"))).get(1));
        AppConfig.defaultProfile = new UserInfo("1", "", "", "", "a-1", "normal");
        // UserInfoTask fills AppConfig.defaultProfile from the server, while the auth id a-1 and
        // login type normal stay as set just before.
        assertEquals("1", run(new UserInfoTask(status, request("user_profile", 0, "", "", "", "", "", "", "", "", "", "", "1"))).get(1));
        UserInfo user = AppConfig.defaultProfile;
        // Name, email and phone are the values that the edit at the second edit_profile call
        // stored.
        assertEquals("1 Asha P asha@x.in 33 a-1 normal", String.join(" ", user.getId(), user.getName(), user.getEmail(), user.getMobile(), user.getAuthId(), user.getLoginType()));
    }

    @Test
    public void appSettingsLandInAppConfig() throws Exception {
        AppConfigListener config = new AppConfigListener() {
            public void onStart() {
            }

            public void onEnd(String result, String status, String message) {
                end(result, status);
            }
        };
        assertEquals(Arrays.asList("1", "0"), run(new AppConfigTask(config, request("get_app_details", 0))));
        // The click counts 3, 4, 6 and 7 from app_details land in gridColumns, textSize, spanCount
        // and maxTextSize, in that order.
        assertEquals("3 4 6 7", AppConfig.gridColumns + " " + AppConfig.textSize + " " + AppConfig.spanCount + " " + AppConfig.maxTextSize);
        assertTrue(AppConfig.appInfo != null && AppConfig.autoPlay && !AppConfig.wallpaperSetEnabled);
    }

    @Test
    public void refusedSignatureAndUnreadableReply() throws Exception {
        ApiServer other = ApiServer.start(seed(), "ANOTHER_KEY");
        AppConfig.apiUrl = other.url();
        // A server started on another key answers but refuses the request: result 1, status -1.
        List<Object> refused = run(new StatusCheckTask(status, request("get_category", 0)));
        other.stop();
        assertEquals(Arrays.asList("1", "-1"), refused.subList(0, 2));

        AppConfig.apiUrl = server.url().replace("api.php", "missing");
        // An unserved path gives result 0 with no ids and a total of -1. The status check gives 0,
        // 0 and an empty message.
        assertEquals(Arrays.asList("0", "", -1), run(new WallpaperListTask2(walls, request("get_latest", 1))));
        assertEquals(Arrays.asList("0", "0", ""), run(new StatusCheckTask(status, request("get_category", 0))));
    }
}
