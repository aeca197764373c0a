/*
 * Prepares local images and audio for upload and then uploads them to OSS, writing the resulting
 * URLs back onto the same data objects. compressor and compressorImage copy each content-URI
 * source into the compressor cache directory, shrink images with Compressor at quality 90, and
 * rewrite path, size, dimensions, MIME type and URI to point at the local result. The upload
 * methods read those local paths, so the compression step has to run first. Each upload method
 * fetches a token from Repository, refreshes ossService credentials with it before every file, and
 * names each object as the token's filePath plus an MD5 string. Results come back through a
 * Flowable, with the input objects changed in place.
 */
package com.raldato.plan.utils

import android.graphics.BitmapFactory
import android.net.Uri
import android.text.TextUtils

import com.raldato.plan.aliyun.AliyunTokenInfo
import com.raldato.plan.aliyun.ossService
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.ImageData
import com.raldato.plan.data.bean.RecordMediaData
import com.effective.android.base.ContextProvider
import com.effective.android.base.util.FileUtils
import com.effective.android.base.util.LogUtils
import com.effective.android.base.util.MD5Utils

import id.zelory.compressor.Compressor

import io.reactivex.Flowable

import java.io.File
import java.io.FileNotFoundException
import java.util.UUID

/**
 * description: 上传云端
 */
object UploadMediaUtils {

    /**
     * Runs image compression and audio copying synchronously on the calling thread, changes
     * recordMediaData in place and returns that same instance; remote images are left untouched.
     */
    fun compressor(
        recordMediaData: RecordMediaData
    ): RecordMediaData {
        //压缩文件
        if (recordMediaData.imgList.isNotEmpty()) {
            LogUtils.d("ClockInVM", "compressor: 开始压缩图片 ${recordMediaData.imgList}")
            val context = ContextProvider.getGlobalContext();
            val cacheDir = FileUtils.getCompressorPath(
                context
            )
            FileUtils.mkdirs(cacheDir)
            // One Compressor serves the whole loop, so a max width and height set for one image
            // stay in effect for a later image whose computed sizes fail the check below.
            val compressor = Compressor(context)
            compressor.setQuality(90)
            compressor.setDestinationDirectoryPath(cacheDir)
            for (imageData in recordMediaData.imgList) {
                if (!imageData.isRemote) {
                    // Names come from the image's position in the list, so the image at index 2 is
                    // copied to compressorCopy2 and compressed to compressorTemp2 inside the cache
                    // directory.
                    val temp = "compressorTemp" + recordMediaData.imgList.indexOf(imageData)
                    val copyName: String =
                        "compressorCopy" + recordMediaData.imgList.indexOf(imageData)
                    val dst = File(cacheDir, copyName)
                    // The source is a content URI opened read-only through the ContentResolver,
                    // and copying it gives Compressor a real file to read; the descriptor is
                    // closed in finally even when the copy throws.
                    try {
                        val parcelFileDescriptor =
                            ContextProvider.getGlobalContext().contentResolver
                                .openFileDescriptor(Uri.parse(imageData.imageUri), "r")
                        val src = parcelFileDescriptor?.fileDescriptor
                        try {
                            FileUtils.copyFile(src, dst)
                        } finally {
                            parcelFileDescriptor?.close()
                        }

                        // The result is applied only when it has at least two entries and at least
                        // one positive dimension; otherwise the compressor keeps its earlier
                        // limits.
                        val sizes = CompressorUtil.getCompressWidthHeight(dst, 1280)
                        if (sizes != null && sizes.size > 1 && (sizes[0] > 0 || sizes[1] > 0)) {
                            compressor.setMaxWidth(sizes[0])
                            compressor.setMaxHeight(sizes[1])
                        }
                        val file = compressor.compressToFile(dst, temp)
                        imageData.imagePath = file.path

                        imageData.imageSize = FileUtils.getFileSize(file);

                        // With inJustDecodeBounds set, decodeFile reads only the header, so
                        // outWidth, outHeight and outMimeType are filled without loading pixels.
                        val options = BitmapFactory.Options()
                        options
                            .inJustDecodeBounds = true
                        BitmapFactory.decodeFile(file.path, options)
                        imageData.imageWidth = options.outWidth
                        imageData.imageHeight = options.outHeight
                        imageData.imageMimeType = options.outMimeType
                        // After this, imageUri points at the compressed file rather than the
                        // original content URI.
                        imageData.imageUri = Uri.fromFile(file).toString();
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                    }
                }
            }

            LogUtils.d("ClockInVM", "compressor: 压缩图片完成 ${recordMediaData.imgList}")
        }

        // Audio is copied but not compressed; hashing a random UUID with MD5 gives each copy its
        // own file name.
        if (recordMediaData.audio.isValid) {
            LogUtils.d("ClockInVM", "compressor: 开始复制语音 ${recordMediaData.audio}")
            val cacheDir = FileUtils.getCompressorPath(
                ContextProvider.getGlobalContext()
            )
            FileUtils.mkdirs(cacheDir)
            val compress = File(
                cacheDir,
                "compressorCopyAudio_" + MD5Utils.getMD5Str(
                    UUID.randomUUID().toString()
                )
            )
            val parcelFileDescriptor = ContextProvider.getGlobalContext()
                .contentResolver
                .openFileDescriptor(Uri.parse(recordMediaData.audio.uri), "r")
            val fileDescriptor = parcelFileDescriptor?.fileDescriptor
            try {
                FileUtils.copyFile(
                    fileDescriptor,
                    compress
                )
            } finally {
                parcelFileDescriptor?.close()
            }
            // The original URI is kept only for the log line below.
            val audioUri = recordMediaData.audio.uri;
            recordMediaData.audio.path = compress.path
            recordMediaData.audio.uri =
                Uri.fromFile(compress).toString();
            LogUtils.d(
                "ClockInVM",
                "compressor: 复制语音完成 ${recordMediaData.audio} , from uri --> $audioUri , to ${recordMediaData.audio.uri}"
            )
        }

        return recordMediaData
    }

