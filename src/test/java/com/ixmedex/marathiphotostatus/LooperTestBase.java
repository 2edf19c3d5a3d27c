package com.ixmedex.marathiphotostatus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmedex.utils.AppConfig;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import app.core.entity.UserInfo;

/** Waiting on the main looper, reading what a window shows and starting the server replacement, for the UI tests. */
public abstract class LooperTestBase {

    /**
     * The server replacement on this data, with the app pointed at it: signed out, no rate dialog, sounds, start ad
     * or pushes.
     */
    public static ApiServer startApiServer(String seed, String key) {
        // a device creates the manifest's providers at start; Robolectric leaves it to the test
        Robolectric.setupContentProvider(PicassoProvider.class);
        ApiServer server = ApiServer.start(seed, key);
        AppConfig.apiUrl = server.url();
        AppConfig.rateDialogShown = true;
        AppConfig.textSize = 3;
        AppConfig.soundEnabled = false;
        AppConfig.showAdsOnStart = false;
        AppConfig.notificationsEnabled = false;
        AppConfig.defaultProfile = new UserInfo("", "", "", "", "", "normal");
        return server;
    }

    /** Runs the main looper until the condition holds (background tasks and images included). */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idleFor(16);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Whether a visible TextView under this view shows the text. */
    public static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }
}
