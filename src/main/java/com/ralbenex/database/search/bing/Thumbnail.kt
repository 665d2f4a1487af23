/*
 * Immutable pair of integer width and height, kept intact under code shrinking.
 */
package com.ralbenex.database.search.bing

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred

@Keep
@StabilityInferred(parameters = 1)
data class Thumbnail(val width: Int, val height: Int)
