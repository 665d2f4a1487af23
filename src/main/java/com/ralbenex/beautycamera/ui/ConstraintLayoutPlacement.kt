/*
 * A placement-phase lambda that hands the placement scope, the list of measurables and their
 * measured placeables to the Measurer2 for positioning.
 */
package com.ralbenex.beautycamera.ui

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer2

/**
 * 约束布局放置处理器
 *
 * @param measurer 约束布局测量器
 * @param layoutItems 布局项列表
 * @param placeables 布局项对应的已测量结果
 */
class ConstraintLayoutPlacement(
    private val measurer: Measurer2,
    private val layoutItems: List<Measurable>,
    private val placeables: Map<Measurable, Placeable>
) : (Placeable.PlacementScope) -> Unit {
    /**
     * The placeables map is passed as given, so it must already hold the results of the preceding
     * measure pass.
     */
    override fun invoke(scope: Placeable.PlacementScope) {
        // 执行布局放置
        measurer.performLayout(scope, layoutItems, placeables)
    }
}
