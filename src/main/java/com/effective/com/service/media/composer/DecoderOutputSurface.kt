/*
 * Has the filter paint each frame's stickers on a black bitmap, uploads that bitmap as a texture
 * and draws it over the whole viewport with a minimal shader pair. Call setOutputResolution, then
 * setup() with a GL context current, then drawImage once per frame and release() at the end.
 */
package com.effective.com.service.media.composer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.opengl.GLES20
import android.opengl.GLUtils
import com.effective.com.service.media.composer.bean.Resolution
import com.effective.com.service.media.composer.filter.GlStickerFilter
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * Renders each frame: the filter draws the stickers of that time on a bitmap, which is drawn as a
 * full-frame texture on the current EGL surface. Needs a current GL context (EncoderSurface).
 */
class DecoderOutputSurface(private val filter: GlStickerFilter) {

    /**
     * Only read by setup() and drawImage, so a change made after setup() does not resize the
     * bitmap.
     */
    private var resolution = Resolution(720, 1280)
    private var frame: Bitmap? = null
    private var canvas: Canvas? = null
    private var program = 0
    private var texture = 0
    /**
     * A direct buffer in native order, since GL reads vertex data from it by pointer.
     */
    private val quad: FloatBuffer = ByteBuffer.allocateDirect(QUAD.size * 4).order(ByteOrder.nativeOrder())
        .asFloatBuffer().apply { put(QUAD).position(0) }

    fun setOutputResolution(resolution: Resolution) {
        this.resolution = resolution
    }

    fun setup() {
        // Sized to the output resolution, so the frame is redrawn on the CPU at full size each
        // frame.
        frame = Bitmap.createBitmap(resolution.width(), resolution.height(), Bitmap.Config.ARGB_8888)
        canvas = Canvas(frame!!)
        program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX))
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT))
        // Compile and link results are not checked, so a shader error shows only as wrong output.
        GLES20.glLinkProgram(program)
        val textures = IntArray(1)
        GLES20.glGenTextures(1, textures, 0)
        texture = textures[0]
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
        // Linear filtering with clamped edges keeps the texture smooth when it is scaled to the
        // viewport.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
    }

    private fun shader(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        return shader
    }

    /**
     * Draws the frame at presentation time nanos (in nanoseconds).
     */
    fun drawImage(nanos: Long) {
        // Does nothing before setup() or after release().
        val bitmap = frame ?: return
        // Clearing to black first removes the stickers drawn for the previous frame.
        canvas!!.drawColor(Color.BLACK)
        // The filter works in milliseconds: 1,500,000,000 ns becomes 1,500 ms.
        filter.draw(canvas!!, nanos / 1_000_000)
        GLES20.glViewport(0, 0, resolution.width(), resolution.height())
        GLES20.glUseProgram(program)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
        // Uploads the whole bitmap again every frame, so the texture always matches what the
        // canvas just drew.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0)
        val position = GLES20.glGetAttribLocation(program, "aPosition")
        val coord = GLES20.glGetAttribLocation(program, "aCoord")
        quad.position(0)
        // The stride is 16 bytes, the four floats of one vertex. Position 0 points at x, y and
        // position 2 at s, t.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad)
        GLES20.glEnableVertexAttribArray(position)
        quad.position(2)
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 16, quad)
        GLES20.glEnableVertexAttribArray(coord)
        // Four vertices as a triangle strip cover the full frame with two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
    }

    fun release() {
        if (program != 0) GLES20.glDeleteProgram(program)
        // Only handles that setup() created are deleted, so release() is harmless before setup()
        // or when called twice.
        if (texture != 0) GLES20.glDeleteTextures(1, intArrayOf(texture), 0)
        program = 0
        texture = 0
        frame?.recycle()
        frame = null
        canvas = null
        // The filter recycles its sticker bitmaps here, so neither it nor this surface can draw
        // again afterwards.
        filter.release()
    }

    /**
     * The shaders pass positions through unchanged and sample the texture at the given
     * coordinates.
     */
    companion object {
        // x, y, s, t: the bitmap's top row goes to the top of the frame
        private val QUAD = floatArrayOf(
            -1f, -1f, 0f, 1f,
            1f, -1f, 1f, 1f,
            -1f, 1f, 0f, 0f,
            1f, 1f, 1f, 0f
        )
        private const val VERTEX = "attribute vec4 aPosition;attribute vec2 aCoord;varying vec2 vCoord;" +
                "void main(){gl_Position=aPosition;vCoord=aCoord;}"
        private const val FRAGMENT = "precision mediump float;varying vec2 vCoord;uniform sampler2D uTexture;" +
                "void main(){gl_FragColor=texture2D(uTexture,vCoord);}"
    }
}
