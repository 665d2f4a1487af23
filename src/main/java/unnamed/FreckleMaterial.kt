package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.runtime.Immutable
import com.ralbenex.body.R

/**
 * 雀斑材质数据类
 *
 * 包含雀斑渲染所需的材质参数
 */
@Immutable
data class FreckleMaterial(
    val intensityRange: ClosedFloatingPointRange<Float>, // 强度范围
    val defaultIntensity: Float, // 默认强度
    val verticalOffset: Float, // 垂直坐标偏移量
    val density: Float, // 密度系数
    val seed: Long, // 随机种子
    val range: Float, // 雀斑基础可用范围
    val spacing: Float, // 雀斑间距
    /**
     * 腮红强度
     */
    val sunburnIntensity: Float,
    /**
     * 雀斑样式
     */
    val freckleStyle: Int,
    override val id: String,
    @StringRes override val nameRes: Int,
    @DrawableRes override val iconRes: Int = R.drawable.makeup_original,
    override val accessType: Int,
) : MaterialItemData
