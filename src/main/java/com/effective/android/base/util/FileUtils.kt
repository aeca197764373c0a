/*
 * Gathers stateless helpers for app storage: resolving app-private file and cache folders, copying
 * streams into files, reading files or assets into memory, deleting folder trees, and registering
 * saved pictures and videos with MediaStore. Folder helpers prefer external app storage and fall
 * back to internal storage when the platform returns no external folder. Only file() creates the
 * folder it resolves; the other path helpers just build strings. The copy helpers share one
 * 4096-byte read loop and flush and sync the output before closing it. Most failures are caught,
 * then printed or logged, and reported as false or null; getFileSize, insertPicMediaStore and
 * savePicFile let exceptions propagate.
 */
package com.effective.android.base.util

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.res.AssetManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.webkit.MimeTypeMap

import com.effective.android.base.ContextProvider
import com.effective.android.base.R

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile

import kotlin.jvm.JvmStatic

object FileUtils {

    private val TAG = FileUtils::class.java.simpleName

    /**
     * Any existing destination is deleted first, then the stream is copied until read returns -1.
     * The input stream is never closed here, so the caller keeps ownership of it. Returns true
     * once the output is closed, and false if opening, writing or closing throws an IOException.
     */
    @JvmStatic
    fun copyToFile(inputStream: InputStream, destFile: File): Boolean {
        try {
            if (destFile.exists()) {
                destFile.delete()
            }
            val out = FileOutputStream(destFile)
            try {
                val buffer = ByteArray(4096)
                var bytesRead = inputStream.read(buffer)
                while (bytesRead >= 0) {
                    out.write(buffer, 0, bytesRead)
                    bytesRead = inputStream.read(buffer)
                }
            } finally {
                out.flush()
                // best-effort sync to disk
                try {
                    out.fd.sync()
                } catch (e: IOException) {
                }
                out.close()
            }
            return true
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return false
    }


    @JvmStatic
    fun delete(path: String) {
        val file = File(path)
        delete(file)
    }

    /**
     * Deletes depth-first: children are removed recursively before their parent, because a
     * directory that is not empty cannot be deleted. Null or missing input does nothing, and
     * individual delete failures are ignored.
     */
    @JvmStatic
    fun delete(file: File?) {
        if (file != null && file.exists()) {
            if (file.isFile) {
                file.delete()
            } else if (file.isDirectory) {
                val fileList = file.listFiles()
                if (fileList == null || fileList.isEmpty()) {
                    file.delete()
                } else {
                    for (i in fileList) {
                        delete(i)
                    }
                    file.delete()
                }
            }
        }
    }

    /**
     * The suffix starts with a slash because getCachePath concatenates it directly onto the cache
     * folder path.
     */
    fun getCompressorPath(context: Context): String {
        return getCachePath(context, "/compressor")
    }

    @JvmStatic
    fun getImageFilePath(context: Context): String {
        return file(context, "image")
    }

    fun getMusicFilePath(context: Context): String {
        return file(context, "music")
    }

    @JvmStatic
    fun getAudioCacheDir(context: Context): String {
        return context.cacheDir.toString() + "/audio"
    }

    /**
     * The platform returns null from externalCacheDir when it has none to offer, so callers get
     * null rather than a path built on "null".
     */
    @JvmStatic
    fun getExternalAudioCache(context: Context): String? {
        return if (context.externalCacheDir == null) {
            null
        } else {
            context.externalCacheDir.toString() + "/audio"
        }
    }

    /**
     * The internal cache is the fallback, so the result is never null; the audio folder itself is
     * not created.
     */
    fun getAudioCachePath(context: Context): String {
        val path = getExternalAudioCache(context)
        return when {
            path != null -> {
                path
            }
            else -> {
                getAudioCacheDir(context)
            }
        }
    }

    fun getAudioFilePath(context: Context): String {
        return file(context, "audio")
    }

    /**
     * Returns a folder path ending in a slash and creates the folder if it is missing, ignoring a
     * mkdirs failure. An empty name becomes temp. For example, "image" with external files dir X
     * yields X/image/.
     */
    fun file(context: Context, path: String): String {
        var mPath = path
        if (TextUtils.isEmpty(path)) {
            mPath = "temp"
        }

        var externalFilesDir: File? = null
        // The external files dir is requested when storage is mounted or not removable; a null
        // result falls back to internal filesDir.
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable()) {
            externalFilesDir = context.getExternalFilesDir(null)
        }

        val file = (externalFilesDir
                ?: context.filesDir).path + "/" + mPath
        val fiv = File(file)
        if (!fiv.exists()) {
            fiv.mkdirs()
        }

        return fiv.absolutePath + "/"
    }

