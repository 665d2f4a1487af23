package com.ralbenex.bodybeautify.controller.hairstyle

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl

class HairstyleToggleAction(
    private val auxEnabled: MutableState<Boolean>,
    private val dsl: ConstraintSetForInlineDsl
) : Function0<Unit> {
    override fun invoke() {
        // Flips the flag, then marks the inline constraint set dirty so it is recomputed for the
        // new value.
        auxEnabled.value = !auxEnabled.value
        dsl.knownDirty = true
    }
}
