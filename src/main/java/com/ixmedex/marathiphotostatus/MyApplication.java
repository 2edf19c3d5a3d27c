package com.ixmedex.marathiphotostatus;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;

import androidx.appcompat.app.AppCompatDelegate;

import com.ixmedex.utils.AppConfig;
import com.ixmedex.utils.AppPreferences;
import com.ixmedex.utils.WallpaperDatabase;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.o_2;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OneSignal;

import g.q.a;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import j.a.a.a.f_2;

/**
 * Process-wide setup that runs before any activity, so the status list, theme and SDKs are ready
 * when MainActivity starts.
 */
public class MyApplication extends Application {

    AppPreferences themePreferences;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        a.l(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Font
        f_2.a builder = f_2.c();
        // fonts/poppins_med.ttf must exist in the assets and becomes the default font. A view can
        // override it through the fontPath attribute.
        builder.a(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/poppins_med.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        ));
        f_2.e(builder.b());

        // Analytics
        FirebaseAnalytics.getInstance(getApplicationContext());

        //StrictMode
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        // DB data
        try {
            // Clearing before addAll keeps repeat loads free of duplicates. Any failure is only
            // logged and startup continues.
            WallpaperDatabase dbHelper = new WallpaperDatabase(getApplicationContext());
            dbHelper.onCreate(dbHelper.getWritableDatabase());
            AppConfig.statusList.clear();
            AppConfig.statusList.addAll(dbHelper.getStatusList());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //OneSignal
        OneSignal.Builder oneSignalInit = OneSignal.startInit(this);
        oneSignalInit.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        oneSignalInit.c(true);
        oneSignalInit.init();

        // Image loader
        com.facebook.drawee.b.a.c.a(this);

        o_2.z(getApplicationContext());
        AudienceNetworkAds.initialize(this);

        com.google.android.gms.ads.o_2.a(getApplicationContext(), getApplicationContext().getString(R.string.admob_app_id));

        themePreferences = new AppPreferences(this);
        // An unrecognised stored mode leaves the default night mode unchanged.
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
