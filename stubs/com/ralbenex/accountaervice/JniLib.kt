// Stand-in for the account module's native library (JniLib): consent kept in memory, login always fails.
package com.ralbenex.accountaervice

import android.content.Context

/**
 * Stand-in for the account module's native library (not in the tree): it keeps in memory what the
 * callers hand it, the privacy consent with the app context, and forgets it again on clear().
 * Its native sign-in is not to be had here: login always reports failure and no one is signed in.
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

    /** Whether the native sign-in holds a signed-in user: never, without the native library. */
    @JvmStatic
    fun isLoggedIn(context: Context): Boolean = false

    /** Starts the native sign-in; without the native library it fails right away ([onFailure]). */
    @JvmStatic
    fun login(context: Context, onFailure: () -> Unit, onSuccess: () -> Unit) {
        onFailure()
    }
}
