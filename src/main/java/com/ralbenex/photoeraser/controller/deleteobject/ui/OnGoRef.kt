/*
 * Bound no-argument function object. Invoke casts the receiver to AutoRegionController and returns
 * the result of dispatchAutoSelect.
 */
package com.ralbenex.photoeraser.controller.deleteobject.ui

import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.AutoRegionController

class OnGoRef(receiver: Any) :
    FunctionReferenceImpl(0, receiver, AutoRegionController::class.java, "onGo", "onGo()V", 0),
    Function0<Any?> {
    override fun invoke(): Any? {
        return (this.receiver as AutoRegionController).dispatchAutoSelect()
    }
}
