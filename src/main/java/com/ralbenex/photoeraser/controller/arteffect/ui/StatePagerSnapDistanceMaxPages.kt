/*
 * A Compose pager snap distance that limits a fling to a fixed number of pages either side of the
 * starting page. Equality and hashing cover both maxPages and the extra state object.
 */
package com.ralbenex.photoeraser.controller.arteffect.ui

import androidx.compose.foundation.pager.PagerSnapDistance

class StatePagerSnapDistanceMaxPages(
    val maxPages: Int,
    private val state: Any
) : PagerSnapDistance {

    /**
     * Velocity, minPage and maxPage are ignored. For example, with start 5, maxPages 1 and target
     * 9, the result is 6.
     */
    override fun calculateTargetPage(
        startPage: Int,
        targetPage: Int,
        velocity: Float,
        minPage: Int,
        maxPage: Int
    ) = targetPage.coerceIn(
        startPage - maxPages,
        startPage + maxPages
    )

    /**
     * Two instances are equal only when both maxPages and state match, and hashCode combines the
     * same two values.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as StatePagerSnapDistanceMaxPages

        if (maxPages != other.maxPages) return false
        if (state != other.state) return false

        return true
    }

    override fun hashCode(): Int {
        var result = maxPages
        result = 31 * result + state.hashCode()
        return result
    }
}
