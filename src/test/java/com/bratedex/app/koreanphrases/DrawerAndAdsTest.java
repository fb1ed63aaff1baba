/*
 * Robolectric tests for the navigation-drawer pages and the ad logic in InterstitialAdManager. The
 * manager's static interstitialAd and currentActivity fields are read and written by reflection. A
 * fake InterstitialAd records each activity it is shown on, and the @After method clears the
 * static ad so the fake does not carry into later tests. The tests cover the drawer's info and ads
 * pages, the CNT_CLICK_FR counter that decides when the interstitial shows, and the ad setup
 * MainActivity performs on start.
 */
package com.bratedex.app.koreanphrases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bratedex.app.koreanphrases.Activity.AdsLearnEnglishActivity;
import com.bratedex.app.koreanphrases.Activity.InfoActivity;
import com.bratedex.app.koreanphrases.Activity.MainActivity;
import com.bratedex.app.koreanphrases.Activity.StudyPhraseActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.phrases.InterstitialAdManager;
import app.phrases.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class DrawerAndAdsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the fake interstitial's show(), in call order.
     */
    private final List<Activity> interstitialShownOn = new ArrayList<>();

    @After
    public void dropInterstitial() {
        ReflectionHelpers.setStaticField(InterstitialAdManager.class, "interstitialAd", null);
    }

    @Test
    public void drawerOpensInfoAndAdsPagesThatGoBack() throws Exception {
        TestDb.install();
        MainActivity main = startMain();
        NavigationView nav = main.findViewById(R.id.nav_view);

        openPage(main, nav, R.id.nav_drawer_info_and_support, InfoActivity.class, R.string.info_title, R.string.info_text);
        openPage(main, nav, R.id.nav_drawer_page_ads, AdsLearnEnglishActivity.class, R.string.ads_page_title, R.string.ads_page_text);
    }

    /**
     * The counter starts at 18. Creating StudyPhraseActivity once raises it to 19 with no ad.
     * Creating it again shows the ad on that second activity and resets the counter to 1.
     */
    @Test
    public void countedClicksShowTheInterstitialFrom19AndRestartAt1() throws Exception {
        TestDb.install();
        loadedInterstitial();
        PrefsHelper.putInt(app, "CNT_CLICK_FR", 18);
        Intent study = new Intent(app, StudyPhraseActivity.class).putExtra("group", 1);

        Robolectric.buildActivity(StudyPhraseActivity.class, study).setup();
        assertEquals(19, PrefsHelper.getInt(app, "CNT_CLICK_FR", 0));
        assertTrue(interstitialShownOn.isEmpty());

        StudyPhraseActivity second = Robolectric.buildActivity(StudyPhraseActivity.class, study).setup().get();
        assertEquals(Collections.singletonList(second), interstitialShownOn);
        assertEquals(1, PrefsHelper.getInt(app, "CNT_CLICK_FR", 0));
    }

    /**
     * The EU flag is preset to true. Starting MainActivity must flip it to false, place one AdView
     * in ad_container, and record main as the manager's current activity. The static interstitial
     * must then be null, even though a fake was installed before start.
     */
    @Test
    public void failedConsentUpdateMeansNotEuAndStartsTheAds() throws Exception {
        TestDb.install();
        PrefsHelper.putBoolean(app, "PREF_CONSENT_IS_EU", true);
        loadedInterstitial();

        MainActivity main = startMain();
        assertFalse(PrefsHelper.getBoolean(app, "PREF_CONSENT_IS_EU", true));
        FrameLayout container = main.findViewById(R.id.ad_container);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof AdView);
        assertSame(main, ReflectionHelpers.<WeakReference<?>>getStaticField(InterstitialAdManager.class, "currentActivity").get());
        assertNull(ReflectionHelpers.getStaticField(InterstitialAdManager.class, "interstitialAd"));
    }

    private MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private void loadedInterstitial() {
        // Only these two methods are overridden, so show() records the activity instead of
        // displaying anything.
        ReflectionHelpers.setStaticField(InterstitialAdManager.class, "interstitialAd", new InterstitialAd() {
            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            }

            @Override
            public void show(Activity activity) {
                interstitialShownOn.add(activity);
            }
        });
    }

    /**
     * Fires the drawer item and builds the activity it started. It then collects the text of each
     * direct TextView child of the content root. It fails unless the title and body strings appear
     * and a Button is present, and it checks that clicking the Button finishes the page.
     */
    private static void openPage(MainActivity main, NavigationView nav, int item, Class<? extends Activity> page,
                                 int title, int text) {
        nav.getMenu().performIdentifierAction(item, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());

        Activity shown = Robolectric.buildActivity(page, intent).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        List<String> texts = new ArrayList<>();
        Button back = null;
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof TextView) {
                texts.add(((TextView) layout.getChildAt(i)).getText().toString());
            }
            // Button extends TextView, so the button's label is also added to texts, and the last
            // Button child becomes back.
            if (layout.getChildAt(i) instanceof Button) {
                back = (Button) layout.getChildAt(i);
            }
        }
        assertTrue(texts.contains(shown.getString(title)));
        assertTrue(texts.contains(shown.getString(text)));
        assertNotNull(back);
        back.performClick();
        assertTrue(shown.isFinishing());
    }
}
