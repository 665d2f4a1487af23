package jp.co.cyberagent.android.gpuimage

import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineDispatcher

/**
 * A filter that works on the input bitmap around an off-screen render: onDrawPre runs before the
 * frames are drawn, onDrawAfter on the GL thread after drawing and before the pixels are read.
 */
interface OnAsyncFilterListener {
    suspend fun onDrawPre(bitmap: Bitmap, scope: CoroutineDispatcher)

    suspend fun onDrawAfter(bitmap: Bitmap, scope: CoroutineDispatcher)
}
