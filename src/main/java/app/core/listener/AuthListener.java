/*
 * Gets a request's start, then its result and the user's details.
 */
package app.core.listener;

public interface AuthListener {
    void onStart();

    void onResult(String result, String status, String message, String userId, String userName, String email, String authId);
}
