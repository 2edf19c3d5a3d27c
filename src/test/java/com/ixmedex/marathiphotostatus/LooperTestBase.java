/*
 * Helpers shared by the Robolectric UI tests. startApiServer starts ApiServer on the given data
 * and sets the static AppConfig fields the app reads. waitFor and idleFor advance the paused main
 * looper, and waitFor also gives background threads real time. shows searches a view tree for
 * visible text, and droppingServer imitates a download that breaks off. The @Before method clears
 * FileProvider's root cache before every test of a subclass.
 */
package com.ixmedex.marathiphotostatus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.ixmedex.utils.AppConfig;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Map;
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
        // AppConfig.apiUrl takes the started server's url, so activities built afterwards send
        // their calls to it.
        ApiServer server = ApiServer.start(seed, key);
        AppConfig.apiUrl = server.url();
        AppConfig.rateDialogShown = true;
        AppConfig.textSize = 3;
        AppConfig.soundEnabled = false;
        AppConfig.showAdsOnStart = false;
        AppConfig.loggedIn = false;
        AppConfig.defaultProfile = new UserInfo("", "", "", "", "", "normal");
        return server;
    }

    /** FileProvider keeps each authority's roots in a static cache, while each test has its own storage folder. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The field is private and static, hence setAccessible and get(null).
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * A server on this port that answers each request with the start of a chunked body and then drops the connection, as
     * when the network fails midway through a download.
     */
    public static ServerSocket droppingServer(int port) throws IOException {
        ServerSocket server = new ServerSocket();
        // Must be set before bind, so the port that a just-stopped server released can be bound
        // again at once.
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", port));
        new Thread(() -> {
            while (true) {
                try (Socket s = server.accept()) {
                    // The request's header lines are read up to the blank line that ends them, so
                    // the reply only goes out after the whole request has arrived.
                    BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    while (!request.readLine().isEmpty()) ;
                    // The chunk header 4 announces exactly the four bytes that follow, and no
                    // closing zero-size chunk is sent; the socket then closes with the body
                    // unfinished.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n4\r\nGIF8\r\n".getBytes());
                } catch (Exception e) {
                    // Any failure, including accept once the ServerSocket is closed, ends the
                    // thread, so closing the returned socket stops it.
                    return;
                }
            }
        }).start();
        return server;
    }

    /** Runs the main looper until the condition holds (background tasks and images included). */
    public static void waitFor(BooleanSupplier condition) {
        // At most 1000 rounds of 16 ms looper time plus 10 ms of real sleep, roughly 10 s real and
        // 16 s of looper time; the sleep lets server and loader threads post their results.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idleFor(16);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A last idle runs what the final round posted; if the condition still fails, the assert
        // fails the test instead of letting it hang.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Whether a visible TextView under this view shows the text. */
    public static boolean shows(View view, String text) {
        // isShown is false when this view or any ancestor is not visible, so text on hidden pages
        // or dismissed windows does not match.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }
}
