// Stand-in for com.google.android.gms.ads.initialization.InitializationStatus of play-services-ads (not served
// by the registries here).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
