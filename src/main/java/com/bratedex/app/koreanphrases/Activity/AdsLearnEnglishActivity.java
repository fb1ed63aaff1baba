package com.bratedex.app.koreanphrases.Activity;

import com.bratedex.app.koreanphrases.R;

/**
 * Ads page opened from the drawer, in the same form as the info page.
 */
public class AdsLearnEnglishActivity extends InfoActivity {

    public AdsLearnEnglishActivity() {
        super(R.string.ads_page_title, R.string.ads_page_text);
    }
}
