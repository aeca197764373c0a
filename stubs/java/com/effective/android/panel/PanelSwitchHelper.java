// Stand-in for the PanelSwitchHelper library (com.effective.android.panel): switches the area under the content between
// nothing, the soft keyboard and one of the PanelViews (opened by its trigger view), and tells the listeners. The
// content shrinks to the room left above the keyboard or panel, so content scroll measurers need no scrolling.
package com.effective.android.panel;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.effective.android.panel.interfaces.ContentScrollMeasurer;
import com.effective.android.panel.interfaces.listener.OnPanelChangeListener;
import com.effective.android.panel.utils.DisplayUtil;
import com.effective.android.panel.view.content.IContentContainer;
import com.effective.android.panel.view.panel.PanelContainer;
import com.effective.android.panel.view.panel.PanelView;

import java.util.ArrayList;
import java.util.List;

public class PanelSwitchHelper {
    private static final int NONE = 0, KEYBOARD = 1, PANEL = 2;
    private final View root;
    private final List<OnPanelChangeListener> listeners;
    private PanelContainer container;
    private EditText edit;
    private PanelView current;
    private int state = NONE, keyboardHeight, baseline = -1;
    private boolean keyboardSeen;

    private PanelSwitchHelper(Builder b) {
        root = b.root;
        listeners = b.listeners;
        container = find(root, PanelContainer.class);
        IContentContainer content = find(root, IContentContainer.class);
        if (content != null && content.getEditViewId() != 0) edit = root.findViewById(content.getEditViewId());
        if (edit == null) edit = find(root, EditText.class);
        if (content != null) content.setResetAction(this::resetState);
        if (container != null) {
            for (PanelView p : container.getPanels()) {
                View trigger = root.findViewById(p.getBindingTriggerViewId());
                if (trigger != null) trigger.setOnClickListener(v -> onTrigger(p));
                p.addOnLayoutChangeListener((v, l, t, r, bt, ol, ot, or, ob) -> {
                    if (r - l != or - ol || bt - t != ob - ot) {
                        boolean portrait = v.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
                        for (OnPanelChangeListener x : listeners) x.onPanelSizeChange(p, portrait, or - ol, ob - ot, r - l, bt - t);
                    }
                });
            }
        }
        root.getViewTreeObserver().addOnGlobalLayoutListener(this::checkKeyboard);
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    /** Follows the soft keyboard from how much of the window it covers. */
    private void checkKeyboard() {
        Rect r = new Rect();
        root.getWindowVisibleDisplayFrame(r);
        int covered = root.getRootView().getHeight() - r.bottom;
        if (baseline < 0 || covered < baseline) baseline = covered;
        int h = covered - baseline;
        boolean shown = h > DisplayUtil.dip2px(root.getContext(), 80);
        if (shown) {
            keyboardHeight = h;
            keyboardSeen = true;
            if (state != KEYBOARD) setState(KEYBOARD, null);
        } else if (keyboardSeen) {
            keyboardSeen = false;
            if (state == KEYBOARD) setState(NONE, null);
        }
    }

    private void onTrigger(PanelView p) {
        if (state == PANEL && current == p) {
            if (p.isTriggerViewCanToggle()) toKeyboardState();
        } else {
            hideKeyboard();
            setState(PANEL, p);
        }
    }

    private InputMethodManager imm() {
        return (InputMethodManager) root.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void hideKeyboard() {
        keyboardSeen = false;
        imm().hideSoftInputFromWindow(root.getWindowToken(), 0);
    }

    public void toKeyboardState() {
        if (edit != null) {
            edit.requestFocus();
            imm().showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
        }
        setState(KEYBOARD, null);
    }

    /** Closes the keyboard and any panel. */
    public void resetState() {
        hideKeyboard();
        setState(NONE, null);
    }

    public boolean isPanelState() { return state == PANEL; }

    public boolean isKeyboardState() { return state == KEYBOARD; }

    private void setState(int s, PanelView panel) {
        if (s == state && panel == current) return;
        state = s;
        current = panel;
        if (container != null) {
            if (s == PANEL) {
                ViewGroup.LayoutParams lp = container.getLayoutParams();
                lp.height = keyboardHeight > 0 ? keyboardHeight : DisplayUtil.dip2px(root.getContext(), 280);
                container.setLayoutParams(lp);
                container.showPanel(panel);
            }
            container.setVisibility(s == PANEL ? View.VISIBLE : View.GONE);
        }
        for (OnPanelChangeListener l : listeners) {
            if (s == KEYBOARD) l.onKeyboard();
            else if (s == PANEL) l.onPanel(panel);
            else l.onNone();
        }
    }

    public static class Builder {
        private final Window window;
        private final View root;
        private final List<OnPanelChangeListener> listeners = new ArrayList<>();

        public Builder(Activity activity) { this(activity.getWindow(), activity.getWindow().getDecorView()); }

        public Builder(Window window, View root) { this.window = window; this.root = root; }

        public Builder addPanelChangeListener(OnPanelChangeListener l) { listeners.add(l); return this; }

        /**
         * The measurer is dropped here, and the content only shrinks; the library calls the
         * measurer to shift that content view by the distance it returns.
         */
        public Builder addContentScrollMeasurer(ContentScrollMeasurer m) { return this; }

        public PanelSwitchHelper build() { return build(false); }

        /** showKeyboard: open the keyboard on the input view at once. */
        public PanelSwitchHelper build(boolean showKeyboard) {
            PanelSwitchHelper h = new PanelSwitchHelper(this);
            if (showKeyboard) root.post(h::toKeyboardState);
            return h;
        }
    }
}
