/*
 * Holds shared plan logic: type and frequency constants, permission checks for editing and
 * check-in, tolerant JSON parsing, colored drawables, display names and weekday text.
 * checkClockEnable runs the time-window check first and the daily-count check second. Each check
 * shows a toast unless the context is MainActivity. parsePlan and parsePlanAttributes rewrite JSON
 * fields whose type varies before handing the text to Gson, and on any error they fall back to
 * parsing the raw text. Frequencies are 7-bit weekday masks, which getFrequencyText turns into
 * Chinese or English labels depending on the stored language setting.
 */
package com.raldato.plan.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import com.raldato.plan.R
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.PlanInfoAttributes
import com.raldato.plan.data.bean.UserInfo
import com.raldato.plan.data.state.HomeState
import com.raldato.plan.data.state.UserState
import com.raldato.plan.ui.activity.MainActivity
import com.effective.android.base.BuildConfigHelper
import com.effective.android.base.ContextProvider
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.DateUtils
import com.effective.android.base.util.GsonUtils
import com.effective.android.base.util.SharePreferencesUtil
import com.effective.android.base.util.dp
import org.json.JSONObject

object PlanUtils {

    /**
     * These are plan type values compared with PlanInfo.type. categoryEditable allows editing only
     * for the personal, shared and (conditionally) supervise types.
     */
    const val TYPE_SUPERVISE = 1
    const val TYPE_PERSONAL = 0
    const val TYPE_SHARED = 2
    const val TYPE_COMPANY = 3
    const val TYPE_PUBLIC = 4
    const val TYPE_PLAZA = 5

    //打卡时段（0 任意，1 晨间，2 上午，3 午间，4 下午，5 傍晚，6 夜晚）
    const val CLOCK_TIME_ANY = 0
    const val CLOCK_TIME_MORNING = 1
    const val CLOCK_TIME_AM = 2
    const val CLOCK_TIME_NOON = 3
    const val CLOCK_TIME_PM = 4
    const val CLOCK_TIME_EVENING = 5
    const val CLOCK_TIME_NIGHT = 6

    //频率类型（0 每天，1 每周，2 每月，3 仅一次）
    const val FREQUENCY_TYPE_DAY = 0
    const val FREQUENCY_TYPE_WEEK = 1
    const val FREQUENCY_TYPE_MONTH = 2

    //不重复
    const val FREQUENCY_TYPE_NO_REPEAT = 3

    /**
     * Personal and shared plans are always editable, and supervise plans only when iAmExecutor()
     * is true. Company, public, plaza and any unknown type return false.
     */
    fun categoryEditable(plan: PlanInfo, myIid: String): Boolean {
        return when (plan.type) {
            TYPE_PERSONAL -> true
            TYPE_SUPERVISE -> plan.iAmExecutor()
            TYPE_SHARED -> true
            else -> false
        }
    }

    fun checkClockEnable(context: Context?, plan: PlanInfo): Boolean {
        // With no context, a toast can't be shown, so check-in is refused.
        if (context == null) return false
        // && short-circuits, so the count check and its toast run only when the time window
        // passes. The user therefore sees at most one toast.
        return checkClockTimeEnable(context, plan) && checkMultipleTimesLimitEnable(context, plan)
    }

    private fun checkClockTimeEnable(context: Context, plan: PlanInfo): Boolean {
        // A window applies only when both start and end are present. A missing limit means
        // check-in is allowed at any time.
        if (plan.attributes?.clockTimeLimit != null && plan.attributes?.clockTimeLimit?.startTime != null && plan.attributes?.clockTimeLimit?.endTime != null) {
            if (!DateUtils.isLimitTime(
                    plan.attributes?.clockTimeLimit?.startTime!!,
                    plan.attributes?.clockTimeLimit?.endTime!!
                )
            ) {
                // Inside MainActivity the toast is skipped, but check-in is still refused.
                if (context !is MainActivity) {
                    ToastUtils.show(
                        context,
                        context.getString(
                            R.string.plan_clock_out_time_limit,
                            plan.attributes?.clockTimeLimit?.startTime + "-" + plan.attributes?.clockTimeLimit?.endTime
                        )
                    )
                }
                return false
            }
        }
        return true
    }

    private fun checkMultipleTimesLimitEnable(context: Context, plan: PlanInfo): Boolean {
        // The limit applies only when multiple check-ins are enabled and clockInTimesLimit is
        // above 0. A null or 0 limit means no cap.
        if (plan.attributes != null && plan.attributes!!.multipleTimesClockInEnabled && (plan.attributes?.clockInTimesLimit
                ?: 0) > 0
        ) {
            // Today's count comes from the cached statistics map in HomeState. A plan with no
            // entry counts as 0 check-ins.
            val statistics = HomeState.get().statisticsMapLd().value?.get(plan.planId)
            // With a limit of 3, a count of 3 gives false and a count of 2 gives true.
            if ((statistics?.checkInNumOfToday ?: 0) >= (plan.attributes?.clockInTimesLimit
                    ?: Int.MAX_VALUE)
            ) {
                if (context !is MainActivity) {
                    ToastUtils.show(
                        context,
                        context.getString(
                            R.string.plan_day_out_clock_times_limit,
                            plan.attributes?.clockInTimesLimit
                        )
                    )
                }
                return false
            }
        }
        return true
    }

