package com.ralbenex.bodybeautify.controller.hairstyle

import androidx.compose.runtime.Composable

import com.ralbenex.bodybeautify.controller.hairstyle.state.HairstyleColorState

internal class CurrentHairBeanProvider(
    private val state: HairstyleColorState,
) {
    @Composable
    fun currentHairBean()= state.hairController.currentHairBean
}
