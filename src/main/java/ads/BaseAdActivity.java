/*
 * Shared base for plain activities that show an adaptive AdMob banner in the layout's ad_container
 * and count clicks toward interstitial ads. A subclass calls initAdContainer once its layout is
 * set. That posts loadAd to run after layout, and loadAd builds a fresh AdView sized by
 * createAdSize from the container's measured width. countClickAndShowAd keeps a click counter in
 * preferences and hands off to the InterstitialAdManager singleton. Configuration changes rebuild
 * the banner and rebind the interstitial manager, and onDestroy releases the banner.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import com.bratedex.app.koreanphrases.R;

import app.phrases.InterstitialAdManager;
import app.phrases.LocaleWrapper;
import app.phrases.PrefsHelper;

public abstract class BaseAdActivity extends Activity {

    private FrameLayout adContainer;
    private AdView adView;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every lookup through this activity's context goes through the context returned by
        // LocaleWrapper, including the banner unit id string.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    private AdSize createAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Width is 0 until the container has been laid out, and then the full display width is
        // used instead. Example: 1080 px at density 2.625 gives 411 dp, because the cast truncates
        // 411.43.
        float adWidthPixels = adContainer.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadAd() {
        // Create an ad. A banner from an earlier load is released first.
        if (this.adView != null) {
            this.adView.destroy();
        }
        this.adView = new AdView(this);
        String id = getResources().getString(R.string.admob_banner_unit_id);

        adView.setAdUnitId(id);

        // Add the AdView to the view hierarchy.
        adContainer.removeAllViews();
        adContainer.addView(this.adView);
        AdSize adSize = createAdSize();
        // AdMob requires both the size and the unit id to be set before loadAd is called on the
        // view.
        this.adView.setAdSize(adSize);


        // Start loading the ad in the background.
        boolean myConsent = PrefsHelper.getBoolean(this, "PREF_CONSENT_IS_EU", true);
        Bundle extras = new Bundle();
        if (myConsent) {
            extras.putString("npa", "1");
        }
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        AdRequest adRequest = adRequestBuilder.build();
        adView.loadAd(adRequest);
    }

    protected void initAdContainer() {
        try {
            adContainer = (FrameLayout) findViewById(R.id.ad_container);
            // Posting defers loadAd until after the pending layout pass, so createAdSize can read
            // a real container width. A layout without ad_container makes this call throw, and the
            // catch only logs it.
            adContainer.post(new Runnable() {
                @Override
                public void run() {
                    loadAd();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void countClickAndShowAd(Activity activity) {
        int cntClick = PrefsHelper.getInt(this, "CNT_CLICK_FR", 1);
        // The counter starts at 1 and rises by one per call, so on the 19th call after a reset it
        // reads 19 and an interstitial is tried. It resets only when the ad actually showed. While
        // none is ready, every later call retries.
        if (cntClick >= 19) {
            boolean viewed = InterstitialAdManager.getInstance().showAd(activity);
            if (viewed)
                PrefsHelper.putInt(this, "CNT_CLICK_FR", 1);
        } else {
            PrefsHelper.putInt(this, "CNT_CLICK_FR", cntClick + 1);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The banner is rebuilt because the adaptive size depends on the width and orientation now
        // in effect.
        initAdContainer();
        InterstitialAdManager.getInstance().setActivity(this);
        InterstitialAdManager.getInstance().loadAd(this);
    }

    @Override
    protected void onDestroy() {
        // The banner is released before super.onDestroy, and the field is cleared so the old view
        // is not destroyed twice.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }
}
