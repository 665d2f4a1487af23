/*
 * A composable lambda that emits nothing, for slots that require content.
 */
package com.ralbenex.photoeraser.controller.deleteobject.ui

import androidx.compose.runtime.Composer

object EmptyComposable : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
    }
}
