// Stand-in for PanelSwitchHelper's IPanelView (com.effective.android.panel.view.panel): a panel and the view that opens it.
package com.effective.android.panel.view.panel;

public interface IPanelView {
    int getBindingTriggerViewId();

    boolean isTriggerViewCanToggle();
}
