/*
 * Composable accessor that returns the hair controller's selected hair from the shared state,
 * which may be null.
 */
package com.ralbenex.bodybeautify.controller.hairstyle

import androidx.compose.runtime.Composable

import com.ralbenex.bodybeautify.controller.hairstyle.state.HairstyleColorState
import com.ralbenex.database.bean.HairBean

internal class CurrentHairBeanProvider(
    private val state: HairstyleColorState,
) {
    @Composable
    fun currentHairBean(): HairBean? {
        return state.hairController.selectedHair
    }
}
