/*
 * Tells RecyclerView's DiffUtil that two PhotoEraserController entries are the same entry when
 * their types match, and that their shown contents match when text resource, icon resource and
 * pending-tip flag all match.
 */
package com.ralbenex.photoeraser.controller.base;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.recyclerview.widget.DiffUtil;

import unnamed.NonNull2;
import unnamed.PhotoEraserController;

@StabilityInferred(parameters = 0)
public final class ControllerSourceDiffCallback extends DiffUtil.ItemCallback<PhotoEraserController> {
    public static final int STABILITY = 8;

    @Override
    public boolean areContentsTheSame(@NonNull2 PhotoEraserController oldItem, @NonNull2 PhotoEraserController newItem) {
        return oldItem.getTextRes() == newItem.getTextRes() && oldItem.getIconRes() == newItem.getIconRes() && newItem.getTipPending() == oldItem.getTipPending();
    }

    @Override
    public boolean areItemsTheSame(@NonNull2 PhotoEraserController oldItem, @NonNull2 PhotoEraserController newItem) {
        // Type alone identifies an entry, so two controllers of one type count as the same item
        // even when their resources differ.
        return oldItem.getType() == newItem.getType();
    }
}
