package com.ralbenex.codeutils

import android.os.Looper

/** Checks on the calling environment. */
object EnvironmentCheck {
    @JvmStatic
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()
}
