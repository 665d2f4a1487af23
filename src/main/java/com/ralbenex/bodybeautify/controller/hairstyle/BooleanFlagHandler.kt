/*
 * Writes a received boolean into the hair controller's isManState value.
 */
package com.ralbenex.bodybeautify.controller.hairstyle

import com.ralbenex.bodybeautify.controller.hairstyle.state.HairstyleColorState

class BooleanFlagHandler(
    private val state: HairstyleColorState,
) : (Boolean) -> Unit {
    /**
     * Each call replaces the previous value.
     */
    override fun invoke(p1: Boolean) {
        state.hairController.isManState.value = p1
    }
}
