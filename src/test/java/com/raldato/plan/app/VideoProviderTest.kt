/*
 * Opens the bundled startup video through the app's videoprovider content URI and compares it with
 * the asset it serves.
 */
package com.raldato.plan.app

import android.app.Application
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VideoProviderTest {

    @Test
    fun servesTheStartupVideoFromAssets() {
        val app = RuntimeEnvironment.getApplication()
        val resolver = app.contentResolver
        val video = resolver.openAssetFileDescriptor(Uri.parse("content://${app.packageName}.videoprovider/startup_video.mp4"), "r")!!
        // The descriptor's length must equal the asset's available() byte count.
        assertEquals(app.assets.open("startup_video.mp4").use { it.available() }.toLong(), video.length)
        // A name with no matching asset gives null, not a descriptor or an exception.
        assertNull(resolver.openAssetFileDescriptor(Uri.parse("content://${app.packageName}.videoprovider/none.mp4"), "r"))
    }
}