    /**
     * Only these three fields are copied, and every other field of target is left as it was.
     * executorList is assigned by reference, so both plans then hold the same list object.
     */
    fun copyPlanInfo(source: PlanInfo, target: PlanInfo) {
        target.executorList = source.executorList
        target.hasNewTip = source.hasNewTip
        target.syncTime = source.syncTime
    }

    fun parsePlan(json: String?): PlanInfo? {
        return try {
            // Both a null reference and the literal text "null" produce a null plan.
            if (json == null || json == "null") {
                return null
            }
            val jsonObject = JSONObject(json)
            val attributesString: JSONObject? = jsonObject.optJSONObject("attributes")
            if (attributesString != null) {
                val recordUpload = attributesString.opt("recordUpload")
                // An Int recordUpload becomes a Boolean: 1 turns into true and any other number
                // into false. Each branch returns at once, so only one rewrite is applied per
                // parse.
                if (recordUpload is Int) {
                    val intRecordUpload = attributesString.getInt("recordUpload")
                    attributesString.remove("recordUpload")
                    attributesString.put("recordUpload", intRecordUpload == 1)
                    jsonObject.remove("attributes")
                    jsonObject.put("attributes", attributesString)

                    return GsonUtils.getObj(jsonObject.toString(), PlanInfo::class.java)
                } else if (attributesString.opt("taRemind") is String) {
                    attributesString.remove("taRemind")
                    jsonObject.put("attributes", attributesString)

                    return GsonUtils.getObj(jsonObject.toString(), PlanInfo::class.java)
                }
            }
            // A reward sent as a String is removed before Gson parses the object.
            if (jsonObject.opt("reward") is String) {
                jsonObject.remove("reward")
                return GsonUtils.getObj(jsonObject.toString(), PlanInfo::class.java)
            }
            GsonUtils.getObj(json, PlanInfo::class.java)
        } catch (e: Throwable) {
            // Any Throwable, such as malformed JSON, falls back to Gson parsing the unchanged
            // text.
            e.printStackTrace()
            GsonUtils.getObj(json, PlanInfo::class.java)
        }
    }

    /**
     * Applies the same recordUpload and taRemind rewrites as parsePlan, but to a bare attributes
     * object.
     */
    fun parsePlanAttributes(json: String?): PlanInfoAttributes? {
        return try {
            if (json == null || json == "null") {
                return null
            }
            val jsonObject = JSONObject(json)
            val recordUpload = jsonObject.opt("recordUpload")
            if (recordUpload is Int) {
                val intRecordUpload = jsonObject.getInt("recordUpload")
                jsonObject.remove("recordUpload")
                jsonObject.put("recordUpload", intRecordUpload == 1)
                return GsonUtils.getObj(jsonObject.toString(), PlanInfoAttributes::class.java)
            } else if (jsonObject.opt("taRemind") is String) {
                jsonObject.remove("taRemind")
                return GsonUtils.getObj(jsonObject.toString(), PlanInfoAttributes::class.java)
            }
            GsonUtils.getObj(json, PlanInfoAttributes::class.java)
        } catch (e: Throwable) {
            e.printStackTrace()
            GsonUtils.getObj(json, PlanInfoAttributes::class.java)
        }
    }

    /**
     * radius is in dp. The Long is cut down to an Int, so a literal such as 0xFF3366CC keeps its
     * ARGB meaning.
     */
    fun getDrawable(color: Long, radius: Int = 20): Drawable {
        return GradientDrawable().apply {
            cornerRadius = radius.dp.toFloat()
            setColor(color.toInt())
        }
    }

    fun getDrawable(color: String?, radius: Int = 20): Drawable {
        return try {
            getDrawable(Color.parseColor(color).toLong(), radius)
        } catch (e: Exception) {
            e.printStackTrace()
            // An unparsable color gives color 0, which is fully transparent, with the default
            // radius of 20 rather than the requested one.
            getDrawable(0)
        }
    }

    fun getBitmap(color: String?, radius: Int = 20): Bitmap? {
        // The bitmap is always 40×40 pixels (see DrawableToBitmap), whatever the radius.
        return DrawableToBitmap(getDrawable(color, radius))
    }

    fun getMiniDrawable(color: Long): Drawable {
        return GradientDrawable().apply {
            // The corner radius is fixed at 28dp here, unlike getDrawable, which takes a radius.
            cornerRadius = 28.dp.toFloat()
            setColor(color.toInt())
        }
    }

