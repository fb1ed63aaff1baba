package com.bratedex.app.koreanphrases;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;

import com.bratedex.app.koreanphrases.Activity.MainActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start on its host: Robolectric plays the device. It launches MainActivity as the launcher
 * would, lets the first-run database copy finish, and prints what the screen then shows. Run it with
 * the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null
                && ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle());
            ListView choices = dialog.getListView();
            for (int i = 0; i < choices.getCount(); i++) {
                System.out.println("  ( ) " + choices.getItemAtPosition(i));
            }
            System.out.println("  [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
        } else {
            TabLayout tabs = activity.findViewById(R.id.tab_layout);
            System.out.println(activity.getTitle());
            for (int i = 0; i < tabs.getTabCount(); i++) {
                System.out.println("  [" + tabs.getTabAt(i).getText() + "]");
            }
        }
    }
}
