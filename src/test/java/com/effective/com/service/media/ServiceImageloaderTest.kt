/*
 * Robolectric test, with native graphics so bitmaps really hold and encode pixels, that loads a
 * picture from the test server through Sdks.imageLoader into an ImageView. A 40×30 red PNG is put
 * into the server's uploads, and its URL is built from the server base URL and the same path. The
 * listener records the error or the drawable, whichever arrives; both callbacks return false so
 * Glide still sets the result on the view. After await sees either one, the view's bitmap is
 * checked for width and colour.
 */
package com.effective.com.service.media

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.raldato.plan.Sdks
import com.raldato.plan.await
import com.raldato.plan.server
import com.raldato.plan.startSdks
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream

/** Sdks.imageLoader (Glide) brings a picture from the stand-in server's storage into an ImageView. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ServiceImageloaderTest {

    @Test
    fun aServedPictureReachesItsImageView() {
        startSdks()
        val png = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        // The upload key is the same path the URL ends with.
        server.store().uploads["planfile/img/red.png"] = ByteArrayOutputStream().also { png.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val url = server.baseUrl() + "planfile/img/red.png"
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Fixed layout size gives the view real dimensions, which Glide uses to size its request.
        val view = ImageView(activity).also { activity.setContentView(it, android.view.ViewGroup.LayoutParams(40, 30)) }

        var ready: Any? = null
        Sdks.imageLoader.load(view, url, null, object : RequestListener<Drawable> {
            // A failure is recorded too, so await ends; the cast to BitmapDrawable below would
            // then fail.
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirst: Boolean) = false.also { ready = e }
            override fun onResourceReady(d: Drawable?, model: Any?, target: Target<Drawable>?, source: DataSource?, isFirst: Boolean) = false.also { ready = d }
        })
        await("picture loaded") { ready != null }
        val shown = (view.drawable as BitmapDrawable).bitmap
        assertEquals(40, shown.width)
        // (20, 15) is the middle pixel of the 40×30 picture.
        assertEquals(Color.RED, shown.getPixel(20, 15))
    }
}
