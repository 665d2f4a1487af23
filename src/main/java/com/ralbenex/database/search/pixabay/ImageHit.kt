package com.ralbenex.database.search.pixabay

import androidx.annotation.Keep

/** One image of a Pixabay search: its id, the small preview and the large image URL. */
@Keep
data class ImageHit(
    val id: Int,
    val previewURL: String?,
    val largeImageURL: String?,
)
