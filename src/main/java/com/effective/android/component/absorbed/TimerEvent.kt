/*
 * Carries an action code that TimingBroadcastService handles to pause, resume or stop its timer.
 */
package com.effective.android.component.absorbed

class TimerEvent {

    companion object {
        const val TYPE_ACTION_PAUSE = 1
        const val TYPE_ACTION_CONTINUE = 2
        const val TYPE_ACTION_STOP = 3
    }

    val type: Int

    constructor(type: Int) {
        this.type = type
    }

}
