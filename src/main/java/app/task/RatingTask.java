/*
 * Posts the rating request on a background thread and reads every entry of the HD_WALLPAPER array
 * in the reply. It then hands the outcome, the message and the average to the RateListener on the
 * main thread. onStart fires before the request is sent.
 */
package app.task;

import android.os.AsyncTask;

import app.core.listener.RateListener;

import com.ixmedex.utils.AppConfig;
import com.ixmedex.utils.HttpHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends a rating ("wallpaper_rate" or "gif_rate") and reports "true" when the server took the call
 * (success "1"), the server's message (it holds "already" when an earlier rating stands) and the
 * new average.
 */
public class RatingTask extends AsyncTask<String, String, Boolean> {

    private RateListener listener;
    private RequestBody params;
    /**
     * These defaults are what the listener receives when the reply lacks a field or parsing stops
     * partway.
     */
    private String success = "0", message = "", rateAvg = "0";

    public RatingTask(RateListener listener, RequestBody params) {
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
        try {
            JSONArray jsonArray = new JSONObject(response).getJSONArray("HD_WALLPAPER");
            // Each entry overwrites the fields, so the values from the last entry win.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                success = jsonObject.getString("success");
                message = jsonObject.getString("MSG");
                if (jsonObject.has("rate_avg"))
                    rateAvg = jsonObject.getString("rate_avg");
            }
            // A non-numeric rate_avg throws here and turns the result into false. The parse in
            // onPostExecute therefore only runs on a value already checked.
            Float.parseFloat(rateAvg);
            return success.equals("1");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // On failure the average sent is 0, and the message is whatever was read before the
        // failure, or "" if nothing was.
        listener.onEnd(String.valueOf(result), message, result ? Float.parseFloat(rateAvg) : 0);
        super.onPostExecute(result);
    }
}
