/*
 * Search bar built from an inflated layout: it sets the input hint, wires a clear button that
 * empties the text, and exposes the input's text watching and the clear button to callers.
 */
package com.raldato.plan.ui.widget

import android.content.Context
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.raldato.plan.R

class SearchViewGroup : LinearLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * With no primary constructor, this block runs inside each secondary constructor, so every way
     * of building the view inflates the layout.
     */
    init {
        initView()
    }

    private fun initView() {
        // Attaching to this view puts the inflated children directly inside it, which is why the
        // later findViewById calls can reach them.
        LayoutInflater.from(context).inflate(R.layout.widget_search_view_group, this, true)
        findViewById<EditText>(R.id.search_et).hint = "搜索打卡内容"
        // Clearing edits the same text, so watchers added through addTextChangedListener are
        // notified of the change.
        findViewById<FrameLayout>(R.id.fl_clear).setOnClickListener {
            findViewById<EditText>(R.id.search_et).text.clear()
        }
    }

    fun addTextChangedListener(textWatcher: TextWatcher?) {
        findViewById<EditText>(R.id.search_et).addTextChangedListener(textWatcher)
    }

    /**
     * Looked up on every read rather than cached.
     */
    val clearLayout: FrameLayout?
        get() = findViewById(R.id.fl_clear)
}
