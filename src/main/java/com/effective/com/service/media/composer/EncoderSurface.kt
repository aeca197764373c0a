/*
 * Sets up EGL on an encoder's input Surface in the constructor. Drawing thread order:
 * makeCurrent(), GL drawing, setPresentationTime(), then swapBuffers() to hand the frame to the
 * encoder. release() tears everything down.
 */
package com.effective.com.service.media.composer

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLExt
import android.view.Surface

/**
 * EGL window on the encoder's input surface; frames drawn with GL go to the encoder on swapBuffers.
 */
class EncoderSurface(private var surface: Surface?) {

    private var display = EGL14.EGL_NO_DISPLAY
    private var context = EGL14.EGL_NO_CONTEXT
    private var eglSurface = EGL14.EGL_NO_SURFACE

    /**
     * Any EGL failure throws at construction, so a created object always has a usable context and
     * surface.
     */
    init {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        val version = IntArray(2)
        // The major version is written to index 0 and the minor version to index 1 of the same
        // array.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) throw RuntimeException("eglInitialize failed")
        // 8-bit RGB, OpenGL ES 2 and the recordable flag, so the buffers can feed a video encoder.
        val attribs = intArrayOf(
            EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE
        )
        val configs = arrayOfNulls<EGLConfig>(1)
        val count = IntArray(1)
        if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw RuntimeException("no EGL config")
        }
        context = EGL14.eglCreateContext(
            display, configs[0], EGL14.EGL_NO_CONTEXT,
            intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0
        )
        // The window surface wraps the encoder's input Surface, so each swap sends a frame to the
        // encoder.
        eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], surface, intArrayOf(EGL14.EGL_NONE), 0)
        if (context == EGL14.EGL_NO_CONTEXT || eglSurface == EGL14.EGL_NO_SURFACE) throw RuntimeException("EGL setup failed")
    }

    fun makeCurrent() {
        // GL calls only reach this surface while its context is current on the calling thread.
        if (!EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context)) throw RuntimeException("eglMakeCurrent failed")
    }

    fun setPresentationTime(nsecs: Long) {
        // Sets the timestamp of the next swapped frame, so it must be called before swapBuffers().
        EGLExt.eglPresentationTimeANDROID(display, eglSurface, nsecs)
    }

    /**
     * Returns false when EGL could not post the frame.
     */
    fun swapBuffers(): Boolean = EGL14.eglSwapBuffers(display, eglSurface)

    fun release() {
        if (display != EGL14.EGL_NO_DISPLAY) {
            // The context is unbound before it is destroyed, and the EGL objects go before the
            // display is terminated.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
            EGL14.eglDestroySurface(display, eglSurface)
            EGL14.eglDestroyContext(display, context)
            EGL14.eglReleaseThread()
            EGL14.eglTerminate(display)
        }
        // The Surface passed in is released here too, so the caller must not use it afterwards.
        surface?.release()
        surface = null
        // Resetting the handles makes a second release() skip the EGL teardown.
        display = EGL14.EGL_NO_DISPLAY
        context = EGL14.EGL_NO_CONTEXT
        eglSurface = EGL14.EGL_NO_SURFACE
    }

    companion object {
        private const val EGL_RECORDABLE_ANDROID = 0x3142
    }
}
