package unnamed

import jp.co.cyberagent.android.gpuimage.filter.GPUImageLevelsFilter

/**
 * 图像调节：黑色（参数 6）。Raising blacks lifts the black output point, lowering them pushes the
 * black input point up; display values are on a -100..100 scale.
 */
class StrengthAdjustFilter : GPUImageLevelsFilter(), AdjustableFilter {

    private var level: Float = 0f
        set(value) {
            field = value
            if (value >= 0f) setMin(0f, 1f, 1f, value / 2f, 1f)
            else setMin(-value / 2f, 1f, 1f, 0f, 1f)
        }

    override fun getParamType(): Int = 6

    override fun isParamSupported(paramId: Int): Boolean = paramId == 6

    override fun setParamValue(paramId: Int, value: Float) {
        if (paramId == 6) level = value / 100f
    }

    override fun hasChanges(): Boolean = level != 0f

    override fun reset() {
        level = 0f
    }
}
