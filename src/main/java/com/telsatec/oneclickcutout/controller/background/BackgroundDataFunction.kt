package com.telsatec.oneclickcutout.controller.background

import androidx.paging.compose.LazyPagingItems
import unnamed.BackgroundClassification

/**
 * Wraps getMaterialItemsFor as a function from a classification to its paged materials.
 */
class BackgroundDataFunction(private val receiver: BackgroundViewModel) :
    Function1<BackgroundClassification, LazyPagingItems<BaseMaterial>> {

    override fun invoke(classification: BackgroundClassification): LazyPagingItems<BaseMaterial> {
        return receiver.getMaterialItemsFor(classification)
    }
}
