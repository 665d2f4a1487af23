/*
 * Reports whether an image result exists; any non-null result counts, including error results.
 */
package com.ralbenex.photorecover.definition

import coil3.request.ImageResult

/**
 * 是否有图片
 */
class HasImagePredicate {
    suspend operator fun invoke(input: ImageResult?): Boolean {
        return input != null
    }
}
