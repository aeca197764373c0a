/*
 * Records microphone PCM through AudioRecord into a temporary file and converts it to AAC, in
 * segments that can be paused and resumed until a byte budget derived from the bit rate and
 * maximum seconds is used up. startRecord opens a segment and starts a RecordThread that reads,
 * appends and reports progress, plus an EncodeThread that tries an early AAC conversion after one
 * second. When the recording loop ends, the thread encodes the whole PCM file and reports through
 * onRecordComplete or onRecordError. Those callbacks, and stopAndRelease, move mStatus on to
 * pause, release or reset. The status value, segment lists and totals are shared between the
 * caller's thread and the recording thread, and every method that changes them is synchronized
 * except initAudioRecord, which only startRecord calls.
 */
package com.raldato.plan.audio

import android.content.Context
import android.media.AudioRecord
import android.text.TextUtils
import com.effective.android.base.util.LogUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * 录音
 * @param mConfig 音频录制的相关配置
 * @param mMaxRecordTimeInS 最长允许录制时间，单位秒
 * @param mCallback 录音回调
 * @param mBitPerSecond 录音比特率，必须是 bit/s 单位
 */
class AudioRecorder(val mConfig: AudioRecordConfig, val mBitPerSecond: Int,
                    val mMaxRecordTimeInS: Int, val mCallback: IAudioRecordCallback, val mContext: Context) {
    companion object {
        private const val TAG = "ChatAudioRecorder"
    }

    // region 录音相关变量
    /*录音线程*/
    private var mRecordingThread: Thread? = null
    /*编码线程*/
    private var mEncodeThread: Thread? = null
    /*录音的最大值*/
    private var mByteMax: Int = 0
    /*录音状态*/
    private var mStatus: Int = Status.STATE_NOT_READY
    /*当前音量*/
    var currentVolume: Int = 0
        private set
    /*总录制时长*/
    private var mTotalTimeInMs: Long = 0
    /*总录制字节*/
    private var mTotalSizeInByte: Int = 0
    /*每一小段大小*/
    private val mSizeListInByte = ArrayList<Int>()
    /*每一小段时长*/
    private val mTimeListInMs = ArrayList<Long>()
    /*AudioRecord 实例*/
    private var mAudioRecord: AudioRecord? = null
    /**
     * Set from AudioRecord.getMinBufferSize; it is both the AudioRecord buffer size and the chunk
     * size of each read in RecordThread.
     */
    private var mRecordBufSize: Int = 0
    /*是否取消了录音*/
    private var isCancled = true

    /**
     * A missing temp filename is only logged; construction still succeeds.
     */
    init {
        if (TextUtils.isEmpty(mConfig.getTempFilename(mContext))) {
            LogUtils.e(TAG, "没有设置录音文件目录！！")
        }
    }

    /**
     * Usual order: NOT_READY, then INITIALIZED in initAudioRecord, then RECORDING in startRecord,
     * then PAUSED at the end of a segment or STOPPING when stopped mid-recording, and finally
     * STOPPED before doRelease.
     */
    interface Status {
        companion object {
            /**
             * 未开始
             */
            const val STATE_NOT_READY = 0
            /**
             * 预备
             */
            const val STATE_INITIALIZED = 1
            /**
             * 录音
             */
            const val STATE_RECORDING = 2
            /**
             * 暂停中
             */
            const val STATE_PAUSED = 3
            /**
             * 正在停止
             */
            const val STATE_STOPPING = 4
            /**
             * 已经停止
             */
            const val STATE_STOPPED = 5
        }

    }

    /**
     * 获取某个数据大小对应的播放时长
     *
     * @param sizeInByte The total size of audio data in bytes.
     * @return the time in ms corresponding to the byte size.
     */
    private fun getTimeInMsBySize(sizeInByte: Int): Long {
        /* 8: byte -> bit
        * 1000: s -> ms */
        val time = sizeInByte * 8000f / mBitPerSecond
        // Example: 16000 bytes at 128000 bit/s gives 16000 * 8000 / 128000 = 1000 ms; the fraction
        // is truncated.
        return time.toLong()
    }

    /**
     * 录音任务
     */
    inner class RecordThread(private val mOutFile: File?, private val mMaxByte: Int) : Thread() {
        /**
         * Set on any read, write or encode failure; it ends the loop and selects onRecordError
         * instead of onRecordComplete.
         */
        private var mError = false
        /**
         * Counts bytes of this segment only and starts at 0 for each new thread; it is compared
         * against mMaxByte, which is the budget left for this segment.
         */
        private var mCurrByte: Int = 0
        var lastReadIsEmpty: Boolean = false

        init {
            name = TAG
        }

        override fun run() {
            // prepareTempFile has already deleted any old file when nothing has been recorded, so
            // an existing file with a zero total makes the thread quit without reading.
            if (mOutFile == null || (mTotalSizeInByte == 0 && mOutFile.exists())) {
                return
            }
            val bufSize = mRecordBufSize
            val dataBuf = ByteArray(bufSize)
            val fs: FileOutputStream
            try {
                // Opens in append mode when earlier segments exist, so resuming after a pause
                // extends the same PCM file.
                fs = FileOutputStream(mOutFile, mTotalSizeInByte > 0)
            } catch (e: Exception) {
                mError = true
                LogUtils.e(TAG, "create fs : ", e)
                onRecordError()
                return
            }

            while (shouldRecord()) {
                var readSizeInByte = 0
                try {
                    // If read throws, readSizeInByte stays 0 and is handled below as an empty
                    // read.
                    readSizeInByte = mAudioRecord!!.read(dataBuf, 0, mRecordBufSize)
                } catch (e: Exception) { //recorder处于无效状态时可能出现异常
                    LogUtils.e(TAG, "run: ", e)
                }

                // This error code is negative, so it is tested before the general "<= 0" branch
                // and always stops recording at once.
                if (AudioRecord.ERROR_INVALID_OPERATION == readSizeInByte) { //获取到未初始化的recorder时可能出现此异常
                    mError = true
                    LogUtils.e(TAG, "run: AudioRecord.ERROR_INVALID_OPERATION == readSizeInByte")
                    break
                } else if (readSizeInByte <= 0) { //连续两次读取为空时，中断录制
                    if (lastReadIsEmpty) {
                        mError = true
                        break
                    }
                    lastReadIsEmpty = true
                } else {
                    lastReadIsEmpty = false
                }

                // A single empty read, not yet an error, skips writing and the callback and tries
                // again.
                if (readSizeInByte <= 0) {
                    continue
                }
                try {
                    fs.write(dataBuf, 0, readSizeInByte)

                    // This running segment total is passed to onBuffRead, which stores it as the
                    // size of the current segment.
                    mCurrByte += readSizeInByte
                    var maxVolume = 0
                    /**
                     * 将这个数据进行简单的采样
                     */
                    var i = 0
                    while (i < bufSize) {
                        // 每 4 字节取第 2 个字节估算音量
                        val value = dataBuf[i + 1].toInt() or (dataBuf[i + 1].toInt() shl 8)
                        maxVolume = maxVolume.coerceAtLeast(value)
                        i += 4
                    }
                    maxVolume *= 2

                    //结果的回调
                    onBuffRead(mCurrByte, readSizeInByte, maxVolume)
                } catch (e: Exception) {
                    mError = true
                    LogUtils.e(TAG, "Exception : ", e)
                    break
                }

            }
            try {
                // The stream is closed before encoding so the whole segment is on disk when the
                // PCM file is read.
                fs.close()
            } catch (e: IOException) {
                LogUtils.e(TAG, "doRelease: $e")
            }
            // The AAC is encoded again from the whole PCM file, once this segment is written, so
            // it holds the take up to here and not only its first second.
            if (!mError) {
                try {
                    // The early encoder is interrupted and joined first so that both threads never
                    // write the AAC file at the same time.
                    mEncodeThread?.let { it.interrupt(); it.join() }
                    AacPcmCoder.encodePcmToAac(mOutFile, File(mConfig.getAacFilename(mContext)))
                } catch (e: Exception) {
                    mError = true
                    LogUtils.e(TAG, "encode : ", e)
                }
            }

            if (mError) {
                onRecordError()
            } else {
                onRecordComplete(mCurrByte)
            }
        }

        private fun shouldRecord(): Boolean {
            // Status changes made by stopAndRelease or onRecordError, such as STOPPING or PAUSED,
            // end the loop on its next check, as does using up the segment's byte budget.
            return !mError && !isInterrupted && mStatus == Status.STATE_RECORDING && mCurrByte < mMaxByte
        }
    }

    /**
     * 音频编码线程
     */
    inner class EncodeThread : Thread() {
        /**
         * Runs alongside RecordThread and converts whatever PCM the temp file holds after one
         * second.
         */
        override fun run() {
            try {
                // Encoding starts after a one-second wait. An interrupt during the wait, from
                // doPause, doRelease or the end of a segment, skips encoding.
                sleep(1000)
                //pcm编码aac
                AacPcmCoder.encodePcmToAac(File(mConfig.getTempFilename(mContext)), File(mConfig.getAacFilename(mContext)))
            } catch (e: IOException) {
                LogUtils.e(TAG, "EncodeThread IOException: $e")
            } catch (e: InterruptedException) {
                LogUtils.e(TAG, "EncodeThread InterruptedException: $e")
            }
        }
    }

    /**
     * 暂停
     */
    @Synchronized
    private fun doPause() {
        // Runs only after a caller has already set PAUSED; the AudioRecord is stopped but kept, so
        // startRecord can resume it.
        if (mStatus != Status.STATE_PAUSED) {
            return
        }

        if (mAudioRecord != null) {
            try {
                mAudioRecord!!.stop()
            } catch (e: Exception) {
                LogUtils.e(TAG, "doPause: ", e)
            }

        }

        if (mRecordingThread != null) {
            mRecordingThread!!.interrupt()
            mRecordingThread = null
        }

        if (mEncodeThread != null) {
            mEncodeThread!!.interrupt()
            mEncodeThread = null
        }

        // Rebuilds each segment's duration from the cumulative size. Example at 128000 bit/s with
        // sizes [16000, 32000]: 1000 ms, then 3000 - 1000 = 2000 ms.
        mTimeListInMs.clear()
        run {
            var lastTotalTime: Long = 0
            var lastTotalSize = 0
            for (size in mSizeListInByte) {
                lastTotalSize += size
                val time = getTimeInMsBySize(lastTotalSize)
                mTimeListInMs.add(time - lastTotalTime)
                lastTotalTime = time
            }
        }
    }

    /**
     * 释放资源
     */
    @Synchronized
    private fun doRelease() {
        // Acts only in STOPPED; it frees the AudioRecord and nulls it, so the next startRecord
        // builds a new one.
        if (mStatus != Status.STATE_STOPPED) {
            return
        }

        if (mAudioRecord != null) {
            try {
                mAudioRecord!!.stop()
                mAudioRecord!!.release()
            } catch (e: Exception) {
                LogUtils.e(TAG, "doRelease: ", e)
            } finally {
                mAudioRecord = null
            }

        }

        if (mRecordingThread != null) {
            mRecordingThread!!.interrupt()
            mRecordingThread = null
        }

        if (mEncodeThread != null) {
            mEncodeThread!!.interrupt()
            mEncodeThread = null
        }

        doReset()
    }

    /**
     * 复位
     */
    @Synchronized
    private fun doReset() {
        // Clears the segment lists and totals, so the next recording starts from zero bytes and a
        // fresh file.
        if (mStatus == Status.STATE_PAUSED || mStatus == Status.STATE_STOPPED || mStatus == Status.STATE_INITIALIZED) {
            mSizeListInByte.clear()
            mTimeListInMs.clear()
            mTotalTimeInMs = 0
            mTotalSizeInByte = 0
        }
    }

    /**
     * 初始化
     */
    private fun initAudioRecord() {
        // An existing instance is reused and only the status is set back.
        if (mAudioRecord != null) {
            mStatus = Status.STATE_INITIALIZED
            return
        }

        // Byte budget rounded up. Example: 128000 bit/s for 60 s gives (7680000 + 7) / 8 = 960000
        // bytes.
        mByteMax = (mBitPerSecond * mMaxRecordTimeInS + 7) / 8
        mRecordBufSize = AudioRecord.getMinBufferSize(
                mConfig.mAudioSimpleRateInHz,
                mConfig.mAudioInChannel,
                mConfig.mAudioFormat)

        mAudioRecord = AudioRecord(
                mConfig.mAudioSource,
                mConfig.mAudioSimpleRateInHz,
                mConfig.mAudioInChannel,
                mConfig.mAudioFormat,
                mRecordBufSize)

        mStatus = Status.STATE_INITIALIZED
    }

    /**
     * 当有新的buff被读取时的回调
     *
     * @param sizeInByte 已经录制的buff字节数据量
     * @param readByte 此次新录制的buff字节数据量
     */
    @Synchronized
    private fun onBuffRead(sizeInByte: Int, readByte: Int, maxVolume: Int) {
        // The total across all segments grows by the new chunk, while the last list entry holds
        // the size of this segment only.
        mTotalSizeInByte += readByte
        mTotalTimeInMs = getTimeInMsBySize(mTotalSizeInByte)

        // Overwrites the entry startRecord appended for this segment, which is why startRecord
        // adds it before starting the thread.
        mSizeListInByte[mSizeListInByte.size - 1] = sizeInByte
        mTimeListInMs[mTimeListInMs.size - 1] = getTimeInMsBySize(sizeInByte)

        val currentSize = getTimeInMsBySize(sizeInByte)
        if (currentSize != lastMs) {
            lastMs = currentSize
        }
        currentVolume = maxVolume
    }

    /**
     * Called by [RecordThread].
     * It runs on the recording thread.
     *
     * @param sizeInByte The total size recorded bytes in the current step.
     *                   size in byte will drop after doPause().
     */
    @Synchronized
    private fun onRecordComplete(sizeInByte: Int) {
        LogUtils.d(TAG, "onRecordComplete: $sizeInByte")
        // isCancled is reset to true at each start, so success is reported here only after
        // completeRecord(false).
        if (!isCancled) {
            val file = File(mConfig.getAacFilename(mContext))
            if (file.exists()) {
                mCallback.onRecordSuccess(file, mTotalTimeInMs, RecordType.AAC)
            }
        }
        // stopAndRelease turned RECORDING into STOPPING and left the release to this thread once
        // its loop ended.
        if (mStatus == Status.STATE_STOPPING) { //stop()的情况
            mStatus = Status.STATE_STOPPED
            doRelease()
            return
        } else if (mStatus != Status.STATE_PAUSED && mStatus != Status.STATE_STOPPED) { //正常录制完成的情况，通常是超出录制最大时间的情况
            mStatus = Status.STATE_PAUSED
            doPause()
        }

        // Measured on the total of all segments, so the limit applies to the whole take.
        if (mTotalSizeInByte >= mByteMax) {
            mCallback.onRecordReachedMaxTime(mMaxRecordTimeInS)
        }
    }

    @Synchronized
    private fun onRecordError() {
        // Moving RECORDING to PAUSED makes stopAndRelease take its release path.
        mCallback.onRecordFail("")
        if (mStatus == Status.STATE_RECORDING) {
            mStatus = Status.STATE_PAUSED
        }
        stopAndRelease()
    }

    private fun prepareTempFile(): File {
        val tmpFile = File(mConfig.getTempFilename(mContext))
        tmpFile.mkdirs()

        // When nothing has been recorded yet, an existing file is removed so the new take starts
        // empty; with earlier segments it is kept and appended to.
        if (tmpFile.exists() && mTotalSizeInByte == 0) {
            tmpFile.delete()
        }

        return tmpFile
    }

    @Synchronized
    private fun stopAndRelease() {
        // Cancel is reported on every call, before the status transition.
        mCallback.onRecordCancel()
        if (mStatus == Status.STATE_PAUSED) {
            mStatus = Status.STATE_STOPPED
            doRelease()
        } else if (mStatus == Status.STATE_INITIALIZED) {
            mStatus = Status.STATE_STOPPED
            doReset()
        } else if (mStatus == Status.STATE_STOPPED) {
            doReset()
        } else if (mStatus == Status.STATE_RECORDING) {
            // While recording, the release is deferred to the recording thread, which sees
            // STOPPING and finishes through onRecordComplete.
            mStatus = Status.STATE_STOPPING
        }
    }

    /**
     * Pass false to have the AAC file reported as success once the recording thread ends.
     */
    fun completeRecord(cancel: Boolean) {
        LogUtils.i(TAG, "completeRecord: $cancel")
        isCancled = cancel
        stopAndRelease()
    }

    /**
     * Unlike completeRecord, success is reported right away with whatever AAC file and total time
     * exist now.
     */
    fun handleEndRecord(save: Boolean) {
        if (save) {
            val file = File(mConfig.getAacFilename(mContext))
            if (file.exists()) {
                mCallback.onRecordSuccess(file, mTotalTimeInMs, RecordType.AAC)
            }
        }
        stopAndRelease()
    }

    fun isRecording(): Boolean {
        return mStatus == Status.STATE_RECORDING
    }


    @Synchronized
    fun startRecord() {
        // Outside STOPPED, the recorder is built only if it is missing or uninitialized; a PAUSED
        // recorder with a live AudioRecord keeps PAUSED and resumes.
        if (mStatus != Status.STATE_STOPPED) {
            if (mAudioRecord != null && mAudioRecord!!.state == AudioRecord.STATE_UNINITIALIZED) {
                initAudioRecord()
            } else if (mAudioRecord == null) {
                initAudioRecord()
            }
        } else {
            initAudioRecord()
        }

        // Blocks a second start while RECORDING or STOPPING.
        if (mStatus != Status.STATE_INITIALIZED && mStatus != Status.STATE_PAUSED) { // 状态不对，不开始录制
            return
        }

        try {
            mAudioRecord!!.startRecording()
        } catch (e: IllegalStateException) {
            LogUtils.e(TAG, "startRecord: ", e)
            val errMsg = mContext.getString(com.raldato.plan.R.string.record_audio_fail_and_check_permisson)
            mCallback.onRecordFail(errMsg)
            return
        } catch (e: Exception) {
            LogUtils.e(TAG, "startRecord: ", e)
            val errMsg = mContext.getString(com.raldato.plan.R.string.unknown_error)
            mCallback.onRecordFail(errMsg)
            return
        }

        // Example: with a budget of 960000 and 320000 bytes already recorded, this segment may
        // take 640000.
        val remainByte = mByteMax - mTotalSizeInByte
        mRecordingThread = RecordThread(prepareTempFile(), remainByte)
        mStatus = Status.STATE_RECORDING
        // The segment entries must exist before the thread starts, because onBuffRead overwrites
        // the last one.
        mSizeListInByte.add(0)
        mTimeListInMs.add(0L)

        isCancled = true // 初始默认取消

        if (mRecordingThread != null) {
            mRecordingThread!!.start()
        }

        mEncodeThread = EncodeThread()
        mEncodeThread!!.start()

        // The reported file is the PCM temp file.
        mCallback.onRecordStart(File(mConfig.getTempFilename(mContext)), RecordType.AAC)
    }

    private var lastMs = -1L
}
