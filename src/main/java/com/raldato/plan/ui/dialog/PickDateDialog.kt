/*
 * A bottom date picker with year, month and day wheels that reports the chosen date as yyyy-MM-dd.
 * initView first stamps nowCalendar with the current time. It then builds every option list from
 * that time, wires the buttons and wheels, and finally positions the wheels on the given date. An
 * optional Limit keeps choices to today and earlier, or today and later. It does this by swapping
 * in shorter month and day lists when the current year, or the current year and month, is
 * selected. Moving the year wheel refreshes months and days, and moving the month wheel refreshes
 * days.
 */
package com.raldato.plan.ui.dialog

import com.effective.android.base.view.dialog.AbsDialogFragment
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import androidx.fragment.app.FragmentManager
import com.raldato.plan.R
import com.effective.android.base.view.wheelview.WheelView
import kotlinx.android.synthetic.main.dialog_date_picker.*
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlin.math.roundToInt

class PickDateDialog(
    var current: String?,
    var limit: Companion.Limit?,
    var listener: OnSelectedListener
) : AbsDialogFragment() {

    /**
     * The no-argument constructor, used when the fragment is recreated, has no date, no limit and
     * a listener that does nothing.
     */
    constructor() : this(null, null, object : OnSelectedListener {
        override fun onSelected(select: String) {}
    }) { recreated = true }

    private val DEFAULT_DATE = "1995-1-1"
    private val solarMonth = ArrayList<Int>()
    private val years = ArrayList<CharSequence>()
    private val months = ArrayList<CharSequence>()
    private val learMonthDay = ArrayList<CharSequence>()
    private val nonLearMonthDay = ArrayList<CharSequence>()
    private val solarMonthDay = ArrayList<CharSequence>()
    private val lunarMonthDay = ArrayList<CharSequence>()
    private val beforeMonth = ArrayList<CharSequence>()
    private val beforeDay = ArrayList<CharSequence>()
    private val afterMonth = ArrayList<CharSequence>()
    private val afterDay = ArrayList<CharSequence>()
    /**
     * Holds the current date once initView runs. Every limit list and year range is measured from
     * it.
     */
    private val nowCalendar = Calendar.getInstance()


    private fun getMonth(year: Int): List<CharSequence> {
        // A limit shortens only the current year. For example, in April setBefore gives months 1
        // to 4 and setAfter gives 4 to 12.
        return if (limit != null && year == nowCalendar.get(Calendar.YEAR)) {
            if (limit!!.isAfter()) afterMonth else beforeMonth
        } else months
    }

    fun getDayByMonthAndYear(year: Int, month: Int): List<CharSequence> {
        return if (limit != null && year == nowCalendar.get(Calendar.YEAR) && month == nowCalendar.get(
                Calendar.MONTH
            ) + 1
        ) {
            if (limit!!.isAfter()) afterDay else beforeDay
        } else if (month == 2) {
            // Leap years get the 29-day list: 2024 and 2000 qualify, but 1900 does not because it
            // divides by 100 but not by 400.
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) learMonthDay else nonLearMonthDay
        } else {
            // solarMonth holds the 31-day months. Every other month except February gets 30 days.
            if (solarMonth.contains(month)) solarMonthDay else lunarMonthDay
        }
    }

    override fun layout(): Int = R.layout.dialog_date_picker

    override fun onStart() {
        super.onStart()
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.let {
            it.setGravity(Gravity.BOTTOM)
            it.setBackgroundDrawableResource(android.R.color.transparent)
        }
    }

    override fun initView() {
        // These steps run in this order because the lists depend on nowCalendar and the wheel
        // positions depend on the lists.
        nowCalendar.setTime(Date())
        initData()
        init()
        updateCurrent(current)
    }

    fun init() {
        tv_cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
        tv_done.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Month and day are padded to two digits, so 2024, 3, 5 gives "2024-03-05". If
                // parsing fails, the values stay unpadded.
                var month = wv_month.getCurrentItem().toString()
                var day = wv_day.getCurrentItem().toString()
                try {
                    val monthInt = Integer.parseInt(month)
                    val dayInt = Integer.parseInt(day)
                    if (monthInt < 10) {
                        month = "0$month"
                    }
                    if (dayInt < 10) {
                        day = "0$day"
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                val select = wv_year.getCurrentItem().toString() + "-" + month + "-" + day
                // The check compares strings, so a current value written without padding never
                // matches and the listener still fires.
                if (select != current) {
                    listener.onSelected(select)
                }
                dismiss()
            }
        })

        wv_year.setOnWheelChangedListener { _: WheelView?, _: Int, _: Int ->
            try {
                val year = Integer.parseInt(wv_year.getItem(wv_year.getCurrentIndex()).toString())
                // The month list is replaced before the month index is read, so the month comes
                // from the list that belongs to the new year.
                val months = getMonth(year)
                wv_month.setEntries(months)
                val month =
                    Integer.parseInt(wv_month.getItem(wv_month.getCurrentIndex()).toString())
                val days = getDayByMonthAndYear(year, month)
                wv_day.setEntries(days)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        wv_month.setOnWheelChangedListener { _: WheelView?, _: Int, _: Int ->
            try {
                val year = Integer.parseInt(wv_year.getItem(wv_year.getCurrentIndex()).toString())
                val month =
                    Integer.parseInt(wv_month.getItem(wv_month.getCurrentIndex()).toString())
                val days = getDayByMonthAndYear(year, month)
                wv_day.setEntries(days)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun initData() {
        for (i in 1..12) {
            months.add(i.toString() + "")
        }

        for (i in 1..29) {
            learMonthDay.add(i.toString() + "")
        }

        for (i in 1..28) {
            nonLearMonthDay.add(i.toString() + "")
        }
        for (i in 1..30) {
            lunarMonthDay.add(i.toString() + "")
        }
        for (i in 1..31) {
            solarMonthDay.add(i.toString() + "")
        }
        // If today is 15 April in a 30-day month, beforeMonth is 1 to 4, afterMonth 4 to 12,
        // beforeDay 1 to 15 and afterDay 15 to 30. Today appears on both sides.
        for (i in 1..nowCalendar.get(Calendar.MONTH) + 1) {
            beforeMonth.add(i.toString() + "")
        }
        for (i in nowCalendar.get(Calendar.MONTH) + 1..12) {
            afterMonth.add(i.toString() + "")
        }
        for (i in 1..nowCalendar.get(Calendar.DAY_OF_MONTH)) {
            beforeDay.add(i.toString() + "")
        }
        for (i in nowCalendar.get(Calendar.DAY_OF_MONTH)..nowCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            afterDay.add(i.toString() + "")
        }
        solarMonth.add(1)
        solarMonth.add(3)
        solarMonth.add(5)
        solarMonth.add(7)
        solarMonth.add(8)
        solarMonth.add(10)
        solarMonth.add(12)
        refreshDate()
    }

    fun refreshDate() {
        // setBefore offers 1900 through the current year, setAfter offers the current year and the
        // next 30 (31 entries), and no limit offers 1900 through 2100.
        if (limit != null) {
            years.clear()
            if (limit!!.isBefore()) {
                for (i in 1900..nowCalendar.get(Calendar.YEAR)) {
                    years.add(i.toString() + "")
                }
            } else {
                //可选从今年起的 30 年
                for (i in nowCalendar.get(Calendar.YEAR)..nowCalendar.get(Calendar.YEAR) + 30) {
                    years.add(i.toString() + "")
                }
            }
        } else {
            years.clear()
            for (i in 1900..2100) {
                years.add(i.toString() + "")
            }
        }

    }

    fun updateCurrent(pCurrent: String?) {
        val format = SimpleDateFormat("yyyy-MM-dd")
        var defaultDate: Date? = null
        var y = nowCalendar.get(Calendar.YEAR)
        var m = nowCalendar.get(Calendar.MONTH) + 1
        var d = nowCalendar.get(Calendar.DATE)
        try {
            // An empty or unparsable value leaves today's date in y, m and d.
            if (!TextUtils.isEmpty(pCurrent)) {
                defaultDate = format.parse(pCurrent)
                val calendar = Calendar.getInstance()
                calendar.setTime(defaultDate)
                y = calendar.get(Calendar.YEAR)
                m = calendar.get(Calendar.MONTH) + 1
                d = calendar.get(Calendar.DATE)
            }

        } catch (e: ParseException) {
            e.printStackTrace()
        }
        wv_year.setEntries(years)
        // 年份不在可选范围内时取第一个可选年份
        if (years.size > 0 && years.indexOf(y.toString()) < 0) {
            // For example, with setAfter and a current of 2000-05-10, 2000 is not offered, so the
            // year becomes the first offered year, which is this year. The month is then checked
            // against that year's list in the same way.
            y = Integer.parseInt(years[0].toString())
        }
        val months = getMonth(y)
        if (months.size > 0 && months.indexOf(m.toString()) < 0) {
            m = Integer.parseInt(months[0].toString())
        }
        val days = getDayByMonthAndYear(y, m)
        // Entries are set before indices so that each index is looked up by its label in its own
        // list.
        wv_month.setEntries(months)
        wv_day.setEntries(days)
        wv_year.setCurrentIndex(y.toString())
        wv_month.setCurrentIndex(m.toString())
        wv_day.setCurrentIndex(d.toString())
    }

    interface OnSelectedListener {
        fun onSelected(select: String)
    }

    companion object {

        fun daysBetween(date1: Date?, date2: Date?): Int {
            val calendar = Calendar.getInstance()
            calendar.time = date1
            val time1 = calendar.timeInMillis
            calendar.time = date2
            val time2 = calendar.timeInMillis
            // The millisecond difference is divided by one day and rounded. So a 23-hour span
            // across a clock change counts as 1 day, and 36 hours gives 2.
            val between_days = (time2 - time1).toFloat() / (1000 * 3600 * 24)
            return between_days.roundToInt()
        }

        fun show(
            manager: FragmentManager,
            current: String?,
            limit: Limit?,
            listener: OnSelectedListener
        ) {
            PickDateDialog(current, limit, listener).show(manager, "PickDateDialog")
        }

        /**
         * Direction of the date limit. A new Limit allows today and later until setBefore is
         * called.
         */
        class Limit(var limit: String? = null) {

            // true 表示只能选今天及之前的日期, false 表示只能选今天及之后的日期
            private var beforeOrAfter: Boolean = false

            fun setAfter() {
                beforeOrAfter = false
            }

            fun setBefore() {
                beforeOrAfter = true
            }

            fun isBefore() = beforeOrAfter
            fun isAfter() = !beforeOrAfter
        }
    }

}
