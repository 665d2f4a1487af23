/*
 * An InputFilter that caps text at maxLength UTF-16 units by trimming inserted text instead of
 * rejecting all of it.
 */
package unnamed

import android.text.InputFilter
import android.text.Spanned

class MaxLengthInputFilter(private var maxLength: Int = 20) : InputFilter {
  override fun filter(
    source: CharSequence?,
    start: Int,
    end: Int,
    dest: Spanned?,
    destStart: Int,
    destEnd: Int,
  ): CharSequence? {
    // This is the length left after removing the replaced range. For example, with 18 chars kept,
    // max 20 and 5 inserted, remain is 2, so only the first 2 are kept, or 1 if the 2nd is a high
    // surrogate.
    val t = dest!!.length - (destEnd - destStart)
    val remain = maxLength - t

    return when {
      remain <= 0 -> ""
      remain >= end - start -> null
      else -> {
        var len = remain + start
        if (source!![len - 1].isHighSurrogate()) --len

        if (len == start) "" else source.subSequence(start, len)
      }
    }
  }

  fun getMaxLength(): Int {
    return maxLength
  }

  fun setMaxLength(maxLength: Int) {
    this.maxLength = maxLength
  }
}
