/*
 * Fetches the settings row with one POST to AppConfig.apiUrl on a background thread and copies its
 * values into AppConfig's static fields, so any code that reads AppConfig sees them after the task
 * ends. onPreExecute calls listener.onStart on the UI thread. doInBackground does the request and
 * the parsing, and onPostExecute hands the listener a result code plus the success flag and
 * message of any status row. The result is "1" when the whole response parsed and "0" when any
 * step threw; static fields written before a throw stay written.
 */
package app.task;

import android.os.AsyncTask;

import app.core.entity.AppInfo;
import app.core.listener.AppConfigListener;

import com.ixmedex.utils.AppConfig;
import com.ixmedex.utils.HttpHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the app settings from the API into the static fields of AppConfig, and builds
 * AppConfig.appInfo from the same row.
 */
public class AppConfigTask extends AsyncTask<String, String, String> {

    private AppConfigListener listener;
    private RequestBody params;
    /**
     * These keep "0" and "" unless a row with a "success" key arrives, so a response holding only
     * settings rows reports success "0" to the listener.
     */
    private String success = "0", message = "";

    public AppConfigTask(AppConfigListener listener, RequestBody params) {
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = "0";
        try {
            // Posts the body given to the constructor; the varargs handed to execute are not used.
            String response = HttpHelper.postRequest(AppConfig.apiUrl, this.params);

            JSONObject object = new JSONObject(response);
            // Without this array nothing is read, yet result still becomes "1", so the listener
            // cannot tell an empty response from a loaded one.
            if (object.has("HD_WALLPAPER")) {
                JSONArray array = object.getJSONArray("HD_WALLPAPER");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    // Each row is either a settings row or a status row; status rows carry
                    // "success" and "MSG" and set those two fields instead.
                    if (!jsonObject.has("success")) {
                        String app_name = jsonObject.getString("app_name");
                        String app_logo = jsonObject.getString("app_logo");
                        String app_description = jsonObject.getString("app_description");
                        String app_version = jsonObject.getString("app_version");
                        String app_author = jsonObject.getString("app_author");
                        String app_contact = jsonObject.getString("app_contact");
                        String app_email = jsonObject.getString("app_email");
                        String app_website = jsonObject.getString("app_website");
                        String app_privacy_policy = jsonObject.getString("app_privacy_policy");
                        String app_developed_by = jsonObject.getString("app_developed_by");
                        AppConfig.lastCategory = jsonObject.getString("banner_ad_id");
                        AppConfig.lastName = jsonObject.getString("interstital_ad_id");
                        AppConfig.adUnitId = jsonObject.getString("admob_native_ad_id");
                        // Boolean.parseBoolean gives true only for "true" in any letter case; "1",
                        // "yes" or an empty string all give false.
                        AppConfig.adsEnabled = Boolean.parseBoolean(jsonObject.getString("banner_ad"));
                        AppConfig.showAdsOnStart = Boolean.parseBoolean(jsonObject.getString("interstital_ad"));
                        AppConfig.rateDialogShown = Boolean.parseBoolean(jsonObject.getString("admob_nathive_ad"));
                        AppConfig.shareUrl = jsonObject.getString("publisher_id");
                        // An empty value skips the parse and keeps the previous gridColumns, and
                        // "3" sets 3. A non-numeric value throws, leaves the loop through the
                        // catch with result "0", and leaves appInfo unchanged.
                        if (!jsonObject.getString("interstital_ad_click").equals(""))
                            AppConfig.gridColumns = Integer.parseInt(jsonObject.getString("interstital_ad_click"));
                        if (!jsonObject.getString("admob_native_ad_click").equals(""))
                            AppConfig.textSize = Integer.parseInt(jsonObject.getString("admob_native_ad_click"));
                        AppConfig.interstitialId = jsonObject.getString("facebook_banner_ad_id");
                        AppConfig.bannerId = jsonObject.getString("facebook_interstital_ad_id");
                        AppConfig.rewardedId = jsonObject.getString("facebook_native_ad_id");
                        AppConfig.autoPlay = Boolean.parseBoolean(jsonObject.getString("facebook_banner_ad"));
                        AppConfig.vibrateEnabled = Boolean.parseBoolean(jsonObject.getString("facebook_interstital_ad"));
                        AppConfig.soundEnabled = Boolean.parseBoolean(jsonObject.getString("facebook_native_ad"));
                        if (!jsonObject.getString("facebook_interstital_ad_click").equals(""))
                            AppConfig.spanCount = Integer.parseInt(jsonObject.getString("facebook_interstital_ad_click"));
                        if (!jsonObject.getString("facebook_native_ad_click").equals(""))
                            AppConfig.maxTextSize = Integer.parseInt(jsonObject.getString("facebook_native_ad_click"));
                        AppConfig.ratingEnabled = Boolean.parseBoolean(jsonObject.getString("gif_on_off"));
                        AppConfig.shareEnabled= Boolean.parseBoolean(jsonObject.getString("portrait"));
                        AppConfig.downloadEnabled = Boolean.parseBoolean(jsonObject.getString("landscape"));
                        AppConfig.saveEnabled = Boolean.parseBoolean(jsonObject.getString("square"));
                        AppConfig.userToken = jsonObject.getString("package_name");
                        // Unlike the parseBoolean calls above, getBoolean throws when the value is
                        // neither a JSON boolean nor the text "true" or "false", which sends
                        // control to the catch.
                        AppConfig.wallpaperSetEnabled = jsonObject.getBoolean("app_update_status");
                        AppConfig.languageCode = jsonObject.getString("app_new_version");
                        AppConfig.versionName = jsonObject.getString("app_update_desc");
                        AppConfig.tagLine = jsonObject.getString("app_redirect_url");
                        AppConfig.privacyAccepted = jsonObject.getBoolean("cancel_update_status");


                        // This is set last, so appInfo only changes once every key in the row
                        // has been read.
                        AppConfig.appInfo = new AppInfo(app_name, app_logo, app_description, app_version, app_author, app_contact, app_email, app_website, app_privacy_policy, app_developed_by);
                    } else {
                        success = jsonObject.getString("success");
                        message = jsonObject.getString("MSG");
                    }
                }

            }

            // This is reached only when every row parsed; each getString above throws on a missing
            // key, so one absent field makes the result "0".
            result = "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread after doInBackground has returned, so success and message hold
        // their final values here and listeners may touch views.
        listener.onEnd(result, success, message);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before the request starts.
        listener.onStart();
        super.onPreExecute();
    }
}
