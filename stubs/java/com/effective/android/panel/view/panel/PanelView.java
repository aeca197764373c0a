// Stand-in for PanelSwitchHelper's PanelView (com.effective.android.panel.view.panel): a panel inside a PanelContainer.
// XML: app:panel_layout (its content), app:panel_trigger (id of the view that opens it), app:panel_toggle (a second tap
// on the trigger goes back to the keyboard; default true).
package com.effective.android.panel.view.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class PanelView extends FrameLayout implements IPanelView {
    private int triggerId, layoutId;
    private boolean toggle = true;

    public PanelView(Context context) { this(context, null); }

    public PanelView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public PanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            String n = attrs.getAttributeName(i);
            if ("panel_layout".equals(n)) layoutId = attrs.getAttributeResourceValue(i, 0);
            else if ("panel_trigger".equals(n)) triggerId = attrs.getAttributeResourceValue(i, 0);
            else if ("panel_toggle".equals(n)) toggle = attrs.getAttributeBooleanValue(i, true);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (layoutId != 0 && getChildCount() == 0) LayoutInflater.from(getContext()).inflate(layoutId, this, true);
    }

    public void setTriggerViewId(int id) { triggerId = id; }

    @Override
    public int getBindingTriggerViewId() { return triggerId; }

    @Override
    public boolean isTriggerViewCanToggle() { return toggle; }
}
