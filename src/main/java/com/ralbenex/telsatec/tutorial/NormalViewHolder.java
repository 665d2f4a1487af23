/*
 * Caches the cl_normal layout, the name text view and the image view of a list item when the
 * holder is created, so binding reads fields instead of searching the view tree.
 */
package com.ralbenex.telsatec.tutorial;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenex.telsatec.R;

import unnamed.NonNull;

@StabilityInferred(
        parameters = 0
)
public final class NormalViewHolder extends RecyclerView.ViewHolder {
    @NonNull
    public final ConstraintLayout normalLayout;
    @NonNull
    public final TextView nameView;
    @NonNull
    public final ImageView imageView;

    @NonNull
    public final ConstraintLayout getNormalLayout() {
        return this.normalLayout;
    }

    @NonNull
    public final ImageView getImageView() {
        return this.imageView;
    }

    @NonNull
    public final TextView getNameView() {
        return this.nameView;
    }

    public NormalViewHolder(@NonNull View view) {
        super(view);
        view.getClass();
        // Each lookup is followed by a null check, so a layout missing any of the three ids fails
        // here with a NullPointerException. A view of the wrong type fails its cast with a
        // ClassCastException.
        View found = view.findViewById(R.id.cl_normal);
        found.getClass();
        this.normalLayout = (ConstraintLayout)found;
        found = view.findViewById(R.id.name);
        found.getClass();
        this.nameView = (TextView)found;
        found = view.findViewById(R.id.image);
        found.getClass();
        this.imageView = (ImageView)found;
    }
}
