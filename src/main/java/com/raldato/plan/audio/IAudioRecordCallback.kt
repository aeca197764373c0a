package com.raldato.plan.audio

import java.io.File

/**
 * 录音回调
 */
interface IAudioRecordCallback {

    //录音开始
    fun onRecordStart(audioFile: File, recordType: RecordType)

    // 录音成功结束
    fun onRecordSuccess(audioFile: File, audioLengthInMs: Long, recordType: RecordType)

    // 录音失败, reason: 失败原因
    fun onRecordFail(reason: String)

    //录制取消
    fun onRecordCancel()

    //达到最大录制时长
    fun onRecordReachedMaxTime(maxTime: Int)

}
