/*
 * Gets a login's start, then its result, user id and name.
 */
package app.core.listener;

public interface LoginListener {
    void onStart();

    void onEnd(String result, String status, String message, String userId, String name);
}
