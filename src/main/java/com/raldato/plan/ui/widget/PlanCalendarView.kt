/*
 * Builds a month-calendar widget around a third-party CalendarView. A stored week-start preference
 * picks which layout is inflated, a title shows the year and month, and two arrow images page
 * between months. Month changes and day taps are passed out through two nullable listener
 * properties. These are read only when an event fires, so they can be assigned after construction.
 */
package com.raldato.plan.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.raldato.plan.R
import com.raldato.plan.utils.CalenderRemindUtils
import com.effective.android.base.ContextProvider
import com.effective.android.base.util.SharePreferencesUtil
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView

class PlanCalendarView : RelativeLayout {

    companion object {
        const val TAG = "PlanCalendarView"
    }

    /**
     * Receives each tapped day; while this is null, taps do nothing.
     */
    var clickDayListener: ((Calendar) -> Unit)? = null
    var monthChangedListener: ((year: Int, month: Int) -> Unit)? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    private fun initView() {
        val inflater = LayoutInflater.from(context)
        // The preference holds a week-start code and defaults to MON when unset; SAT and SUN each
        // get their own layout, and any other stored value falls back to the standard layout.
        when (SharePreferencesUtil.getString(context, "calendar_week_start_day", CalenderRemindUtils.MON)) {
            CalenderRemindUtils.SAT -> inflater.inflate(R.layout.widget_plan_calendar_sat_layout, this, true)
            CalenderRemindUtils.SUN -> inflater.inflate(R.layout.widget_plan_calendar_sun_layout, this, true)
            else -> inflater.inflate(R.layout.widget_plan_calendar_layout, this, true)
        }
        // Seeds the title from the calendar's current year and month, before any month change has
        // been reported.
        findViewById<TextView>(R.id.tv_year_month).text = String.format(
            ContextProvider.globalApplication.getString(R.string.calendar_d_year_02d_month),
            findViewById<CalendarView>(R.id.calendar_view).curYear,
            findViewById<CalendarView>(R.id.calendar_view).curMonth
        )

        findViewById<CalendarView>(R.id.calendar_view)
            .setOnMonthChangeListener { year, month ->
                findViewById<TextView>(R.id.tv_year_month).text =
                    String.format(ContextProvider.globalApplication.getString(R.string.calendar_d_year_02d_month), year, month)
                // Runs after the title is updated and passes on the same year and month the
                // calendar reported.
                monthChangedListener?.invoke(year, month)
            }
        findViewById<ImageView>(R.id.next_month).setOnClickListener {
            // Passing true animates the page scroll; the month change it causes reaches the
            // listener above, which rewrites the title.
            findViewById<CalendarView>(R.id.calendar_view).scrollToNext(true)
        }
        findViewById<ImageView>(R.id.pre_month).setOnClickListener {
            findViewById<CalendarView>(R.id.calendar_view).scrollToPre(true)
        }
        findViewById<CalendarView>(R.id.calendar_view)
            .setOnCalendarInterceptListener(object : CalendarView.OnCalendarInterceptListener {
                override fun onCalendarIntercept(calendar: Calendar?): Boolean {
                    // Returning true for every non-null day intercepts it, so taps arrive in
                    // onCalendarInterceptClick instead of changing the selection.
                    return calendar != null
                }

                override fun onCalendarInterceptClick(calendar: Calendar?, isClick: Boolean) {
                    // A null day is dropped.
                    calendar?.let { clickDayListener?.invoke(it) }
                }
            })
    }

}
