// Stand-in for com.google.ads.consent.ConsentInformation of the ads consent library (not served by the
// registries here): there is no consent server, so an info update reports failure and reset clears nothing
// stored.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {

    private static ConsentInformation instance;

    private ConsentInformation() {
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        listener.onFailedToUpdateConsentInfo("No consent server (consent stand-in).");
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return false;
    }

    public void reset() {
    }
}
