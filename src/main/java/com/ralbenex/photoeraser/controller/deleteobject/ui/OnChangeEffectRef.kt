package com.ralbenex.photoeraser.controller.deleteobject.ui

import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.AutoRegionController
import unnamed.EffectRequest

class OnChangeEffectRef(receiver: Any) :
    FunctionReferenceImpl(
        2,
        receiver,
        AutoRegionController::class.java,
        "onChangeEffect",
        "onChangeEffect(ILcom/ralbenex/photoeraser/controller/deleteobject/EffectItem;)Z",
        0
    ),
    Function2<Int, EffectRequest, Boolean> {
    /**
     * Passes the controller's Boolean result through unchanged. The receiver cast fails at call
     * time if it is not an AutoRegionController.
     */
    override fun invoke(p1: Int, p2: EffectRequest): Boolean {
        return (this.receiver as AutoRegionController).requestTransition(p1, p2)
    }
}
