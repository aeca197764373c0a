// Stand-in for PanelSwitchHelper's PanelContainer (com.effective.android.panel.view.panel): holds the PanelViews; hidden
// until a panel is shown, then as tall as the keyboard was.
package com.effective.android.panel.view.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class PanelContainer extends FrameLayout {
    public PanelContainer(Context context) { this(context, null); }

    public PanelContainer(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public PanelContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(GONE);
    }

    public List<PanelView> getPanels() {
        List<PanelView> out = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) if (getChildAt(i) instanceof PanelView) out.add((PanelView) getChildAt(i));
        return out;
    }

    /** Shows only the given panel (null: none). */
    public void showPanel(PanelView panel) {
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c instanceof PanelView) c.setVisibility(c == panel ? VISIBLE : GONE);
        }
    }
}
