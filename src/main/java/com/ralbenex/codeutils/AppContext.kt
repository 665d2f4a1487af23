package com.ralbenex.codeutils

import android.content.Context

/** The application context for code that has none of its own. */
object AppContext {
    @JvmStatic
    fun get(): Context = AppUtils.getApplication()
}
