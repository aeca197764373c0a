/*
 * Shows charts for one plan over a range of 7, 30 or 90 days, picked from a horizontal row of
 * titles. onCreate reads the plan id and type from the intent and sets up the charts that suit
 * that type. It then registers observers and requests data for the first range. Tapping a title
 * calls requestData, which records the index, moves the highlight and asks the view model again.
 * The observers accept only results tagged with the current index, store them in handledAchieve or
 * handledStatistics, and redraw. Axis formatters read those fields when the chart draws, so labels
 * always follow the latest stored result.
 */
package com.raldato.plan.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.DashPathEffect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.raldato.plan.R
import com.raldato.plan.data.bean.HandledAchieve
import com.raldato.plan.data.bean.HandledStatistics
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.state.PlanState
import com.raldato.plan.ui.common.CommonVmActivity
import com.raldato.plan.ui.widget.CustomXAxisRendererHorizontalBarChart
import com.raldato.plan.utils.SkinUtils
import com.raldato.plan.vm.PlanAchieveVM
import com.effective.android.base.util.DisplayUtils
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IFillFormatter
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.utils.Utils

import kotlinx.android.synthetic.main.activity_plan_achieve_layout.*

/**
 * 计划实况和统计相关
 */
class PlanAchieveActivity : CommonVmActivity<PlanAchieveVM>() {

    // Read from the intent in initData. When it is null or empty the activity finishes before any
    // view setup, so the later `planId!!` calls can rely on it being present.
    var planId: String? = null
    // Types 0 and 1 use the statistics charts and types 2 and 3 use the completion-rate and bar
    // charts. Any other value initialises no chart and sends no request.
    var planType: Int = 0
    // Index into titles and selectedMap. Line charts also read it when drawing: index 0 gets
    // larger circles and value labels, and other ranges get neither.
    var selectedIndex = 0
    var planInfo: PlanInfo? = null
    // Latest result for plan types 2 and 3. The bar and completion-rate axis formatters read it
    // each time they draw, so it must be replaced before those charts are refreshed.
    private var handledAchieve: HandledAchieve? = null
    // Latest result for plan types 0 and 1. The x-axis formatters of the three statistics charts
    // read their dates from it when drawing.
    private var handledStatistics: HandledStatistics? = null
    // Range labels in tab order. Position 0, 1 and 2 match the keys of selectedMap.
    val titles = mutableListOf<String>()
    // Maps a tab index to its day count. requestData reads it with `!!`, so every index the
    // adapter can produce must have a key here.
    val selectedMap = mutableMapOf<Int, Int>()
    // Created in initRecyclerView. requestData calls it, so initView must run before the first
    // request.
    private lateinit var adatper: TimeAdapter

    override fun getLayoutRes(): Int {
        return R.layout.activity_plan_achieve_layout
    }

    override fun getViewModelClass(): Class<PlanAchieveVM> {
        return PlanAchieveVM::class.java
    }

