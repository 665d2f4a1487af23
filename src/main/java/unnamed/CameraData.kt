/*
 * Holds mutable camera settings, with LiveData for the values that are observed. setPreviewSize
 * records the preview size and its ratio. getResolution turns the current aspect ratio into a
 * capture size, with the short side capped at 720, before SizeUtils.constrainSize.
 */
package unnamed

import android.util.Rational
import android.util.Size
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.lifecycle.MutableLiveData

data class CameraData(
    var lensFacing: Int = 0,
    var aspectRatio: Rational = Rational(3, 4),
    // don't show by the default
    var isDrawGrid: Boolean = false,
    val shotType: MutableLiveData<Int> = MutableLiveData(0),
    var flashMode: Int = 2,
    var cameraInfo: MutableLiveData<CameraInfo> = MutableLiveData(),
    var takeDelaySecond: Int = 0,
    var cameraSelectorsLiveData: MutableLiveData<List<CameraInfo>> = MutableLiveData(),
    var selectedCameraSelector: CameraSelector? = null,
    var vipState: MutableLiveData<Boolean> = MutableLiveData()) {

    /**
     * Base size for getResolution, and its result when the aspect ratio is unusable; only
     * setPreviewSize changes it.
     */
    private var previewSize: Size = Size(1080, 1920)

    var defaultAspectRatio: Rational = Rational(1080, 1920)
        private set

    fun setPreviewSize(size: Size) {
        // The old default is kept first, so an aspectRatio still equal to it follows the new
        // preview ratio, while any other chosen ratio stays.
        val tempRatio = defaultAspectRatio
        previewSize = size
        defaultAspectRatio = Rational(size.width, size.height)
        if (aspectRatio == tempRatio) aspectRatio = defaultAspectRatio
    }

    fun getResolution(): Size {
        if (aspectRatio.isNaN || aspectRatio.isZero) return previewSize

        // The short preview side, capped at 720, is the base, and integer division truncates.
        // Example: 1080x1920 with ratio 3/4 gives width 720 and height 720*4/3 = 960; ratio 16/9
        // gives height 720 and width 1280.
        var width = previewSize.width.coerceAtMost(previewSize.height)
        width = width.coerceAtMost(720)
        val height: Int
        if (aspectRatio.numerator > aspectRatio.denominator) {
            height = width
            width = width * aspectRatio.numerator / aspectRatio.denominator
            LogUtils2.log("getResolution", "width:$width,height:$height")
        } else {
            height = width * aspectRatio.denominator / aspectRatio.numerator
            LogUtils2.log("getResolution", "width:$width,height:$height")
        }

        return SizeUtils.constrainSize(width, height, 720)
    }
}
