package com.effective.android.component.absorbed

/**
 * Holds the extra keys and one request code used to pass countdown state, timing seconds, a plan
 * id and clock-drawing times between screens. Keeping them here means the code that writes an
 * intent and the code that reads it refer to the same constant.
 */
object Extras{
    //倒计时完成
    const val EXTRA_COUNTDOWN_FINISH = "countdown_finish"
    //倒计时时间文字
    const val EXTRA_COUNTDOWN_TIME_STR = "tomato_time"
    //剩余倒计时时间--秒
    const val EXTRA_COUNTDOWN_REMAIN_SECOND = "countdown_remain_second"
    //计时时间--秒
    const val EXTRA_TIMING_SECOND = "countdown_timing_second"
    //是否继续计时
    const val EXTRA_IS_CONTINUE_TIMING = "is_continue_timing"
    //专注Activity计时onStop恢复
    const val EXTRA_TIMING_STATUS_RESTORE = "timing_status_restore"

    const val EXTRA_IS_COUNTDOWN = "is_countdown"

    const val EXTRA_PLAN_ID = "extra_plan_id"

    /***** 时钟 *****/
    /**
     * 时钟绘制--开始时间
     */
    const val EXTRA_CLOCK_TIME_START = "extra_clock_time_start"

    /**
     * 时钟绘制--时长
     */
    const val EXTRA_CLOCK_TIME_DURATION = "extra_clock_time_duration"

    /**
     * 时钟绘制--结束时间
     */
    const val EXTRA_CLOCK_TIME_END = "extra_clock_time_end"

    const val REQUEST_CODE_CLOCK_TIME = 0x11

    /**
     * 客户端显示时间相对总时间的偏移量，单位秒
     */
    const val EXTRA_TIME_OFFSET_SECOND = "time_offset_second"
}
