/*
 * Gets a request's start, then its result, GIFs and total.
 */
package app.core.listener;

import java.util.ArrayList;

import app.core.entity.Category2;

public interface FetchCallback {
    void onStart();

    void onEnd(String result, String status, String message, ArrayList<Category2> gifs, int total);
}
