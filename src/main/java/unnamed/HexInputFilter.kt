package unnamed

import android.util.Range
import android.widget.EditText

/** Hexadecimal RGB input kept inside [range]; values are shown as six lowercase digits. */
class HexInputFilter(
    editText: EditText,
    range: Range<Int>,
    onValueChanged: (EditText, Int, String) -> Unit
) : RangeInputFilter<Int>(editText, range, onValueChanged) {

    private var lastAccepted: Int = range.lower

    override fun parseValue(value: String): Int = value.toInt(16)

    override fun formatValue(value: Int): String = MagicIndicatorHelper.INSTANCE.colorToHex(value).toString()

    override val currentValue: Int
        get() = editText.text.toString().toIntOrNull(16) ?: lastAccepted

    override fun onValueAccepted(value: Int) {
        lastAccepted = value
    }
}
