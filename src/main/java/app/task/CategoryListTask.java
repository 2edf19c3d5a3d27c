/*
 * Downloads the category list with one POST to AppConfig.apiUrl and turns each row into a
 * Category. It returns the list to the listener and also rewrites the WallpaperDatabase category
 * cache with it. The listener is told on start and, on the UI thread, at the end. It gets a result
 * code ("1" when the response parsed, "0" if anything threw), the status row's success and
 * message, and the categories read before any failure.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import app.core.entity.Category;
import app.core.listener.CategoryListener;

import com.ixmedex.utils.AppConfig;
import com.ixmedex.utils.HttpHelper;
import com.ixmedex.utils.WallpaperDatabase;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryListTask extends AsyncTask<String, String, String> {

    private CategoryListener listener;
    private RequestBody params;
    private String success = "0", message = "";
    /**
     * Opened in the constructor from the caller's Context, then written from the background thread
     * in doInBackground.
     */
    private WallpaperDatabase database;
    private ArrayList<Category> categories;

    public CategoryListTask(Context context, CategoryListener listener, RequestBody params) {
        this.listener = listener;
        this.params = params;
        categories = new ArrayList<>();
        database = new WallpaperDatabase(context);
    }

    @Override
    protected String doInBackground(String... params) {
        String result = "0";
        try {
            String response = HttpHelper.postRequest(AppConfig.apiUrl, this.params);

            JSONObject jsonMainObject = new JSONObject(response);
            JSONArray array = jsonMainObject.getJSONArray("HD_WALLPAPER");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                if (!jsonObject.has("success")) {
                    String cid = jsonObject.getString("cid");
                    String category_name = jsonObject.getString("category_name");
                    // Only spaces are escaped, so "sea view.jpg" becomes "sea%20view.jpg"; other
                    // characters pass through unchanged.
                    String category_image = jsonObject.getString("category_image").replace(" ", "%20");
                    String category_image_thumb = jsonObject.getString("category_image_thumb").replace(" ", "%20");
                    String category_total_wall = jsonObject.getString("category_total_wall");

                    Category category = new Category(cid, category_name, category_image, category_image_thumb, category_total_wall);
                    // the cached categories are dropped only once the first fresh one is read, so
                    // a failed fetch keeps the offline cache
                    if (categories.isEmpty()) database.clearCategories();
                    categories.add(category);
                    database.addCategory(category);
                } else {
                    // A row with a "success" key adds no category; if it is the only row, the
                    // cache is left as it was and the returned list stays empty.
                    success = jsonObject.getString("success");
                    message = jsonObject.getString("MSG");
                }
            }
            result = "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onEnd(result, success, message, categories);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }
}
