/*
 * The IntRef is read at call time, so changing index changes which bitmap is provided; null passes
 * through.
 */
package com.ralbenex.newphotofix

import android.graphics.Bitmap
import kotlin.jvm.internal.Ref

/**
 * 从 [ImageFixFragment.BitmapProvider] 取出 [index] 当前指向的位图。
 */
class LoadBitmap(
    private val provider: ImageFixFragment.BitmapProvider,
    private val index: Ref.IntRef,
) {
    suspend operator fun invoke(): Bitmap?{
        return provider.provide(index.element)
    }
}
