package unnamed

import android.util.Range
import android.widget.EditText

/** Decimal whole-number input kept inside [range]; the field's own text is the current value. */
class IntegerInputFilter(
    editText: EditText,
    range: Range<Int>,
    onValueChanged: (EditText, Int, String) -> Unit
) : RangeInputFilter<Int>(editText, range, onValueChanged) {

    private var lastAccepted: Int = range.lower

    override fun parseValue(value: String): Int = value.toInt()

    override fun formatValue(value: Int): String = value.toString()

    override val currentValue: Int
        get() = editText.text.toString().toIntOrNull() ?: lastAccepted

    override fun onValueAccepted(value: Int) {
        lastAccepted = value
    }
}
