package com.bratedex.app.koreanphrases.Object;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that records where each touch gesture starts; it always defers the interception
 * decision to ViewPager.
 */
public class CustomViewPager extends ViewPager {

  /**
   * x when the down event fired
   */
  float downX;

  /**
   * Reset on every down event.
   */
  boolean swipeStarted = false;
  boolean swipeDisabled = false;

  public CustomViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    float currentX = ev.getX();
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // Every gesture measures direction from its own down position.
        downX = currentX;
        swipeStarted = false;
        break;
      case MotionEvent.ACTION_MOVE:
        // Moving right means a swipe toward earlier pages.
        if ((downX < currentX) && (getCurrentItem() == 0)) {
          // swiping out at the first page: nothing to do
        } else if ((downX > currentX) && (getCurrentItem() == getAdapter().getCount() - 1)) {
          // swiping out at the last page: nothing to do
        }
        break;
    }
    // The result is always ViewPager's own, so paging behaves exactly as in the base class.
    return super.onInterceptTouchEvent(ev);
  }

  public void setOnSwipeOutListener(OnSwipeOutListener listener) {
  }

  public interface OnSwipeOutListener {
  }
}