    fun getMiniDrawable(color: String?): Drawable {
        return try {
            getMiniDrawable(Color.parseColor(color).toLong())
        } catch (e: Exception) {
            e.printStackTrace()
            getMiniDrawable(0)
        }
    }

    fun getPlanColor(color: String?): Int {
        return try {
            Color.parseColor(color)
        } catch (e: Exception) {
            e.printStackTrace()
            // An unparsable color returns 0, which is transparent.
            0
        }
    }

    /**
     * Prefers the alias the user set for this plan, then the user's nickname, then "planyoo". A
     * missing user or an empty id or planId skips the alias lookup.
     */
    fun getPlanShowName(planId: String?, user: UserInfo?): String {
        if (user != null && !TextUtils.isEmpty(user.userId) && !TextUtils.isEmpty(planId)) {
            return UserState.getAliasByUidAndPlanId(user.userId, planId!!)
                .takeIf { !TextUtils.isEmpty(it) } ?: user.nickname ?: "planyoo"
        }
        return user?.nickname ?: "planyoo"
    }

    fun DrawableToBitmap(drawable: Drawable): Bitmap? {
        // The size is fixed at 40×40 pixels, whatever the drawable's own size. A drawable that
        // isn't opaque gets ARGB_8888 so its alpha is kept, and an opaque one gets RGB_565.
        drawable.setBounds(0, 0, 40, 40)
        val bitmap = Bitmap.createBitmap(
            40, 40,
            if (drawable.opacity !== PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
        )
        val canvas = Canvas(bitmap)
        drawable.draw(canvas)
        return bitmap
    }

    fun getFrequencyText(frequency: Int): String {
        // The language comes from the stored setting. With nothing stored, it defaults to "en" on
        // overseas builds and "ch" otherwise, and only "en" switches to English.
        val language =
            SharePreferencesUtil.getString(ContextProvider.getGlobalContext(), "app_language_setting", if (BuildConfigHelper.isOverSea()) "en" else "ch")
        if (language == "en") {
            return getFrequencyTextEnglish(frequency)
        }
        //每天7个都勾选
        if (frequency == 127) {
            return "每天"
        }
        // Bit 0 is Monday and bit 6 is Sunday, and days are added in that order.
        val weekList = ArrayList<String>()
        //周一
        if (frequency and 1 == 1) {
            weekList.add("一")
        }
        //周二
        if (frequency shr 1 and 1 == 1) {
            weekList.add("二")
        }
        //周三
        if (frequency shr 2 and 1 == 1) {
            weekList.add("三")
        }
        //周四
        if (frequency shr 3 and 1 == 1) {
            weekList.add("四")
        }
        //周五
        if (frequency shr 4 and 1 == 1) {
            weekList.add("五")
        }
        //周六
        if (frequency shr 5 and 1 == 1) {
            weekList.add("六")
        }
        //周日
        if (frequency shr 6 and 1 == 1) {
            weekList.add("日")
        }

        var string = ""
        val size = weekList.size
        when (size) {
            in 1..3 -> {
                for (weeks in weekList) {
                    string += "周" + weeks + "/"
                }
            }

            in 4..6 -> {
                string += "周"
                for (weeks in weekList) {
                    string += weeks + "/"
                }
            }

            // This branch is reached only when all seven low bits are set along with higher bits,
            // such as 255, since 127 has already returned.
            7 -> {
                string = "每天"
            }
        }
        // Drops the trailing separator that the loops leave after the last day.
        string = string.removeSuffix("/")

        return string
    }

    /**
     * Uses the same bit layout as getFrequencyText, but joins days with commas and never groups
     * them. A mask of 5 gives "Mon,Wed", and a mask of 0 gives "".
     */
    fun getFrequencyTextEnglish(frequency: Int): String {
        //每天7个都勾选
        if (frequency == 127) {
            return "Everyday"
        }
        val weekList = ArrayList<String>()
        //周一
        if (frequency and 1 == 1) {
            weekList.add("Mon")
        }
        //周二
        if (frequency shr 1 and 1 == 1) {
            weekList.add("Tue")
        }
        //周三
        if (frequency shr 2 and 1 == 1) {
            weekList.add("Wed")
        }
        //周四
        if (frequency shr 3 and 1 == 1) {
            weekList.add("Thu")
        }
        //周五
        if (frequency shr 4 and 1 == 1) {
            weekList.add("Fri")
        }
        //周六
        if (frequency shr 5 and 1 == 1) {
            weekList.add("Sat")
        }
        //周日
        if (frequency shr 6 and 1 == 1) {
            weekList.add("Sun")
        }

        var string = ""
        for (weeks in weekList) {
            string += "$weeks,"
        }

        // Removes the comma left after the last day.
        string = string.removeSuffix(",")

        return string
    }
}
