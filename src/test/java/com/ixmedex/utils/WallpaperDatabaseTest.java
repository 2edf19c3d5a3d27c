/*
 * Exercises WallpaperDatabase under Robolectric on the application it provides: wallpapers stored
 * once per ID in a named table, filtered by type and colour and sorted, the recent list with its
 * detail updates, and the static AppConfig settings saved and read back. Each test adds rows
 * through wall() and checks the order of what comes back as one string built by ids().
 */
package com.ixmedex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.core.entity.Category;
import app.core.entity.Wallpaper;

@RunWith(RobolectricTestRunner.class)
public class WallpaperDatabaseTest {

    private final WallpaperDatabase db = new WallpaperDatabase(RuntimeEnvironment.getApplication());

    /**
     * Only the id, colour list, views, rate and type vary, and both URL strings are built from the
     * id, so rows differ just in the fields the tests filter or sort on.
     */
    private static Wallpaper wall(String id, String colors, String views, String rate, String type) {
        return new Wallpaper(id, "1", "Nature", "http://x/" + id + ".jpg", "http://x/t" + id + ".jpg", colors, views, "2", rate, "", "", type, false);
    }

    /**
     * Joins the IDs in list order with single spaces, e.g. 2, 3, 1 gives "2 3 1", so one
     * assertEquals checks both which rows came back and their order.
     */
    private static String ids(ArrayList<Wallpaper> walls) {
        StringBuilder s = new StringBuilder();
        for (Wallpaper w : walls)
            s.append(w.getId()).append(' ');
        return s.toString().trim();
    }

    @Test
    public void onCreateAgainKeepsRowsAndSameIdIsStoredOnce() {
        db.addWallpaper(wall("1", "1", "5", "3", "Portrait"), "latest");
        db.addCategory(new Category("7", "Nature", "i", "t", "4"));
        // Running onCreate again on the open database must leave the stored wallpaper and category
        // in place.
        db.onCreate(db.getWritableDatabase());
        db.addWallpaper(wall("1", "1", "9", "3", "Portrait"), "latest");
        assertEquals("1", ids(db.getWallpapersSorted("latest", "", "", "")));
        // The second add, with views 9, did not replace the first row, so the stored views stay 5.
        assertEquals("5", db.getWallpapersSorted("latest", "", "", "").get(0).getTotalViews());
        assertEquals(1, db.getCategories().size());
        db.clearCategories();
        assertEquals(0, db.getCategories().size());
    }

    @Test
    public void wallpapersFilterByTypeAndColourAndSort() {
        db.addWallpaper(wall("1", "1,2", "5", "4.5", "Portrait"), "latest");
        db.addWallpaper(wall("2", "3", "50", "1", "Portrait"), "latest");
        db.addWallpaper(wall("3", "2", "20", "2.5", "Portrait"), "latest");
        db.addWallpaper(wall("4", "2", "99", "5", "Landscape"), "latest");
        // Lower-case "portrait" still matches the Portrait rows and leaves out Landscape wallpaper
        // 4; with no sort key the rows come back 1 2 3.
        assertEquals("1 2 3", ids(db.getWallpapersSorted("latest", "", "portrait", "")));
        // Views 50, 20 and 5 in falling order give 2 3 1.
        assertEquals("2 3 1", ids(db.getWallpapersSorted("latest", "views", "Portrait", "")));
        // "2,9" keeps rows whose colour list holds 2 (wallpapers 1 and 3), and rates 4.5 then 2.5
        // give 1 3.
        assertEquals("1 3", ids(db.getWallpapersSorted("latest", "rate", "Portrait", "2,9")));
        db.clearTable("latest");
        assertEquals(0, db.getWallpapersSorted("latest", "", "", "").size());
    }

    @Test
    public void recentListPutsTheLatestViewFirstAndKeepsDetails() {
        db.addRecentWallpaper(wall("1", "1", "5", "3", "Portrait"));
        db.addRecentWallpaper(wall("2", "1", "5", "3", "Portrait"));
        db.addRecentWallpaper(wall("3", "1", "5", "3", "Square"));
        // Viewing wallpaper 1 again moves it to the front rather than adding a second entry.
        db.addRecentWallpaper(wall("1", "1", "5", "3", "Portrait"));
        db.updateWallpaperDetails("2", "6", "3", "480X270", "1 MB");
        // Wallpaper 3 is Square, so the Portrait filter leaves 1 then 2.
        assertEquals("1 2", ids(db.getRecentWalls("Portrait", "", "10")));
        assertEquals("1", ids(db.getRecentWalls("Portrait", "", "1")));
        Wallpaper two = db.getRecentWalls("Portrait", "", "10").get(1);
        assertEquals("6 3 480X270 1 MB", two.getTotalViews() + " " + two.getTotalDownloads() + " " + two.getResolution() + " " + two.getSize());
    }

    @Test
    public void appDetailsComeBackOffline() {
        AppConfig.gridColumns = 3;
        AppConfig.adsEnabled = false;
        AppConfig.lastCategory = "banner-1";
        db.updateAppDetails();
        AppConfig.gridColumns = 5;
        AppConfig.adsEnabled = true;
        AppConfig.lastCategory = "";
        // The fields were changed after saving, so the values checked below can only come from the
        // stored copy.
        db.loadAppDetails();
        assertEquals(3, AppConfig.gridColumns);
        assertFalse(AppConfig.adsEnabled);
        assertEquals("banner-1", AppConfig.lastCategory);
        assertEquals("3", db.getStoredValue("gridColumns", ""));
        // A key that was never stored gives back the default passed in.
        assertEquals("", db.getStoredValue("Portrait", ""));
        // AppConfig's fields are static, so they are set back for the tests that run after this
        // one.
        AppConfig.gridColumns = 5;
        AppConfig.adsEnabled = true;
        AppConfig.lastCategory = "";
    }
}
