// Stand-in for PanelSwitchHelper's PanelSwitchLayout (com.effective.android.panel.view): a vertical layout of the
// content container over the PanelContainer; the content takes the height the panel leaves.
package com.effective.android.panel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.effective.android.panel.view.panel.PanelContainer;

public class PanelSwitchLayout extends LinearLayout {
    public PanelSwitchLayout(Context context) { this(context, null); }

    public PanelSwitchLayout(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public PanelSwitchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c instanceof PanelContainer) continue;
            LayoutParams lp = (LayoutParams) c.getLayoutParams();
            lp.height = 0;
            lp.weight = 1;
        }
    }
}
