/*
 * Shows a bottom dialog with year, month and day wheels and reports the chosen date to a listener
 * as a "year-month-day" string. `initView` resets `nowCalendar` to the present, and `initData`
 * fills the fixed lists and the year range. `init` wires the buttons and wheel listeners, and
 * `updateCurrent` loads the wheels and selects the preset date. A `Limit` cuts the years, and
 * within the present year and month it cuts the months and days, so only dates up to today
 * (before) or from today on (after) can be picked. Turning a wheel swaps the entry lists of the
 * wheels below it through `getMonth` and `getDayByMonthAndYear`.
 */
package com.effective.android.base.view.dialog

import android.text.TextUtils
import android.view.Gravity
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.effective.android.base.R
import com.effective.android.base.view.wheelview.WheelDecreaseView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class PickDateDialog(var current: String?, var limit: Companion.Limit?, var listener: OnSelectedListener) : AbsDialogFragment() {

    /**
     * Fragments the system restores are built through this no-argument form, which has no preset
     * date and no limit and whose listener ignores the pick. It also sets `recreated`.
     */
    constructor() : this(null, null, object : OnSelectedListener {
        override fun onSelected(select: String) {}
    }) { recreated = true }

    companion object {
        /**
         * Counts both end dates, so the same day gives 1 and Jan 1 to Jan 3 gives 1 + 2 = 3. Calendar
         * days are compared, so neither the hour of either date nor a daylight-saving shift changes it.
         */
        fun daysBetween(date1: Date?, date2: Date?): Int {
            val cal = Calendar.getInstance()
            cal.time = (date1)
            // Adding the zone and daylight offsets turns the instant into local wall-clock
            // milliseconds, so dividing by one day yields a local day number.
            val time1 = cal.timeInMillis + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)
            cal.time = (date2)
            val time2 = cal.timeInMillis + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)
            // `floorDiv` rounds toward negative infinity, so dates before 1970 still land on the
            // right day instead of being rounded toward zero.
            val between_days = Math.floorDiv(time2, 1000 * 3600 * 24L) - Math.floorDiv(time1, 1000 * 3600 * 24L)
            return 1 + between_days.toInt()
        }

        fun show(manager: FragmentManager, current: String?, limit: Limit?, listener: OnSelectedListener) {
            PickDateDialog(current, limit, listener).show(manager, "PickDateDialog")

        }

        public class Limit(var limit: String? = null) {
            /**
             * False means after and true means before, so a new `Limit` restricts to today and
             * later until `setBefore` is called.
             */
            private var beforeOrAfter: Boolean = false
            val isAfter: Boolean
                get() {
                    return !beforeOrAfter;
                }

            val isBefore: Boolean
                get() {
                    return beforeOrAfter;
                }

            fun setAfter() {
                beforeOrAfter = false;
            }

            fun setBefore() {
                beforeOrAfter = true
            }
        }
    }

    private val DEFAULT_DATE = "1995-1-1"

    //大月（31天）
    private val solarMonth: MutableList<Int> = arrayListOf()
    private val years: MutableList<CharSequence> = arrayListOf()
    private val months: MutableList<CharSequence> = arrayListOf()
    private val learMonthDay: MutableList<CharSequence> = arrayListOf()
    private val nonLearMonthDay: MutableList<CharSequence> = arrayListOf()
    private val solarMonthDay: MutableList<CharSequence> = arrayListOf()
    private val lunarMonthDay: MutableList<CharSequence> = arrayListOf()//小月30天

    //今天
    private val beforeMonth: MutableList<CharSequence> = arrayListOf()
    private val beforeDay: MutableList<CharSequence> = arrayListOf()
    private val afterMonth: MutableList<CharSequence> = arrayListOf()
    private val afterDay: MutableList<CharSequence> = arrayListOf()

    private val nowCalendar: Calendar = Calendar.getInstance()

    /**
     * The cut month lists apply only in the present year. Other years, or no limit, get all twelve
     * months. For example, in March with a before limit the present year offers 1 to 3.
     */
    private fun getMonth(year: Int): MutableList<CharSequence> {
        return if (limit == null || year != nowCalendar.get(Calendar.YEAR)) months
        else if (limit!!.isBefore) beforeMonth
        else afterMonth
    }

    /**
     * The cut day lists win only for the present year and month. Otherwise February uses the
     * Gregorian leap rule, so 2000 gets 29 days and 1900 gets 28. The months in `solarMonth` get
     * 31 days and the rest get 30.
     */
    fun getDayByMonthAndYear(year: Int, month: Int): MutableList<CharSequence> {
        return if (limit != null && year == nowCalendar.get(Calendar.YEAR) && month == nowCalendar.get(Calendar.MONTH) + 1) {
            if (limit!!.isBefore) beforeDay
            else afterDay
        } else if (month == 2) {
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) learMonthDay else nonLearMonthDay
        } else if (solarMonth.contains(month)) {
            solarMonthDay
        } else {
            lunarMonthDay
        }
    }

    fun init() {
        view!!.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        view!!.findViewById<TextView>(R.id.tv_done).setOnClickListener {
            // The current items are padded below 10, so month 3 and day 7 become "03" and "07". If
            // an item is not numeric, `toInt` throws, the exception is logged, and the values are
            // sent unpadded.
            var month = view!!.findViewById<WheelDecreaseView>(R.id.wv_month).getCurrentItem().toString()
            var day = view!!.findViewById<WheelDecreaseView>(R.id.wv_day).getCurrentItem().toString()
            try {
                val monthInt = month.toInt()
                val dayInt = day.toInt()
                if (monthInt < 10) {
                    month = "0$month"
                }
                if (dayInt < 10) {
                    day = "0$day"
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            var value = view!!.findViewById<WheelDecreaseView>(R.id.wv_year).getCurrentItem().toString() + "-" + month + "-" + day

            if (value == current) {

            }
            listener.onSelected(value)
            dismiss()
        }
        // Month entries are replaced before the month wheel is read, so the day list is built from
        // a month in the new list, for example after a limit shortens the present year's months.
        view!!.findViewById<WheelDecreaseView>(R.id.wv_year).setOnWheelChangedListener { _, _, _ ->

            try {
                var year = view!!.findViewById<WheelDecreaseView>(R.id.wv_year).getItem(view!!.findViewById<WheelDecreaseView>(R.id.wv_year).getCurrentIndex()).toString().toInt()
                view!!.findViewById<WheelDecreaseView>(R.id.wv_month).setEntries(getMonth(year))
                view!!.findViewById<WheelDecreaseView>(R.id.wv_day).setEntries(getDayByMonthAndYear(year, view!!.findViewById<WheelDecreaseView>(R.id.wv_month).getItem(view!!.findViewById<WheelDecreaseView>(R.id.wv_month).getCurrentIndex()).toString().toInt()))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        view!!.findViewById<WheelDecreaseView>(R.id.wv_month).setOnWheelChangedListener { _, _, _ ->
            try {
                val year = view!!.findViewById<WheelDecreaseView>(R.id.wv_year).getItem(view!!.findViewById<WheelDecreaseView>(R.id.wv_year).getCurrentIndex()).toString().toInt()
                view!!.findViewById<WheelDecreaseView>(R.id.wv_day).setEntries(getDayByMonthAndYear(year, view!!.findViewById<WheelDecreaseView>(R.id.wv_month).getItem(view!!.findViewById<WheelDecreaseView>(R.id.wv_month).getCurrentIndex()).toString().toInt()))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    fun initData() {
        // `until` excludes its end, so these lists hold 1 to 12 months, then 29, 28, 30 and 31
        // days for leap February, plain February, 30-day months and 31-day months.
        for (i in 1 until 13) {
            months.add("$i")
        }
        for (i in 1 until 30) {
            learMonthDay.add("$i")
        }
        for (i in 1 until 29) {
            nonLearMonthDay.add("$i")
        }
        for (i in 1 until 31) {
            lunarMonthDay.add("$i")
        }
        for (i in 1 until 32) {
            solarMonthDay.add("$i")
        }
        // Today's month counts in both cut lists. In March, before gives 1 to 3 and after gives 3
        // to 12.
        for (i in 1..(nowCalendar.get(Calendar.MONTH) + 1)) {
            beforeMonth.add("$i")
        }
        for (i in nowCalendar.get(Calendar.MONTH) + 1 until 13) {
            afterMonth.add("$i")
        }
        for (i in 1..nowCalendar.get(Calendar.DAY_OF_MONTH)) {
            beforeDay.add("$i")
        }
        // This runs through the real last day of the present month, so on the 15th of April it
        // gives 15 to 30.
        for (i in nowCalendar.get(Calendar.DAY_OF_MONTH)..nowCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            afterDay.add("$i")
        }

        solarMonth.add(1)
        solarMonth.add(3)
        solarMonth.add(5)
        solarMonth.add(7)
        solarMonth.add(8)
        solarMonth.add(10)
        solarMonth.add(12)

        // The year list must exist before `updateCurrent` hands it to the year wheel.
        refreshDate()
    }

    override fun initView() {
        // The present date is taken again on each view build, and every list below is derived from
        // it.
        nowCalendar.setTime(Date())
        initData()
        init()
        updateCurrent(current)
    }

    override fun layout(): Int {
        return R.layout.dialog_date_picker
    }

    override fun onStart() {
        super.onStart()
        dialog?.setCanceledOnTouchOutside(false)
        val window: Window? = dialog?.window
        if (window != null) {
            window.setGravity(Gravity.BOTTOM)
            // The transparent window background leaves only the layout's own drawing visible at
            // the bottom edge.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    fun refreshDate() {

        // A before limit gives 1900 through the present year, an after limit gives the present
        // year plus 30 more (31 entries), and no limit gives 1900 to 2100.
        if (limit != null) {
            years.clear()
            if (limit!!.isBefore) {
                for (i in 1900..nowCalendar.get(Calendar.YEAR)) {
                    years.add("$i")
                }
            } else {
                for (i in nowCalendar.get(Calendar.YEAR)..(nowCalendar.get(Calendar.YEAR) + 30)) {
                    years.add("$i")
                }
            }
        } else {
            years.clear()
            for (i in 1900..2100) {
                years.add("$i")
            }
        }
    }

    fun updateCurrent(pCurrent: String?) {
        // An empty preset, or one that does not parse, leaves today's year, month and day as the
        // selection.
        var simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        var currentYear = nowCalendar.get(Calendar.YEAR)
        var currentMonth = nowCalendar.get(Calendar.MONTH) + 1
        var currentDay = nowCalendar.get(Calendar.DAY_OF_MONTH)
        try {
            if (!TextUtils.isEmpty(pCurrent)) {
                val date = simpleDateFormat.parse(pCurrent)
                val calendarTemp = Calendar.getInstance()
                calendarTemp.time = date
                currentYear = calendarTemp.get(Calendar.YEAR)
                currentMonth = calendarTemp.get(Calendar.MONTH) + 1
                currentDay = calendarTemp.get(Calendar.DAY_OF_MONTH)

            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        view!!.findViewById<WheelDecreaseView>(R.id.wv_year).setEntries(years)
        // A preset year outside the allowed range falls back to the first listed year, and a month
        // outside the listed months falls back to the first listed month.
        if (years.size > 0 && years.indexOf(currentYear.toString()) < 0) {
            currentYear = years.get(0).toString().toInt()
        }
        // This local list shadows the `months` field. It is the month list for the possibly
        // adjusted year, so an after limit with an earlier preset year moves to the present year
        // and its cut months.
        val months = getMonth(currentYear)
        if (months.size > 0 && months.indexOf(currentMonth.toString()) < 0) {
            currentMonth = months[0].toString().toInt()
        }
        val days = getDayByMonthAndYear(currentYear, currentMonth)
        // Entries are set on every wheel before any current index, so each index is looked up in
        // the list it belongs to.
        view!!.findViewById<WheelDecreaseView>(R.id.wv_month).setEntries(months)
        view!!.findViewById<WheelDecreaseView>(R.id.wv_day).setEntries(days)
        view!!.findViewById<WheelDecreaseView>(R.id.wv_year).setCurrentIndex(currentYear.toString())
        view!!.findViewById<WheelDecreaseView>(R.id.wv_month).setCurrentIndex(currentMonth.toString())
        view!!.findViewById<WheelDecreaseView>(R.id.wv_day).setCurrentIndex(currentDay.toString())
    }

    interface OnSelectedListener {
        fun onSelected(select: String)
    }
}
