// Stand-in for PanelSwitchHelper's ContentScrollMeasurer (com.effective.android.panel.interfaces): how far a content
// view must stay clear of the keyboard or panel.
package com.effective.android.panel.interfaces;

public interface ContentScrollMeasurer {
    int getScrollDistance(int defaultDistance);

    int getScrollViewId();
}
