// Stand-in for com.google.android.gms.ads.LoadAdError of play-services-ads (not served by the registries here).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(String message) {
        super(message);
    }
}
