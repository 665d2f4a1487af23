/*
 * Copies a color change into every EditText except the one that raised the event, writing only the
 * channels the event marks as changed. It calls onChange(true) before any text is written, then
 * passes the value that call returned back to onChange afterwards, restoring the earlier flag.
 */
package unnamed

import android.widget.EditText
import com.ralbenex.commont.R

class ColorEditTextSync(private val editTexts:Array<EditText>, private val onChange:(flag:Boolean)->Boolean) :ColorListener {
    /**
     * Returning early on equal text avoids a setText call, and the text listeners it would fire,
     * when the field already shows the value.
     */
    private fun setTextIfChanged(text: EditText, value:Int) {
        val currentText = text.text.toString()
        val newText = value.toString()
        if (newText == currentText) return
        text.setText(newText)
    }
    override fun onColorChanged(s: ChangeEvent, color: RgbaColor) {
        if (!color.hasChange) return  // 没有任何变化时直接返回
        val oldFlag: Boolean = onChange(true);
        // 遍历所有 EditText，仅更新当前源以外的输入框
        editTexts.forEach { text ->
            // 跳过触发事件的源输入框
            if (text == s.source) return@forEach
            when (text.id) {
                R.id.ed_red -> if (color.hasRedChange) {
                    setTextIfChanged(text, color.red)
                }
                R.id.ed_green -> if (color.hasGreenChange) {
                    setTextIfChanged(text, color.green)
                }
                R.id.ed_blue -> if (color.hasBlueChange) {
                    setTextIfChanged(text, color.blue)
                }
                R.id.alpha_ed -> if (color.hasAlphaChange) {
                    // Alpha is shown as an integer percentage of 255: for example, 128 gives 12800
                    // / 255 = 50 after integer division.
                    setTextIfChanged(text, color.alpha * 100 / 255)
                }
                R.id.ed_rgb -> if (color.hasRgbChange) {
                    // Unlike the numeric fields, the hex field is set without first comparing
                    // against its current text.
                    text.setText(MagicIndicatorHelper.INSTANCE.colorToHex(color.rgbColor))
                }
            }
        }
        onChange(oldFlag);
    }
}
