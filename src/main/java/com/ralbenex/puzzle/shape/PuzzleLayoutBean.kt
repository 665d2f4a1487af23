package com.ralbenex.puzzle.shape

import androidx.annotation.Keep

/**
 * One layout template of assets/json/puzzle_layout.json: its name, the shape type drawn in every
 * cell ("rect", "irregular", "trapezoid", "triangle", "circle"), the cells themselves, and which
 * border and ratio options the editor offers for it. Defaults let Gson fill missing keys.
 */
@Keep
data class PuzzleLayoutBean(
    var name: String = "",
    var puzzleShape: String = "",
    var content: List<PuzzleShapeBean> = emptyList(),
    var vip: Boolean = false,
    var head: Boolean = false,
    var showPadding: Boolean = false,
    var showRadius: Boolean = false,
    var showRatio: Boolean = false,
)
