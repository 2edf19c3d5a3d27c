/*
 * Gathers what screens call through one helper built on their Context: a connectivity check, the
 * form body for API calls, dialogs and snackbars, banner and interstitial ads from either the
 * Google or the Facebook ads SDK, login and logout navigation, and window, drawable and number
 * helpers. Static AppConfig flags decide which ad network runs and with which unit id, so their
 * values at the moment of the call choose the branch. Item clicks pass through handleItemClick,
 * which needs the listener constructor and adds every click to a static counter shared by all
 * instances.
 */
package com.ixmedex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.ixmedex.marathiphotostatus.LoginActivity;
import com.ixmedex.marathiphotostatus.R;

import java.util.Locale;

import app.core.entity.UserInfo;
import app.core.listener.ItemClickListener;
import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * What the screens share: the network check, the signed API request, dialogs, snackbars, the
 * banner and interstitial ads, login and logout, and window and size helpers.
 */
public class AppHelper {

    /** Item clicks of the whole app, counted for the interstitial ads. */
    private static int clickCount = 0;

    /**
     * Used for system services, resources, dialogs and starting activities; clickLogin casts it to
     * Activity when a user is logged in, so that path needs an Activity here.
     */
    private Context context;
    /**
     * Null when the one-argument constructor was used; handleItemClick calls it unconditionally,
     * so only helpers built with a listener may route item clicks.
     */
    private ItemClickListener listener;

    public AppHelper(Context context) {
        this.context = context;
    }

