/*
 * Bound two-argument function object. Invoke casts the stored receiver to AutoRegionController,
 * passes the Int and the BadgeItem to handleAction and returns the result. A receiver of another
 * type throws ClassCastException.
 */
package com.ralbenex.photoeraser.controller.deleteobject.ui

import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.AutoRegionController
import unnamed.BadgeItem

class OnChangeEffectRef(receiver: Any) :
    FunctionReferenceImpl(
        2,
        receiver,
        AutoRegionController::class.java,
        "onChangeEffect",
        "onChangeEffect(ILcom/ralbenex/photoeraser/controller/deleteobject/EffectItem;)Z",
        0
    ),
    Function2<Int, BadgeItem, Any?> {
    override fun invoke(p1: Int, p2: BadgeItem): Any? {
        return (this.receiver as AutoRegionController).handleAction(p1, p2)
    }
}
