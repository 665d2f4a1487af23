/*
 * Holds the Compose-observable state of a brush panel: the current mode, an enable flag per mode,
 * an eraser switch, the selected color with its history, and slider states for opacity and brush
 * size. Modes are ints, where 0 maps to the stroke flag and 1 to the eraser-mode flag. setMode
 * either flips the current mode's flag, or enables and switches to a new mode and then reports it
 * through onModeChange. Color changes go through applyColor, which skips unchanged colors,
 * optionally records history and reports an ARGB int through onColorChange. Both callbacks are
 * optional and are set through chaining setters.
 */
package unnamed

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.ButtonColors
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import com.ralbenex.body.R

class WhitenFixState(context: Context)  {

    private var onModeChange: ((Int) -> Unit)? = null

    private var onColorChange: ((Int) -> Unit)? = null

    val lightColor = Color(0xE6FFFFFF)

    val darkColor = Color(0x99FFFFFF)

    /*
    **
      * 橡皮擦是否开启
    **
    */
    private val eraserEnabledState = mutableStateOf(false)

    /**
     * Backed by Compose state, so composables reading it recompose when setEraserEnabled changes
     * it.
     */
    val isEraserEnabled: Boolean
        get() = eraserEnabledState.value

    /*
    **
      * 按钮未选中时的颜色
    **
    */
    val normalButtonColors =
        TelsaTecColors.instance.createButtonColorsAuto(
            Color.Transparent, TelsaTecColors.instance.textColor
        )

    /*
    **
      * 按钮选中时的颜色
    **
    */
    val selectedButtonColors =
        TelsaTecColors.instance.createButtonColorsAuto(
            Color.Transparent, TelsaTecColors.instance.primaryColor
        )

    /*
    **
      * 当前模式
    **
    */
    private val modeState = mutableIntStateOf(0)

    val mode: Int
        get() = modeState.intValue

    /*
    **
      * 描边参数是否激活
    **
    */
    private val strokeEnabledState = mutableStateOf(true)

    val isStrokeEnabled: Boolean
        get() = strokeEnabledState.value

    /*
    **
      * 不透明度参数
    **
    */
    val opacityParams = createSliderState(
        valueRange = 0.1f..0.4f,
        mappedRange = 0f..100f
    ).withLinearValue(20f)

    /*
    **
      * 画笔大小参数
    **
    */
    val sizeParams = createSliderState(
        valueRange = 40f..300f,
        mappedRange = 1f..100f
    ).withLinearValue(50f)

    val colorHistory = ColorHistoryCache("whiten_fix_color_history", 3)

    /**
     * The resource array must hold at least one color, because the initial selection takes its
     * first entry.
     */
    val colorList: List<Color> = context.resources.getIntArray(R.array.whiten_fix_color_list).map { Color(it) }

    val colorListState = LazyListState()

    /*
    **
      * 当前颜色
    **
    */
    private val selectedColorState = mutableStateOf(colorList.first())

    val selectedColor: Color
        get() = selectedColorState.value

    /*
    **
      * 描边样式
    **
    */
    var borderStroke: BorderStroke = BorderStroke(3.dp, Color(0xFFEAEAEA))

    /*
    **
      * 橡皮擦模式
    **
    */
    private val eraserModeEnabledState = mutableStateOf(true)

    val isEraserModeEnabled: Boolean
        get() = eraserModeEnabledState.value

    /*
    **
      * 当前激活的参数
    **
    */
    val activeSizeParams: PainterSliderState = sizeParams

    /**
     * Replaces any earlier listener and returns this, so both setters can be chained after
     * construction.
     */
    fun setOnColorChange(callback: (Int) -> Unit): WhitenFixState {
        onColorChange = callback
        return this
    }

    fun setOnModeChange(callback: (Int) -> Unit): WhitenFixState {
        onModeChange = callback
        return this
    }

    fun setSelectedColor(color: Color) {
        selectedColorState.value = color
    }

    fun toggleModeEnabled(modeType: Int) {
        setModeEnabled(modeType, !isModeEnabled(modeType))
    }

    fun applyColor(color: Color, addToHistory: Boolean) {
        // An unchanged color is a no-op, with no history entry and no callback. History stores the
        // packed Compose color value as a Long, while the listener receives the ARGB int.
        if (color != selectedColor) {
            setSelectedColor(color)
            if (addToHistory) {
                colorHistory.addColor(color.value.toLong())
            }
            onColorChange?.invoke(color.toArgb())
        }
    }

    /*
    **
      * 根据选中状态，返回颜色
    **
    */
    fun getButtonColors(selected: Boolean): ButtonColors {
        return if (selected) selectedButtonColors else normalButtonColors
    }

    /*
    **
      * 模式是否开启
    **
    */
    fun isModeEnabled(modeType: Int): Boolean {
        // 0 reads the stroke flag, 1 reads the eraser-mode flag, and any other value reports
        // false.
        if (modeType != 0) {
            if (modeType == 1) {
                return isEraserModeEnabled
            }
            return false
        }
        return isStrokeEnabled
    }

    /*
    **
      * 设置新的颜色
    **
    */
    fun setColorWithoutHistory(color: Color) {
        applyColor(color, false)
    }

    /*
    **
      * 设置新的颜色，并且更新历史颜色
    **
    */
    fun setColor(color: Color) {
        applyColor(color, true)
    }

    fun setEraserEnabled(enabled: Boolean) {
        // Logs the old value before it is overwritten.
        AppLog.log("change isEnabledEraser from $isEraserEnabled to $enabled")
        eraserEnabledState.value = enabled
    }

    /*
    **
      * 橡皮擦模式是否开启
    **
    */
    fun setEraserModeEnabled(enabled: Boolean) {
        eraserModeEnabledState.value = enabled
    }

    /*
    **
      * 设置模式是否开启
    **
    */
    fun setModeEnabled(modeType: Int, enabled: Boolean) {
        // Mode types other than 0 and 1 change nothing.
        if (modeType != 0) {
            if (modeType == 1) {
                setEraserModeEnabled(enabled)
            }
        } else {
            setStrokeEnabled(enabled)
        }
    }

    /*
    **
      * 描边参数是否开启
    **
    */
    fun setStrokeEnabled(enabled: Boolean) {
        strokeEnabledState.value = enabled
    }

    /*
    **
     * 切换到不同的模式
    **
    */
    fun setMode(newMode: Int) {
        AppLog.log("change mode from $mode to $newMode")
        // From mode 0, setMode(0) only flips the stroke flag and fires no callback. setMode(1)
        // enables the eraser-mode flag, stores 1, then calls onModeChange(1), so the listener
        // already sees the flag on.
        if (newMode == mode) {
            toggleModeEnabled(newMode)
        } else {
            setModeEnabled(newMode, true)
            modeState.intValue = newMode
            onModeChange?.invoke(newMode)
        }
    }

}
