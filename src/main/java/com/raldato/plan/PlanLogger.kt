/*
 * Builds JSON reports for plan errors and video generation, and records view events and debug
 * logs. The three get* builders fill the shared Field keys with a fixed flag, the account uid,
 * plan details, the message, the version name and a device string. They return the JSONObject
 * without sending it. debugLog stores a LogInfo off the calling thread.
 */
package com.raldato.plan

import android.os.Build
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.LogInfo
import com.raldato.plan.data.bean.PlanInfo
import com.effective.android.base.BuildConfigHelper
import com.effective.android.base.ExecutorProvider
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.json.JSONObject

object PlanLogger {

    private val TAG: String? = this::class.java.simpleName

    fun getClockInError(
        planInfo: PlanInfo?,
        message: String?
    ): JSONObject {
        val json = JSONObject()
        json.put(
            Field.FLAG,
            "clock_error_msg"
        )
        json.put(
            Field.UID,
            Sdks.account.uid
        )
        // JSONObject.put with a null value removes the key, so a null planInfo or message leaves
        // plan_id, plan_name or content out of the report instead of writing null.
        json.put(
            Field.PLAN_ID,
            planInfo?.planId
        )
        json.put(
            Field.PLAN_NAME,
            planInfo?.title
        )
        json.put(
            Field.CONTENT,
            message
        )
        json.put(
            Field.VERSION,
            BuildConfigHelper.versionName
        )
        // The device string is "Android#", then the model, then "#" and the OS release; for
        // example, model X1 on release 13 gives "Android#X1#13".
        json.put(
            Field.DEVICE,
            "Android#" + Build.MODEL + "#" + Build.VERSION.RELEASE
        )
        return json
    }

    fun getUploadPlanError(
        planInfo: PlanInfo?,
        message: String?
    ): JSONObject {
        val json = JSONObject()
        json.put(
            Field.FLAG,
            "addorupdateplan_error_msg"
        )
        json.put(
            Field.UID,
            Sdks.account.uid
        )
        json.put(
            Field.PLAN_ID,
            planInfo?.planId
        )
        json.put(
            Field.PLAN_NAME,
            planInfo?.title
        )
        json.put(
            Field.CONTENT,
            message
        )
        json.put(
            Field.VERSION,
            BuildConfigHelper.versionName
        )
        json.put(
            Field.DEVICE,
            "Android#" + Build.MODEL + "#" + Build.VERSION.RELEASE
        )
        return json
    }

    /**
     * Unlike the two error builders, this one takes a non-null planId and writes no plan_name.
     */
    fun getGenerateVideoInfo(
        planId: String,
        message: String?
    ): JSONObject {
        val json = JSONObject()
        json.put(
            Field.FLAG,
            "generate_video"
        )
        json.put(
            Field.UID,
            Sdks.account.uid
        )
        json.put(
            Field.PLAN_ID,
            planId
        )
        json.put(
            Field.CONTENT,
            message
        )
        json.put(
            Field.VERSION,
            BuildConfigHelper.versionName
        )
        json.put(
            Field.DEVICE,
            "Android#" + Build.MODEL + "#" + Build.VERSION.RELEASE
        )
        return json
    }

    fun vPremiumDetail(from: String) {
        val json = JSONObject()
        json.put(
            Field.POI,
            from
        )
        // The caller's source goes under the poi key of the event named by V.premium_detail.
        Sdks.log.logView(
            V.premium_detail,
            json
        )
    }

    fun debugLog(
        tag: String,
        msg: String
    ) {
        // The entry and its timestamp are made on the calling thread, and only the write runs on
        // the disk IO executor, so debugLog returns before the log is stored.
        val logInfo = LogInfo().apply {
            createTime = System.currentTimeMillis()
            this.tag = tag
            message = msg
            status = 1
        }
        ExecutorProvider.diskIO().execute {
            Repository.get().writeLogInfo(logInfo)
        }
    }

    fun getExceptionAllInformation(ex: Throwable): String? {
        var ret: String? = null


        val baos = ByteArrayOutputStream()

        val p = PrintStream(baos)
        // printStackTrace writes the whole trace, causes included, into the in-memory buffer,
        // which is then decoded as UTF-8.
        ex.printStackTrace(p)
         ret = baos.toByteArray().toString(Charsets.UTF_8);

            p.close()
        // A failure while closing is ignored, so the trace text is still returned.
        try {
            baos.close()
        } catch (exception: Exception) {
        }
        return ret
    }

    /**
     * Keys shared by the report builders, so every report type uses the same field names.
     */
    object Field {

        const val PLAN_ID: String = "plan_id"
        const val PLAN_NAME: String = "plan_name"
        const val UID: String = "uid"
        const val FLAG: String = "f"
        const val CONTENT: String = "content"
        const val VERSION: String = "version"
        const val DEVICE: String = "device"
        const val CATEGORY: String = "category"
        const val GUIDE: String = "guide"
        const val POI: String = "poi"
    }

    object V {

        const val premium_detail: String = "v_premium_detail"
    }
}
