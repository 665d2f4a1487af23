package com.ralbenex.database.search.pixabay

import androidx.annotation.Keep

/** A page of Pixabay results; totalHits is how many the query can page through in all. */
@Keep
data class PixabayResponse(
    val totalHits: Int,
    val hits: List<ImageHit>,
)
