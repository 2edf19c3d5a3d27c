/*
 * Posts the given request body to the API off the main thread and reports the server's success
 * flag and message to a FavoriteListener. onStart fires before the request. onEnd gets "1" if the
 * response parsed and "0" if anything threw, with status "0" and an empty message when no element
 * supplied them.
 */
package app.task;

import android.os.AsyncTask;

import com.ixmedex.utils.AppConfig;
import com.ixmedex.utils.HttpHelper;

import app.core.listener.FavoriteListener;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageTask extends AsyncTask<String, String, String> {
    private FavoriteListener listener;
    private RequestBody params;
    private String status = "0";
    private String message = "";

    public MessageTask(FavoriteListener listener, RequestBody params) {
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            String response = HttpHelper.postRequest(AppConfig.apiUrl, this.params);
            JSONObject json = new JSONObject(response);
            JSONArray jsonArray = json.getJSONArray("HD_WALLPAPER");
            // Later array elements overwrite earlier ones, so only the last success and MSG values
            // are reported.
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
