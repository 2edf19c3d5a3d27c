package app.task;

import android.os.AsyncTask;

import com.ixmedex.utils.AppConfig;
import com.ixmedex.utils.HttpHelper;

import app.core.listener.FavoriteListener;
import app.core.entity.UserInfo;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the current user's details and replaces AppConfig.defaultProfile with them, keeping the
 * login type and auth id it already held.
 */
public class UserInfoTask extends AsyncTask<String, String, String> {

    private FavoriteListener listener;
    private RequestBody params;
    private String status = "0";
    private String message = "";

    public UserInfoTask(FavoriteListener listener, RequestBody params) {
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
            // Any failure from here on, including a missing JSON key, lands in the catch and the
            // task reports "0".
            String response = HttpHelper.postRequest(AppConfig.apiUrl, params);
            JSONObject json = new JSONObject(response);
            JSONArray jsonArray = json.getJSONArray("HD_WALLPAPER");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject c = jsonArray.getJSONObject(i);
                // Each element overwrites status, so the last element decides it; an empty array
                // leaves it at "0".
                status = c.getString("success");
                String uid = c.getString("user_id");
                if (uid != null) {
                    String uname = c.getString("name");
                    String email = c.getString("email");
                    String phone = c.getString("phone");

                    // Login type and auth id are not read from this response, so they are carried over
                    // from the old profile; a null defaultProfile throws here and the task reports
                    // "0".
                    String loginType = AppConfig.defaultProfile.getLoginType();
                    String authId = AppConfig.defaultProfile.getAuthId();
                    AppConfig.defaultProfile = new UserInfo(uid, uname, email, phone, authId, loginType);
                } else {
                    status = "0";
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
        listener.onEnd(result, status, message);
        super.onPostExecute(result);
    }
}
