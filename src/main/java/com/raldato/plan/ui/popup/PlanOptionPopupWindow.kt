/*
 * Builds the more-options popup for one plan. It inflates the share, delete and edit entries,
 * wires each to an optional callback, and shows or hides entries by plan type and by whether the
 * signed-in account created the plan. Callbacks are read at click time, so they can be set after
 * construction, as long as that happens before the user taps. The window wraps its content, has a
 * transparent background and closes on an outside touch.
 */
package com.raldato.plan.ui.popup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.raldato.plan.R
import com.raldato.plan.Sdks
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.utils.PlanUtils

class PlanOptionPopupWindow(context: Context?, plan: PlanInfo) : PopupWindow(context) {

    val plan: PlanInfo

    var shareClick: (() -> Unit)? = null
    var deleteClick: (() -> Unit)? = null
    var editClick: (() -> Unit)? = null

    init {
        // isCreator reads this field, so it has to be assigned before the type check below runs.
        this.plan = plan
        val view: View = LayoutInflater.from(context).inflate(R.layout.pop_plan_more_option_layout, null, false)
        // Each listener invokes the callback as it stands when tapped. A null callback makes the
        // tap do nothing, and the popup is not dismissed here.
        view.findViewById<TextView>(R.id.tv_share).setOnClickListener { shareClick?.invoke() }
        view.findViewById<TextView>(R.id.tv_delete).setOnClickListener { deleteClick?.invoke() }
        view.findViewById<TextView>(R.id.tv_edit).setOnClickListener { editClick?.invoke() }

        contentView = view
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT

        // A non-null background, together with isOutsideTouchable, lets a touch outside the window
        // dismiss it.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = true

        // Options are only shown for the known plan types (0, 1, 2)
        when (plan.type) {
            // For shared plans, only the creator gets edit and share, while delete stays visible
            // for everyone.
            PlanUtils.TYPE_SHARED -> {
                if(!isCreator()){
                    view.findViewById<TextView>(R.id.tv_edit).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tv_share).visibility = View.GONE
                }else{
                    view.findViewById<TextView>(R.id.tv_edit).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tv_share).visibility = View.VISIBLE
                }
                view.findViewById<TextView>(R.id.tv_delete).visibility = View.VISIBLE
            }
            // Personal and supervise plans show all three entries. For any other type no branch
            // runs, and the layout's own visibility is kept.
            PlanUtils.TYPE_PERSONAL, PlanUtils.TYPE_SUPERVISE -> {
                view.findViewById<TextView>(R.id.tv_edit).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_share).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_delete).visibility = View.VISIBLE
            }
        }
    }

    /**
     * True when the current account's uid equals the plan's creatorId.
     */
    private fun isCreator(): Boolean {
        return Sdks.account.uid == plan.creatorId
    }
}
