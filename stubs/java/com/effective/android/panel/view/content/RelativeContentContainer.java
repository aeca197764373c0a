// Stand-in for PanelSwitchHelper's RelativeContentContainer (com.effective.android.panel.view.content): a RelativeLayout content
// container. XML: app:edit_view (id of its input view), app:auto_reset_enable (default true).
package com.effective.android.panel.view.content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class RelativeContentContainer extends RelativeLayout implements IContentContainer {
    private int editId;
    private boolean autoReset = true;
    private Runnable reset;

    public RelativeContentContainer(Context context) { this(context, null); }

    public RelativeContentContainer(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public RelativeContentContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only attributes on the tag are seen, matched by name in any namespace; the library reads
        // them as styled attributes, so values coming from a style also count.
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
