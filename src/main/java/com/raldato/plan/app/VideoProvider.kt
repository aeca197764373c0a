/*
 * Serves files bundled in the app's assets through content URIs, so callers that accept only a URI
 * can read an asset. Insert, update, delete, query and type lookup do nothing and return null or
 * zero.
 */
package com.raldato.plan.app

import android.content.ContentProvider
import android.content.ContentValues
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.net.Uri
import android.os.CancellationSignal
import java.io.FileNotFoundException
import java.io.IOException

class VideoProvider : ContentProvider() {
    override fun onCreate()=false

    override fun insert(uri: Uri, contentValues: ContentValues?): Uri? {
        return null
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?, cancellationSignal: CancellationSignal?): Cursor? {
        // ContentProvider's default for this overload forwards to the five-argument query, which
        // returns null here.
        return super.query(uri, projection, selection, selectionArgs, sortOrder, cancellationSignal)
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    @Throws(FileNotFoundException::class)
    override fun openAssetFile(uri: Uri, mode: String): AssetFileDescriptor? {
        val context = context!!
        val assets = context.assets
        var afd: AssetFileDescriptor? = null
        // The last path segment is taken as the asset name, so a URI ending in /intro.mp4 opens
        // the asset intro.mp4. A URI with no path segment throws FileNotFoundException.
        val fileName = uri.lastPathSegment ?: throw FileNotFoundException()
        // An IOException from openFd, such as for a missing asset, is printed, and null is
        // returned instead of an exception.
        try {
            afd = assets.openFd(fileName)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return afd
    }

    override fun delete(uri: Uri, s: String?, strings: Array<String>?): Int {
        return 0
    }

    override fun update(uri: Uri, contentValues: ContentValues?, s: String?, strings: Array<String>?): Int {
        return 0
    }
}
