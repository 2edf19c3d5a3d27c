/*
 * Keeps an SQLite cache: three tables of identical wallpaper columns, tables for categories,
 * colours and GIFs, and a name-value table. Writers insert ContentValues built from entity
 * getters, and readers rebuild the entities column by column, with str turning SQL NULL into "".
 * List order comes from rowid, which follows insertion, or from a numeric cast of a text column.
 * updateAppDetails and loadAppDetails move public static AppConfig fields to and from app_details
 * by reflection, so the names in APP_DETAILS must match AppConfig's fields exactly.
 */
package com.ixmedex.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.entity.Category;
import app.core.entity.Category2;
import app.core.entity.HomeExtra;
import app.core.entity.Wallpaper;

/**
 * The local cache: wallpaper lists ("latest", "featured") and the recently viewed ones
 * ("recent"), categories, colours, GIFs, and named values such as the app settings of the last
 * "get_app_details".
 */
public class WallpaperDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "wallpapers.db";
    /**
     * ON CONFLICT IGNORE: inserting an id already present keeps the old row unchanged, so new
     * counts must go through updateWallpaperDetails, and a row moves only if it is deleted first.
     * Counts are TEXT, which is why sorting casts them.
     */
    private static final String WALL_COLUMNS = "(id TEXT PRIMARY KEY ON CONFLICT IGNORE, cid TEXT, category_name TEXT, image TEXT, thumb TEXT,"
            + " colors TEXT, views TEXT, total_rate TEXT, rate_avg TEXT, downloads TEXT, tags TEXT, type TEXT, favorite INTEGER,"
            + " resolution TEXT, size TEXT)";
    /**
     * Sharing one column set lets addWallpaper, the detail update and readWallpapers treat these
     * tables alike.
     */
    private static final String[] WALL_TABLES = {"latest", "featured", "recent"};
    /** The AppConfig fields that AppConfigTask fills, kept by updateAppDetails. */
    private static final String[] APP_DETAILS = {"lastCategory", "lastName", "adUnitId", "adsEnabled", "showAdsOnStart",
            "rateDialogShown", "shareUrl", "gridColumns", "textSize", "interstitialId", "bannerId", "rewardedId", "autoPlay",
            "vibrateEnabled", "soundEnabled", "spanCount", "maxTextSize", "ratingEnabled", "shareEnabled", "downloadEnabled",
            "saveEnabled", "userToken", "wallpaperSetEnabled", "languageCode", "versionName", "tagLine", "privacyAccepted"};

    public WallpaperDatabase(Context context) {
        // Version 1; a higher number would run onUpgrade.
        super(context, DB_NAME, null, 1);
    }

    public void open() {
        // Opening the writable database runs onCreate on first use, so calling this early creates
        // the tables before any read.
        getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : WALL_TABLES)
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + WALL_COLUMNS);
        // The other tables use ON CONFLICT REPLACE instead: a re-added id overwrites the whole
        // row, and because REPLACE deletes the old row and inserts a new one, that row takes a
        // fresh rowid.
        db.execSQL("CREATE TABLE IF NOT EXISTS category(cid TEXT PRIMARY KEY ON CONFLICT REPLACE, name TEXT, image TEXT, thumb TEXT, total TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS color(id TEXT PRIMARY KEY ON CONFLICT REPLACE, name TEXT, code TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS gif(id TEXT PRIMARY KEY ON CONFLICT REPLACE, image TEXT, views TEXT, total_rate TEXT,"
                + " rate_avg TEXT, downloads TEXT, tags TEXT, favorite INTEGER, resolution TEXT, size TEXT)");
        // One row per name, so storing a name again overwrites its value.
        db.execSQL("CREATE TABLE IF NOT EXISTS app_details(name TEXT PRIMARY KEY ON CONFLICT REPLACE, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every statement uses IF NOT EXISTS, so an upgrade adds missing tables but leaves
        // existing ones and their columns as they are.
        onCreate(db);
    }

    public void addWallpaper(Wallpaper w, String table) {
        ContentValues values = new ContentValues();
        values.put("id", w.getId());
        values.put("cid", w.getCid());
        values.put("category_name", w.getCategoryName());
        values.put("image", w.getImageUrl());
        values.put("thumb", w.getImageThumb());
        values.put("colors", w.getColors());
        values.put("views", w.getTotalViews());
        values.put("total_rate", w.getTotalRate());
        values.put("rate_avg", w.getAverageRating());
        values.put("downloads", w.getTotalDownloads());
        values.put("tags", w.getTags());
        values.put("type", w.getType());
        values.put("favorite", w.isFavorite() ? 1 : 0);
        values.put("resolution", w.getResolution());
        values.put("size", w.getSize());
        // insert returns -1 on a conflict, so a duplicate id leaves the stored row as it was and
        // raises no error.
        getWritableDatabase().insert(table, null, values);
    }

    /** The latest view goes to the top of the recent list. */
    public void addRecentWallpaper(Wallpaper w) {
        // The delete is needed because the IGNORE rule would keep the old row and its old rowid;
        // the new insert takes a higher rowid, which the "rowid DESC" of getRecentWalls puts
        // first.
        getWritableDatabase().delete("recent", "id=?", new String[]{w.getId()});
        addWallpaper(w, "recent");
    }

    public void updateWallpaperDetails(String id, String views, String downloads, String resolution, String size) {
        ContentValues values = detailValues(views, downloads, resolution, size);
        // Applied to latest, featured and recent alike, so a wallpaper cached in several lists
        // shows the same counts; tables without that id are unchanged.
        for (String table : WALL_TABLES)
            getWritableDatabase().update(table, values, "id=?", new String[]{id});
    }

    /** The counts and file details that a details screen fetches, as the wallpaper and GIF rows keep them. */
    private static ContentValues detailValues(String views, String downloads, String resolution, String size) {
        // Only these four columns change; favourite flags, ratings and tags keep their stored
        // values.
        ContentValues values = new ContentValues();
        values.put("views", views);
        values.put("downloads", downloads);
        values.put("resolution", resolution);
        values.put("size", size);
        return values;
    }

    public void clearTable(String table) {
        // The name goes into the SQL as given, so it must be one of the tables onCreate makes.
        getWritableDatabase().delete(table, null, null);
    }

    /**
     * The rows of a wallpaper table of one wall type ("" for all) that carry one of the colour
     * ids (comma separated, "" for all), in stored order, or most viewed or best rated first.
     */
    public ArrayList<Wallpaper> getWallpapersSorted(String table, String sort, String wallType, String colorIds) {
        // Counts are TEXT, and text order would put "900" after "1200"; the casts sort them as
        // numbers instead. Any sort other than "views" or "rate" falls back to rowid, the
        // insertion order, and a null sort throws.
        String order = sort.equals("views") ? "CAST(views AS INTEGER) DESC" : sort.equals("rate") ? "CAST(rate_avg AS REAL) DESC" : "rowid";
        return readWallpapers(table, wallType, colorIds, order, null);
    }

    /** The recently viewed wallpapers, latest first. */
    public ArrayList<Wallpaper> getRecentWalls(String wallType, String colorIds, String limit) {
        // rowid DESC puts the latest insert first, and addRecentWallpaper makes that the last
        // viewed wallpaper.
        return readWallpapers("recent", wallType, colorIds, "rowid DESC", limit);
    }

    /** A value kept under a name (app_details), or the default when none is kept. */
    public String getStoredValue(String name, String defaultValue) {
        Cursor c = getReadableDatabase().query("app_details", null, "name=?", new String[]{name}, null, null, null);
        // A kept row whose value is NULL gives "", not the default, since str maps NULL to empty.
        String value = c.moveToFirst() ? str(c, "value") : defaultValue;
        c.close();
        return value;
    }

    private ArrayList<Wallpaper> readWallpapers(String table, String wallType, String colorIds, String order, String limit) {
        ArrayList<Wallpaper> list = new ArrayList<>();
        // Only commas split the wanted ids, and these are compared untrimmed, so "3,5" works but
        // "3, 5" looks for " 5".
        List<String> colors = Arrays.asList(colorIds == null ? new String[0] : colorIds.split(","));
        wallType = wallType == null ? "" : wallType;
        // The type is bound twice: an empty value makes the first test true and returns every row,
        // and otherwise the type matches regardless of case, so "portrait" finds "Portrait".
        Cursor c = getReadableDatabase().query(table, null, "?='' OR type=? COLLATE NOCASE",
                new String[]{wallType, wallType}, null, null, order);
        // The limit counts rows kept after the colour filter, not rows read, and is parsed again
        // on each pass; a non-numeric limit throws NumberFormatException.
        while (c.moveToNext() && (limit == null || list.size() < Integer.parseInt(limit))) {
            // A row's colours are one comma list in a TEXT column, so the filtering happens here
            // in Java: a row with "5, 9" matches wanted "3,5" on "5" after trimming.
            if (colorIds != null && !colorIds.isEmpty()
                    && !containsAny(colors, Arrays.asList(str(c, "colors").split(","))))
                continue;
            // Only a favorite value of 1 counts as a favourite.
            Wallpaper w = new Wallpaper(str(c, "id"), str(c, "cid"), str(c, "category_name"), str(c, "image"), str(c, "thumb"),
                    str(c, "colors"), str(c, "views"), str(c, "total_rate"), str(c, "rate_avg"), str(c, "downloads"),
                    str(c, "tags"), str(c, "type"), c.getInt(c.getColumnIndex("favorite")) == 1);
            w.setResolution(str(c, "resolution"));
            w.setSize(str(c, "size"));
            list.add(w);
        }
        c.close();
        return list;
    }

    private static boolean containsAny(List<String> wanted, List<String> values) {
        // Trims the row's values but not the wanted ones, and returns at the first match.
        for (String v : values)
            if (wanted.contains(v.trim()))
                return true;
        return false;
    }

    private static String str(Cursor c, String column) {
        // getColumnIndex gives -1 for a column missing from the query; every query here selects
        // all columns, so these names resolve.
        String value = c.getString(c.getColumnIndex(column));
        return value == null ? "" : value;
    }

    public void addCategory(Category category) {
        ContentValues values = new ContentValues();
        values.put("cid", category.getId());
        values.put("name", category.getName());
        values.put("image", category.getImage());
        values.put("thumb", category.getImageThumb());
        values.put("total", category.getTotalWallpaper());
        // A category whose cid is already stored replaces the stored one.
        getWritableDatabase().insert("category", null, values);
    }

    public ArrayList<Category> getCategories() {
        ArrayList<Category> list = new ArrayList<>();
        // rowid order is the order of adding, so a category that was replaced moves to the end.
        Cursor c = getReadableDatabase().query("category", null, null, null, null, null, "rowid");
        while (c.moveToNext())
            list.add(new Category(str(c, "cid"), str(c, "name"), str(c, "image"), str(c, "thumb"), str(c, "total")));
        c.close();
        return list;
    }

    public void clearCategories() {
        clearTable("category");
    }

    public void addColor(HomeExtra color) {
        ContentValues values = new ContentValues();
        values.put("id", color.getId());
        values.put("name", color.getName());
        values.put("code", color.getCode());
        getWritableDatabase().insert("color", null, values);
    }

    public ArrayList<HomeExtra> getColors() {
        ArrayList<HomeExtra> list = new ArrayList<>();
        Cursor c = getReadableDatabase().query("color", null, null, null, null, null, "rowid");
        while (c.moveToNext())
            list.add(new HomeExtra(str(c, "id"), str(c, "name"), str(c, "code")));
        c.close();
        return list;
    }

    public void clearColors() {
        clearTable("color");
    }

    /** Keeps a GIF row (and its favourite flag) for the offline lists; a stored one is replaced. */
    public void addGif(Category2 gif) {
        ContentValues values = new ContentValues();
        values.put("id", gif.getId());
        values.put("image", gif.getUrl());
        values.put("views", gif.getViews());
        values.put("total_rate", gif.getTotalRate());
        values.put("rate_avg", gif.getRating());
        values.put("downloads", gif.getDownloads());
        values.put("tags", gif.getTags());
        values.put("favorite", gif.isFavorite() ? 1 : 0);
        values.put("resolution", gif.getResolution());
        values.put("size", gif.getSize());
        // REPLACE overwrites every column, favorite included, with this object's values.
        getWritableDatabase().insert("gif", null, values);
    }

    public void updateGif(String id, String views, String downloads, String resolution, String size) {
        // Only the fetched counts and file details change, so a favourite flag set earlier stays.
        getWritableDatabase().update("gif", detailValues(views, downloads, resolution, size), "id=?", new String[]{id});
    }

    public boolean isFavorite(String gifId) {
        // Answers from the gif table alone; an id never stored counts as not a favourite.
        Cursor c = getReadableDatabase().query("gif", null, "id=? AND favorite=1", new String[]{gifId}, null, null, null);
        boolean favorite = c.moveToFirst();
        c.close();
        return favorite;
    }

    public ArrayList<Category2> getFavourites() {
        return readGifs("favorite=1");
    }

    public ArrayList<Category2> getAllGifs() {
        return readGifs(null);
    }

    private ArrayList<Category2> readGifs(String selection) {
        ArrayList<Category2> list = new ArrayList<>();
        // A null selection returns every GIF; both lists come in rowid order.
        Cursor c = getReadableDatabase().query("gif", null, selection, null, null, null, "rowid");
        while (c.moveToNext()) {
            Category2 gif = new Category2(str(c, "id"), str(c, "image"), str(c, "views"), str(c, "total_rate"), str(c, "rate_avg"),
                    str(c, "downloads"), str(c, "tags"), c.getInt(c.getColumnIndex("favorite")) == 1);
            gif.setResolution(str(c, "resolution"));
            gif.setSize(str(c, "size"));
            list.add(gif);
        }
        c.close();
        return list;
    }

    /** Keeps the settings that AppConfigTask put in AppConfig. */
    public void updateAppDetails() {
        try {
            for (String name : APP_DETAILS) {
                // getField finds public fields only, and get(null) reads them as statics. A
                // missing name throws and ends the loop, keeping what was stored before it.
                Object value = AppConfig.class.getField(name).get(null);
                // A null value is skipped, so the row kept for that name by an earlier call stays
                // as it was.
                if (value == null)
                    continue;
                ContentValues values = new ContentValues();
                values.put("name", name);
                // Stored as text: the int 3 becomes "3" and Boolean true becomes "true", which
                // loadAppDetails parses back.
                values.put("value", String.valueOf(value));
                getWritableDatabase().insert("app_details", null, values);
            }
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }

    /** Puts the kept settings back into AppConfig; with none kept AppConfig stays as it is. */
    public void loadAppDetails() {
        Cursor c = getReadableDatabase().query("app_details", null, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                // Each row must name a public AppConfig field. An unknown name throws and stops
                // the load, so later rows are not applied, while the finally still closes the
                // cursor.
                Field field = AppConfig.class.getField(str(c, "name"));
                String value = str(c, "value");
                // Only a boxed Boolean field or an int field is parsed; any other field receives
                // the text as stored, so it must be a String. parseBoolean turns anything but
                // "true", in any case, into false, and a non-numeric value for an int field throws
                // NumberFormatException.
                if (field.getType() == Boolean.class)
                    field.set(null, Boolean.parseBoolean(value));
                else if (field.getType() == int.class)
                    field.set(null, Integer.parseInt(value));
                else
                    field.set(null, value);
            }
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
    }
}
