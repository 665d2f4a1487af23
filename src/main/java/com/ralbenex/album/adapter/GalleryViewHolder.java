/*
 * Wraps a Compose view as a RecyclerView item. The main constructor passes the ComposeView to the
 * holder as its item view and keeps it. setContent swaps the composable that view renders, so an
 * adapter can rebind the same holder with new content.
 */
package com.ralbenex.album.adapter;

import android.content.Context;

import androidx.compose.runtime.ComposableInferredTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.platform.ComposeView;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public final class GalleryViewHolder extends RecyclerView.ViewHolder {

    @NonNull2
    public final ComposeView composeView;

    public static final int stabilityBits = 8;

    public GalleryViewHolder(@NonNull2 ComposeView composeView) {
        super(composeView);
        this.composeView = composeView;
    }

    @ComposableInferredTarget(
            scheme = "[0[0]]"
    )
    public final void setContent(@NonNull2 Function2<? super Composer, ? super Integer, Unit> composable) {
        this.composeView.setContent(composable);
    }

    /**
     * Passes null attributes and style 0, the defaults for a view built in code.
     */
    public GalleryViewHolder(@NonNull2 Context context) {
        this(new ComposeView(context, null, 0));
    }
}
