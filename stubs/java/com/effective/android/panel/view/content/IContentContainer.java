// Stand-in for PanelSwitchHelper's IContentContainer (com.effective.android.panel.view.content): the part above the
// panel, holding the input view; a tap on its free area closes the keyboard and panel when auto-reset is on.
package com.effective.android.panel.view.content;

public interface IContentContainer {
    int getEditViewId();

    boolean isAutoResetEnable();

    void setResetAction(Runnable action);
}
