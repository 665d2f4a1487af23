/*
 * Singleton no-argument function that returns null as Void?.
 */
package com.ralbenex.photoeraser.controller.deleteobject.ui

object NullVoidFunction3 : () -> Void? {
    override fun invoke(): Void? {
        return null
    }
}
