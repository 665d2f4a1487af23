package unnamed

import jp.co.cyberagent.android.gpuimage.filter.GPUImageLevelsFilter

/**
 * 图像调节：白色（参数 5）。Raising whites pulls the white input point down, lowering them pulls the
 * white output point down; display values are on a -100..100 scale.
 */
class FlagAdjustFilter : GPUImageLevelsFilter(), AdjustableFilter {

    private var level: Float = 0f
        set(value) {
            field = value
            if (value >= 0f) setMin(0f, 1f, 1f - value / 2f, 0f, 1f)
            else setMin(0f, 1f, 1f, 0f, 1f + value / 2f)
        }

    override fun getParamType(): Int = 5

    override fun isParamSupported(paramId: Int): Boolean = paramId == 5

    override fun setParamValue(paramId: Int, value: Float) {
        if (paramId == 5) level = value / 100f
    }

    override fun hasChanges(): Boolean = level != 0f

    override fun reset() {
        level = 0f
    }
}
