/*
 * Holds one raw record from the API and converts it to a Record, turning the clock-in date string
 * into epoch milliseconds.
 */
package com.raldato.plan.data.bean

import com.effective.android.base.util.DateUtils

class ApiRecordData {
    var gid : String? = null
        private set

    var id : String? = null
        private set

    var plan_id : String? = null
        private set

    var user_id : String? = null
        private set

    var update_time : Long = 0
        private set

    var create_time : Long = 0
        private set

    var zan : MutableList<RecordLike>? = null
        private set

    var ping : MutableList<RecordComment>? = null
        private set

    var state : Int = 0
        private set

    var clockin_date: String? = null
        private set

    var clockin_attributes: String? = null
        private set

    /**
     * gid is not carried over to the Record; every other field is assigned once, in this order.
     */
    fun parseToRecord(): Record {
        val record = Record()
        record.recordId = id
        record.planId = plan_id
        record.userId = user_id
        // The date must match yyyy-MM-dd; if parseDate returns null, clockInDate becomes 0 instead
        // of the conversion failing.
        record.clockInDate = DateUtils.parseDate(clockin_date, "yyyy-MM-dd")?.time ?: 0L
        record.createTime = create_time
        record.state = state
        record.attributes = clockin_attributes
        record.zan = zan
        record.ping = ping
        record.updateTime = update_time
        return record
    }
}
