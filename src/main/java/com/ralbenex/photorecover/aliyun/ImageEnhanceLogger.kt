/*
 * Formats bitmaps for log text, writes debug and warning lines under TAG through Logger, and turns
 * any throwable into ImageEnhance.ImageEnhanceException. The four logging functions share one
 * sequence: read the caller settings from Logger.config, return early when logging is disabled,
 * pin those settings while the message is built and logged, then put back a snapshot. Because the
 * message is a lambda, its string is built only when logging is enabled. asEnhanceException lets
 * cancellation escape and passes existing enhance exceptions through unchanged.
 */
package com.ralbenex.photorecover.aliyun

import android.graphics.Bitmap
import java.util.concurrent.CancellationException
import unnamed.Logger

/**
 * 功能：统一处理阿里云画质增强调试日志与异常包装。
 */
const val TAG = "ImageEnhance"

/**
 * Builds "width x height" plus a suffix for recycled bitmaps. For example, a recycled 1920 by 1080
 * bitmap gives "1920x1080(recycled)".
 */
fun bitmapDescription(bitmap: Bitmap): String =
    buildString {
        append(bitmap.width)
        append('x')
        append(bitmap.height)
        if (bitmap.isRecycled) {
            append("(recycled)")
        }
    }

/**
 * A null bitmap gives the literal "null", so callers can log optional bitmaps without checking
 * first.
 */
fun nullableBitmapDescription(bitmap: Bitmap?): String =
    bitmap?.let { bitmapDescription(it) } ?: "null"

inline fun logDebug(crossinline message: () -> String) {
    // These two values are read before the enabled check and outside the lock. They are the pair
    // pinned below and compared in the finally block.
    val callerOffset = Logger.config.callerOffset
    val callerDepth = Logger.config.callerDepth
    if (!Logger.config.isEnabled) {
        return
    }
    // Pin the caller settings for this log call and restore them afterwards unless changed meanwhile.
    val savedOffset: Int
    val savedDepth: Int
    // The snapshot is taken under the config's monitor, so both fields are read together relative
    // to the restore blocks, which use the same lock.
    synchronized(Logger.config) {
        savedOffset = Logger.config.callerOffset
        savedDepth = Logger.config.callerDepth
    }
    Logger.config.callerOffset = callerOffset
    Logger.config.callerDepth = callerDepth
    try {
        Logger.d(TAG, message())
    } finally {
        synchronized(Logger.config) {
            // Restores only when both fields still equal the pinned pair. If another thread
            // changed either field while logging ran, its values are kept.
            if (Logger.config.callerOffset == callerOffset && Logger.config.callerDepth == callerDepth) {
                Logger.config.callerOffset = savedOffset
                Logger.config.callerDepth = savedDepth
            }
        }
    }
}

inline fun logWarning(crossinline message: () -> String) {
    val callerOffset = Logger.config.callerOffset
    val callerDepth = Logger.config.callerDepth
    if (!Logger.config.isEnabled) {
        return
    }
    // Pin the caller settings for this log call and restore them afterwards unless changed meanwhile.
    val savedOffset: Int
    val savedDepth: Int
    synchronized(Logger.config) {
        savedOffset = Logger.config.callerOffset
        savedDepth = Logger.config.callerDepth
    }
    Logger.config.callerOffset = callerOffset
    Logger.config.callerDepth = callerDepth
    try {
        Logger.w(TAG, message())
    } finally {
        synchronized(Logger.config) {
            if (Logger.config.callerOffset == callerOffset && Logger.config.callerDepth == callerDepth) {
                Logger.config.callerOffset = savedOffset
                Logger.config.callerDepth = savedDepth
            }
        }
    }
}

inline fun logDebugWithThrowable(
    crossinline message: () -> String,
    throwable: Throwable? = null,
) {
    val callerOffset = Logger.config.callerOffset
    val callerDepth = Logger.config.callerDepth
    if (!Logger.config.isEnabled) {
        return
    }
    // Pin the caller settings for this log call and restore them afterwards unless changed meanwhile.
    val savedOffset: Int
    val savedDepth: Int
    synchronized(Logger.config) {
        savedOffset = Logger.config.callerOffset
        savedDepth = Logger.config.callerDepth
    }
    Logger.config.callerOffset = callerOffset
    Logger.config.callerDepth = callerDepth
    try {
        // A null throwable uses the two-argument overload, so the default parameter makes this
        // behave like logDebug.
        if (throwable == null) {
            Logger.d(TAG, message())
        } else {
            Logger.d(TAG, message(), throwable)
        }
    } finally {
        synchronized(Logger.config) {
            if (Logger.config.callerOffset == callerOffset && Logger.config.callerDepth == callerDepth) {
                Logger.config.callerOffset = savedOffset
                Logger.config.callerDepth = savedDepth
            }
        }
    }
}

/**
 * Follows the same pin-and-restore sequence as logWarning, with an optional throwable passed to
 * Logger.w.
 */
inline fun logWarningWithThrowable(
    crossinline message: () -> String,
    throwable: Throwable? = null,
) {
    val callerOffset = Logger.config.callerOffset
    val callerDepth = Logger.config.callerDepth
    if (!Logger.config.isEnabled) {
        return
    }
    // Pin the caller settings for this log call and restore them afterwards unless changed meanwhile.
    val savedOffset: Int
    val savedDepth: Int
    synchronized(Logger.config) {
        savedOffset = Logger.config.callerOffset
        savedDepth = Logger.config.callerDepth
    }
    Logger.config.callerOffset = callerOffset
    Logger.config.callerDepth = callerDepth
    try {
        if (throwable == null) {
            Logger.w(TAG, message())
        } else {
            Logger.w(TAG, message(), throwable)
        }
    } finally {
        synchronized(Logger.config) {
            if (Logger.config.callerOffset == callerOffset && Logger.config.callerDepth == callerDepth) {
                Logger.config.callerOffset = savedOffset
                Logger.config.callerDepth = savedDepth
            }
        }
    }
}

fun Throwable.asEnhanceException(
    code: Int,
    message: String? = this.message,
): ImageEnhance.ImageEnhanceException {
    // Cancellation is rethrown rather than wrapped, so cancelled work is never reported as an
    // enhancement failure.
    if (this is CancellationException) {
        throw this
    }
    // An existing ImageEnhanceException is returned as is. Its code and message arguments are then
    // ignored, and it is never wrapped a second time.
    return if (this is ImageEnhance.ImageEnhanceException) {
        this
    } else {
        // For example, IOException("timeout").asEnhanceException(1002) gives code 1002, message
        // "timeout" and the IOException as cause. A null message argument falls back to
        // this.message, which may also be null.
        ImageEnhance.ImageEnhanceException(code, message ?: this.message, this)
    }
}
