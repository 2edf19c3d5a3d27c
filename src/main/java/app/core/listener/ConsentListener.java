/*
 * Has one no-argument callback for when consent is updated.
 */
package app.core.listener;

public interface ConsentListener {
    void onConsentUpdated();
}
