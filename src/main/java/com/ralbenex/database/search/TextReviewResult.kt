/*
 * Holds a review response as a numeric code and message.
 */
package com.ralbenex.database.search

import androidx.annotation.Keep

@Keep
data class TextReviewResult(
    val code: Int,
    val msg: String
)
