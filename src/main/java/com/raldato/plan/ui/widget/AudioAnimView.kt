/*
 * Draws a scrolling bar waveform. Bars drift rightward over time, and bars whose left edge passes
 * the screen width are dropped. Amplitudes queued by addItem are inserted at the left on the next
 * tick. A Handler loop started by start() runs process every DELAY_PROCESS ms to move and insert
 * bars and then request a redraw. onDraw paints each bar as a rounded rectangle centred
 * vertically, with height scaled by its percent.
 */
package com.raldato.plan.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import com.effective.android.panel.utils.DisplayUtil
import java.util.LinkedList
import kotlin.math.min

class AudioAnimView : View {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    private val items = LinkedList<Item>()
    private val itemQueue = LinkedList<Item>()
    private val itemMarginX = DisplayUtil.dip2px(context, 9f)
    private val itemWidth = DisplayUtil.dip2px(context, 5f)
    /**
     * The minimum height equals the width, so a zero bar with corner radius width/2 draws as a
     * circle.
     */
    private val itemMinHeight = itemWidth
    private val itemMaxHeight = DisplayUtil.dip2px(context, 64f)
    private val itemHeightDelta = itemMaxHeight - itemMinHeight
    /**
     * Horizontal step per bar: width plus margin, e.g. 10 + 18 = 28 px at density 2.
     */
    private val itemXSpace = itemMinHeight + itemMarginX

    private val screenWidth = getWindowWidth(context)
    /**
     * Enough bars to span the screen, e.g. (1080 + 18) / 28 = 39.
     */
    private val minItemCount = (screenWidth + itemMarginX) / itemXSpace
    private var lastTime = 0L

    private val removedTemp = LinkedList<Item>()

    /**
     * Each handled message schedules the next one, so the loop keeps running until stop() removes
     * pending messages.
     */
    private var handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_PROCESS) {
                process()
                sendMessageDelayed(Message.obtain(this, MSG_PROCESS), DELAY_PROCESS)
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        paint.color = context.resources.getColor(android.R.color.white)
        // Pre-fills zero-height bars from x = 0 rightward so the view is not empty at first.
        for (index in 0 until minItemCount) {
            items.add(Item(itemXSpace * index, 0f))
        }
    }

    private fun getWindowWidth(context: Context): Int {
        val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        manager.defaultDisplay.getMetrics(outMetrics)
        return outMetrics.widthPixels
    }


    private fun process() {
        // The first tick only records the time, so there is no huge first jump.
        if (lastTime == 0L) {
            lastTime = System.currentTimeMillis()
            return
        }

        val now = System.currentTimeMillis()
        // Capped at DELAY_UPDATE, so after a long pause bars move at most one step.
        val deltaTime = min((now - lastTime), DELAY_UPDATE.toLong())
        // One step per DELAY_UPDATE ms: a 50 ms tick with a 28 px step gives 7 px. The value is
        // truncated to Int when applied, so fractions are lost on every tick.
        val offsetX = itemXSpace * deltaTime * 1.0f / DELAY_UPDATE

        removedTemp.clear()
        val count = items.size
        for (index in 0 until count) {
            val item = items[index]
            item.x += offsetX.toInt()
            // Off-screen bars are collected first and removed after the loop, so the list is not
            // changed while it is being indexed.
            if (item.x > screenWidth) {
                removedTemp.add(item)
            }
        }

        if (removedTemp.size > 0) {
            items.removeAll(removedTemp)
        }

        var preItem = items[0]
        // Queued bars go one step left of the current leftmost bar, in queue order, so the oldest
        // queued bar sits next to the existing bars.
        while (itemQueue.isNotEmpty()) {
            val item = itemQueue.pollFirst()
            item.x = preItem.x - itemXSpace
            items.add(0, item)
            preItem = item
        }

        // When short, it prepends a full minItemCount of zero bars to the left, not just the
        // missing number.
        if (items.size < minItemCount) {
            preItem = items[0]
            for (i in 0 until minItemCount) {
                preItem = Item(preItem.x - itemXSpace, 0f)
                items.add(0, preItem)
            }

        }


        lastTime = now
        // postInvalidate requests a redraw from any thread.
        postInvalidate()    }

    fun addItem(percent: Float) {
        // The x value is a placeholder that process replaces. A percent of 1 gives the maximum
        // height.
        itemQueue.add(Item(0, percent))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerY = height / 2
        val radio = itemWidth / 2
        val count = items.size
        for (index in 0 until count) {
            val item = items[index]
            // Bars entirely left of the view are skipped.
            if ((item.x + itemWidth) < 0) {
                continue
            }

            // E.g. min 10, delta 118 and percent 0.5 give a height of 10 + 59 = 69 and a half of
            // 34.
            val itemHalfHeight = (itemMinHeight + (item.percent * itemHeightDelta).toInt()) / 2
            rect.left = item.x.toFloat()
            rect.top = (centerY - itemHalfHeight).toFloat()
            rect.right = rect.left + itemWidth
            rect.bottom = (centerY + itemHalfHeight).toFloat()
            canvas.drawRoundRect(rect, radio.toFloat(), radio.toFloat(), paint)
        }
    }

    fun start() {
        // Removing pending messages first stops repeated start() calls from running parallel
        // loops.
        handler.removeMessages(MSG_PROCESS)
        handler.sendMessageDelayed(Message.obtain(handler, MSG_PROCESS), DELAY_PROCESS)
    }

    fun stop() {
        handler.removeMessages(MSG_PROCESS)
    }

    class Item(var x: Int, var percent: Float)

    companion object {

        /**
         * item移动一个间距所用的时长(毫秒)
         */
        const val DELAY_UPDATE: Int = 200

        /**
         * handler检查消息的时长
         */
        const val DELAY_PROCESS = 50L

        private const val MSG_PROCESS: Int = 1
    }
}