    // The order matters. initData may finish the activity, and initView must create the adapter
    // before requestData uses it. Observers are registered before the first request is sent.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initData()
        // 缺少计划id时已结束页面，不再初始化
        if (isFinishing) {
            return
        }
        initView()
        initObserve()
        requestData(selectedIndex)
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.destory()
    }

    // Reads both extras and fills the range table. If the id is missing it finishes and returns
    // early, and onCreate then stops on isFinishing.
    private fun initData() {
        planId = intent.getStringExtra(idKey)
        planType = intent.getIntExtra(typeKey, 0)
        if (planId.isNullOrEmpty()) {
            finish()
            return
        }
        // Index 0 requests 7 days, index 1 requests 30 days and index 2 requests 90 days.
        selectedMap[0] = 7
        selectedMap[1] = 30
        selectedMap[2] = 90
        selectedIndex = 0
        planId?.let {
            // planInfo may stay null here. For types 0 and 1 only the count chart is then shown,
            // because the time and goal sections need its attributes.
            planInfo = PlanState.getPlanInfo(it)
        }
    }

    private fun initView() {
        title_bar.setLeftIconClickListener {
            finish()
        }
        initRecyclerView()

        // Types 0 and 1 show the time chart only when timeClock is true and the goal chart only
        // when planGoal is set. The count chart is always set up for them. Types 2 and 3 hide the
        // count section and set up the completion-rate line chart and the bar chart.
        when (planType) {
            0, 1 -> {
                layout_achieve.visibility = View.GONE
                if (planInfo?.attributes?.timeClock == true) { //有打卡相关属性
                    layout_my_clock_time.visibility = View.VISIBLE
                    initLineChart(findViewById(R.id.myClockTimeLineChart))
                }
                if (planInfo?.attributes?.planGoal != null) { //有打卡相关属性
                    layout_my_clock_goal_value.visibility = View.VISIBLE
                    initLineChart(findViewById(R.id.myClockGoalValueLineChart))
                }
                initLineChart(findViewById(R.id.myClockCountLineChart))
            }
            2, 3 -> {
                layout_achieve.visibility = View.VISIBLE
                layout_my_clock_count_value.visibility = View.GONE
                initLineChart(findViewById(R.id.finishRateLineChart))
                initRankChart()
            }
        }
    }

    // Sets up the bar chart once. Touch is off, axis lines are transparent and the right axis is
    // hidden. Labels on each axis are shown at whole-number steps.
    private fun initRankChart() {
        barChart.setNoDataText("该时段无打卡记录哦～")
        barChart.description.isEnabled = false
        barChart.setTouchEnabled(false)
        barChart.setPinchZoom(false)
        barChart.setDrawBarShadow(false)
        barChart.setDrawGridBackground(false)
        val leftAxis = barChart.xAxis
        leftAxis.setCenterAxisLabels(false)
        leftAxis.granularity = 1f
        leftAxis.mAxisMinimum = 0f
        leftAxis.setDrawAxisLine(true)
        leftAxis.setDrawGridLines(false)
        leftAxis.axisLineColor = android.graphics.Color.TRANSPARENT
        // Asks handledAchieve for a user alias at the bar's x position. Before any data has
        // arrived, or when no alias comes back, the bare number is shown, for example "3".
        leftAxis.valueFormatter = object : IndexAxisValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return handledAchieve?.getPlanUserAliasBySortedUserAchieve(value.toInt())
                    ?: "${value.toInt()}"
            }
        }
        leftAxis.position = XAxis.XAxisPosition.BOTTOM
        barChart.axisLeft.setDrawAxisLine(true)
        barChart.axisLeft.setDrawGridLines(true)
        barChart.axisLeft.axisMinimum = 0f
        barChart.axisLeft.setCenterAxisLabels(false)
        barChart.axisLeft.granularity = 1f
        barChart.axisLeft.axisLineColor = android.graphics.Color.TRANSPARENT
        // Count axis labels are shown as whole numbers, starting at 0.
        barChart.axisLeft.valueFormatter = object : IndexAxisValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return value.toInt().toString()
            }
        }
        barChart.axisRight.isEnabled = false
        val l = barChart.legend
        l.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        l.horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
        l.orientation = Legend.LegendOrientation.HORIZONTAL
        l.setDrawInside(false)
        l.formSize = 8f
        l.xEntrySpace = 4f
    }

    // The titles are added in the same order as the keys of selectedMap, so a tapped position can
    // be used directly as a range index.
    private fun initRecyclerView() {
        content_title.layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        titles.add(getString(R.string.plan_achieve_recent_week))
        titles.add(getString(R.string.plan_achieve_recent_month))
        titles.add(getString(R.string.plan_achieve_recent_three_month))
        // Built with the current selectedIndex (0), so the first title is highlighted before any
        // tap.
        adatper = TimeAdapter(selectedIndex)
        content_title.adapter = adatper
    }

    // Each emission is a pair whose first element is the range index it was requested for. If the
    // user taps 30 days and then 90 days, a late 30-day result arrives while selectedIndex is 2
    // and is dropped.
    private fun initObserve() {
        viewModel.getAchieveData().observe(this) {
            if (selectedIndex == it.first) {
                handledAchieve = it.second
                updateAchieveData()
            }
        }
        viewModel.getStatisticsData().observe(this) {
            if (selectedIndex == it.first) {
                handledStatistics = it.second
                updateStatisticData()
            }
        }
    }

    // selectedIndex is set before the request so the observer filter matches the reply. For
    // example, index 1 asks the view model for 30 days. Tapping the title that is already selected
    // sends the same request again.
    private fun requestData(index: Int) {
        selectedIndex = index
        adatper.setData(selectedIndex)
        when (planType) {
            2, 3 -> { //获取实况数据
                viewModel.getPlanAchieve(index, planId!!, planType, selectedMap[index]!!)
            }
            0, 1 -> { //获取统计数据
                viewModel.getPlanStatistics(index, planId!!, planType, selectedMap[index]!!)
            }
        }
    }

    // Shared setup for every line chart. Dragging stays on while zooming is off on both axes. The
    // y axis starts at 0 with 10 percent padding above and below. The formatters are then chosen
    // by the chart's view id.
    private fun initLineChart(lineChart: LineChart) {
        lineChart.setNoDataText("该时段无打卡记录哦～")
        lineChart.description.isEnabled = false
        lineChart.setDrawGridBackground(false)
        lineChart.isDragEnabled = true
        lineChart.setPinchZoom(false)
        lineChart.isScaleYEnabled = false
        lineChart.isScaleXEnabled = false
        val xAxis: XAxis = lineChart.xAxis
        xAxis.isEnabled = true
        xAxis.setDrawGridLines(false)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.textColor = Color.BLACK
        xAxis.textSize = DisplayUtils.sp2px(this, 3f).toFloat()
        xAxis.setAvoidFirstLastClipping(false)
        val leftAxis = lineChart.axisLeft
        leftAxis.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
        leftAxis.setDrawGridLines(true)
        leftAxis.setDrawGridLinesBehindData(true)
        leftAxis.axisLineColor = Color.TRANSPARENT
        leftAxis.spaceTop =10f
        leftAxis.spaceBottom =10f
        leftAxis.axisMinimum = 0f
        val rightAxis = lineChart.axisRight
        rightAxis.isEnabled = false
        lineChart.animateY(1000)
        //图例
        lineChart.legend.isEnabled = false
        when (lineChart.id) { //打卡时间x轴
            R.id.myClockTimeLineChart -> {
                // Uses the date of the time entry at this x position. The size check returns an
                // empty label past the end of the data: with 7 entries, x = 7 gives "".
                xAxis.valueFormatter = object : IndexAxisValueFormatter() {
                    override fun getFormattedValue(value: Float): String {
                        val size = handledStatistics?.myClockTimeStatistics?.size ?: 0
                        if (value < size) {
                            return handledStatistics?.myClockTimeStatistics?.get(value.toInt())?.date
                                ?: ""
                        }
                        return ""
                    }
                }

                leftAxis.valueFormatter = object : IndexAxisValueFormatter() {
                    override fun getFormattedValue(value: Float): String {
                        // Shows minutes with one decimal place, for example 12.34 becomes
                        // "12.3min".
                        return "${String.format("%.1f", value)}min"
                    }
                }

            }
            R.id.myClockGoalValueLineChart -> { //打卡目标x轴
                // Same index-to-date lookup as the time chart, but reads the value statistics
                // list.
                xAxis.valueFormatter = object : IndexAxisValueFormatter() {
                    override fun getFormattedValue(value: Float): String {
                        val size = handledStatistics?.myClockValueStatistics?.size ?: 0
                        if (value < size) {
                            return handledStatistics?.myClockValueStatistics?.get(value.toInt())?.date
                                ?: ""
                        }
                        return ""
                    }
                }

                leftAxis.valueFormatter = object : IndexAxisValueFormatter() {
                    override fun getFormattedValue(value: Float): String {
                        // Appends the unit of the plan goal, or nothing when the plan has no goal
                        // unit.
                        return "${String.format("%.1f", value)}${planInfo?.attributes?.planGoal?.unit?:""}"
                    }
                }

            }
            R.id.myClockCountLineChart -> { //打卡次数x轴
                // Same index-to-date lookup, reading the count statistics list.
                xAxis.valueFormatter = object : IndexAxisValueFormatter() {
                    override fun getFormattedValue(value: Float): String {
                        val size = handledStatistics?.myClockCountStatistics?.size ?: 0
                        if (value < size) {
                            return handledStatistics?.myClockCountStatistics?.get(value.toInt())?.date
                                ?: ""
                        }
                        return ""
                    }
                }

                leftAxis.valueFormatter = object : IndexAxisValueFormatter() {
                    override fun getFormattedValue(value: Float): String {
                        // Counts are shown as whole numbers followed by a space.
                        return "${value.toInt()} "
                    }
                }
            }
            R.id.finishRateLineChart -> { //完成率x轴
                xAxis.valueFormatter = object : IndexAxisValueFormatter() {
                    override fun getFormattedValue(value: Float): String {
                        // Asks handledAchieve for the day tag at this x position, or shows an
                        // empty label before data arrives.
                        return handledAchieve?.getDayTagBySortedDayAchieve(value.toInt()) ?: ""
                    }
                }

                leftAxis.valueFormatter = object : IndexAxisValueFormatter() {
                    override fun getFormattedValue(value: Float): String {
                        // Treats the value as a fraction and shows it as a percent, for example
                        // 0.5 becomes "50%".
                        return "${(value * 100).toInt()}%"
                    }
                }
            }
        }
    }

    // Clears both charts, then rebuilds them from handledAchieve if it is set. Line entries use
    // the list position as x and the day's rate as y.
    private fun updateAchieveData() {
        finishRateLineChart.clear()
        barChart.clear()
        handledAchieve?.let { handledAchieve ->
            val values = ArrayList<Entry>()
            for (index in 0 until handledAchieve.sortedDayAchieve.size) {
                values.add(
                    Entry(
                        index.toFloat(),
                        handledAchieve.sortedDayAchieve[index].rate.toFloat()
                    )
                )
            }
            updateLineChartData(values, findViewById(R.id.finishRateLineChart), "打卡完成率")

            val values2 = ArrayList<BarEntry>()
            // Bars are placed in reverse list order. With 3 users, i = 0 goes to x = 2, i = 1 to x
            // = 1 and i = 2 to x = 0.
            val maxIndex = handledAchieve.sortedUserAchieve.size - 1
            val size = handledAchieve.sortedUserAchieve.size
            var avgRate = 0
            var sum = 0
            for (i in 0 until size) {
                val count = handledAchieve.sortedUserAchieve[i].count
                if (count > avgRate) {
                    avgRate = count
                }
                sum += count
                values2.add(
                    BarEntry(maxIndex - i.toFloat(), count.toFloat())
                )
            }
            // The chart gets 30 dp of height per user. For example, 5 users at a density of 2
            // gives 300 px. The result is clamped at zero.
            var height = size * DisplayUtils.dip2px(this, 30f)
            if (height < 0) {
                height = 0
            }
            barChart.minimumHeight = height
            // The axis maximum and label count both equal the number of bars, so each bar position
            // can get one label.
            barChart.xAxis.mAxisMaximum = values2.size.toFloat()
            barChart.xAxis.labelCount = values2.size
            // The custom x-axis renderer is replaced on every refresh and is given the current bar
            // count.
            barChart.setXAxisRenderer(
                CustomXAxisRendererHorizontalBarChart(
                    barChart.viewPortHandler,
                    barChart.xAxis, barChart.getTransformer(YAxis.AxisDependency.LEFT),
                    barChart, values2.size
                )
            )
            // Mean of all counts. For example, counts 4, 6 and 8 place the dashed average line at
            // 6.0.
            val average = sum * 1.0f / size
            val line = LimitLine(average, "平均线")
            line.textColor = ContextCompat.getColor(this, R.color.yellow)
            line.label = "平均线"
            line.lineWidth = 1f
            line.isEnabled = true
            line.lineColor = ContextCompat.getColor(this, R.color.yellow)
            line.enableDashedLine(5f, 10f, 0f)
            line.labelPosition = LimitLine.LimitLabelPosition.RIGHT_BOTTOM
            line.textSize = DisplayUtils.sp2px(this, 3f).toFloat()
            // Old limit lines are removed first, so each refresh leaves exactly one average line.
            barChart.axisLeft.removeAllLimitLines()
            barChart.axisLeft.addLimitLine(line)

            if (barChart.data != null && barChart.data.dataSetCount > 0) {
                val set1 = barChart.data.getDataSetByIndex(0) as BarDataSet
                set1.values = values2
                barChart.data.notifyDataChanged()
                barChart.notifyDataSetChanged()
            } else {
                val set1 = BarDataSet(values2, "累计打卡次数")
                // Uses the theme primary colour with alpha 180 out of 255.
                set1.setColor(SkinUtils.getColorCompat(this, R.color.colorPrimary), 180)
                val dataSets = ArrayList<IBarDataSet>()
                set1.valueTextColor = SkinUtils.getColorCompat(this, R.color.colorPrimary)
                set1.valueTextSize = DisplayUtils.sp2px(this, 4f).toFloat()
                dataSets.add(set1)

                val data = BarData(dataSets)
                // Bar value labels are printed as whole numbers.
                data.setValueFormatter(object : IndexAxisValueFormatter() {
                    override fun getFormattedValue(value: Float): String {
                        return value.toInt().toString()
                    }
                })
                barChart.data = data
            }
            barChart.animateY(800)
        }

    }

    // The time and value charts are rebuilt only when their lists are non-empty. Otherwise they
    // are cleared so their no-data text shows. The count chart is always rebuilt, even from an
    // empty list.
    private fun updateStatisticData() {
        handledStatistics?.let { handledStatistics ->
            if (handledStatistics.myClockTimeStatistics.isNotEmpty()) {
                val values = ArrayList<Entry>()
                for (index in 0 until handledStatistics.myClockTimeStatistics.size) {
                    values.add(
                        Entry(
                            index.toFloat(),
                            handledStatistics.myClockTimeStatistics[index].minute.toFloat()
                        )
                    )
                }
                updateLineChartData(values, findViewById(R.id.myClockTimeLineChart), "打卡时长")
            } else {
                findViewById<LineChart>(R.id.myClockTimeLineChart).clear()
            }
            if (handledStatistics.myClockValueStatistics.isNotEmpty()) {
                val values = ArrayList<Entry>()
                for (index in 0 until handledStatistics.myClockValueStatistics.size) {
                    values.add(
                        Entry(
                            index.toFloat(),
                            handledStatistics.myClockValueStatistics[index].value.toFloat()
                        )
                    )
                }
                updateLineChartData(values, findViewById(R.id.myClockGoalValueLineChart), "打卡数值")
            } else {
                findViewById<LineChart>(R.id.myClockGoalValueLineChart).clear()
            }
            val values = ArrayList<Entry>()
            for (index in 0 until handledStatistics.myClockCountStatistics.size) {
                values.add(
                    Entry(
                        index.toFloat(),
                        handledStatistics.myClockCountStatistics[index].count.toFloat()
                    )
                )
            }
            updateLineChartData(values, findViewById(R.id.myClockCountLineChart), "打卡次数")
        }
    }

    // Builds a new data set on every call and replaces the chart's data, so nothing is carried
    // over from the previous range. The label string becomes the data set's legend label.
    private fun updateLineChartData(
        values: ArrayList<Entry>,
        lineChart: LineChart,
        label: String
    ) {
        var set1: LineDataSet?

        set1 = LineDataSet(values, label)
        set1.valueTextColor = SkinUtils.getColorCompat(this, R.color.colorPrimary)
        set1.setDrawFilled(true)
        set1.valueTextSize = DisplayUtils.sp2px(this, 3f).toFloat()
        set1.enableDashedLine(10f, 5f, 0f)
        set1.color = SkinUtils.getColorCompat(this, R.color.colorPrimary)
        set1.setCircleColor(SkinUtils.getColorCompat(this, R.color.colorPrimary))
        set1.lineWidth = 1f
        // On the week view, points get a radius of 3 with a hole. On the month and three-month
        // views they shrink to 1 without a hole, because they are packed more densely.
        set1.circleRadius = if (selectedIndex == 0) {
            3f
        } else {
            1f
        }
        set1.setDrawCircleHole(selectedIndex == 0)
        set1.formLineWidth = 1f
        set1.formLineDashEffect = DashPathEffect(floatArrayOf(10f, 5f), 0f)
        set1.formSize = 15f
        set1.valueTextSize = DisplayUtils.sp2px(this, 3f).toFloat()
        set1.enableDashedHighlightLine(10f, 5f, 0f)
        // The filled area reaches down to the left axis minimum, which initLineChart sets to 0.
        set1.fillFormatter =IFillFormatter { _, _ ->
            lineChart.axisLeft.axisMinimum
        }
        // On API level 18 and above the area under the line uses a gradient drawable. On older
        // levels the fill is made transparent.
        if (Utils.getSDKInt() >= 18) {
            val drawable = SkinUtils.getDrawableCompat(this, R.drawable.fade_red)
            set1.fillDrawable = drawable
        } else {
            set1.fillColor = Color.TRANSPARENT
        }
        val dataSets = ArrayList<ILineDataSet>()
        dataSets.add(set1) // add the data sets
        // create a data object with the data sets
        val data = LineData(dataSets)

        // Value labels are drawn only on the week view. Completion rates are shown as percents,
        // for example 0.25 becomes "25%".
        if (lineChart.id == R.id.finishRateLineChart) {//完成率显示%

            data.setValueFormatter(object : IndexAxisValueFormatter() {
                @SuppressLint("DefaultLocale")
                override fun getFormattedValue(value: Float): String {
                    return if (selectedIndex == 0) {
                        "${(value * 100).toInt()}%"
                    } else {
                        ""
                    }
                }
            })
        } else { //其他统计图
            data.setValueFormatter(object : IndexAxisValueFormatter() {
                @SuppressLint("DefaultLocale")
                override fun getFormattedValue(value: Float): String {
                    // For the statistics charts, zero values get no label, so a day with a count
                    // of 0 shows only its point. Time and goal values keep one decimal place.
                    return when (lineChart.id) {
                        R.id.myClockTimeLineChart -> {
                            if (selectedIndex == 0 && value > 0) {
                                String.format("%.1f", value)
                            } else {
                                ""
                            }
                        }
                        R.id.myClockGoalValueLineChart -> {
                            if (selectedIndex == 0 && value > 0) {
                                String.format("%.1f", value)
                            } else {
                                ""
                            }
                        }
                        R.id.myClockCountLineChart -> {
                            if (selectedIndex == 0 && value > 0) {
                                "${value.toInt()}"
                            } else {
                                ""
                            }

                        }
                        else -> {
                            ""
                        }
                    }
                }
            })
        }
        // This size applies to every data set in the data, so it overrides the 3 sp value text
        // size set on the data set above.
        data.setValueTextSize(DisplayUtils.sp2px(this, 4f).toFloat())
        lineChart.data = data
        lineChart.animateY(600)

    }

    // Holds the selected range index. setData stores a new index and rebinds every row so that
    // only one title shows as selected.
    inner class TimeAdapter(var index: Int) : RecyclerView.Adapter<TimeHolder>() {

        fun setData(index: Int) {
            this.index = index
            notifyDataSetChanged()
        }

        override fun getItemCount() = titles.size

        override fun onBindViewHolder(holder: TimeHolder, position: Int) {
            // The selection is shown through the view's selected state, which the row layout can
            // style.
            holder.bind(titles[position], position, index == position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimeHolder {
            val holderView =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.holder_plan_achieve_time_title, parent, false)
            return TimeHolder(holderView)
        }
    }

    inner class TimeHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Each row's click sends its own position as the new range index. The listener is reset on
         * every bind, so a reused view always requests the position it currently shows.
         */
        fun bind(s: String, index: Int, selected: Boolean) {
            itemView.findViewById<TextView>(R.id.title).text = s
            itemView.findViewById<TextView>(R.id.title).isSelected = selected
            itemView.setOnClickListener {
                requestData(index)
            }
        }
    }

    companion object {
        const val TAG = "PlanAchieveActivity"
        private const val idKey = "planId"
        private const val typeKey = "planType"
        /**
         * Puts the plan id and type under the keys that initData reads. A null context is ignored
         * and nothing is started.
         */
        fun start(context: Context?, planId: String, planType: Int) {
            if (context == null) {
                return
            }
            val intent = Intent(context, PlanAchieveActivity::class.java)
            intent.putExtra(idKey, planId)
            intent.putExtra(typeKey, planType)
            context.startActivity(intent)
        }

    }
}
