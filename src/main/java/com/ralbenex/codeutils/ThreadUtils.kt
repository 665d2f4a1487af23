package com.ralbenex.codeutils

import android.os.Handler
import android.os.Looper

/** Main (UI) thread checks and posting. */
object ThreadUtils {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    val instance: ThreadUtils get() = this

    @JvmStatic
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    /** Runs [block] at once when on the UI thread, else posts it there. */
    @JvmStatic
    fun runOnUiThread(block: Runnable) {
        if (isMainThread()) block.run() else mainHandler.post(block)
    }

    @JvmStatic
    fun runOnUiThreadDelayed(block: Runnable, delayMillis: Long) {
        mainHandler.postDelayed(block, delayMillis)
    }
}