    /**
     * Runs the same image pipeline as compressor on a bare list and returns an empty list
     * unchanged. No exception is caught here, so one unreadable source aborts the whole call.
     */
    fun compressorImage(
        imgList: List<ImageData>
    ): List<ImageData> {
        //压缩文件
        if (imgList.isEmpty()) {
            return imgList
        } else {
            LogUtils.d("ClockInVM", "compressor: 开始压缩图片 ${imgList}")
            val context = ContextProvider.getGlobalContext();
            val cacheDir = FileUtils.getCompressorPath(
                context
            )
            FileUtils.mkdirs(cacheDir)
            val compressor = Compressor(context)
            compressor.setQuality(90)
            compressor.setDestinationDirectoryPath(cacheDir)
            for (imageData in imgList) {
                if (!imageData.isRemote) {
                    val temp = "compressorTemp" + imgList.indexOf(imageData)
                    val copyName: String =
                        "compressorCopy" + imgList.indexOf(imageData)
                    val dst = File(cacheDir, copyName)

                    val parcelFileDescriptor =
                        ContextProvider.getGlobalContext().contentResolver
                            .openFileDescriptor(Uri.parse(imageData.imageUri), "r")
                    val src = parcelFileDescriptor?.fileDescriptor
                    try {
                        FileUtils.copyFile(src, dst)
                    } finally {
                        parcelFileDescriptor?.close()
                    }

                    val sizes = CompressorUtil.getCompressWidthHeight(dst, 1280)
                    if (sizes != null && sizes.size > 1 && (sizes[0] > 0 || sizes[1] > 0)) {
                        compressor.setMaxWidth(sizes[0])
                        compressor.setMaxHeight(sizes[1])
                    }
                    val file = compressor.compressToFile(dst, temp)
                    imageData.imagePath = file.path

                    imageData.imageSize = FileUtils.getFileSize(file);

                    val options = BitmapFactory.Options()
                    options
                        .inJustDecodeBounds = true
                    BitmapFactory.decodeFile(file.path, options)
                    imageData.imageWidth = options.outWidth
                    imageData.imageHeight = options.outHeight
                    imageData.imageMimeType = options.outMimeType
                    imageData.imageUri = Uri.fromFile(file).toString();
                }
            }
            LogUtils.d("ClockInVM", "compressor: 压缩图片完成 ${imgList}")
            return imgList
        }
    }

