/*
 * Holds the cl_more ConstraintLayout, found once in an item view, so binding code can use it
 * without searching again.
 */
package com.ralbenex.telsatec.tutorial;

import android.view.View;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenex.telsatec.R;

import unnamed.NonNull;

@StabilityInferred(
        parameters = 0
)
public final class MoreViewHolder extends RecyclerView.ViewHolder {
    @NonNull
    public final ConstraintLayout moreLayout;

    @NonNull
    public final ConstraintLayout getMoreLayout() {
        return this.moreLayout;
    }

    public MoreViewHolder(@NonNull View view) {
        super(view);
        view.getClass();
        // If the view has no cl_more child, the following null check throws a
        // NullPointerException.
        View moreView = view.findViewById(R.id.cl_more);
        moreView.getClass();
        this.moreLayout = (ConstraintLayout)moreView;
    }
}
