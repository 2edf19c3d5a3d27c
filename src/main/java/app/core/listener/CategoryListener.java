/*
 * Gets a request's start, then its result and categories.
 */
package app.core.listener;

import java.util.ArrayList;

import app.core.entity.Category;

public interface CategoryListener {
    void onStart();

    void onEnd(String result, String status, String message, ArrayList<Category> categories);
}
