/*
 * Gets a request's start, then its result, status and message.
 */
package app.core.listener;

public interface FavoriteListener {
    void onStart();

    void onEnd(String result, String status, String message);
}
