/*
 * Serializable timer snapshot passed as the "timing_status_restore" extra; currentTime is the
 * wall-clock time in milliseconds at saving, used to add the time passed since.
 */
package com.effective.android.component.absorbed

import java.io.Serializable

class TimingStatusStore(
    val isCountDown: Boolean,
    var isPause: Boolean,
    val targetSeconds: Long,
    val timingAlreadySeconds: Long,
    val currentTime: Long
) : Serializable {

    override fun toString(): String {
        return "TimingStatusStore(isCountDown=$isCountDown, isPause=$isPause, targetSeconds=$targetSeconds, timingAlreadySeconds=$timingAlreadySeconds, currentTime=$currentTime)"
    }
}
