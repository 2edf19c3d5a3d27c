// Stand-in for the consent SDK's ConsentForm (com.google.ads:consent-library, not served).
// It shows no page: show() opens and closes at once, answering with the stored status, or, when
// none is stored yet, with the least personal option offered, which it then stores.
package com.google.ads.consent;

import android.content.Context;

import java.net.URL;

public class ConsentForm {

    private final Builder builder;
    private boolean loaded;

    private ConsentForm(Builder builder) {
        this.builder = builder;
    }

    public void load() {
        ConsentFormListener listener = builder.listener;
        if (!builder.personalized && !builder.nonPersonalized) {
            if (listener != null) listener.onConsentFormError("No option to offer");
            return;
        }
        loaded = true;
        if (listener != null) listener.onConsentFormLoaded();
    }

    public void show() {
        ConsentFormListener listener = builder.listener;
        if (!loaded) {
            if (listener != null) listener.onConsentFormError("Consent form is not ready to be displayed.");
            return;
        }
        ConsentInformation information = ConsentInformation.getInstance(builder.context);
        ConsentStatus status = information.getConsentStatus();
        if (status == ConsentStatus.UNKNOWN) {
            status = builder.nonPersonalized ? ConsentStatus.NON_PERSONALIZED : ConsentStatus.PERSONALIZED;
            information.setConsentStatus(status);
        }
        if (listener != null) {
            listener.onConsentFormOpened();
            // Ad-free is never reported here, while the SDK reports it when the user picks that
            // option.
            listener.onConsentFormClosed(status, false);
        }
    }

    public static class Builder {
        private final Context context;
        private ConsentFormListener listener;
        private boolean personalized, nonPersonalized;

        /**
         * The privacy policy URL is ignored; the SDK's form links to it.
         */
        public Builder(Context context, URL privacyPolicyUrl) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalized = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
