package com.ralbenex.photoeraser.controller.deleteobject.ui

import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.AutoRegionController

/**
 * The receiver must be an AutoRegionController; any other object fails with ClassCastException
 * only when invoked.
 */
class OnDeleteModeChangeRef(receiver: Any) :
    FunctionReferenceImpl(1, receiver, AutoRegionController::class.java, "onDeleteModeChange", "onDeleteModeChange(I)V", 0),
    Function1<Int, Unit> {
    override fun invoke(p1: Int) {
        (this.receiver as AutoRegionController).transitionTo(
            p1
        )
    }
}
