/*
 * Builds an MP4 from a list of pictures and text strings, with an optional background track
 * decoded from a music file. startGenerateRecord is the entry point: it lays the text out in
 * 30-pixel lines and derives the video length from that layout. On the diskIO executor it then
 * registers the pictures and rendered text lines as stickers with VideoEditor and calls start().
 * start() copies those stickers into a GlStickerFilter, and compose() drives the video and audio
 * composers into a MediaMuxer. The instance fields carry state between these steps, so a single
 * call to startGenerateRecord runs the whole sequence, and results are reported through
 * progressCallback.
 */
package com.effective.com.service.media.composer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Typeface
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaFormat.KEY_AAC_PROFILE
import android.media.MediaFormat.KEY_BIT_RATE
import android.media.MediaFormat.KEY_COLOR_FORMAT
import android.media.MediaFormat.KEY_FRAME_RATE
import android.media.MediaFormat.KEY_I_FRAME_INTERVAL
import android.media.MediaMuxer
import android.text.TextPaint
import com.bumptech.glide.Glide
import com.effective.android.base.ContextProvider
import com.effective.android.base.util.FileUtils
import com.effective.android.base.util.LogUtils
import com.effective.android.service.media.Mp4ComposeProgressListener
import com.effective.com.service.media.Repository
import com.effective.com.service.media.composer.bean.Resolution
import com.effective.com.service.media.composer.filter.GlStickerFilter
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.RandomAccessFile
import kotlin.math.min

/**
 * 由图片和文字合成mp4视频
 */

class Mp4Composer {

    /**
     * Receives progress, failure and completion events from compose().
     */
    var progressCallback: Mp4ComposeProgressListener? = null
    /**
     * Set true only after both pipelines finish; it decides whether onCompleted fires.
     */
    var result = false
    /**
     * Video length in milliseconds, computed from the text layout; compose() and handleMusic()
     * multiply it by 1000 to get microseconds.
     */
    var duration: Long = 0
    var destPath = ""
    /**
     * Y offset reached after the most recently laid-out paragraph.
     */
    var positionLastY = 0f

    /**
     * 简单计算较适合的比特率
     */
    private fun calcBitRate(width: Int, height: Int, frameRate: Int): Int {
        // 0.25 bits per pixel per frame; for 720x1280 at 30 fps this gives 30 * 0.25 * 921600 =
        // 6,912,000 bps.
        return (frameRate * 0.25 * width * height).toInt()
    }

