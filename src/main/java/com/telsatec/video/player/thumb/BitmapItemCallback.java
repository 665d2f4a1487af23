/*
 * Lets DiffUtil match thumbnail bitmaps, which count as the same item only when they are the same
 * Bitmap object.
 */
package com.telsatec.video.player.thumb;

import android.graphics.Bitmap;

import androidx.recyclerview.widget.DiffUtil;

import unnamed.NonNull2;

public final class BitmapItemCallback extends DiffUtil.ItemCallback<Bitmap> {

	@Override
	public boolean areContentsTheSame(@NonNull2 Bitmap oldBitmap, @NonNull2 Bitmap newBitmap) {
		// Reports equal contents for any pair, so a matched bitmap is never rebound.
		return true;
	}

	@Override
	public boolean areItemsTheSame(@NonNull2 Bitmap oldBitmap, @NonNull2 Bitmap newBitmap) {
		return oldBitmap == newBitmap;
	}
}
