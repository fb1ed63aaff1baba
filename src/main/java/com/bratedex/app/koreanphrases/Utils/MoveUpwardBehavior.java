/*
 * Keeps a view clear of a Snackbar in a CoordinatorLayout by shifting the view up by the
 * snackbar's visible height while it shows. When the snackbar is removed, the view animates back
 * to its resting place.
 */
package com.bratedex.app.koreanphrases.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.snackbar.Snackbar;

public class MoveUpwardBehavior extends CoordinatorLayout.Behavior<View> {

    public MoveUpwardBehavior() {
    }

    public MoveUpwardBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View view, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View view, View dependency) {
        // Example: a 48-pixel snackbar at translation 0 gives -48, raising the view by its full
        // height; while it slides in at translation 48, the result is 0. min never lets the view
        // move down.
        float translationY = Math.min(0, ViewCompat.getTranslationY(dependency) - dependency.getHeight());
        ViewCompat.setTranslationY(view, translationY);
        return true;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
        // Animates rather than jumps back, so the view eases down as the snackbar disappears.
        ViewCompat.animate( child).translationY(0).start();
    }
}
