/*
 * Bound mutable property reference. Reading it calls isBusy on the AutoRegionController receiver.
 * Writing it casts the value to Boolean and calls setBusy, so a null or non-Boolean value throws.
 */
package com.ralbenex.photoeraser.controller.deleteobject.ui

import kotlin.jvm.internal.MutablePropertyReference0Impl
import unnamed.AutoRegionController

class OutlineSelectorExpandRef(receiver: Any) :
    MutablePropertyReference0Impl(
        receiver,
        AutoRegionController::class.java,
        "isOutlineSelectorExpand",
        "isOutlineSelectorExpand()Z",
        0
    ) {
    override fun get(): Any = (this.receiver as AutoRegionController).isBusy()
    override fun set(value: Any?) {
        (this.receiver as AutoRegionController).setBusy(value as Boolean)
    }
}
