// Stand-in for PanelSwitchHelper's FrameContentContainer (com.effective.android.panel.view.content): a FrameLayout content
// container. XML: app:edit_view (id of its input view), app:auto_reset_enable (default true).
package com.effective.android.panel.view.content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class FrameContentContainer extends FrameLayout implements IContentContainer {
    private int editId;
    private boolean autoReset = true;
    private Runnable reset;

    public FrameContentContainer(Context context) { this(context, null); }

    public FrameContentContainer(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public FrameContentContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only attributes written on the tag itself are read, matched by name in any namespace;
        // the library reads them as styled attributes, so values set in a style also apply there.
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("edit_view".equals(attrs.getAttributeName(i))) editId = attrs.getAttributeResourceValue(i, 0);
            else if ("auto_reset_enable".equals(attrs.getAttributeName(i))) autoReset = attrs.getAttributeBooleanValue(i, true);
        }
    }

    @Override public int getEditViewId() { return editId; }

    @Override public boolean isAutoResetEnable() { return autoReset; }

    @Override public void setResetAction(Runnable action) { reset = action; }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (autoReset && reset != null) {
            if (e.getActionMasked() == MotionEvent.ACTION_UP) reset.run();
            return true;
        }
        return super.onTouchEvent(e);
    }
}
