/*
 * Builds a vertical page in code from two string resources chosen at construction and shows it;
 * the Back button only finishes the activity.
 */
package com.bratedex.app.koreanphrases.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.phrases.PhraseUtils;

import com.bratedex.app.koreanphrases.R;

/**
 * Info and support page opened from the drawer: a title, the text and a Back button, built in
 * code. Other pages of the same form pass their own title and text.
 */
public class InfoActivity extends Activity {

    private final int titleId;
    private final int textId;

    /**
     * The platform creates activities through a no-argument constructor, so subclasses declare
     * their own and pass their resources to the protected one.
     */
    public InfoActivity() {
        this(R.string.info_title, R.string.info_text);
    }

    protected InfoActivity(int titleId, int textId) {
        this.titleId = titleId;
        this.textId = textId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 16 dp converted to pixels for the screen density, used on all four sides.
        int padding = (int) PhraseUtils.dpToPx(this, 16);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(this);
        // Size 20 is in scaled pixels, the unit setTextSize uses by default.
        titleView.setTextSize(20);
        titleView.setText(getString(titleId));
        layout.addView(titleView);

        TextView textView = new TextView(this);
        textView.setText(getString(textId));
        layout.addView(textView);

        Button backButton = new Button(this);
        // The button label is a literal, so unlike the title and text it does not come from
        // resources.
        backButton.setText("Back");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        layout.addView(backButton);

        setContentView(layout);
    }
}
