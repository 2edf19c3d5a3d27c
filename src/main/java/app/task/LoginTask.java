/*
 * Sends a login POST to AppConfig.apiUrl and reports the server's answer to the listener: a
 * success flag and message, plus the user id and name when a row reports success "1". The result
 * code is "1" when the response parsed and "0" if anything threw.
 */
package app.task;

import android.os.AsyncTask;

import app.core.listener.LoginListener;

import com.ixmedex.utils.AppConfig;
import com.ixmedex.utils.HttpHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<String, String, String> {

    private LoginListener listener;
    private RequestBody params;
    /**
     * userId and name stay empty unless some row reports success "1".
     */
    private String userId = "", name = "", success = "0", message = "";

    public LoginTask(LoginListener listener, RequestBody params) {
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
                // Each row overwrites success and message, so the last row wins. If row one has
                // success "1" and row two "0", the listener gets "0" together with row one's id
                // and name.
                success = jsonObject.getString("success");
                if (success.equals("1")) {
                    userId = jsonObject.getString("user_id");
                    name = jsonObject.getString("name");
                }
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
        listener.onEnd(result, success, message, userId, name);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }
}
