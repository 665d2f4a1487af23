/*
 * Holds the image and title views of one album row, looking each up by id once when the holder is
 * built so that binding code can reuse them without searching the view tree again.
 */
package com.ralbenex.telsatec.album;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenex.telsatec.R;

public final class AlbumViewHolder extends RecyclerView.ViewHolder {

    @NonNull
    public final ImageView albumImage;

    @NonNull
    public final TextView albumTitle;

    public AlbumViewHolder(@NonNull View view) {
        super(view);
        // The casts assume the row layout declares iv_album_item as an ImageView and tv_album_item
        // as a TextView; any other widget type throws ClassCastException here.
        View findViewById = view.findViewById(R.id.iv_album_item);
        this.albumImage = (ImageView) findViewById;
        View findViewById2 = view.findViewById(R.id.tv_album_item);
        this.albumTitle = (TextView) findViewById2;
    }

    @NonNull
    public final ImageView getAlbumImage() {
        return this.albumImage;
    }

    @NonNull
    public final TextView getAlbumTitle() {
        return this.albumTitle;
    }
}
