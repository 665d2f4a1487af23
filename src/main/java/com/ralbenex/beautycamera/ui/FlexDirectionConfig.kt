/*
 * Configures the control bar's FlexBox to match its constraints: a centered column in landscape
 * and a baseline-aligned row in portrait.
 */
package com.ralbenex.beautycamera.ui

import androidx.compose.foundation.layout.FlexAlignItems
import androidx.compose.foundation.layout.FlexBoxConfig
import androidx.compose.foundation.layout.FlexBoxConfigScope
import androidx.compose.foundation.layout.FlexDirection
import androidx.compose.foundation.layout.FlexWrap

/**
 * Flex 布局的方向
 */
class FlexDirectionConfig(private val isLandscape: Boolean) : FlexBoxConfig {
    override fun FlexBoxConfigScope.configure() {
        val p1 = this
        if (isLandscape) {
            p1.direction(FlexDirection.Column)
            p1.alignItems(FlexAlignItems.Center)
        } else {
            p1.direction(FlexDirection.Row)
            p1.alignItems(FlexAlignItems.Baseline)
        }
        // NoWrap keeps all five controls on a single line or column in either orientation.
        p1.wrap(FlexWrap.NoWrap)
    }
}
