package com.ralbenex.codeutils

/** String checks. */
object StringUtils {
    /** True for null, empty and whitespace-only text. */
    @JvmStatic
    fun isBlank(text: CharSequence?): Boolean = text == null || text.isBlank()
}
