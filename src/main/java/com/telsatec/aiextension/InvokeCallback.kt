/*
 * Runs the given callback at once, on the caller's thread, and returns nothing.
 */
package com.telsatec.aiextension

fun invokeCallback(callback: () -> Unit) {
    callback()
}
