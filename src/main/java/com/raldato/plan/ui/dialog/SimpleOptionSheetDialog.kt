/*
 * Shows a bottom sheet with an optional bold tip row, then one full-width row for each (label,
 * callback) pair, plus a cancel view that only dismisses. initView builds these rows from the
 * constructor arguments. Tapping an option dismisses the sheet and then runs that option's
 * callback. The companion overloads wrap one option, two options or a list in a new instance and
 * show it under the tag "SimpleOptionSheet".
 */
package com.raldato.plan.ui.dialog

import com.effective.android.base.view.dialog.AbsSheetDialogFragment
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager

import com.raldato.plan.R
import com.effective.android.base.util.dp

class SimpleOptionSheetDialog(
    val optionList: List<Pair<String, (() -> Unit)>>,
    val tips: String? = null
) : AbsSheetDialogFragment() {

    /**
     * A system-recreated instance comes through this no-argument constructor, so it lists no
     * options and no tips, and it sets the inherited recreated flag.
     */
    constructor() : this(emptyList()) { recreated = true }

    override fun layout(): Int = R.layout.dialog_simple_option_sheet_layout

    override fun initView() {
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }

        // The tip row is added before the options, so it sits on top, and it gets no click
        // listener.
        tips?.let {
            val tipsView = TextView(activity)
            tipsView.setBackgroundResource(R.drawable.se_dialog_item_click_bg)
            tipsView.gravity = Gravity.CENTER
            tipsView.setTextColor(ContextCompat.getColor(activity!!, R.color.colorTextSecondary))
            tipsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            tipsView.text = tips
            tipsView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD)
            requireView().findViewById<LinearLayout>(R.id.layout_option).addView(tipsView)
            // Size is set only after addView, because a newly created TextView has no layout
            // params until its parent assigns them.
            tipsView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            tipsView.layoutParams.height = dp(56f)
        }

        optionList.forEach {
            val tvOption = TextView(activity)
            tvOption.setBackgroundResource(R.drawable.se_dialog_item_click_bg)
            tvOption.gravity = Gravity.CENTER
            tvOption.setTextColor(ContextCompat.getColor(activity!!, R.color.colorTextPrimary))
            tvOption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            tvOption.text = it.first
            tvOption.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD)
            requireView().findViewById<LinearLayout>(R.id.layout_option).addView(tvOption)
            tvOption.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            tvOption.layoutParams.height = dp(56f)
            // Inside this listener, it still means the outer forEach pair, because the click
            // lambda names its own argument _. The sheet is dismissed first, then the callback
            // runs.
            tvOption.setOnClickListener { _ ->
                dismissAllowingStateLoss()
                it.second()
            }
        }
    }

    companion object {

        fun show(fm: FragmentManager, title1: String, option1: () -> Unit) {
            SimpleOptionSheetDialog(mutableListOf(Pair(title1, option1)))
                .show(fm, "SimpleOptionSheet")
        }

        fun show(
            fm: FragmentManager,
            title1: String,
            option1: () -> Unit,
            title2: String,
            option2: () -> Unit
        ) {
            SimpleOptionSheetDialog(mutableListOf(Pair(title1, option1), Pair(title2, option2)))
                .show(fm, "SimpleOptionSheet")
        }

        fun show(fm: FragmentManager, optionList: List<Pair<String, () -> Unit>>) {
            SimpleOptionSheetDialog(optionList).show(fm, "SimpleOptionSheet")
        }

        fun show(
            fm: FragmentManager,
            optionList: List<Pair<String, () -> Unit>>,
            tips: String?
        ) {
            SimpleOptionSheetDialog(optionList, tips).show(fm, "SimpleOptionSheet")
        }
    }
}
