// Stand-in for com.google.ads.consent.ConsentStatus of the ads consent library (not served by the registries
// here).
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
