/*
 * Wraps the bitmap held in a shared Ref as an ImageBitmap inside a CacheImageBitmap. The model's
 * disk cache is passed lazily, so it is read only if CacheImageBitmap asks for it.
 */
package com.ralbenex.photorecover.definition

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asImageBitmap
import kotlin.jvm.internal.Ref
import unnamed.CacheImageBitmap

/**
 * 构建预览的bitmpa传输实体
 */
class PreviewSourceBuilder(
    private val bitmap: Ref.ObjectRef<Bitmap>,
    private val model: DefinitionViewModel
) {
    suspend operator fun invoke(): CacheImageBitmap {
        return CacheImageBitmap.create(bitmap.element.asImageBitmap(), lazy { model.diskCache })
    }
}
