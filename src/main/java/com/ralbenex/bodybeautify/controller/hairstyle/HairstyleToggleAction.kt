/*
 * Flips the expanded flag, then marks the inline constraint set dirty so it is treated as stale
 * for the new state; the suppression permits access to internal ConstraintLayout members.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.ralbenex.bodybeautify.controller.hairstyle

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl

internal class HairstyleToggleAction(
    private val hairstyleTransitionExpandedState: MutableState<Boolean>,
    private val constraintState: ConstraintSetForInlineDsl,
) : () -> Unit {

    override fun invoke() {
        hairstyleTransitionExpandedState.value = !hairstyleTransitionExpandedState.value;
        constraintState.knownDirty = true
    }
}
