/*
 * Reads an image file's pixel size without decoding its pixels and, for compression, picks a
 * target size by halving both sides until the shorter side fits a limit. Both methods decode
 * bounds only, and they return null for a missing file or after a caught exception or
 * OutOfMemoryError.
 */
package com.raldato.plan.utils

import android.graphics.BitmapFactory
import java.io.File
import kotlin.math.max
import kotlin.math.min

object CompressorUtil {

    /**
     * Returns the original size when the shorter side is at most limitSize, and null when the
     * limit is 0. Otherwise it divides both sides by the first power of two not below
     * shorter/limit, truncating to whole pixels. It returns null when the result is under 612 on
     * the short side or under 816 on the long side: for example, 1000x1000 at limit 900 scales by
     * 2 to 500x500 and gives null.
     */
    fun getCompressWidthHeight(file: File?, limitSize: Int): IntArray? {
        var widthAndHeight: IntArray? = null
        try {
            if (file != null && file.exists() && limitSize != 0) {
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true // 仅返回图片的大小,options 关于图片的一系列参数
                BitmapFactory.decodeFile(file.absolutePath, options)

                var scale = 1.0
                val maxLongsInWidthAndHeight = min(options.outWidth, options.outHeight).toDouble()
                if (maxLongsInWidthAndHeight > limitSize) {
                    val ratio = (maxLongsInWidthAndHeight / limitSize).toDouble()

                    //2倍缩放 16次找到
                    var step = 0
                    while (true) {
                        if (scale >= ratio) {
                            if (scale == 0.0) {
                                return null
                            }

                            val width = (options.outWidth / scale).toInt()
                            val height = (options.outHeight / scale).toInt()

                            // The minimums apply to the shorter and longer sides, so a landscape
                            // 4000x3000 at limit 1000 gives 1000x750.
                            if (min(width, height) >= 612 && max(width, height) >= 816) {
                                widthAndHeight = intArrayOf(width, height)
                            }
                            break
                        }
                        scale *= 2.0
                        step++
                        if (step > 15) {
                            break
                        }
                    }
                } else {
                    widthAndHeight = intArrayOf(options.outWidth, options.outHeight)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: OutOfMemoryError) {
        }

        return widthAndHeight
    }

    fun getImageWidthAndHeight(file: File?): IntArray? {
        var widthAndHeight: IntArray? = null
        try {
            if (file != null && file.exists()) {
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true // 仅返回图片的大小,options 关于图片的一系列参数
                BitmapFactory.decodeFile(file.absolutePath, options)
                widthAndHeight = intArrayOf(options.outWidth, options.outHeight)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: OutOfMemoryError) {
        }

        return widthAndHeight
    }

}
