/*
 * Sets up process-wide services once at app start, before any activity runs. These are multidex,
 * the default font interceptor, analytics, the colour list loaded from the local database into
 * AppConfig, push notifications, image loading, the ad SDKs and the night-mode setting read from
 * preferences.
 */
package com.ixmedex.marathiphotostatus;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;

import androidx.appcompat.app.AppCompatDelegate;

import com.ixmedex.utils.AppConfig;
import com.ixmedex.utils.AppPreferences;
import com.ixmedex.utils.WallpaperDatabase;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OneSignal;

import androidx.multidex.MultiDex;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import io.github.inflationx.viewpump.ViewPump;

public class MyApplication extends Application {

    AppPreferences themePreferences;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can be
        // loaded from the start.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Font
        ViewPump.Builder builder = ViewPump.builder();
        // Views inflated through a ViewPump-wrapped context get this font unless their fontPath
        // attribute names another. The activities wrap their context in attachBaseContext so this
        // applies to them.
        builder.addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/poppins_med.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        ));
        ViewPump.init(builder.build());

        // Analytics
        FirebaseAnalytics.getInstance(getApplicationContext());

        //StrictMode
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        // DB data
        try {
            // Runs the database's onCreate on the writable database directly, then replaces the
            // contents of AppConfig.colorList. Clearing before adding keeps a repeat run from
            // duplicating colours. Any exception is printed and start-up carries on.
            WallpaperDatabase dbHelper = new WallpaperDatabase(getApplicationContext());
            dbHelper.onCreate(dbHelper.getWritableDatabase());
            AppConfig.colorList.clear();
            AppConfig.colorList.addAll(dbHelper.getColors());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //OneSignal
        OneSignal.Builder oneSignalInit = OneSignal.startInit(this);
        // Notifications that arrive while the app is in the foreground still show as system
        // notifications.
        oneSignalInit.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        oneSignalInit.unsubscribeWhenNotificationsAreDisabled(true);
        oneSignalInit.init();

        // Image loader
        Fresco.initialize(this);

        FacebookSdk.sdkInitialize(getApplicationContext());
        AudienceNetworkAds.initialize(this);

        MobileAds.initialize(getApplicationContext(), getApplicationContext().getString(R.string.admob_app_id));

        themePreferences = new AppPreferences(this);
        // Only "on", "off" and "system" change the night mode; any other stored value keeps
        // AppCompat's default.
        switch (themePreferences.getThemeMode()) {
            case "on":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case "off":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case "system":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
        }

    }

}
