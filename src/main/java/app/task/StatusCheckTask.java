/*
 * Posts the given body to AppConfig.apiUrl and reports the success flag and MSG text of the
 * response rows. The result is "1" when the response parsed and "0" when anything threw.
 */
package app.task;

import android.os.AsyncTask;

import app.core.listener.FavoriteListener;

import com.ixmedex.utils.AppConfig;
import com.ixmedex.utils.HttpHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatusCheckTask extends AsyncTask<String, String, String> {

    private FavoriteListener listener;
    private RequestBody params;
    /**
     * Stay at "0" and "" when the response has no rows or fails before the first row is read.
     */
    private String success = "0", message = "";

    public StatusCheckTask(FavoriteListener listener, RequestBody params) {
        this.listener = listener;
        this.params = params;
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
                // Each row overwrites both fields, so with several rows the listener sees the last
                // row's values.
                success = jsonObject.getString("success");
                message = jsonObject.getString("MSG");
            }

            result = "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // Called on the UI thread; the listener receives the result code first, then success and
        // message.
        listener.onEnd(result, success, message);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }
}
