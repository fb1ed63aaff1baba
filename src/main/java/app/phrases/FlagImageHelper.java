/*
 * Sets the flag picture on an image button from a language code. The code is compared by exact
 * string equality against a fixed set of lowercase codes, and the first match selects the drawable
 * whose name is flag_ followed by that code. A code with no match leaves the button's current
 * image in place.
 */
package app.phrases;

import android.widget.ImageButton;

import com.bratedex.app.koreanphrases.R;

/**
 * Holds only a static method and is declared abstract, so it cannot be instantiated directly.
 */
public abstract class FlagImageHelper {
    /**
     * Callers must pass a non-null code, since every test calls lang.equals. Matching is
     * case-sensitive and literal: "ko" sets flag_ko, while "KO" or "zh-CN" match nothing and
     * change nothing. The two Chinese entries use an underscore, as in "zh_cn".
     */
    public static void setFlagImage(ImageButton imageButton, String lang) {

        // The tests run top to bottom and stop at the first equal code, so "ko" is compared
        // against every earlier code before it is found. No code appears twice, so the order does
        // not change the outcome. Supporting a new language takes both a drawable named flag_ plus
        // the code and a new branch here. A branch whose drawable is missing would not compile,
        // because R.drawable would lack the field.
        if (lang.equals("af"))
            imageButton.setImageResource(R.drawable.flag_af);
        else if (lang.equals("ar"))
            imageButton.setImageResource(R.drawable.flag_ar);
        else if (lang.equals("bg"))
            imageButton.setImageResource(R.drawable.flag_bg);
        else if (lang.equals("bn"))
            imageButton.setImageResource(R.drawable.flag_bn);
        else if (lang.equals("ca"))
            imageButton.setImageResource(R.drawable.flag_ca);
        else if (lang.equals("cs"))
            imageButton.setImageResource(R.drawable.flag_cs);
        else if (lang.equals("da"))
            imageButton.setImageResource(R.drawable.flag_da);
        else if (lang.equals("de"))
            imageButton.setImageResource(R.drawable.flag_de);
        else if (lang.equals("el"))
            imageButton.setImageResource(R.drawable.flag_el);
        else if (lang.equals("en"))
            imageButton.setImageResource(R.drawable.flag_en);
        else if (lang.equals("es"))
            imageButton.setImageResource(R.drawable.flag_es);
        else if (lang.equals("fa"))
            imageButton.setImageResource(R.drawable.flag_fa);
        else if (lang.equals("fr"))
            imageButton.setImageResource(R.drawable.flag_fr);
        else if (lang.equals("hi"))
            imageButton.setImageResource(R.drawable.flag_hi);
        else if (lang.equals("hr"))
            imageButton.setImageResource(R.drawable.flag_hr);
        else if (lang.equals("hu"))
            imageButton.setImageResource(R.drawable.flag_hu);
        else if (lang.equals("id"))
            imageButton.setImageResource(R.drawable.flag_id);
        else if (lang.equals("it"))
            imageButton.setImageResource(R.drawable.flag_it);
        else if (lang.equals("iw"))
            imageButton.setImageResource(R.drawable.flag_iw);
        else if (lang.equals("ja"))
            imageButton.setImageResource(R.drawable.flag_ja);
        else if (lang.equals("km"))
            imageButton.setImageResource(R.drawable.flag_km);
        else if (lang.equals("ko"))
            imageButton.setImageResource(R.drawable.flag_ko);
        else if (lang.equals("lo"))
            imageButton.setImageResource(R.drawable.flag_lo);
        else if (lang.equals("nl"))
            imageButton.setImageResource(R.drawable.flag_nl);
        else if (lang.equals("no"))
            imageButton.setImageResource(R.drawable.flag_no);
        else if (lang.equals("mn"))
            imageButton.setImageResource(R.drawable.flag_mn);
        else if (lang.equals("ms"))
            imageButton.setImageResource(R.drawable.flag_ms);
        else if (lang.equals("my"))
            imageButton.setImageResource(R.drawable.flag_my);
        else if (lang.equals("pl"))
            imageButton.setImageResource(R.drawable.flag_pl);
        else if (lang.equals("pt"))
            imageButton.setImageResource(R.drawable.flag_pt);
        else if (lang.equals("ro"))
            imageButton.setImageResource(R.drawable.flag_ro);
        else if (lang.equals("ru"))
            imageButton.setImageResource(R.drawable.flag_ru);
        else if (lang.equals("sv"))
            imageButton.setImageResource(R.drawable.flag_sv);
        else if (lang.equals("sk"))
            imageButton.setImageResource(R.drawable.flag_sk);
        else if (lang.equals("th"))
            imageButton.setImageResource(R.drawable.flag_th);
        else if (lang.equals("tr"))
            imageButton.setImageResource(R.drawable.flag_tr);
        else if (lang.equals("uk"))
            imageButton.setImageResource(R.drawable.flag_uk);
        else if (lang.equals("uz"))
            imageButton.setImageResource(R.drawable.flag_uz);
        else if (lang.equals("vi"))
            imageButton.setImageResource(R.drawable.flag_vi);
        else if (lang.equals("zh_cn"))
            imageButton.setImageResource(R.drawable.flag_zh_cn);
        else if (lang.equals("zh_tw"))
            imageButton.setImageResource(R.drawable.flag_zh_tw);
        else if (lang.equals("zu"))
            imageButton.setImageResource(R.drawable.flag_zu);
    }
}
