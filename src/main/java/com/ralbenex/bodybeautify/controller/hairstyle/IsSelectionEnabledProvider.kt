/*
 * Boolean supplier that returns the stack controller's applying flag, read fresh on each call.
 */
package com.ralbenex.bodybeautify.controller.hairstyle

import com.ralbenex.bodybeautify.controller.hairstyle.state.HairstyleColorState

internal class IsSelectionEnabledProvider(
    private val state: HairstyleColorState,
) :  () -> Boolean {
    override fun invoke():Boolean= state.stackController.isApplying
}
