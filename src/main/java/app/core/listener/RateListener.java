/*
 * Gets a rating's start, then its status, message and rating.
 */
package app.core.listener;

public interface RateListener {
    void onStart();

    void onEnd(String status, String message, float rating);
}
