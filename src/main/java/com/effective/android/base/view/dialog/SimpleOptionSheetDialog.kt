/*
 * Builds a bottom sheet with one full-width row per label-and-action pair, placed in the layout's
 * option container. It can also show an optional tips row above the options. The tips row has no
 * click listener. Tapping an option closes the sheet and then runs its action, and the cancel view
 * only closes the sheet. The `show` overloads take a ready list or wrap one or two
 * title-and-action pairs. Each of them passes its arguments to the constructor and shows the sheet
 * under the same tag.
 */
package com.effective.android.base.view.dialog

import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.effective.android.base.R
import com.effective.android.base.util.dp

class SimpleOptionSheetDialog(val optionList: List<Pair<String, () -> Unit>>, val tips: String? = null) : AbsSheetDialogFragment() {

    /**
     * The no-argument form used on restore has no options and no tips, so a restored sheet shows
     * only its cancel view.
     */
    constructor() : this(emptyList()) { recreated = true }

    companion object {
        fun show(fm: FragmentManager, optionList: List<Pair<String, () -> Unit>>) {
            SimpleOptionSheetDialog(optionList).show(fm, "SimpleOptionSheet")
        }

        fun show(fm: FragmentManager, optionList: List<Pair<String, () -> Unit>>, tips: String?) {
            SimpleOptionSheetDialog(optionList, tips).show(fm, "SimpleOptionSheet")
        }

        fun show(fm: FragmentManager, title1: String, option1: () -> Unit, title2: String, option2: () -> Unit) {
            SimpleOptionSheetDialog(mutableListOf(Pair(title1, option1), Pair(title2, option2))).show(fm, "SimpleOptionSheet")
        }

        fun show(fm: FragmentManager, title1: String, option1: () -> Unit) {
            SimpleOptionSheetDialog(mutableListOf(Pair(title1, option1))).show(fm, "SimpleOptionSheet")
        }
    }

    override fun initView() {
        view!!.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            // `dismissAllowingStateLoss` still closes the sheet when the host state has already
            // been saved, where a plain `dismiss` would throw.
            dismissAllowingStateLoss()
        }
        if (tips != null) {
            // The tips row uses the secondary text colour, while the option rows below use the
            // primary one.
            val textView = TextView(activity)
            textView.setBackgroundResource(R.drawable.se_dialog_item_click_bg)
            textView.gravity = Gravity.CENTER
            textView.setTextColor(ContextCompat.getColor(activity!!, R.color.colorTextSecondary))
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            textView.text = tips
            textView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD)
            view!!.findViewById<LinearLayout>(R.id.layout_option).addView(textView)
            // A view made in code has no layout params until `addView` gives it default ones, so
            // width and height can only be set after it is added.
            textView.layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT
            textView.layoutParams.height = dp(56f)
        }
        // Rows are added in list order below any tips row, so the first pair appears at the top.
        for (option in optionList) {
            val textView = TextView(activity)
            textView.setBackgroundResource(R.drawable.se_dialog_item_click_bg)
            textView.gravity = Gravity.CENTER
            textView.setTextColor(ContextCompat.getColor(activity!!, R.color.colorTextPrimary))
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            textView.text = option.first
            textView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD)
            view!!.findViewById<LinearLayout>(R.id.layout_option).addView(textView)
            textView.layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT
            textView.layoutParams.height = dp(56f)
            textView.setOnClickListener {
                // The sheet is dismissed before the action runs, so an action that opens another
                // dialog does so after this one has been asked to close.
                dismissAllowingStateLoss()
                option.second.invoke()
            }
        }
    }

    override fun layout(): Int {
        return R.layout.dialog_simple_option_sheet_layout
    }

}
