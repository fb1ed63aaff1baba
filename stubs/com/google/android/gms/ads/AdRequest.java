// Stand-in for com.google.android.gms.ads.AdRequest of play-services-ads (not served by the registries here):
// a request that carries nothing, since nothing is sent.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
