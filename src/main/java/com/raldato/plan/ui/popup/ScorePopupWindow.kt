/*
 * Shows a 260 by 110 dp popup with five stars for scoring, initially lit from originStar, or 4
 * when originStar is null. A star tap is refused with a toast when iAmExecutor or superviseSet is
 * true. Otherwise the tap lights that many stars and reports the level through starClick. Until
 * the shared preference flag "record_star_score_guide" is set, the level first goes through a
 * confirmation dialog. Confirming sets the flag, so later taps report directly.
 */
package com.raldato.plan.ui.popup

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.widget.PopupWindow

import com.raldato.plan.R
import com.raldato.plan.ui.dialog.DefaultAlertDialog
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.dp
import com.effective.android.base.util.SharePreferencesUtil

import kotlinx.android.synthetic.main.popwindow_supervise_score.view.*

class ScorePopupWindow(
    val context: Context,
    val iAmExecutor: Boolean,
    val superviseSet: Boolean,
    originStar: Int?
) : PopupWindow(context) {
    var starClick: ((Int) -> Unit)? = null

    init {
        val contentView = LayoutInflater.from(context)
            .inflate(R.layout.popwindow_supervise_score, null, false)
        contentView?.let {
            setContentView(contentView)
        }
        width = dp(260f)
        height = dp(110f)
        setBackgroundDrawable(ColorDrawable(0))
        isOutsideTouchable = true

        lightStar(originStar ?: 4)

        contentView.iv_star1.setOnClickListener {
            this.doStarScore(1)
        }
        contentView.iv_star2.setOnClickListener {
            this.doStarScore(2)
        }
        contentView.iv_star3.setOnClickListener {
            this.doStarScore(3)
        }
        contentView.iv_star4.setOnClickListener {
            this.doStarScore(4)
        }
        contentView.iv_star5.setOnClickListener {
            this.doStarScore(5)
        }
    }

    private fun doStarScore(starLevel: Int) {
        // Cases are checked in order, so an executor gets the first toast even when superviseSet
        // is also true.
        when {
            iAmExecutor -> {
                ToastUtils.show(context, "监督员才能评分哦")
            }

            superviseSet -> {
                ToastUtils.show(context, "已经评过分了哦")
            }

            else -> {
                // Stars light up before confirmation. If the dialog closes without its right
                // button, the tapped level stays shown even though nothing was reported.
                lightStar(starLevel)
                if (!SharePreferencesUtil.getBoolean(context, "record_star_score_guide", false)) {
                    this.showConfirmDialog(starLevel)
                } else {
                    starClick?.invoke(starLevel)
                }
            }
        }
    }

    private fun showConfirmDialog(b: Int) {
        DefaultAlertDialog(context, "确认评分" + b + "星吗？评分后将不可修改").apply {
            this.setRightClickListener {
                SharePreferencesUtil.putBoolean(this@ScorePopupWindow.context, "record_star_score_guide", true)
                starClick?.invoke(b)
            }
        }.show()
    }

    // Lights every star up to level: level 3 selects stars 1 to 3 and clears 4 and 5. A level of 0
    // or less clears all stars, and a level above 5 selects all.
    fun lightStar(level: Int) {
        contentView.iv_star1.isSelected = level >= 1
        contentView.iv_star2.isSelected = level >= 2
        contentView.iv_star3.isSelected = level >= 3
        contentView.iv_star4.isSelected = level >= 4
        contentView.iv_star5.isSelected = level >= 5
    }
}
