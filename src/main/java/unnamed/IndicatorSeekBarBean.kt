/*
 * Holds the settings of an indicator seek bar as one immutable value: colors, text sizes, pixel
 * sizes, the value range with its starting progress, the geometry of the indicator bubble and
 * optional gradient colors. Every field has a default, so callers can name just the ones they
 * change, and copy() derives variants.
 */
package unnamed

import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt

data class IndicatorSeekBarBean(
    val thumb: Drawable? = null,
    val thumbOn: Drawable? = null,
    @ColorInt val progressDefaultColor: Int = Color.parseColor("#ffe1e1e1"),
    @ColorInt val progressColor: Int = Color.LTGRAY,
    @ColorInt val progressTextColor: Int = Color.WHITE,
    val progressTextSize: Float = 0f,
    @ColorInt val progressBarColor: Int = Color.WHITE,
    @ColorInt val progressShadowColor: Int = Color.BLACK,
    val minValue: Float = 0f,
    val maxValue: Float = 100f,
    val progressHeight: Int = SizeUtils.dp2px(2f),
    val progressBarWidth: Int = SizeUtils.dp2px(25f),
    val progressBarHeight: Int = SizeUtils.dp2px(18f),
    val progressBarRadius: Float = 0f,
    val isShowRightProgressText: Boolean = false,
    val rightProgressTextWidth: Int = SizeUtils.dp2px(30f),
    val showIndicator: Boolean = false,
    val indicatorWidth: Float = 160f,
    val indicatorHeight: Float = 160f,
    val indicatorRadius: Float = 80f,
    val indicatorDistance: Float = 20f,
    @ColorInt val indicatorColor: Int = Color.BLACK,
    @ColorInt val indicatorTextColor: Int = Color.WHITE,
    val indicatorTextSize: Float = 0f,
    val indicatorPattern: String? = null,
    val balanceProgress: Float = 0f,
    val progress: Float = 50f,
    val isFill: Boolean = false,
    val isShowProgressValue: Boolean = true,
    val gradientStartColor: Int = -99,
    val gradientEndColor: Int = -99,
    val gradients: IntArray? = null,
    val progressGradients: IntArray? = null
)
