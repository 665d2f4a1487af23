/*
 * Copies a framebuffer rectangle into a new bitmap, which needs a current GL context on the
 * calling thread.
 */
package unnamed

import android.graphics.Bitmap
import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Reads a rectangle of the focused framebuffer into an ARGB_8888 bitmap. */
object PixelReader {
    fun readPixels(x: Int, y: Int, width: Int, height: Int): Bitmap {
        // Four bytes per pixel, the size glReadPixels writes for RGBA unsigned bytes.
        val pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder())
        GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.copyPixelsFromBuffer(pixels)
        return bitmap
    }
}
