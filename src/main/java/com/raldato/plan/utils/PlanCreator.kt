/*
 * Builds new plan copies and check-in records from user input. createPlans runs each template plan
 * in a PlanModel through createPlan, giving each one a creation time one millisecond after the
 * previous one. Because generateId builds the id from the uid and that time, each plan in a batch
 * gets a different id. The two createRecord overloads build RecordAttributes from text, images and
 * audio through getMedias and getAudio, and the longer one also copies timer fields.
 */
package com.raldato.plan.utils

import android.text.TextUtils
import com.raldato.plan.data.bean.ImageData
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.PlanModel
import com.raldato.plan.data.bean.RecordAttributes
import com.raldato.plan.data.bean.RecordMedia
import com.raldato.plan.data.bean.RecordMediaData
import com.raldato.plan.data.bean.RecordTimeClockData
import com.effective.android.base.util.MD5Utils
import java.util.Locale

object PlanCreator {

    fun createPlans(uid: String, planModel: PlanModel): List<PlanInfo> {
        val createPlans = mutableListOf<PlanInfo>()
        // The batch starts at the current time. Three plans created at time t get t, t+1 and t+2
        // as both creation time and id seed.
        var createTime = System.currentTimeMillis()
        // A null planList skips the loop and returns an empty list.
        planModel.planList?.forEach {
            createPlans.add(createPlan(uid, it, createTime))
            createTime += 1
        }
        return createPlans
    }

    fun createPlan(uid: String, planInfo: PlanInfo, current: Long): PlanInfo {
        // The return inside apply leaves createPlan with the receiver: the result of clone() with
        // these four fields set, not planInfo itself.
        planInfo.clone().apply {
            createTime = current
            updateTime = current
            planId = generateId(uid, current)
            creatorId = uid

            return this
        }
    }

    fun generateId(uid: String, current: Long): String {
        // The id has the form "uid-<hash of the time>". If getMD5Str16 returns null, the safe call
        // makes the template put the text null after the dash.
        return "$uid-${MD5Utils.getMD5Str16(current.toString())?.lowercase(Locale.ROOT)}"
    }


    fun createRecord(
        content: String,
        recordMediaData: RecordMediaData,
        success: Boolean
    ): RecordAttributes {
        return RecordAttributes().apply {
            this.content = content
            medias = getMedias(recordMediaData)
            audios = getAudio(recordMediaData)
            // The record type is 0 when success is true and 1 otherwise.
            type = if (success) 0 else 1
        }
    }

    fun getAudio(recordMediaData: RecordMediaData): List<RecordMedia> {
        val audios = mutableListOf<RecordMedia>()
        // Adds at most one entry, taken from the single audio object, when it is marked valid or
        // has a non-empty url. Otherwise the list is empty.
        if (recordMediaData.audio.isValid || !TextUtils.isEmpty(recordMediaData.audio.url)) {
            val audio = RecordMedia().apply {
                url = recordMediaData.audio.url
                mimeType = recordMediaData.audio.mimeType
                duration = recordMediaData.audio.duration
            }
            audios.add(audio)
        }
        return audios
    }

    fun getMedias(recordMediaData: RecordMediaData): List<RecordMedia> {
        val medias = mutableListOf<RecordMedia>()
        // Images with a null or empty url are dropped, and the rest keep their order.
        val imgList = recordMediaData.imgList.filter { !TextUtils.isEmpty(it.url) }
        medias.addAll(imgList.map { image ->
            RecordMedia().apply {
                url = image.url
                mimeType = image.imageMimeType
                width = image.imageWidth
                height = image.imageHeight
            }
        })
        return medias
    }

    fun createRecord(
        content: String,
        recordMediaData: RecordMediaData,
        timeClockData: RecordTimeClockData,
        success: Boolean
    ): RecordAttributes {
        // Matches the three-argument createRecord, and also copies the timer's duration, start
        // time and end time.
        return RecordAttributes().apply {
            this.content = content
            medias = getMedias(recordMediaData)
            audios = getAudio(recordMediaData)
            timeClockDuration = timeClockData.duration
            timeClockStartTime = timeClockData.startTime
            timeClockEndTime = timeClockData.endTime
            type = if (success) 0 else 1
        }
    }
}