    public AppHelper(Context context, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The manager can be missing, and getActiveNetworkInfo gives null when no network is
        // active; both cases count as offline rather than throwing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The body of an API call: one form field "data", the base64 of the JSON of the signature
     * (salt, sign), the method name, the page and the argument slots s1..s12 that are not empty.
     */
    public RequestBody getApiRequest(String method, int page, String s1, String s2, String s3, String s4, String s5, String s6,
                                     String s7, String s8, String s9, String s10, String s11, String s12) {
        // Starts from the JSON tree of a fresh RequestSigner with only its @Expose fields, so any
        // other field of that object stays out of the request.
        JsonObject json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                .toJsonTree(new RequestSigner()).getAsJsonObject();
        json.addProperty("method_name", method);
        json.addProperty("page", page);
        // Slot i goes under the key "s" + (i + 1), and a null or empty slot is left out entirely:
        // getApiRequest(m, 1, "5", null, "", ...) sends s1 only, and the server sees no s2 or s3
        // key.
        String[] slots = {s1, s2, s3, s4, s5, s6, s7, s8, s9, s10, s11, s12};
        for (int i = 0; i < slots.length; i++)
            if (slots[i] != null && !slots[i].isEmpty())
                json.addProperty("s" + (i + 1), slots[i]);
        // The whole JSON travels as one base64 string in the form field "data", encoded by
        // RequestSigner.base64Encode, not as separate form fields.
        return new FormBody.Builder().add("data", RequestSigner.base64Encode(json.toString())).build();
    }

    /** Hands an item click on, and shows an interstitial ad every gridColumns (spanCount) clicks. */
    public void handleItemClick(int position, String action) {
        // Counted before the listener runs and whether or not an ad follows; the counter is
        // static, so clicks on every screen add up.
        clickCount++;
        listener.onItemClick(position, action);
        // The > 0 checks keep a zero setting from a modulo by zero. The Google test comes first:
        // with gridColumns 3 it fires on clicks 3, 6 and 9, and the Facebook test with spanCount
        // is reached only on clicks where the Google one does not fire.
        if (AppConfig.showAdsOnStart && AppConfig.gridColumns > 0 && clickCount % AppConfig.gridColumns == 0) {
            // A fresh ad is created and loaded each time and shows itself from onAdLoaded, so a
            // failed load shows nothing, and the click has already been handed on either way.
            final InterstitialAd ad = new InterstitialAd(context);
            // AppConfig.lastName is the ad unit id the Google interstitial is given.
            ad.setAdUnitId(AppConfig.lastName);
            ad.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    ad.show();
                }
            });
            ad.loadAd(new AdRequest.Builder().build());
        } else if (AppConfig.vibrateEnabled && AppConfig.spanCount > 0 && clickCount % AppConfig.spanCount == 0) {
            // The Facebook interstitial takes its placement id from AppConfig.bannerId and, like
            // the Google one, shows only once it has loaded.
            final com.facebook.ads.InterstitialAd ad = new com.facebook.ads.InterstitialAd(context, AppConfig.bannerId);
            ad.setAdListener(new com.facebook.ads.AbstractAdListener() {
                @Override
                public void onAdLoaded(com.facebook.ads.Ad loaded) {
                    ad.show();
                }
            });
            ad.loadAd();
        }
    }

    public void showBannerAd(LinearLayout layout) {
        // adsEnabled picks a Google smart banner with AppConfig.lastCategory as its ad unit. Only
        // when that flag is false does autoPlay pick a Facebook 50dp banner with
        // AppConfig.interstitialId as its placement. With both false the layout is left untouched.
        if (AppConfig.adsEnabled) {
            AdView adView = new AdView(context);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(AppConfig.lastCategory);
            // The view is added before the load so the ad appears in place when it arrives; each
            // call adds a new banner view to the layout.
            layout.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        } else if (AppConfig.autoPlay) {
            com.facebook.ads.AdView adView = new com.facebook.ads.AdView(context, AppConfig.interstitialId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            layout.addView(adView);
            adView.loadAd();
        }
    }

    public void showErrorDialog(String title, String message) {
        // The OK button has no listener and only dismisses.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.ok, null).show();
    }

    /** The update alert: "update" opens app_redirect_url; "later" only when cancel_update_status allows. */
    public void showUpdateAlert(String message) {
        // Not cancelable: back presses and touches outside do not close it, so the buttons are the
        // only way out.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(R.string.update_available).setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens AppConfig.tagLine as a URI with ACTION_VIEW, leaving it to
                        // whichever app handles that link.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.tagLine)));
                    }
                });
        // Without privacyAccepted there is no "later" button, so the user can leave only through
        // the update action.
        if (AppConfig.privacyAccepted)
            builder.setNegativeButton(R.string.later, null);
        builder.show();
    }

    public void showSnackbar(View view, String message) {
        // The view only anchors the snackbar; Snackbar.make looks up a suitable parent from it.
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    public void showLoginRequired() {
        new AlertDialog.Builder(context).setTitle(R.string.login_required).setMessage(R.string.login_required_msg)
                .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts the login screen on top of the current one, keeping the back
                        // stack.
                        openLogin();
                    }
                })
                .setNegativeButton(R.string.cancel, null).show();
    }

    /** The drawer's login entry: logs out when logged in, else opens the login screen. */
    public void clickLogin() {
        // With loggedIn true the context is cast to Activity, so the drawer must hold a helper
        // built on an Activity.
        if (AppConfig.loggedIn)
            logout((Activity) context);
        else
            openLogin();
    }

    /** Forgets the user and the remembered login, and leads to the login screen. */
    public void logout(Activity activity) {
        // Resets the in-memory session first. The blank profile keeps type "normal", so code
        // reading defaultProfile after logout finds empty strings, not null.
        AppConfig.loggedIn = false;
        AppConfig.defaultProfile = new UserInfo("", "", "", "", "", "normal");
        // Clears only the remember_login flag in the preferences.
        new AppPreferences(activity).setRememberLogin(false);
        Intent intent = new Intent(activity, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK drops every activity of the task, so back from the login screen
        // cannot return to screens of the ended session; finish() closes the caller as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    private void openLogin() {
        // Plain startActivity with no task flags, so the login screen stacks on the current
        // activity.
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /** Lets the layout draw its own status bar background. */
    public void styleWindow(Window window) {
        // setStatusBarColor takes effect only while the window draws its own system bar
        // backgrounds, so the flag goes on before the colour.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /** Lays the content out under the status bar (StatusBarView takes its height). */
    public void setupWindow(Window window) {
        // LAYOUT_FULLSCREEN lets content extend under the status bar, and LAYOUT_STABLE keeps the
        // insets the same whether or not the bars show, so the layout does not jump.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public GradientDrawable getRoundedBackground(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // Twenty density-independent pixels turned into pixels: on a density 3.0 screen the radius
        // is 60px.
        drawable.setCornerRadius(20 * context.getResources().getDisplayMetrics().density);
        return drawable;
    }

    /** 950 stays "950", 1500 is "1.5K", 2000000 is "2.0M". */
    public String formatCount(double count) {
        // Below 1000 the value is truncated, not rounded, so 999.9 gives "999"; negative counts
        // also take this branch.
        if (count < 1000)
            return String.valueOf((long) count);
        // The exponent counts groups of three digits and is capped at 4. For 45678, log10 is about
        // 4.66, which gives exp 1 and "45.7K". For 5e15 it would be 5, capped to 4, which prints
        // "5000.0T". An exact 1000 gives exp 1 and "1.0K".
        int exp = Math.min((int) (Math.log10(count) / 3), 4);
        // Locale.US keeps the decimal point a dot whatever the device language; charAt(exp - 1)
        // maps 1 to K, 2 to M, 3 to B and 4 to T.
        return String.format(Locale.US, "%.1f%c", count / Math.pow(1000, exp), "KMBT".charAt(exp - 1));
    }

    public int getScreenHeight() {
        // Raw pixels, not dp.
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The screen width, which the home rows size themselves by. */
    public int getBaseSize() {
        // Raw pixels as well; callers needing dp must divide by density.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The thumbnail's URL for one place and wall type (e.g. "homePortrait"), cached apart. */
    public String getThumbUrl(String image, String type) {
        // Plain concatenation: "a.jpg" with "homePortrait" gives "a.jpg?size=homePortrait".
        return image + "?size=" + type;
    }
}
