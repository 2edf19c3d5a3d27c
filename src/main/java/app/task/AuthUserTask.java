/*
 * Posts the given form body to the API on a background thread and hands the outcome to an
 * AuthListener on the main thread. onStart runs before the request. onResult then receives result
 * "1" when the response parsed or "0" on any exception, together with the status, message and user
 * fields read from the HD_WALLPAPER array.
 */
package app.task;

import android.os.AsyncTask;

import com.ixmedex.utils.AppConfig;
import com.ixmedex.utils.HttpHelper;

import app.core.listener.AuthListener;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthUserTask extends AsyncTask<String, String, String> {
    private AuthListener listener;
    private RequestBody params;
    private String status = "0";
    private String message = "";
    private String userId = "";
    private String userName = "";
    private String email = "";
    private String authId = "";

    public AuthUserTask(AuthListener listener, RequestBody params) {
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
            // Each element overwrites the fields, so the last one wins. User fields are read only
            // when user_id is present; otherwise they stay empty strings.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject c = jsonArray.getJSONObject(i);
                status = c.getString("success");
                message = c.getString("MSG");
                if (c.has("user_id")) {
                    userId = c.getString("user_id");
                    userName = c.getString("name");
                    authId = c.getString("auth_id");
                    email = c.getString("email");
                }
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onResult(result, status, message, userId, userName, email, authId);
        super.onPostExecute(result);
    }
}