    private fun compose(
        destPath: String,
        outputResolution: Resolution,
        bitrate: Int,
        frameRate: Int,
        duration: Long,
        stickerFilter: GlStickerFilter
    ) {
        var destVideo: MediaMuxer? = null
        // Both composers are released in finally, whether the composition finished or failed.
        var videoComposer: VideoComposer? = null
        var audioComposer: MusicAudioComposer? = null
        try {
            destVideo = MediaMuxer(destPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            val muxRender = MuxRender(destVideo)
            //处理音频文件

            val (audioInputPath, rawAudioInfo) = handleMusic()
            // Audio is muxed only when the PCM file exists and decoding returned format info;
            // otherwise channel and sample rate are -1 and no audio composer is created.
            val audioDecode = FileUtils.fileExists(audioInputPath) && rawAudioInfo != null
            val channel: Int
            val sampleRate: Int
            val musicInputStream: FileInputStream?
            if (audioDecode) {
                musicInputStream = FileInputStream(audioInputPath)
                channel = rawAudioInfo!!.channel
                sampleRate = rawAudioInfo.sampleRate.toInt()
            } else {
                channel = -1
                sampleRate = -1
                musicInputStream = null
            }
            val videoFormat = MediaFormat.createVideoFormat(
                MediaFormat.MIMETYPE_VIDEO_AVC,
                outputResolution.width(), outputResolution.height()
            )
            videoFormat.setInteger(KEY_BIT_RATE, bitrate)
            videoFormat.setInteger(KEY_FRAME_RATE, frameRate)
            videoFormat.setInteger(KEY_I_FRAME_INTERVAL, 1)
            videoFormat.setInteger(
                KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
            )

            val audioFormat: MediaFormat =
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channel)
            audioFormat.setInteger(
                KEY_BIT_RATE,
                128000
            )
            audioFormat.setInteger(KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)

            videoComposer =
                VideoComposer(videoFormat, muxRender)
            videoComposer.setUp(stickerFilter, outputResolution, duration)
            // Milliseconds to microseconds, matching the units of getWrittenPresentationTimeUs.
            val totalDuration = duration * 1000
            if (musicInputStream != null) {
                audioComposer = MusicAudioComposer(audioFormat, musicInputStream, muxRender)
                muxRender.hasAudio = true
                audioComposer.setUp(duration)
            }

            var totalTime = totalDuration
            var step = 0L
            if (musicInputStream != null) {
                // Video is stepped first, and audio is stepped only when the video step reports it
                // did not fill its queue, which interleaves the two tracks until both finish.
                while (!videoComposer.isFinished() || !audioComposer!!.isFinished()) {
                    val filledVideoQueue: Boolean = videoComposer.stepPipeline()
                    if (!filledVideoQueue) audioComposer!!.stepPipeline()
                    ++step
                    // Progress is sampled every PROGRESS_INTERVAL_STEPS iterations and is taken as
                    // the lower of the two tracks, so it reflects the slower track; values outside
                    // (0, 1] are not reported.
                    if (totalTime > 0 && (step % PROGRESS_INTERVAL_STEPS == 0L)) {
                        val progress = (videoComposer.getWrittenPresentationTimeUs() * 1.0f / totalTime)
                            .coerceAtMost(audioComposer!!.getWrittenPresentationTimeUs() * 1.0f / totalTime)
                        if (progress > 0 && progress <= 1) {
                            progressCallback?.onProgress(progress)
                        }
                    }
                }
            } else {
                while (!videoComposer.isFinished()) {
                    videoComposer.stepPipeline()
                    ++step
                    if (totalTime > 0 && (step % PROGRESS_INTERVAL_STEPS == 0L)) {
                        val progress =
                            (videoComposer.getWrittenPresentationTimeUs() * 1.0f / totalTime)
                        if (progress > 0 && progress <= 1) {
                            progressCallback?.onProgress(progress)
                        }
                    }
                }
            }
            // result is set before stop(); if stop() or release() throws, the catch block resets
            // it to false and reports onFailed instead.
            result = true
            destVideo.stop()
            destVideo.release()
        } catch (e: Exception) {
            result = false
            try { destVideo?.release() } catch (ignored: Exception) { }
            progressCallback?.onFailed(e.message)
            e.printStackTrace()
        } finally {
            // Runs on success and failure alike; onCompleted is sent only after the composers are
            // released.
            videoComposer?.release()
            audioComposer?.release()
            if (result) {
                progressCallback?.onCompleted(destPath, duration)
            }
        }
    }

