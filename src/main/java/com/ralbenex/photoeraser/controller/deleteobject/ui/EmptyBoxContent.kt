/*
 * An empty Box content lambda that emits no UI and ignores its scope, composer and flags.
 */
package com.ralbenex.photoeraser.controller.deleteobject.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composer

object EmptyBoxContent : (BoxScope, Composer, Int) -> Unit {
    override fun invoke(scope: BoxScope, composer: Composer, changed: Int) {
    }
}
