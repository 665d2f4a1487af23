/*
 * Input filter for album passwords that keeps only ASCII digits, ASCII letters and the symbols in
 * allowedChars. When other characters are typed, it tells a listener once per filtering pass.
 */
package com.ralbenex.album.manager.photoalbum.lock

import android.text.LoginFilter

class AlbumPasswordFilter : LoginFilter.PasswordFilterGMail {
    private val listener: InvalidCharListener?
    private val allowedChars = "./!@#?"
    /**
     * LoginFilter calls onStart, then onInvalidCharacter for each rejected character, then onStop;
     * resetting the flag in both keeps a paste with several bad characters to a single report.
     */
    private var invalidReported: Boolean = false

    constructor(listener: InvalidCharListener? = null, allowAllGMailSymbols: Boolean = false) : super(
        allowAllGMailSymbols
    ) {
        this.listener = listener
    }

    interface InvalidCharListener {
        fun onInvalidCharacterEntered()
    }

    @Deprecated("Deprecated in Java")
    override fun isAllowed(c: Char): Boolean {
        // Example: 'a', 'Z', '7' and '@' pass, while a space, 'é' or '-' is dropped.
        if (c in '0'..'9') return true
        if (c in 'a'..'z') return true
        if (c in 'A'..'Z') return true
        return allowedChars.indexOf(c) != -1
    }

    @Deprecated(
        "Deprecated in Java",
        ReplaceWith("super.onInvalidCharacter(c)", "android.text.LoginFilter.PasswordFilterGMail")
    )
    override fun onInvalidCharacter(c: Char) {
        if (!invalidReported) {
            invalidReported = true
            listener?.onInvalidCharacterEntered()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onStart() {
        invalidReported = false
    }

    @Deprecated("Deprecated in Java")
    override fun onStop() {
        invalidReported = false
    }
}
