package com.ralbenex.codeutils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CountDownLatch

/** Main-thread checks and hand-offs for code that may run on any thread. */
object RuntimeConfig {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    val isMainThread: Boolean
        @JvmName("isMainThreadValue") get() = Looper.myLooper() == Looper.getMainLooper()

    fun isMainThread(): Boolean = isMainThread

    /** Posts [block] to the main thread, to run after the current message. */
    @JvmStatic
    fun post(block: Runnable) {
        mainHandler.post(block)
    }

    /** Runs [block] at once on the main thread, else posts it there. */
    @JvmStatic
    fun runOnMainThread(block: Runnable) {
        if (isMainThread) block.run() else mainHandler.post(block)
    }

    /** Runs [block] on the main thread and waits until it has run. */
    @JvmStatic
    fun runOnMainThreadBlocking(block: Runnable) {
        if (isMainThread) {
            block.run()
            return
        }
        val done = CountDownLatch(1)
        mainHandler.post {
            try {
                block.run()
            } finally {
                done.countDown()
            }
        }
        done.await()
    }
}
