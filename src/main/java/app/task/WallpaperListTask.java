/*
 * Fetches one list of Category2 items with a POST to AppConfig.apiUrl, taking each item's id,
 * gif_image URL, counts, tags and favourite flag from the rows. Status rows set success and
 * message instead, and an optional "num" field is passed along as a number. On the UI thread, the
 * listener gets "1" when parsing finished or "0" after any exception, plus the items read before
 * it.
 */
package app.task;

import android.os.AsyncTask;

import java.util.ArrayList;

import app.core.entity.Category2;
import app.core.listener.FetchCallback;

import com.ixmedex.utils.AppConfig;
import com.ixmedex.utils.HttpHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class WallpaperListTask extends AsyncTask<String, String, String> {

    private FetchCallback listener;
    private RequestBody params;
    private String success = "0", message = "";
    private ArrayList<Category2> gifs;
    /**
     * -1 means no row carried "num"; when several rows do, the last row's value is kept.
     */
    private int num = -1;

    public WallpaperListTask(FetchCallback listener, RequestBody params) {
        this.listener = listener;
        this.params = params;
        gifs = new ArrayList<>();
    }

    @Override
    protected String doInBackground(String... params) {
        String result = "0";
        // The request runs outside the try block, so only parsing failures end up as result "0"
        // here.
        String response = HttpHelper.postRequest(AppConfig.apiUrl, this.params);

        try {
            JSONObject jsonMainObject = new JSONObject(response);
            JSONArray array = jsonMainObject.getJSONArray("HD_WALLPAPER");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                if (!jsonObject.has("success")) {
                    if (jsonObject.has("num"))
                        num = Integer.parseInt(jsonObject.getString("num"));
                    String gif_id = jsonObject.getString("id");
                    // Only spaces are escaped, turning "a b.gif" into "a%20b.gif".
                    String gif_url = jsonObject.getString("gif_image").replace(" ", "%20");
                    String total_views = jsonObject.getString("total_views");
                    String total_rate = jsonObject.getString("total_rate");
                    String rate_avg = jsonObject.getString("rate_avg");
                    String gif_tags = jsonObject.getString("gif_tags");
                    boolean is_favorite = jsonObject.getBoolean("is_favorite");

                    Category2 gif = new Category2(gif_id, gif_url, total_views, total_rate, rate_avg, "", gif_tags, is_favorite);
                    gifs.add(gif);
                } else {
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
        // Items read before a failure are still delivered, alongside result "0" and the current
        // num.
        listener.onEnd(result, success, message, gifs, num);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }
}
