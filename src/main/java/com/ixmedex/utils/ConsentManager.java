/*
 * Decides whether ads may start by asking the consent SDK for the stored status. Only when that
 * status is unknown for a request located in the EEA, or of undetermined location, does it load
 * and show a consent form. Known statuses, an unknown status outside the EEA, a failed lookup and
 * a closed form all end in listener.onConsentUpdated, so callers wait on that callback rather than
 * on checkConsent returning. Form loading is asynchronous: showConsentForm builds and loads, and
 * the loaded callback displays the form held in the consentForm field.
 */
package com.ixmedex.utils;

import android.content.Context;
import android.util.Log;

import app.core.listener.ConsentListener;

import com.ixmedex.marathiphotostatus.R;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

public class ConsentManager {

    private Context context;
    private ConsentForm consentForm;
    private ConsentListener listener;

    public ConsentManager(Context context, ConsentListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private void showForm() {
        // consentForm is assigned in showConsentForm before load starts, so by the loaded callback
        // it holds that form.
        if (consentForm != null) {
            consentForm.show();
        }
    }

    public void checkConsent() {

        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        // The publisher id list is taken from AppConfig.shareUrl, so that field must be filled
        // before this runs.
        String[] publisherIds = {AppConfig.shareUrl};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {

                Log.d("consentStatus", consentStatus.toString());

                switch (consentStatus) {
                    case PERSONALIZED:
                    case NON_PERSONALIZED: {
                        listener.onConsentUpdated();
                        break;
                    }
                    case UNKNOWN: {
                        // Example: with status UNKNOWN and a location in the EEA or undetermined,
                        // the form is shown and the listener is called later from
                        // onConsentFormClosed instead of here.
                        if (ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
                            showConsentForm();
                        } else {
                            listener.onConsentUpdated();
                        }
                        break;
                    }
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // the app goes on as without a consent answer
                listener.onConsentUpdated();
            }
        });
    }

    public Boolean isInEea() {
        if (ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
            return true;
        }
        return false;
    }


    public void showConsentForm() {

        URL privacyUrl = null;
        try {
            // If the resource string is not a valid URL, privacyUrl stays null and is passed to
            // the builder as it is.
            privacyUrl = new URL(context.getString(R.string.privacy_policy_url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        ConsentForm.Builder builder = new ConsentForm.Builder(context, privacyUrl);
        builder.withListener(new ConsentFormListener() {
            @Override
            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                Log.d("consentStatus_form", consentStatus.toString());
                // The chosen status is only logged here; the listener receives no arguments.
                listener.onConsentUpdated();
            }

            @Override
            public void onConsentFormError(String errorDescription) {
                Log.d("errorDescription", errorDescription);
            }

            @Override
            public void onConsentFormLoaded() {
                showForm();
            }

            @Override
            public void onConsentFormOpened() {

            }
        });
        // Both options are offered, so the form lets the user pick personalized or
        // non-personalized ads.
        builder.withPersonalizedAdsOption();
        builder.withNonPersonalizedAdsOption();
        consentForm = builder.build();

        consentForm.load();
    }
}