    /**
     * 上传图片成功，就添加这张图片，上传失败了也不需要更新或者删除已经添加的图片
     */
    fun upload(
        recordMediaData: RecordMediaData
    ): Flowable<RecordMediaData> {

        // With no images and invalid audio, no token is requested; the result is a new
        // RecordMediaData with an empty image list and the same audio object.
        if (recordMediaData.imgList.isEmpty() && !recordMediaData.audio.isValid) {
            return Flowable.just(
                RecordMediaData(emptyList(), recordMediaData.audio)
            )
        }

        // All uploads run inside map, so they block whichever thread delivers the token response;
        // the cast expects response.data to be an AliyunTokenInfo.
        return Repository.get()
            .getUploadToken().map { response ->
                val aliyunTokenInfo = response.data as AliyunTokenInfo

                //上传图片
                for (imageData in recordMediaData.imgList) {
                    // Remote images are not uploaded, and their imageUri is used as the url.
                    if (imageData.isRemote) {
                        imageData.url = imageData.imageUri
                    } else {
                        // The object name is filePath plus the MD5 of the image key plus an
                        // extension derived from imageMimeType, so the same key always maps to the
                        // same object.
                        val fileName = aliyunTokenInfo.filePath +
                                MD5Utils.getMD5Str(imageData.key) +
                                FileUtils.getImageExtension(imageData.imageMimeType)

                        ossService.apply {
                            //每次上传前更新凭证
                            updateCredentialProvider(aliyunTokenInfo)

                            val imagePath = imageData.imagePath
                            // An image with no imagePath is skipped and keeps whatever url it
                            // already had.
                            if (imagePath != null) {
                                val uploadResult = uploadImage(fileName, imagePath)
                                val imgUrl = getUrl(fileName);
                                LogUtils.i("uploadImage", imageData.key + "-->getUrl:" + imgUrl)

                                // On failure, url is cleared and only the first error is kept in
                                // errorMessage, with a default text when OSS gives no message; the
                                // loop still goes on to the remaining images.
                                if (uploadResult.first) {
                                    imageData.url = imgUrl
                                } else {
                                    imageData.url = null
                                    if (TextUtils.isEmpty(recordMediaData.errorMessage)) {
                                        recordMediaData.errorMessage =
                                            if (!TextUtils.isEmpty(uploadResult.second)) uploadResult.second else "上传图片失败"
                                    }
                                }
                            }
                        }
                    }
                }

                //处理录音
                if (recordMediaData.audio.isValid) {
                    if (recordMediaData.audio.isRemote) {
                        recordMediaData.audio.url = recordMediaData.audio.uri
                    } else {
                        // Audio objects always get the .aac extension, whatever the source format.
                        val fileName = aliyunTokenInfo.filePath +
                                MD5Utils.getMD5Str(recordMediaData.audio.key) +
                                ".aac"
                        ossService.apply {
                            //每次上传前更新凭证
                            updateCredentialProvider(aliyunTokenInfo)
                            // The url is assigned from getUrl only when the upload result succeeds,
                            // like the image path above.
                            val uploadResult = uploadImage(fileName, recordMediaData.audio.path!!)
                            val imgUrl = getUrl(fileName);
                            LogUtils.i("uploadAudio", recordMediaData.audio.key + "-->getUrl:" + imgUrl)

                            // A failed audio upload leaves audio.url as it was and records only
                            // the first error message, as for images.
                            if (uploadResult.first) {
                                recordMediaData.audio.url = imgUrl
                            } else if (TextUtils.isEmpty(recordMediaData.errorMessage)) {
                                recordMediaData.errorMessage =
                                    if (!TextUtils.isEmpty(uploadResult.second)) uploadResult.second else "上传语音失败"
                            }
                        }
                    }
                }


                // The emitted value is the same instance that was passed in; upload failures show
                // up in errorMessage, not as an error signal on the Flowable.
                recordMediaData
            }
    }

    /**
     * List variant with no error reporting, in which a failed image simply gets a null url. The
     * non-null assertions on imageMimeType and imagePath expect every local image to have gone
     * through compressorImage first; otherwise the thrown exception ends the Flowable with an
     * error.
     */
    fun uploadImage(
        imgList: List<ImageData>
    ): Flowable<List<ImageData>> {


        if (imgList.isEmpty()) {
            return Flowable.just(
                listOf()
            )
        }

        return Repository.get()
            .getUploadToken().map { response ->
                val aliyunTokenInfo = response.data as AliyunTokenInfo

                //上传图片
                for (imageData in imgList) {
                    if (imageData.isRemote) {
                        imageData.url = imageData.imageUri
                    } else {
                        val fileName = aliyunTokenInfo.filePath +
                                MD5Utils.getMD5Str(imageData.key) +
                                FileUtils.getImageExtension(imageData.imageMimeType!!)

                        ossService.apply {
                            //每次上传前更新凭证
                            updateCredentialProvider(aliyunTokenInfo)

                            val imagePath = imageData.imagePath
                            val uploadResult = uploadImage(fileName, imagePath!!)
                            val imgUrl = getUrl(fileName);
                            LogUtils.i("uploadImage", imageData.key + "-->getUrl:" + imgUrl)
                            imageData.url = if (uploadResult.first) imgUrl else null
                        }
                    }
                }
                imgList
            }
    }

    /**
     * Uploads a single file by path, using filePath plus the MD5 of the path itself as the object
     * name, with no extension. Unlike the other upload methods, a failure throws, so the Flowable
     * ends with an IllegalStateException carrying the OSS message or a default text.
     */
    fun uploadImage(
        imgPath: String
    ): Flowable<String> {

        return Repository.get()
            .getUploadToken().map { response ->
                val aliyunTokenInfo = response.data as AliyunTokenInfo

                val fileName = aliyunTokenInfo.filePath +
                        MD5Utils.getMD5Str(imgPath)

                ossService.run {
                    updateCredentialProvider(aliyunTokenInfo)
                    val uploadResult = uploadImage(fileName, imgPath)
                    if (!uploadResult.first) {
                        throw IllegalStateException(
                            if (!TextUtils.isEmpty(uploadResult.second)) uploadResult.second else "上传图片失败"
                        )
                    }
                    // The URL is built only after a successful upload and becomes the emitted
                    // value.
                    val imgUrl = getUrl(fileName);
                    LogUtils.i("uploadImage", imgPath + "-->getUrl:" + imgUrl)
                    imgUrl
                }
            }
    }

}
