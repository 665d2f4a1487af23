/*
 * Tells DiffUtil how to match and compare BodyTagController items when two lists are diffed.
 */
package com.ralbenex.bodybeautify.controller.base;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.recyclerview.widget.DiffUtil;

import unnamed.BodyTagController;
import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public final class ControllerSourceDiffCallback extends DiffUtil.ItemCallback<BodyTagController> {

    public static final int $stable = 8;

    @Override
    public boolean areItemsTheSame(@NonNull2 BodyTagController oldItem, @NonNull2 BodyTagController newItem) {
        // Identity is the type alone. For example, an old item of type 2 and a new item of type 2
        // count as the same item even if everything else differs.
        return oldItem.getType() == newItem.getType();
    }

    @Override
    public boolean areContentsTheSame(@NonNull2 BodyTagController oldItem, @NonNull2 BodyTagController newItem) {
        // A matched item whose text, icon or tip-pending flag differs is reported as changed, so
        // its row is rebound.
        return oldItem.getTextRes() == newItem.getTextRes() && oldItem.getIconRes() == newItem.getIconRes() && newItem.getTipPending() == oldItem.getTipPending();
    }
}
