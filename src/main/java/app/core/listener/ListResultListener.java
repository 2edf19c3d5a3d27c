/*
 * Gets a request's start, then its result, status, message, wallpapers and total.
 */
package app.core.listener;

import java.util.ArrayList;

import app.core.entity.Wallpaper;

public interface ListResultListener {
    void onStart();

    void onEnd(String result, String status, String message, ArrayList<Wallpaper> wallpapers, int total);
}
