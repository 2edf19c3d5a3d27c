/*
 * Fetches a list of wallpapers from the API in the background and delivers it, with a status, a
 * message and a count, to a ListResultListener. Elements of the HD_WALLPAPER array that carry a
 * success key are status entries, and every other element becomes a Wallpaper. onStart runs before
 * the request even though onPreExecute is written after doInBackground.
 */
package app.task;

import android.os.AsyncTask;

import com.ixmedex.utils.AppConfig;
import com.ixmedex.utils.HttpHelper;

import app.core.listener.ListResultListener;
import app.core.entity.Wallpaper;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class WallpaperListTask2 extends AsyncTask<String, String, String> {

    private ListResultListener listener;
    private RequestBody params;
    /**
     * Filled in response order; entries parsed before a failure are still handed to onEnd with
     * result 0.
     */
    private ArrayList<Wallpaper> wallpapers;
    private String status = "0";
    private String message = "";
    /**
     * Stays -1 unless some wallpaper entry has num; when several do, the last one parsed wins.
     */
    private int num = -1;

    public WallpaperListTask2(ListResultListener listener, RequestBody params) {
        this.listener = listener;
        this.params = params;
        wallpapers = new ArrayList<>();
    }

    @Override
    protected String doInBackground(String... strings) {
        // The request is made before the try, so only parsing errors are turned into result 0.
        String response = HttpHelper.postRequest(AppConfig.apiUrl, params);
        try {
            JSONObject json = new JSONObject(response);
            JSONArray jsonArray = json.getJSONArray("HD_WALLPAPER");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject c = jsonArray.getJSONObject(i);
                if (!c.has("success")) {
                    if (c.has("num")) {
                        num = Integer.parseInt(c.getString("num"));
                    }
                    String id = c.getString("id");
                    String cid = c.getString("cid");
                    String cname = c.getString("category_name");
                    String image = c.getString("wallpaper_image");
                    // Spaces in image paths become %20 so they can be used in URLs; for example "a
                    // b.jpg" becomes "a%20b.jpg".
                    image = image.replace(" ", "%20");
                    String thumb = c.getString("wallpaper_image_thumb");
                    thumb = thumb.replace(" ", "%20");
                    String views = c.getString("total_views");
                    String totalRate = c.getString("total_rate");
                    String rate = c.getString("rate_avg");
                    String tags = c.getString("wall_tags");
                    String type = c.getString("wallpaper_type");
                    String color = c.getString("wall_colors");

                    // getBoolean accepts a JSON boolean or the strings true or false and throws
                    // for anything else, which ends the parse.
                    boolean favorite = c.getBoolean("is_favorite");

                    Wallpaper wallpaper = new Wallpaper(id, cid, cname, image, thumb, color, views, totalRate, rate, "", tags, type, favorite);

                    wallpapers.add(wallpaper);
                } else {
                    status = c.getString("success");
                    message = c.getString("MSG");
                }
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onEnd(result, status, message, wallpapers, num);
        super.onPostExecute(result);
    }
}
