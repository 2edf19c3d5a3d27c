package com.ixmedex.utils;

import android.content.Context;
import android.util.Log;

import app.common.interfaces.ConsentListener;

import com.ixmedex.marathiphotostatus.R;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;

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

    private void closeForm() {
        if (consentForm != null) {
            consentForm.n();
        }
    }

    public void checkConsent() {

        ConsentInformation consentInformation = ConsentInformation.e(context);
        String[] publisherIds = {AppConfig.shareUrl};
        consentInformation.m(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void a(ConsentStatus consentStatus) {

                Log.d("consentStatus", consentStatus.toString());

                switch (consentStatus) {
                    case PERSONALIZED:
                    case NON_PERSONALIZED: {
                        listener.onConsentUpdated();
                        break;
                    }
                    case UNKNOWN: {
                        if (ConsentInformation.e(context).h()) {
                            showConsentForm();
                        } else {
                            listener.onConsentUpdated();
                        }
                        break;
                    }
                }
            }

            @Override
            public void b(String s) {

            }
        });
    }

    public Boolean isInEea() {
        if (ConsentInformation.e(context).c() == DebugGeography.DEBUG_GEOGRAPHY_EEA) {
            return true;
        }
        return false;
    }


    public void showConsentForm() {

        URL privacyUrl = null;
        try {
            privacyUrl = new URL(context.getString(R.string.privacy_policy_url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        ConsentForm.Builder builder = new ConsentForm.Builder(context, privacyUrl);
        builder.h(new ConsentFormListener() {
            @Override
            public void a(ConsentStatus consentStatus, Boolean b) {
                Log.d("consentStatus_form", consentStatus.toString());
                listener.onConsentUpdated();
            }

            @Override
            public void b(String s) {
                Log.d("errorDescription", s);
            }

            @Override
            public void c() {
                closeForm();
            }

            @Override
            public void d() {

            }
        });
        builder.j();
        builder.i();
        consentForm = builder.g();

        consentForm.m();
    }
}
