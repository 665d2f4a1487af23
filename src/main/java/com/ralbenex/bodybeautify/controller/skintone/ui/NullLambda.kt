/*
 * One shared function that ignores its argument and always returns null, with instance as its only
 * object.
 */
package com.ralbenex.bodybeautify.controller.skintone.ui

internal class NullLambda private constructor() : (Any?) -> Nothing? {
    operator override fun invoke(p: Any?): Nothing? = null

    companion object {
        val instance = NullLambda()
    }
}
