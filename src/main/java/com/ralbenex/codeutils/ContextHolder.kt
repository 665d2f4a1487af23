package com.ralbenex.codeutils

import android.content.Context

/** The application context for code that has none of its own. */
object ContextHolder {
    @JvmStatic
    fun getContext(): Context = AppUtils.getApplication()
}
