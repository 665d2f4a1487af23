package com.ralbenex.accountaervice

import android.content.Context

/**
 * Stand-in for the account module's native library (not in the tree): it keeps in memory what the
 * callers hand it, the privacy consent with the app context, and forgets it again on clear().
 */
object JniLib {
    @Volatile
    private var appContext: Context? = null

    @JvmStatic
    fun agreeToPrivacy(context: Context) {
        appContext = context.applicationContext ?: context
    }

    @JvmStatic
    fun clear() {
        appContext = null
    }
}
