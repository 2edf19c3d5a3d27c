/*
 * Provides the seeded API server that every GIF test runs against. seed() turns the server's
 * default data into six GIFs with known views, ratings, tags and sizes. startServer starts the
 * server with KEY and resets shared static state before each test, and stopServer stops it
 * afterwards.
 */
package com.ixmedex.marathiphotostatus;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixmedex.utils.AppConfig;

import org.junit.After;
import org.junit.Before;

import apiserver.ApiServer;

/** The server replacement on the GIF tests' own data. */
public abstract class GifTestBase extends LooperTestBase {

    /**
     * The key that startServer passes when starting the server.
     */
    static final String KEY = "YOUR_API_SIGN_KEY";
    /**
     * A test may replace this with another server; stopServer stops whichever one is current.
     */
    ApiServer server;

    /**
     * Page size 4; GIFs 1-6. Views 10, 50, 30, 20, 40, 0; average ratings 5, 1, 4, none, 2, 3; "fire" tags 1 and 3.
     * User 7.
     */
    static String seed() throws Exception {
        JsonObject seed = JsonParser.parseString(ApiServer.defaultSeed()).getAsJsonObject();
        JsonObject app = seed.getAsJsonObject("app_details");
        // The app-detail switches for native ads, interstitials and the GIF section are set as
        // strings.
        app.addProperty("admob_nathive_ad", "true");
        app.addProperty("admob_native_ad_click", "3");
        app.addProperty("interstital_ad", "false");
        app.addProperty("gif_on_off", "true");
        seed.addProperty("page_size", 4);
        int[] views = {10, 50, 30, 20, 40, 0};
        // Each ratings object maps raters to stars: GIF 3's two 4s average 4, and GIF 4's empty
        // object has no average.
        String[] ratings = {"{a:5}", "{a:1}", "{a:4,b:4}", "{}", "{a:2}", "{a:3}"};
        String[] tags = {"fire,diwali", "rain", "fire", "cat", "dog", "sun"};
        JsonArray gifs = new JsonArray();
        for (int i = 0; i < 6; i++) {
            // Gson's JsonParser is lenient, so the unquoted keys parse.
            JsonObject g = JsonParser.parseString("{ratings:" + ratings[i] + "}").getAsJsonObject();
            g.addProperty("id", "" + (i + 1));
            g.addProperty("image", "g" + (i + 1));
            g.addProperty("gif_tags", tags[i]);
            g.addProperty("total_views", views[i]);
            g.addProperty("total_download", 0);
            // Even indexes (GIFs 1, 3 and 5) get 240X180; GIFs 2, 4 and 6 get 180X240.
            g.addProperty("resolution", i % 2 == 0 ? "240X180" : "180X240");
            gifs.add(g);
        }
        seed.add("gifs", gifs);
        seed.add("users", JsonParser.parseString("[{user_id:'7',name:'T',email:'t@x.in',password:'p',phone:'1',auth_id:''}]"));
        return seed.toString();
    }

    @Before
    public void startServer() throws Exception {
        server = startApiServer(seed(), KEY);
        // Vibration is switched off in the shared static config for every test.
        AppConfig.vibrateEnabled = false;
        // gifList is static and appended to by the tests, so it is emptied before each one.
        AppConfig.gifList.clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

}
