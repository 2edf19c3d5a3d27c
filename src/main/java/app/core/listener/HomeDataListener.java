/*
 * Gets a request's start, then one result with featured, latest, popular and recent wallpapers,
 * categories and colours.
 */
package app.core.listener;

import java.util.ArrayList;

import app.core.entity.Category;
import app.core.entity.HomeExtra;
import app.core.entity.Wallpaper;

public interface HomeDataListener {
    void onStart();

    void onEnd(String result, ArrayList<Wallpaper> featured, ArrayList<Wallpaper> latest, ArrayList<Wallpaper> popular,
               ArrayList<Wallpaper> recent, ArrayList<Category> categories, ArrayList<HomeExtra> colors);
}
