/*
 * Callbacks for scroll position changes and for touch down, and up or cancel events.
 */
package com.lk.kbl.pay.wedget.scrollview;

public interface ObservableScrollViewCallbacks {
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    void onDownMotionEvent();

    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
