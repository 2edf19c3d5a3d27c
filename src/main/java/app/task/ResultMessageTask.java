/*
 * Sends a request body to the API in the background and passes the last success flag and MSG from
 * the HD_WALLPAPER array to a FavoriteListener, after calling its onStart before the request.
 */
package app.task;

import android.os.AsyncTask;

import com.ixmedex.utils.AppConfig;
import com.ixmedex.utils.HttpHelper;

import app.core.listener.FavoriteListener;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultMessageTask extends AsyncTask<String, String, String> {

    private FavoriteListener listener;
    private RequestBody params;
    private String status = "0";
    private String message = "";

    public ResultMessageTask(FavoriteListener listener, RequestBody params) {
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            // Any failure, from the request through to a missing key, is caught below and reported
            // as result 0, along with whatever status and message were set before it.
            String response = HttpHelper.postRequest(AppConfig.apiUrl, params);
            JSONObject json = new JSONObject(response);
            JSONArray jsonArray = json.getJSONArray("HD_WALLPAPER");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject c = jsonArray.getJSONObject(i);
                status = c.getString("success");
                message = c.getString("MSG");
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onEnd(result, status, message);
        super.onPostExecute(result);
    }
}
