/*
 * Bound one-argument function object. Invoke casts the receiver to AutoRegionController and passes
 * the Int to disableAutoSelect. A receiver of another type throws ClassCastException.
 */
package com.ralbenex.photoeraser.controller.deleteobject.ui

import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.AutoRegionController

class OnDeleteModeChangeRef(receiver: Any) :
    FunctionReferenceImpl(1, receiver, AutoRegionController::class.java, "onDeleteModeChange", "onDeleteModeChange(I)V", 0),
    Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? {
        return (this.receiver as AutoRegionController).disableAutoSelect(
            p1
        )
    }
}