    /**
     * The path is appended as-is, so it must begin with a slash, as in /compressor.
     */
    fun getCachePath(context: Context, path: String): String {
        val file = context.externalCacheDir ?: context.cacheDir
        return file.path + path
    }

    @JvmStatic
    fun getContent(assetManager: AssetManager, fileName: String?): String? {
        fileName ?: return null
        var content: String? = null
        try {
            ByteArrayOutputStream().use { os ->
                assetManager.open(fileName).use { s ->
                    val buffer = ByteArray(4096)
                    var bytesRead = s.read(buffer)
                    while (bytesRead >= 0) {
                        os.write(buffer, 0, bytesRead)
                        bytesRead = s.read(buffer)
                    }
                    content = String(os.toByteArray())
                }
            }
        } catch (ex: Exception) {
            LogUtils.e(TAG, ex.message!!)
        }

        return content
    }

    /**
     * For an existing file, returns what FileInputStream.available reports. For a missing file, it
     * creates an empty file, logs the event and returns 0.
     */
    @JvmStatic
    @Throws(Exception::class)
    fun getFileSize(file: File): Long {
        var available: Long = 0
        if (file.exists()) {
            available = FileInputStream(file).use { it.available().toLong() }
        } else {
            file.createNewFile()
            LogUtils.e(
                ContextProvider.globalApplication.getString(R.string.fileutils_get_file_size),
                ContextProvider.globalApplication.getString(R.string.fileutils_file_does_not_exist_)
            )

        }
        return available
    }


