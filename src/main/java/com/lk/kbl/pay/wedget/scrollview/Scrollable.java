/*
 * Contract for a view whose vertical scroll can be set, read and observed, with a
 * touch-interception parent.
 */
package com.lk.kbl.pay.wedget.scrollview;

import android.view.ViewGroup;

public interface Scrollable {
    void setTouchInterceptionViewGroup(ViewGroup viewGroup);

    void setScrollViewCallbacks(ObservableScrollViewCallbacks listener);

    void scrollVerticallyTo(int y);

    int getCurrentScrollY();
}
