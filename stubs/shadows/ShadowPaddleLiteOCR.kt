package shadows

import android.graphics.Bitmap
import com.baidu.paddle.lite.OCRResult
import com.baidu.paddle.lite.PaddleLiteOCR
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stand-in for Paddle-Lite's OCR native library behind [PaddleLiteOCR] (`PaddleLiteOCR`, with
 * `paddle_light_api_shared`; neither is in the tree, nor are its models), registered for every Robolectric run in
 * robolectric.properties. Text detection and recognition need those models, which no served package has: the
 * instance is never created (handle 0), so `isInitialized` is false and `recognize` gives null, as the wrapper reads
 * it; there is no instance to release.
 */
@Implements(value = PaddleLiteOCR::class, isInAndroidSdk = false)
class ShadowPaddleLiteOCR {

    @Implementation
    fun nativeInit(
        detModelDir: String, classModelDir: String, recModelDir: String, labelDir: String, keysFile: String,
        threadNum: Int, powerMode: String, enable: Boolean,
    ): Long = 0L

    @Implementation
    fun nativeProcess(nativeInstance: Long, frame: Bitmap): Array<OCRResult>? = null

    @Implementation
    fun nativeRelease(nativeInstance: Long): Boolean = false
}
