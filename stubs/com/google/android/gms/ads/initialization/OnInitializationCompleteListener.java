// Stand-in for com.google.android.gms.ads.initialization.OnInitializationCompleteListener of play-services-ads
// (not served by the registries here).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
