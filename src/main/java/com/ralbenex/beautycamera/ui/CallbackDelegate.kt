/*
 * Wraps a no-argument lambda in a named function type, and each invoke calls it once.
 */
package com.ralbenex.beautycamera.ui

internal class CallbackDelegate(
    private val callback: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        callback()
    }
}
