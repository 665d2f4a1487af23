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
    /**
     * Direction and cross-axis alignment change with orientation. The wrap setting is the same in
     * both, so changing it affects both layouts.
     */
    override fun configure(p1: FlexBoxConfigScope) {
        if (isLandscape) {
            p1.direction(FlexDirection(1))
            p1.alignItems(FlexAlignItems(2))
        } else {
            p1.direction(FlexDirection(0))
            p1.alignItems(FlexAlignItems(4))
        }
        p1.wrap(FlexWrap(0))
    }
}
