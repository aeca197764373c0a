/*
 * Bottom-sheet menu offering close, ad-free VIP, report and cancel options for a feed ad. The
 * companion show stores the three callbacks on a new instance before showing it under a fixed tag.
 * initView then makes every option dismiss the sheet with state loss allowed and afterwards run
 * its callback, with cancel only dismissing.
 */
package com.raldato.plan.ui.dialog

import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.raldato.plan.R
import com.effective.android.base.view.dialog.AbsSheetDialogFragment

/**
 * 作用：信息流的菜单
 */
class FeedAdMenuSheetDialog : AbsSheetDialogFragment() {
    /**
     * Plain fields, so a sheet recreated by the system has them null and its options only dismiss.
     */
    var onClose: (() -> Unit)? = null
    var onVipNoAd: (() -> Unit)? = null
    var onReport: (() -> Unit)? = null

    companion object {
        fun show(
            fm: FragmentManager,
            onClose: () -> Unit,
            onReport: () -> Unit,
            onVipNoAd: () -> Unit
        ) {
            val dialog = FeedAdMenuSheetDialog()
            dialog.onClose = onClose
            dialog.onReport = onReport
            dialog.onVipNoAd = onVipNoAd
            dialog.show(fm, "FeedAdMenuSheetDialog")
        }
    }

    override fun layout(): Int {
        return R.layout.dialog_feed_ad_menu_layout
    }

    override fun initView() {
        view!!.findViewById<TextView>(R.id.tv_close).setOnClickListener {
            dismissAllowingStateLoss()
            onClose?.invoke()
        }

        view!!.findViewById<TextView>(R.id.tv_vip_no_ad).setOnClickListener {
            dismissAllowingStateLoss()
            onVipNoAd?.invoke()
        }

        view!!.findViewById<TextView>(R.id.tv_report).setOnClickListener {
            dismissAllowingStateLoss()
            onReport?.invoke()
        }

        view!!.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }
}
