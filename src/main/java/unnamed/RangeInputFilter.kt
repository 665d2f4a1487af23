/*
 * This InputFilter sets itself as the EditText's filter and checks each edit by building the text
 * it would produce. That text goes through the subclass's parseValue, and the edit is rejected if
 * it can't be parsed or falls outside range. When an accepted value differs from currentValue, it
 * is reported to onValueChanged and then to onValueAccepted.
 */
package unnamed

import android.text.InputFilter
import android.text.Spanned
import android.util.Range
import android.widget.EditText

abstract class RangeInputFilter<T>(
    var editText: EditText,
    var range: Range<T>,
    var onValueChanged: (EditText, T, String) -> Unit
) : InputFilter
        where T : Number, T : Comparable<T> {

    var blocked = false

    var allowEmpty: Boolean = false

    var allowEmptyOnFocus: Boolean = false

    init {
        // Assigning a new array replaces any filters the EditText already had.
        editText.filters = arrayOf(this)
    }

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        // Returning null keeps the typed source unchanged, so while blocked every edit passes
        // unchecked.
        if (blocked) return null

        val beforeSegment = dest.substring(0, dstart)
        val afterSegment = dest.substring(dend, dest.length)
        // For example, with dest "12" and "5" typed at dstart = dend = 1, the result is "152".
        val finalInput = beforeSegment + source + afterSegment // 拼接在一起的最终输入

        // Clearing the field is treated as range.lower, so an empty field is accepted and reported
        // as the lower bound.
        val currentDestValue =
            if (finalInput.isEmpty()) range.lower
            else try {
                parseValue(finalInput)
            } catch (e: Exception) {
                // Returning an empty string drops the inserted text and leaves the field as it
                // was.
                return ""
            }

        if (!range.contains(currentDestValue)) return ""

        // 与旧值不同则响应变化
        if (currentDestValue != currentValue) {
            onValueChanged(editText, currentDestValue, finalInput)
            onValueAccepted(currentDestValue)
        }

        // Typing into a field that already reads zero, with a result that still parses to zero, is
        // allowed only if an allowEmpty flag is set. In that case the text is reset to the
        // formatted zero.
        if (currentDestValue == 0 && source.isNotEmpty() && parseValue(dest.toString()) == 0) {
            if (allowEmptyOnFocus || allowEmpty) {
                if (dest.isNotEmpty() && parseValue(dest.toString()) == 0) {
                    editText.setText(formatValue(currentDestValue))
                    // 光标移到末尾
                    editText.setSelection(editText.text.length)
                }
            } else {
                return ""
            }
        }

        return source
    }

    abstract fun parseValue(value: String): T
    abstract fun formatValue(value: T): String
    abstract val currentValue: T
    abstract fun onValueAccepted(value: T)
}
