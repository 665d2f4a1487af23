/*
 * Read-write property that forwards every get and set directly to the wrapped MutableState's
 * value.
 */
package com.telsatec.oneclickcutout.controller.stoke

import androidx.compose.runtime.MutableState

private class MutableStateValueProperty(
    private val state: MutableState<Any?>
) {
    var value: Any?
        get() = state.value
        set(value) {
            state.value = value
        }
}
