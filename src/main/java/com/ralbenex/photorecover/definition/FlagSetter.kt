/*
 * Sets a shared Ref.BooleanRef to true, so every holder of that Ref sees it.
 */
package com.ralbenex.photorecover.definition

import kotlin.jvm.internal.Ref

/**
 * 设置标志
 */
class FlagSetter(
    private val flag: Ref.BooleanRef
) {
    fun setFlag() {
        flag.element = true
    }
}
