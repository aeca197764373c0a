/*
 * A plain AppCompatTextView subclass that adds no behaviour of its own; each constructor passes
 * its arguments unchanged to the matching superclass constructor.
 */
package com.effective.android.base.view.skin;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * Skinless TextView
 */
public class SkinlessTextView extends AppCompatTextView {

    public SkinlessTextView(@NonNull Context context) {
        super(context);
    }

    public SkinlessTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * defStyleAttr names the theme attribute that supplies default styling.
     */
    public SkinlessTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