    /**
     * Copies from fis's current position to fos's current position until cooySize bytes have been
     * written or fis reaches its end. Neither file is closed, and errors are printed and
     * swallowed.
     */
    fun copyData(fis: RandomAccessFile, fos: RandomAccessFile, cooySize: Int) {
        var byteRead: Int
        var totalByteRead = 0
        var b = ByteArray(2048)
        try {
            while (true) {
                byteRead = fis.read(b)
                if (byteRead == -1) return
                fos.write(b, 0, byteRead)
                totalByteRead += byteRead
                val remainSize = cooySize - totalByteRead
                if (remainSize <= 0) {
                    return
                }
                // Shrinking the buffer keeps the last read from overshooting. With cooySize 5000,
                // two 2048-byte reads leave 904, so b becomes 904 bytes and the copy stops at
                // exactly 5000.
                if (remainSize < b.size) {
                    b = ByteArray(remainSize)
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * A null or empty MIME type gives null; otherwise the result is the platform mapping, which is
     * null for unknown types.
     */
    fun getFileExtension(mimeType: String?): String? {
        var extension: String? = null
        if (!TextUtils.isEmpty(mimeType)) {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
        }
        return extension
    }

    fun getImageExtension(imageMimeType: String?): String {
        // For example, image/png gives .png, while null or an unknown type gives .jpg.
        return ".${getFileExtension(imageMimeType) ?: "jpg"}"
    }

    fun mkdirs(dirPath: String) {
        File(dirPath).mkdirs()
    }

    /**
     * Creating the stream from the descriptor is inside the try, so a failure there also returns
     * false. The stream is not closed here.
     */
    fun copyFile(descriptor: FileDescriptor?, destFile: File): Boolean {
        return try {
            copyToFile(FileInputStream(descriptor), destFile)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }

    }

    /**
     * A null path counts as not existing, and an exception from the check is logged and also
     * yields false.
     */
    fun fileExists(path: String?): Boolean {
        var fileExists = false
        if (path != null) {
            try {
                fileExists = File(path).exists()
            } catch (ex: Exception) {
                LogUtils.e(TAG, ex.message!!)
            }

        }

        return fileExists
    }

    /**
     * Reads the whole file in 1000-byte chunks. Returning from inside use closes both streams, and
     * null is returned if opening or reading fails.
     */
    fun getBytesByFile(file: File): ByteArray? {
        try {
            return FileInputStream(file).use { fis ->
                ByteArrayOutputStream(1000).use { bos ->
                    val b = ByteArray(1000)
                    while (true) {
                        val n = fis.read(b)
                        if (n == -1) {
                            break
                        }
                        bos.write(b, 0, n)
                    }
                    return bos.toByteArray()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Registers an mp4 through the _data column, then asks the media scanner to index the file.
     * The insert result is not checked.
     */
    fun insertVideoMediaStore(context: Context, path: String) {
        val values = ContentValues()
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
        values.put(MediaStore.Video.Media.DATA, path)
        val r = context.contentResolver
        r.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(path))))
    }

    @Throws(IOException::class)
    fun insertPicMediaStore(context: Context, path: String) {
        val values = ContentValues()
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        // From Android 10 MediaStore refuses _data: it is given a name and folder, and the bytes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.DISPLAY_NAME, File(path).name)
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/bakiraplan")
        } else {
            values.put(MediaStore.Images.Media.DATA, path)
        }
        // A bounds-only decode reads the image's width and height without allocating pixels, so
        // both can be stored in the new row.
        val opts = BitmapFactory.Options()
        opts.inJustDecodeBounds = true
        FileInputStream(path).use {fis ->
            BitmapFactory.decodeStream(fis, null, opts)
        }
        val width = opts.outWidth
        val height = opts.outHeight
        values.put(MediaStore.Images.Media.WIDTH, width)
        values.put(MediaStore.Images.Media.HEIGHT, height)

        val r = context.contentResolver
        val uri = r.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        // On Q and later, the new row has no file behind it yet, so the source bytes are streamed
        // into the returned URI. A null URI skips the copy.
        if (uri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            r.openOutputStream(uri)?.use { out -> FileInputStream(path).use { it.copyTo(out) } }
        }
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(path))))
    }

    /**
     * Copies the file into a named file under a fixed subfolder of the public Pictures folder,
     * creating parent folders first, and returns the destination path. FileOutputStream truncates
     * an existing target. Unlike copyToFile, IO errors propagate to the caller.
     */
    fun savePicFile(file: File, fileName: String): String {
        val dir = (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath
                + "/bakiraplan/"
                + fileName)
        val dstFile = File(dir)
        if (!dstFile.parentFile.exists()) {
            dstFile.parentFile.mkdirs()
        }
        if (!dstFile.exists()) {
            dstFile.createNewFile()
        }
        FileInputStream(file).use { `in` ->
            val out = FileOutputStream(dstFile)
            try {
                val buffer = ByteArray(4096)
                var bytesRead = `in`.read(buffer)
                while (bytesRead >= 0) {
                    out.write(buffer, 0, bytesRead)
                    bytesRead = `in`.read(buffer)
                }
            } finally {
                out.flush()
                // best-effort sync to disk
                try {
                    out.fd.sync()
                } catch (e: IOException) {
                }
                out.close()
            }
        }
        return dstFile.path
    }

    /**
     * Only builds the path under the public Movies subfolder and creates its parent folders; the
     * file itself is not created.
     */
    fun getSaveMediaPath(fileName: String): String {
        val dir = (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).absolutePath
                + "/bakiraplan/"
                + fileName)
        val dstFile = File(dir)
        val parentFile = dstFile.parentFile
        if(parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs()
        }
        return dir
    }
}
