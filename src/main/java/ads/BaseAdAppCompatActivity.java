/*
 * Base for AppCompat activities that show an adaptive AdMob banner and count clicks toward
 * interstitials. It also hides the banner and the bottom navigation while the soft keyboard is
 * open. A subclass calls initAdContainer to load the banner after layout, and
 * setupKeyboardListener to register a global layout listener on main_content. That listener
 * compares the window's visible frame with the root view height and calls hideAds or showAds only
 * when the keyboard state flips. showAds keeps the banner gone in landscape, adHidden records the
 * last hide or show, and onDestroy releases the banner.
 */
package ads;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.bratedex.app.koreanphrases.R;

import app.phrases.InterstitialAdManager;
import app.phrases.LocaleWrapper;
import app.phrases.PhraseUtils;
import app.phrases.PrefsHelper;

public abstract class BaseAdAppCompatActivity extends AppCompatActivity {

    private FrameLayout adContainer;
    private AdView adView;
    private int keyboardHeightThreshold;
    private ViewGroup rootView;
    /**
     * The soft keyboard is detected by height: a visible frame shorter than the root view by more
     * than keyboardHeightThreshold counts as open. Example at density 2.625: the threshold is 263
     * px. A 2000 px root with a 1200 px visible frame has a gap of 800, so the keyboard is open; a
     * 100 px gap from system bars is not.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        private final Rect visibleFrame = new Rect();
        // This holds the last seen keyboard state. It starts false, so layouts with the keyboard
        // closed trigger nothing until it first opens.
        private boolean keyboardVisible = false;

        @Override

        public void onGlobalLayout() {

            // The view is looked up again on every layout pass rather than reusing rootView.
            ViewGroup contentView = (ViewGroup) findViewById(R.id.main_content);

            contentView.getWindowVisibleDisplayFrame(visibleFrame);
            int screenHeight = contentView.getRootView().getHeight();
            boolean visible = screenHeight - visibleFrame.height() > keyboardHeightThreshold;

            if (visible == keyboardVisible) {
                // nothing changed
                return;

            }
            // Only transitions reach here, so hideAds and showAds run once per keyboard open or
            // close rather than on every layout pass.
            keyboardVisible = visible;
            if (visible) {
                hideAds();
            } else {
                showAds(0);
            }
        }

    };
    /**
     * This guards against registering the same listener twice when setupKeyboardListener is called
     * again.
     */
    private boolean listenerAdded = false;

    private AdSize createAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The display width is used while the container is still unmeasured. The dp width passed
        // on is pixels divided by density, truncated.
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
            // This is deferred so the container has a measured width when createAdSize runs. A
            // missing or non-FrameLayout ad_container throws here and is only logged.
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

    protected void countClickAndShowAd() {
        int cntClick = PrefsHelper.getInt(this, "CNT_CLICK_FR", 1);
        // An interstitial is tried once the stored counter reaches 19. The counter resets to 1
        // only after a shown ad; otherwise it stays at 19 or above and the next call tries again.
        if (cntClick >= 19) {
            boolean viewed = InterstitialAdManager.getInstance().showAd(this);
            if (viewed)
                PrefsHelper.putInt(this, "CNT_CLICK_FR", 1);
        } else {
            PrefsHelper.putInt(this, "CNT_CLICK_FR", cntClick + 1);
        }
    }

    protected void setupKeyboardListener() {
        // The threshold is 100 dp in pixels. It is recomputed on every call, even though the
        // listener itself is added only once.
        keyboardHeightThreshold = Math.round(PhraseUtils.dpToPx(this, 100));
        if (this.listenerAdded) {
            return;
        }
        this.rootView = findViewById(R.id.main_content);
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        this.listenerAdded = true;
    }

    /**
     * This package-visible flag is set by hideAds and cleared by showAds. setAdHidden can also
     * change it without touching any view.
     */
    boolean adHidden = false;

    public boolean isAdHidden() {
        return this.adHidden;
    }

    protected void hideAds() {
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }

        AdView view = this.adView;
        if (view != null) {
            // The hidden banner is paused, and showAds resumes it.
            view.pause();
        }
        adHidden = true;
        View bnView = findViewById(R.id.nav_view);
        if (bnView != null) {
            bnView.setVisibility(View.GONE);
        }
    }

    protected void showAds(int delay) {
        // In landscape the banner stays gone even when the keyboard closes, matching
        // onConfigurationChanged. The banner is still resumed and the bottom navigation restored
        // below.
        if (PhraseUtils.isLandscape(this)) {
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
            }
        } else {
            if (adContainer != null) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }


        AdView view = this.adView;
        if (view != null) {
            view.resume();
        }
        View bnView = findViewById(R.id.nav_view);
        if (bnView != null) {
            bnView.setVisibility(View.VISIBLE);
        }
        adHidden = false;
    }

    public void setAdHidden(boolean value) {
        adHidden = value;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape with a container present, the method returns early. The banner is then not
        // rebuilt and the interstitial manager is not rebound. With no container yet, it falls
        // through to initAdContainer.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (adContainer != null) {

                adContainer.setVisibility(View.GONE);

                return;
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (adContainer != null) {

                adContainer.setVisibility(View.VISIBLE);
            }
        }
        // This is reached for portrait, for other orientations, and for landscape before any
        // container was found. It rebuilds the banner at the new width.
        initAdContainer();
        InterstitialAdManager.getInstance().setActivity(this);
        InterstitialAdManager.getInstance().loadAd(this);
    }


    @Override
    protected void onDestroy() {
        AdView view = this.adView;
        // The banner is released before super.onDestroy. The field is cleared so hideAds and
        // showAds skip the destroyed view.
        if (view != null) {
            view.destroy();
            this.adView = null;
        }
        super.onDestroy();
    }
}
