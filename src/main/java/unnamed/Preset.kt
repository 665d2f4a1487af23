/*
 * Holds a named colour-adjust preset: a flat list of index/value pairs plus HSL entries keyed by
 * colour and range, and toHslBeans folds the HSL entries into one HSLBean per colour. Both
 * interpolator composables return null here, and isInHslRange accepts only 11 to 13.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import com.ralbenex.newphotofix.controller.adjust.HSLBean

/**
 * 预设类，包含调色参数和 HSL 参数列表。
 *
 * @property name 预设名称
 * @property data 调色参数列表，每个元素为 Pair<索引, 参数值>
 * @property hslData HSL 参数列表，每个元素为 Triple<颜色索引, 范围索引, 参数值>
 * @property needVip 为 true 表示需要vip才能使用
 */
class Preset(
    var name: String = "",
    val data: List<Pair<Int, Float>>,
    val hslData: List<Triple<Int, Int, Float>> = emptyList(),
    var needVip: Boolean = false
) {
    /**
     * 将 HSL 参数转换为 HSLBean 列表
     */
    fun toHslBeans(): List<HSLBean> {
        // Empty HSL input returns an empty list without grouping.
        if (hslData.isEmpty()) return emptyList()

        // 按颜色索引分组
        return hslData.groupBy { it.first }.map { (colorIdx, items) ->
            var tint = 0f
            var saturation = 0f
            var brightness = 0f

            // Ranges 0, 1 and 2 set tint, saturation and brightness; other ranges are ignored, and
            // missing ones stay 0. A repeated range keeps the last value: (3,1,0.5) then (3,1,0.8)
            // gives colour 3 saturation 0.8.
            items.forEach { (_, rangeIdx, value) ->
                when (rangeIdx) {
                    0 -> tint = value        // 色调
                    1 -> saturation = value  // 饱和度
                    2 -> brightness = value  // 明度
                }
            }

            // groupBy keeps first-appearance order, so beans come out in that colour order.
            HSLBean().apply {
                targetColor = colorIdx
                this.tint = tint
                this.saturation = saturation
                this.brightness = brightness
            }
        }
    }

    override fun toString(): String {
        return "Preset(name='$name', data=$data, hslData=$hslData, needVip=$needVip)"
    }

    @Composable
    @Stable
    fun rememberProgressInterpolator(index: Int): FloatMapper? {
        return null
    }

    @Composable
    @Stable
    fun rememberHSLProgressInterpolator(color: Int,hslRangeIndex: Int):FloatMapper?{
        return null
    }

    fun isInHslRange(hslRangeIndex: Int) = hslRangeIndex in 11..13
}
