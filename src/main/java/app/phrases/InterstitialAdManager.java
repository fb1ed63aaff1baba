/*
 * Loads and shows full-screen interstitial ads through the Google Mobile Ads SDK, keeping at most
 * one loaded ad in a static field. loadAd sends a request, which is non-personalized unless the
 * stored consent flag says otherwise, and onAdLoaded stores the ad and attaches
 * fullScreenCallback. showAd displays the stored ad. Once it is shown the field is cleared, and on
 * dismissal the callback loads the next ad for the activity last given to setActivity.
 * setActivity, loadAd and showAd catch and print their own exceptions instead of passing them on.
 */
package app.phrases;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.lang.ref.WeakReference;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.bratedex.app.koreanphrases.R;

public class InterstitialAdManager {

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private final static InterstitialAdManager instance = new InterstitialAdManager();

    private InterstitialAdManager() {
    }

    public static InterstitialAdManager getInstance() {
        return InterstitialAdManager.instance;
    }

    /**
     * These fields are static, so they are shared by all callers even though access goes through
     * getInstance(). The activity is held weakly, so a closed screen can be collected.
     */
    static InterstitialAd interstitialAd;
    static AdRequest adRequest;
    /**
     * Until setActivity is called this stays null, and dismissals trigger no reload.
     */
    static WeakReference<Activity> currentActivity;

    public void setActivity(Activity activity) {
        try {
            currentActivity = new WeakReference<>(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The onAdDismissedFullScreenContent() body logs a dismissal and then loads the next ad into
     * the last activity passed to setActivity, unless that activity has been destroyed.
     */
    FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            Log.d("TN", "The ad was dismissed.");
            try {
                Activity activity = currentActivity != null ? currentActivity.get() : null;
                if (activity != null && !activity.isDestroyed()) {
                    loadAd(activity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            // Called when fullscreen content failed to show.
            Log.d("TN", "The ad failed to show.");
        }

        @Override
        public void onAdShowedFullScreenContent() {
            // Cleared as soon as the ad appears, so showAd cannot show the same ad twice; the next
            // ad exists only after dismissal triggers loadAd.
            interstitialAd = null;
            Log.d("TAG", "The ad was shown.");
        }
    };

    public void loadAd(final Activity activity)
    {
        try {

            // With no stored value the user is treated as in the EU, and the request carries
            // npa=1, the AdMob network extra for non-personalized ads.
            boolean bEu = PrefsHelper.getBoolean(activity, "PREF_CONSENT_IS_EU", true);

            Bundle extras = new Bundle();
            if (bEu)
                extras.putString("npa", "1");

            AdRequest.Builder builder = new AdRequest.Builder();
            adRequest = builder.addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            // Loading is asynchronous: interstitialAd keeps its old value until one of these
            // callbacks runs, so a showAd call made before then sees the old value.
            InterstitialAd.load(activity,
                    activity.getString(R.string.interstitial_main), adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.i("TN", loadAdError.getMessage());
                            interstitialAd = null;
                        }

                        @Override
                        public void onAdLoaded(InterstitialAd interstitial) {
                            interstitialAd = interstitial;
                            interstitialAd.setFullScreenContentCallback(fullScreenCallback);
                            Log.i("TN", "onAdLoaded");
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean showAd(final Activity activity)
    {
        try {
            if (interstitialAd != null) {
                interstitialAd.show(activity);
            } else {
                Log.d("TAG", "The interstitial ad wasn't ready yet.");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true whether or not an ad was shown.
        return true;
    }
}
