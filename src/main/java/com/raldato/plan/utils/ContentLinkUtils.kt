/*
 * Turns plan invitation URLs inside a text into clickable "点击加入" labels that open the plan detail
 * screen. handlePlanLink finds each URL on the repository's host and swaps it for the label. It
 * then reads planId and userId from the removed URL and attaches a click span that calls
 * linkJumpToPlan.
 */
package com.raldato.plan.utils

import android.annotation.SuppressLint
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.raldato.plan.R
import com.raldato.plan.data.Repository
import com.raldato.plan.ui.activity.PlanDetailActivity
import java.util.regex.Pattern

object ContentLinkUtils {

    /**
     * 跳转到plan
     */
    @SuppressLint("CheckResult")
    fun linkJumpToPlan(context: AppCompatActivity, planId: String, userId: String? = null) {
        PlanDetailActivity.startCheckClient(context, planId)
    }

    fun handlePlanLink(context: Context?, source: String?): SpannableString {
        val openPlanUrl = "${Repository.get().getUrlHost()}app.jsp\\?action=invitation&planId=([A-Za-z0-9]*)-([-A-Za-z0-9]*)&userId=([-A-Za-z0-9]*)"

        // A null context or empty source skips all matching and returns the source as plain text,
        // or an empty string for a null source.
        if (context != null && !TextUtils.isEmpty(source)) {
            val pattern: Pattern = Pattern.compile(openPlanUrl)
            val spannableStringBuilder = SpannableStringBuilder(source)
            val matcher = pattern.matcher(spannableStringBuilder)
            while (matcher.find()) {
                val start = matcher.start()
                val matchString = spannableStringBuilder.substring(start, matcher.end())
                //链接替换为“点击加入”
                spannableStringBuilder.replace(start, matcher.end(), "点击加入")
                // The replacement is 4 characters long, so the matcher is reset on the edited text
                // and searching resumes just after the label; the span below covers the same start
                // to start+4 range.
                matcher.reset(spannableStringBuilder).region(start + 4, spannableStringBuilder.length)
                val map = SchemeUtils.getParameter(matchString ?: "")

                val planId = map["planId"]
                val userId = map["userId"]

                //添加点击事件
                spannableStringBuilder.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        // Clicks do nothing unless the context is an AppCompatActivity, and a URL
                        // without a planId parameter gives a label that does nothing when tapped.
                        if (context is AppCompatActivity) {
                            planId?.let { linkJumpToPlan(context, it, userId) }
                        }
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = ContextCompat.getColor(context, R.color.colorPrimary)
                        ds.isUnderlineText = true
                    }
                }, start, start + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            return SpannableString(spannableStringBuilder)
        }
        return SpannableString(source ?: "")
    }
}
