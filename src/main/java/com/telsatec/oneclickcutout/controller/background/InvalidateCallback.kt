/*
 * Forwards invalidate calls to the background controller's own invalidate.
 */
package com.telsatec.oneclickcutout.controller.background

import unnamed.Invalidatable

class InvalidateCallback(private val controller: BackgroundController) : Invalidatable {

    override fun invalidate() {
        controller.invalidate()
    }
}
