// Stand-in for the consent SDK's ConsentInformation (com.google.ads:consent-library, not served).
// No network: the status and the debug geography live in this app's SharedPreferences
// ("consent_stand_in"); a test sets them through setConsentStatus / setDebugGeography. The request
// location counts as EEA only when the debug geography is DEBUG_GEOGRAPHY_EEA. While the device is
// offline the update fails, as the SDK's request to its server would.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

public class ConsentInformation {

    private final SharedPreferences prefs;
    private final ConnectivityManager connectivity;

    private ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("consent_stand_in", Context.MODE_PRIVATE);
        connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    /** Answers at once, on the caller's thread, with the stored status, or fails when offline. */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        if (connectivity.getActiveNetworkInfo() == null) listener.onFailedToUpdateConsentInfo("no network");
        else listener.onConsentInfoUpdated(getConsentStatus());
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(prefs.getString("status", ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus status) {
        prefs.edit().putString("status", status.name()).apply();
    }

    public DebugGeography getDebugGeography() {
        return DebugGeography.valueOf(prefs.getString("geography", DebugGeography.DEBUG_GEOGRAPHY_DISABLED.name()));
    }

    public void setDebugGeography(DebugGeography geography) {
        prefs.edit().putString("geography", geography.name()).apply();
    }

    /**
     * The SDK also answers true while the location is still unknown, before any update succeeds;
     * this stub never does.
     */
    public boolean isRequestLocationInEeaOrUnknown() {
        return getDebugGeography() == DebugGeography.DEBUG_GEOGRAPHY_EEA;
    }
}
