/*
 * Adapts the Glide bitmap pool of the editor's context to BitmapPool2, forwarding every get and
 * put call unchanged to that shared pool.
 */
package com.ralbenex.stickers

import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import unnamed.BitmapPool2

class GlideBitmapPool(v: StickerEditor) : BitmapPool2 {
    val pool: BitmapPool = Glide.get(v.context).bitmapPool

    override fun get(width: Int, height: Int, config: Bitmap.Config): Bitmap {
        return pool.get(width, height, config)
    }

    override fun put(bitmap: Bitmap) {
        pool.put(bitmap)
    }
}
