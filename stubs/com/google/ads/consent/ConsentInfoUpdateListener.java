// Stand-in for com.google.ads.consent.ConsentInfoUpdateListener of the ads consent library (not served by the
// registries here).
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {

    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
