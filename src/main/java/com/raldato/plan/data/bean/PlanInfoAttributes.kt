/*
 * Holds a plan's optional settings as a Serializable bean. Gson writes and reads its @Expose
 * fields, and Room stores the taRemind list as a JSON string through the nested converter.
 * Equality and hash use only the first eight fields, and they compare taRemind by its JSON text.
 * isClockLimitValid checks that clockTimeLimit gives a same-day window whose end comes after its
 * start.
 */
package com.raldato.plan.data.bean

import androidx.room.TypeConverter
import androidx.room.TypeConverters
import com.effective.android.base.util.GsonUtils
import com.google.gson.annotations.Expose
import com.google.gson.reflect.TypeToken
import java.io.Serializable
import java.text.SimpleDateFormat

class PlanInfoAttributes : Serializable {
    @Expose
    var defaultClockinText: String? = null

    @Expose
    var multipleTimesClockInEnabled: Boolean = false

    @Expose
    var quickClockinEnabled: Boolean = false

    @Expose
    var recordUpload: Boolean = false

    @Expose
    var beiZhu: String? = null

    /**
     * Room calls TaRemindListTypeConverter to turn this list into a JSON column and back.
     */
    @Expose
    @TypeConverters(TaRemindListTypeConverter::class)
    var taRemind: List<TaRemind>? = null

    @Expose
    var countdownDate: String? = null

    @Expose
    var accumulatePoints: Int = 0

    @Expose
    var timeClock: Boolean = false

    @Expose
    var superviseFlag: Int = 0

    @Expose
    var clockInTimesLimit: Int = 0

    @Expose
    var onlyCamera: Boolean = false

    @Expose
    var cameraMode: Int = 0

    @Expose
    var forcePic: Boolean = false

    @Expose
    var startOfDay: Int = 0

    @Expose
    var additionClockinEnable: Boolean = true

    @TypeConverters
    @Expose
    var planGoal: PlanGoal? = null

    @Expose
    var quitdays: Int = 0

    @TypeConverters
    @Expose
    var planTargetCount: PlanTargetCount? = null

    @Expose
    var clockTimeLimit: ClockTimeLimit? = null

    /**
     * Only the fields from defaultClockinText to accumulatePoints are compared, so two objects
     * that differ in any later field are still equal. Two taRemind lists count as equal when Gson
     * writes them to the same text.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != PlanInfoAttributes::class.java) return false
        other as PlanInfoAttributes
        if (defaultClockinText != other.defaultClockinText) return false
        if (multipleTimesClockInEnabled != other.multipleTimesClockInEnabled) return false
        if (quickClockinEnabled != other.quickClockinEnabled) return false
        if (recordUpload != other.recordUpload) return false
        if (beiZhu != other.beiZhu) return false
        if (GsonUtils.getJsonString(taRemind) != GsonUtils.getJsonString(other.taRemind))
            return false
        if (countdownDate != other.countdownDate) return false
        if (accumulatePoints != other.accumulatePoints) return false
        return true
    }

    /**
     * Hashes the same eight values that equals compares, with taRemind as its JSON text, so equal
     * objects get equal hashes.
     */
    override fun hashCode(): Int {
        return listOf(defaultClockinText, multipleTimesClockInEnabled, quickClockinEnabled,
            recordUpload, beiZhu, GsonUtils.getJsonString(taRemind), countdownDate,
            accumulatePoints).hashCode()
    }

    class TaRemindListTypeConverter {
        @TypeConverter
        fun fromJson(json: String?): List<TaRemind>? {
            return GsonUtils.getObj(json, object : TypeToken<List<TaRemind>>() {})
        }

        @TypeConverter
        fun toJson(taRemind: List<TaRemind>?): String? {
            return GsonUtils.getJsonString(taRemind)
        }
    }

    /**
     * Both times are read as HH:mm on the same day. For example, "08:00" to "09:30" gives true,
     * while "22:00" to "06:00", equal times, a missing time or text that fails to parse all give
     * false.
     */
    val isClockLimitValid: Boolean get() {
        if( clockTimeLimit?.startTime != null && clockTimeLimit?.endTime != null) {
            try {
                val sdf = SimpleDateFormat("HH:mm")
                val start = sdf.parse(clockTimeLimit!!.startTime)
                val end = sdf.parse(clockTimeLimit!!.endTime)
                return if (end.after(start)) {
                    true
                } else {
                    false
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }
        return false;
    }

    /**
     * Shows only three fields, so two objects that print alike may still differ.
     */
    override fun toString(): String {
        return "PlanInfoAttributes(defaultClockinText=$defaultClockinText,  beiZhu=$beiZhu, taRemind=$taRemind)"
    }
}
