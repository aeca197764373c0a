/*
 * Binds a plan section in the view that lists plans for another user. After the base binding it
 * picks one of two layouts. An empty title shows the today layout with the unanswered-plans label.
 * Any other title is used as the user key: it shows the for-other layout and loads that user on an
 * I/O thread, then draws the name and round avatar on the main thread. Holders are recycled, so
 * the last bound title is remembered to keep a late load from drawing over a newer item.
 */
package com.raldato.plan.ui.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.raldato.plan.ImageLoadUtils
import com.raldato.plan.R
import com.raldato.plan.data.bean.UserInfo
import com.raldato.plan.data.state.UserState
import com.raldato.plan.ui.adapter.PlanOneOtherAdapter
import com.effective.android.base.ContextProvider
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.util.safeSubscribeBy

class PlanForOtherViewHolder(itemView: View) : PlanTodayViewHolder(itemView) {

    /**
     * Title from the most recent bindData call. It is compared with the title that a load was
     * started for.
     */
    private var boundTitle: String? = null

    /**
     * Makes the avatar view visible, sets the nickname and loads the avatar as a circle.
     */
    private fun bindUser(user: UserInfo) {
        itemView.findViewById<ImageView>(R.id.iv_user).visibility = View.VISIBLE
        itemView.findViewById<TextView>(R.id.tv_user).text = user.nickname
        ImageLoadUtils.circle(itemView.findViewById<ImageView>(R.id.iv_user), user.avatar)
    }

    override fun bindData(data: PlanOneOtherAdapter.PlanTodayItem) {
        super.bindData(data)
        boundTitle = data.title
        itemView.findViewById<LinearLayout>(R.id.layout_for_other).visibility = View.VISIBLE
        itemView.findViewById<LinearLayout>(R.id.layout_today).visibility = View.GONE

        if (data.title == "") {
            itemView.findViewById<LinearLayout>(R.id.layout_for_other).visibility = View.GONE
            itemView.findViewById<LinearLayout>(R.id.layout_today).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_time).text = ContextProvider.getGlobalApplication().getString(R.string.friends__unanswered_plans)
        } else {
            itemView.findViewById<LinearLayout>(R.id.layout_for_other).visibility = View.VISIBLE
            itemView.findViewById<LinearLayout>(R.id.layout_today).visibility = View.GONE
            // A failed load only prints its stack trace and leaves the views as they are.
            UserState.loadUser(data.title)
                    .compose(RxSchedulers.flowableIoToMain())
                    .safeSubscribeBy({ it.printStackTrace() }) {
                        // Drops the result if this holder was rebound in the meantime. For
                        // example, if a load for "a" finishes after a bind to "b", it is ignored.
                        if (boundTitle == data.title) bindUser(it)
                    }
        }
    }

}
