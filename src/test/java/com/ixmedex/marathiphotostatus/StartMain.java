/*
 * A single Robolectric run that starts ApiServer with its default data, creates the manifest's
 * content providers and starts the launcher activity. It then advances past the splash delay and
 * builds the activity the splash started. settle drives the looper until the loads are done. After
 * that the toolbar title, the visible drawer entries and the on-screen texts are printed, and the
 * decor view is drawn into a PNG. NATIVE graphics mode draws real pixels, the qualifiers fix a 360
 * by 640 dp screen, and the finally block stops the server even if a step throws.
 */
package com.ixmedex.marathiphotostatus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import apiserver.ApiServer;

import com.google.android.material.navigation.NavigationView;
import com.ixmedex.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Properties;

/**
 * The README's start command (the host's part): Robolectric plays the device. It runs the server
 * replacement, points AppConfig.apiUrl at it, starts the app from its launcher activity, follows
 * it to MainActivity, prints what the main window shows and writes a PNG of the screen to the
 * path in -Dmain.window.png (default: main-window.png in the build directory).
 * Run: mvn -o test -Dtest=StartMain
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartMain {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start();
        AppConfig.apiUrl = server.url();
        try {
            Context context = RuntimeEnvironment.getApplication();
            // A device creates the manifest's providers at start (Picasso takes its context from
            // its provider); Robolectric creates them only when asked.
            ProviderInfo[] providers = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            // providers is null when the manifest declares none. Acquiring a client makes
            // Robolectric create the provider, and the client is closed at once because only the
            // creation matters.
            for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
                ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(provider.authority);
                if (client != null) client.close();
            }

            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The launcher class is looked up by name, so this follows whichever activity the
            // manifest marks as launcher.
            Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            System.out.println("launcher: " + splash.getClass().getSimpleName());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_TIME));
            // By now the splash has started its next activity; its intent, with the same extras,
            // is used to build that activity.
            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            settle();

            System.out.println("window: " + main.getClass().getSimpleName());
            System.out.println("toolbar title: " + ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
            Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
            StringBuilder entries = new StringBuilder();
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible()) {
                    // A comma goes only between visible entries, never before the first.
                    entries.append(entries.length() == 0 ? "" : ", ").append(menu.getItem(i).getTitle());
                }
            }
            System.out.println("drawer entries: " + entries);
            System.out.println("visible texts:");
            printTexts(main.getWindow().getDecorView());

            View root = main.getWindow().getDecorView();
            // setup has laid out the decor view, so its size matches the configured screen.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // the default is beside the resource package that the build made (Robolectric's test config names it)
            Properties config = new Properties();
            try (InputStream in = StartMain.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
                config.load(in);
            }
            // The PNG goes into the folder that holds the resource APK named by
            // android_resource_apk.
            File buildDir = new File(config.getProperty("android_resource_apk")).getParentFile();
            // -Dmain.window.png overrides the default path.
            File png = new File(System.getProperty("main.window.png", new File(buildDir, "main-window.png").getPath()));
            try (OutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper until the background loads have answered and nothing new is queued. */
    private static void settle() throws InterruptedException {
        // Counts consecutive rounds in which the looper had nothing queued before it was advanced.
        int quiet = 0;
        // Stops after 10 quiet rounds in a row or after 200 rounds, at most about 10 s of real
        // sleep. A round that found work resets the count, so 9 quiet rounds followed by a busy
        // one start over from 0.
        for (int i = 0; i < 200 && quiet < 10; i++) {
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
            // Looper time moves 100 ms per round so delayed posts run too; the 50 ms real sleep
            // lets background threads answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            quiet = idle ? quiet + 1 : 0;
            Thread.sleep(50);
        }
    }

    private static void printTexts(View view) {
        // A hidden view hides its whole subtree, so its children are not visited.
        if (!view.isShown()) {
            return;
        }
        // on screen: a page the pager keeps beside the current one is shown but lies outside the window
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
