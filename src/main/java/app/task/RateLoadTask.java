/*
 * Posts a rating request to AppConfig.apiUrl and hands the listener a Boolean result as "true" or
 * "false", together with the total rating from the response as a float.
 */
package app.task;

import android.os.AsyncTask;

import app.core.listener.RateListener;

import com.ixmedex.utils.AppConfig;
import com.ixmedex.utils.HttpHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RateLoadTask extends AsyncTask<String, String, Boolean> {

    private RequestBody params;
    private RateListener listener;
    /**
     * Starts as "0", so a failed or empty response still reports 0.0 to the listener.
     */
    private String totalRate = "0";

    public RateLoadTask(RateListener listener, RequestBody params) {
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        String response = HttpHelper.postRequest(AppConfig.apiUrl, params);
        boolean isSuccess = true;
        try {
            JSONObject jsonMainObject = new JSONObject(response);
            JSONArray jsonArray = jsonMainObject.getJSONArray("HD_WALLPAPER");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Later rows overwrite earlier ones; only the last row's total_rate is kept.
                totalRate = jsonObject.getString("total_rate");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            isSuccess = false;
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }

        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The total is parsed on the UI thread, so "4.5" becomes 4.5f; the second argument is
        // always an empty string.
        listener.onEnd(String.valueOf(result),"",Float.parseFloat(totalRate));
        super.onPostExecute(result);
    }
}
