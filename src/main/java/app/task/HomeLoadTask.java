/*
 * Loads the home screen data with one POST to AppConfig.apiUrl: featured, latest, popular and
 * recent wallpapers, categories and colours, read in that order from one "HD_WALLPAPER" object.
 * onPreExecute empties the cached latest, featured and colour tables on the UI thread.
 * doInBackground fills six in-memory lists and writes some of them to WallpaperDatabase, and
 * onPostExecute passes every list to the listener. Unlike most tasks here, the result is a Boolean
 * that reaches the listener as "true" or "false".
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import app.core.entity.Category;
import app.core.entity.HomeExtra;
import app.core.entity.Wallpaper;
import app.core.listener.HomeDataListener;

import com.ixmedex.utils.AppConfig;
import com.ixmedex.utils.HttpHelper;
import com.ixmedex.utils.WallpaperDatabase;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeLoadTask extends AsyncTask<String, String, Boolean> {

    private HomeDataListener listener;
    private RequestBody params;
    /**
     * Filled in the order featured, latest, popular; a failure partway leaves the later lists
     * empty, and they are still passed to the listener.
     */
    private ArrayList<Wallpaper> popular,latest,featured;
    private ArrayList<Category> categories;
    private ArrayList<HomeExtra> colors;
    private ArrayList<Wallpaper> recent;
    /**
     * Created in the constructor because onPreExecute uses it before doInBackground runs.
     */
    private WallpaperDatabase database;

    public HomeLoadTask(Context context, HomeDataListener listener, RequestBody params) {
        database = new WallpaperDatabase(context);
        this.listener = listener;
        this.params = params;
        featured= new ArrayList<>();
        popular = new ArrayList<>();
        latest = new ArrayList<>();
        categories = new ArrayList<>();
        colors = new ArrayList<>();
        recent = new ArrayList<>();
    }

    @Override
    protected void onPreExecute() {
        // drop the cached home data before it is loaded again
        database.clearTable("latest");
        database.clearTable("featured");
        database.clearColors();
        listener.onStart();
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // The request sits outside the try block, so only parsing and database failures are turned
        // into a false result here.
        String response = HttpHelper.postRequest(AppConfig.apiUrl, params);
        boolean isSuccess = true;
        // any failure stops the whole load
        try {
            JSONObject jsonMainObject = new JSONObject(response);
            // The home payload is a single object, not the array of rows the other tasks read;
            // getJSONObject throws if the key is absent or holds an array.
            JSONObject jsonObject = jsonMainObject.getJSONObject("HD_WALLPAPER");
            JSONArray array =jsonObject.getJSONArray("featured_wallpaper");
            for (int j = 0; j < array.length(); j++) {
                JSONObject jsonObject1 = array.getJSONObject(j);
                String wallpaperId = jsonObject1.getString("id");
                String wallpaperCatId = jsonObject1.getString("cid");
                String wallpaperCatName = jsonObject1.getString("category_name");
                // Spaces in image paths become %20, so "a b.jpg" is stored as "a%20b.jpg"; no
                // other escaping is done.
                String wallpaperImage = jsonObject1.getString("wallpaper_image").replace(" ", "%20");
                String wallpaperThumb = jsonObject1.getString("wallpaper_image_thumb").replace(" ", "%20");
                String totalViews = jsonObject1.getString("total_views");
                String totalRate = jsonObject1.getString("total_rate");
                String avgRate = jsonObject1.getString("rate_avg");
                String wallTags = jsonObject1.getString("wall_tags");
                String wallType = jsonObject1.getString("wallpaper_type");
                String wallColors = jsonObject1.getString("wall_colors");
                // getBoolean accepts a JSON boolean or the text "true"/"false"; any other value
                // throws and ends the whole load as false.
                boolean isFav = jsonObject1.getBoolean("is_favorite");

                Wallpaper wallpaper = new Wallpaper(wallpaperId, wallpaperCatId, wallpaperCatName, wallpaperImage, wallpaperThumb, wallColors, totalViews, totalRate, avgRate, "",wallTags, wallType, isFav);
                featured.add(wallpaper);
                // Each featured wallpaper is cached under the "featured" table name, the same
                // table cleared in onPreExecute.
                database.addWallpaper(wallpaper, "featured");
            }

            array = jsonObject.getJSONArray("latest_wallpaper");
            for (int j = 0; j < array.length(); j++) {
                JSONObject jsonObject1 = array.getJSONObject(j);
                String wallpaperId = jsonObject1.getString("id");
                String wallpaperCatId = jsonObject1.getString("cid");
                String wallpaperCatName = jsonObject1.getString("category_name");
                String wallpaperImage = jsonObject1.getString("wallpaper_image").replace(" ", "%20");
                String wallpaperThumb = jsonObject1.getString("wallpaper_image_thumb").replace(" ", "%20");
                String totalViews = jsonObject1.getString("total_views");
                String totalRate = jsonObject1.getString("total_rate");
                String avgRate = jsonObject1.getString("rate_avg");
                String wallTags = jsonObject1.getString("wall_tags");
                String wallType = jsonObject1.getString("wallpaper_type");
                String wallColors = jsonObject1.getString("wall_colors");
                boolean isFav = jsonObject1.getBoolean("is_favorite");

                Wallpaper wallpaper = new Wallpaper(wallpaperId, wallpaperCatId, wallpaperCatName, wallpaperImage, wallpaperThumb, wallColors, totalViews, totalRate, avgRate, "", wallTags,wallType, isFav);
                // Latest wallpapers go into the "latest" table that onPreExecute cleared, so it
                // only holds rows from this load.
                database.addWallpaper(wallpaper, "latest");
                latest.add(wallpaper);
            }

            array = jsonObject.getJSONArray("popular_wallpaper");
            for (int j = 0; j < array.length(); j++) {
                JSONObject jsonObject1 = array.getJSONObject(j);

                String wallpaperId = jsonObject1.getString("id");
                String wallpaperCatId = jsonObject1.getString("cid");
                String wallpaperCatName = jsonObject1.getString("category_name");
                String wallpaperImage = jsonObject1.getString("wallpaper_image").replace(" ", "%20");
                String wallpaperThumb = jsonObject1.getString("wallpaper_image_thumb").replace(" ", "%20");
                String totalViews = jsonObject1.getString("total_views");
                String totalRate = jsonObject1.getString("total_rate");
                String avgRate = jsonObject1.getString("rate_avg");
                String wallTags = jsonObject1.getString("wall_tags");
                String wallType = jsonObject1.getString("wallpaper_type");
                String wallColors = jsonObject1.getString("wall_colors");
                boolean isFav = jsonObject1.getBoolean("is_favorite");

                Wallpaper wallpaper = new Wallpaper(wallpaperId, wallpaperCatId, wallpaperCatName, wallpaperImage, wallpaperThumb, wallColors, totalViews, totalRate, avgRate, "", wallTags,wallType, isFav);
                // Popular wallpapers are written to the same "latest" table as the loop above, so
                // after a load that table holds the latest rows followed by the popular ones.
                database.addWallpaper(wallpaper, "latest");
                popular.add(wallpaper);
            }

            array = jsonObject.getJSONArray("recent_wallpapers");
            for (int j = 0; j < array.length(); j++) {
                JSONObject jsonObject1 = array.getJSONObject(j);
                String wallpaperId = jsonObject1.getString("id");
                String wallpaperCatId = jsonObject1.getString("cid");
                String wallpaperCatName = jsonObject1.getString("category_name");
                String wallpaperImage = jsonObject1.getString("wallpaper_image").replace(" ", "%20");
                String wallpaperThumb = jsonObject1.getString("wallpaper_image_thumb").replace(" ", "%20");
                String totalViews = jsonObject1.getString("total_views");
                String totalRate = jsonObject1.getString("total_rate");
                String avgRate = jsonObject1.getString("rate_avg");
                String wallTags = jsonObject1.getString("wall_tags");
                String wallType = jsonObject1.getString("wallpaper_type");
                String wallColors = jsonObject1.getString("wall_colors");
                boolean isFav = jsonObject1.getBoolean("is_favorite");

                Wallpaper wallpaper = new Wallpaper(wallpaperId, wallpaperCatId, wallpaperCatName, wallpaperImage, wallpaperThumb, wallColors, totalViews, totalRate, avgRate, "", wallTags,wallType, isFav);
                // Recent wallpapers are only added to the list; no table is written for them.
                recent.add(wallpaper);
            }

            array = jsonObject.getJSONArray("wallpaper_category");
            for (int j = 0; j < array.length(); j++) {
                JSONObject jsonObject1 = array.getJSONObject(j);
                String categoryId = jsonObject1.getString("cid");
                String categoryName = jsonObject1.getString("category_name");
                String categoryImage = jsonObject1.getString("category_image").replace(" ", "%20");
                String categoryThumbImage = jsonObject1.getString("category_image_thumb").replace(" ", "%20");
                String totalWallpaper = jsonObject1.getString("category_total_wall");

                Category category = new Category(categoryId,categoryName,categoryImage,categoryThumbImage,totalWallpaper);
                // Categories are returned to the listener but not cached here; the category table
                // is rewritten by CategoryListTask.
                this.categories.add(category);
            }

            array = jsonObject.getJSONArray("wallpaper_colors");
            for (int j = 0; j < array.length(); j++) {
                JSONObject jsonObject1 = array.getJSONObject(j);
                String id = jsonObject1.getString("color_id");
                String name = jsonObject1.getString("color_name");
                String code = jsonObject1.getString("color_code");

                // Each colour is built from its id, name and code in that order and cached at
                // once, refilling the table emptied by clearColors.
                HomeExtra color = new HomeExtra(id,name,code);
                colors.add(color);
                database.addColor(color);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The lists keep whatever was added before the exception, so the listener may get,
            // say, ten featured and five latest wallpapers together with "false".
            isSuccess = false;
        }
        return isSuccess;
    }
    @Override
    protected void onPostExecute(Boolean result) {
        // String.valueOf turns the Boolean into "true" or "false", not the "1" or "0" codes that
        // several other tasks pass.
        listener.onEnd(String.valueOf(result), featured,latest,popular,recent,categories, colors);
        super.onPostExecute(result);
    }

}
