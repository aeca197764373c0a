package com.raldato.plan.ui.widget

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.renderer.XAxisRendererHorizontalBarChart
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.ViewPortHandler

/**
 * X axis of the horizontal ranking chart: one label per bar (bars sit at x = 0..count-1), whatever
 * the library's automatic steps would give.
 */
class CustomXAxisRendererHorizontalBarChart(
    viewPortHandler: ViewPortHandler,
    xAxis: XAxis,
    trans: Transformer,
    chart: BarChart,
    private val count: Int
) : XAxisRendererHorizontalBarChart(viewPortHandler, xAxis, trans, chart) {

    override fun computeAxisValues(min: Float, max: Float) {
        mAxis.mEntries = FloatArray(count) { it.toFloat() }
        mAxis.mEntryCount = count
        mAxis.mDecimals = 0
    }
}