    private fun drawPic(
        context: Context,
        imageUrl: String,
        startTimeMs: Long,
        endTimeMs: Long
    ) {
        try {
            // submit().get() blocks until Glide delivers the bitmap; here it runs on the diskIO
            // executor thread.
            val bitmap = Glide.with(context).asBitmap().load(imageUrl).submit().get()
            val matrix = Matrix()
            val widthRatio = 720f
            val heightRatio = 1280f
            var scale = 1f
            var translateX = 0f
            var translateY = 0f
            val noScaleRatio = bitmap.width * 1.0f / bitmap.height
            // Fits the image inside the 720x1280 frame. A wider image is scaled to the frame width
            // and centred vertically; for example, 1080x1080 gives scale 0.667, height 720 and
            // translateY (1280 - 720) / 2 = 280. A taller image is scaled to the frame height and
            // centred horizontally.
            if (noScaleRatio > widthRatio / heightRatio) {
                scale = widthRatio / bitmap.width
                translateY = (heightRatio - bitmap.height * scale) / 2
            } else if (bitmap.width * 1.0f / bitmap.height < widthRatio / heightRatio) {
                scale = heightRatio / bitmap.height
                translateX = (widthRatio - bitmap.width * scale) / 2
            }

            matrix.setScale(scale, scale)
            matrix.postTranslate(translateX, translateY)

            // A failed load or decode is only logged, so that picture is skipped and composition
            // continues.
            VideoEditor.addStickerFilter(bitmap, matrix, startTimeMs, endTimeMs)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun drawText(text: String, paint: TextPaint, positionY: Float) {
        // Each line is rendered onto its own 720x40 strip, drawn 50 px from the left with the
        // baseline at 24 px; its vertical position in the video is passed separately as positionY.
        val bitmap = Bitmap.createBitmap(720, 40, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val x = 50f
        val y = 24f
        canvas.drawText(text, x, y, paint)
        VideoEditor.addStickerFilter(bitmap, text, positionY, duration)
    }

    /**
     * 处理音频
     */
    private fun handleMusic(): Pair<String, AudioDecoder.RawAudioInfo?> {

        val audioInputPath =
            FileUtils.getMusicFilePath(ContextProvider.globalContext) + "music.pcm"
        var rawAudioInfo: AudioDecoder.RawAudioInfo? = null

        try {
            val pathMp3 =
                FileUtils.getMusicFilePath(ContextProvider.globalContext) + "music.mp3"
            // Without the MP3, null info is returned and compose() produces a silent video.
            if (!FileUtils.fileExists(pathMp3)) return Pair(audioInputPath, null)
            val audioDecoder = AudioDecoder.createDefualtDecoder(pathMp3)
            val duration = duration * 1000

            rawAudioInfo =
                audioDecoder.cutAudioDecodeToFile(audioInputPath, 0, duration) {
                }

            // When the track is shorter than the video, the decoded PCM is appended to
            // music_short.pcm until the length would be reached, then topped up with a partial
            // copy. For example, with a 10 s video and a 4 s track, two full copies are made, the
            // loop ends at 12 s, and the last copy takes 10 - 8 = 2 s, which is half of the file's
            // bytes.
            if (rawAudioInfo != null && rawAudioInfo.realDurationUs < duration) {
                // 音频不足时长时，循环拼接到 music_short.pcm
                val shortAudioPath =
                    FileUtils.getMusicFilePath(ContextProvider.globalContext) + "music_short.pcm"
                val musicFileChannel = RandomAccessFile(shortAudioPath, "rw")
                var totalDecodeDuration = rawAudioInfo.realDurationUs
                while (totalDecodeDuration < duration) {
                    val musicFile = RandomAccessFile(audioInputPath, "rw")
                    FileUtils.copyData(
                        musicFile,
                        musicFileChannel,
                        musicFile.length().toInt()
                    )
                    musicFile.close()
                    totalDecodeDuration += rawAudioInfo.realDurationUs
                }
                val needDecodeDuration =
                    (duration - (totalDecodeDuration - rawAudioInfo.realDurationUs))
                // Byte count scales linearly with time because PCM has a fixed byte rate.
                val needDecodeSize =
                    (rawAudioInfo.size * 1.0f * needDecodeDuration / rawAudioInfo.realDurationUs).toInt()
                val musicFile = RandomAccessFile(audioInputPath, "rw")
                FileUtils.copyData(musicFile, musicFileChannel, needDecodeSize)
                musicFile.close()
                musicFileChannel.close()
                return Pair(shortAudioPath, rawAudioInfo)
            }
        } catch (e: IOException) {
            // Only IOException is caught; other exceptions propagate to the diskIO task.
            e.printStackTrace()
        }

        return Pair(audioInputPath, rawAudioInfo)
    }

    /**
     * Cuts str into consecutive chunks of at most size characters; "abcdefg" with size 3 gives
     * abc, def, g, and an empty string gives an empty list. size must be positive.
     */
    private fun splitString(str: String, size: Int): ArrayList<String> {
        val arr = ArrayList<String>()
        var i = 0
        while (i < str.length) {
            arr.add(str.substring(i, min((i + size), str.length)))
            i += size
        }
        return arr
    }

    class LineTextItem(val text: String, val positionY: Float)

    private fun start() {
        /**
         * Each run writes to a new file named by the current time in milliseconds; any existing
         * file at that path is deleted first.
         */
        val outputFile = FileUtils.getSaveMediaPath("${System.currentTimeMillis()}.mp4")
        destPath = outputFile
        val outFile = File(destPath)
        if (outFile.exists()) {
            outFile.delete()
        }
        val outputResolution = Resolution(720, 1280)
        val stickerFilter = GlStickerFilter()
        /**
         * Stickers registered by drawPic and drawText are copied into the filter that compose()
         * hands to VideoComposer, so start() must run after they are added.
         */
        val list = VideoEditor.stickerItemList
        val size = list.size
        for (i in 0 until size) {
            stickerFilter.addSticker(list[i])
        }
        val bitrate = calcBitRate(outputResolution.width(), outputResolution.height(), 30)
        compose(
            destPath,
            outputResolution,
            bitrate,
            30,
            duration,
            stickerFilter
        )
    }


    /**
     * The text layout and duration are computed on the caller's thread, while image loading, text
     * rendering and composition run on the diskIO executor. Results arrive through
     * composeProgressListener.
     */
    fun startGenerateRecord(
        context: Context,
        textSourceList: List<String>,
        picSourceList: List<String>,
        composeProgressListener: Mp4ComposeProgressListener
    ) {

        progressCallback = composeProgressListener

        var startPosition = 0f
        val recordList = ArrayList<RecordTextItem>()
        textSourceList.forEach {
            val recordTextItem =
                RecordTextItem()
            // Every 27-character chunk becomes one line that is 30 px tall, and each paragraph
            // adds a further 30 px gap.
            val strArr = splitString(it, 27)
            strArr.forEach { item ->
                recordTextItem.textLines.add(
                    LineTextItem(
                        item,
                        startPosition
                    )
                )
                startPosition += 30
            }
            startPosition += 30
            positionLastY = startPosition
            recordList.add(recordTextItem)
        }

        // Duration is the total text height in pixels divided by LINE_SPEED px/s. For example, a
        // 40-character and a 10-character string give 2 + 1 lines plus 2 gaps, which is 150 px,
        // and 150 / 50 * 1000 = 3000 ms.
        duration = (startPosition / LINE_SPEED * 1000).toLong()
        LogUtils.i(TAG, "计算时长得duration:$duration")

        // Stickers from an earlier run are discarded before new ones are added.
        VideoEditor.clear()
        Repository.diskIO().execute {
            if (!picSourceList.isNullOrEmpty()) {
                // Pictures split the duration evenly in order; 3000 ms with two pictures gives
                // 0–1500 and 1500–3000. Integer division can leave the last picture ending a few
                // milliseconds short.
                val perTime = duration / picSourceList.size
                var startTime = 0L
                var endTime: Long = 0
                picSourceList.forEach {
                    endTime += perTime
                    drawPic(context, it, startTime, endTime)
                    startTime = endTime
                }
            }
            val paint = TextPaint()
            paint.textSize = 26f
            paint.color = Color.WHITE
            paint.isAntiAlias = true
            paint.typeface =
                Typeface.createFromAsset(
                    context.assets,
                    "AlibabaPuHuiTi-2-95-ExtraBold.ttf"
                )
            // Text stickers are added after picture stickers; every line receives the whole video
            // duration, along with its own y position.
            recordList.forEachIndexed { _, recordTextItem ->
                recordTextItem.textLines.forEach {
                    drawText(it.text, paint, it.positionY)
                }
            }
            start()
        }
    }


    /**
     * Holds the lines produced from one input string.
     */
    class RecordTextItem {
        var textLines = ArrayList<LineTextItem>()
    }

    companion object {
        val TAG = "Mp4Composer"
        /**
         * Number of pipeline steps between progress callbacks.
         */
        const val PROGRESS_INTERVAL_STEPS: Long = 10
        /**
         * Text height, in pixels, that corresponds to one second of video.
         */
        const val LINE_SPEED = 50

    }
}
