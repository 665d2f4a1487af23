// Stand-in for GPUImage's native library `yuv-decoder` (the framebuffer read-back only).
package shadows

import android.graphics.Bitmap
import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stand-in for GPUImage's native library `yuv-decoder` behind [GPUImageNativeLibrary] (the served aar's natives are for
 * Android only), registered for every Robolectric run in robolectric.properties. [adjustBitmap] is the read-back that
 * GPUImage's PixelBuffer and the app's off-screen renderers call after drawing: the current framebuffer's pixels,
 * whose rows GL gives bottom up, go into the bitmap top row first. The YUV conversions are not rebuilt (nothing here
 * calls them).
 */
@Implements(value = GPUImageNativeLibrary::class, isInAndroidSdk = false)
class ShadowGPUImageNativeLibrary {
    companion object {
        @JvmStatic @Implementation fun __staticInitializer__() {}

        @JvmStatic @Implementation
        fun adjustBitmap(bitmap: Bitmap) {
            val row = bitmap.width * 4
            val read = ByteBuffer.allocateDirect(row * bitmap.height).order(ByteOrder.nativeOrder())
            GLES20.glReadPixels(0, 0, bitmap.width, bitmap.height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, read)
            val upright = ByteBuffer.allocate(row * bitmap.height)
            for (y in bitmap.height - 1 downTo 0) upright.put(read.duplicate().position(y * row).limit((y + 1) * row) as ByteBuffer)
            bitmap.copyPixelsFromBuffer(upright.rewind())
        }
    }
}
