/*
 * A LinearLayoutManager subclass whose constructors and overridden layout hooks each pass their
 * arguments to LinearLayoutManager. Child layout, extra layout space and decoration insets
 * therefore come from the parent class.
 */
package com.telsatec.video.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.compose.foundation.layout.Arrangement;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.Nullable;

import unnamed.NonNull2;

public final class SpaceLinearLayoutManager extends LinearLayoutManager {

	public SpaceLinearLayoutManager(@NonNull2 Context context) {
		super(context);
	}

	public SpaceLinearLayoutManager(@NonNull2 Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	/**
	 * This four-argument form is the one used when the manager is named in XML, and the parent
	 * reads orientation from attrs.
	 */
	public SpaceLinearLayoutManager(@NonNull2 Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public void onLayoutChildren(@Nullable RecyclerView.Recycler recycler, @Nullable RecyclerView.State state) {
		super.onLayoutChildren(recycler, state);
	}

	@Override
	public void calculateExtraLayoutSpace(@NonNull2 RecyclerView.State state, @NonNull2 int[] extraLayoutSpace) {
		// The parent writes the extra pixels to lay out before and after the visible area into the
		// two slots of extraLayoutSpace.
		super.calculateExtraLayoutSpace(state, extraLayoutSpace);
	}

	/**
	 * @param child The ItemView for which to compute decoration.
	 * @param outRect   The rect which receives the decoration.
	 */
	@Override
	public void calculateItemDecorationsForChild(@NonNull2 View child, @NonNull2 Rect outRect) {
		Arrangement.INSTANCE.getSpaceBetween();
		// The parent fills outRect from the RecyclerView's item decorations for child.
		super.calculateItemDecorationsForChild(child, outRect);
	}
}
