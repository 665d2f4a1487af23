/*
 * Shows a bottom sheet that lists albums vertically and reports the tapped album to a listener
 * supplied by the caller. The constructor does all the setup in order: it inflates the binding,
 * gives the RecyclerView its layout manager, spacing decoration and adapter, wires the item click
 * handler, and then installs the binding root as the sheet's content.
 */
package com.ralbenex.telsatec.album;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenex.commont.decoration.SpaceItemPositionDecoration;
import com.ralbenex.telsatec.database.bean.AlbumBean;
import com.ralbenex.telsatec.databinding.DialogChooseAlbumBinding;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import unnamed.DensityUtils;

public final class ChooseAlbumDialog extends BottomSheetDialog {

    public interface OnAlbumSelectedListener {

        void onAlbumSelected(@NonNull ChooseAlbumDialog dialog, @NonNull AlbumBean bean);
    }

    @NonNull
    public DialogChooseAlbumBinding binding;

    public boolean isMultiple;

    @Nullable
    public OnAlbumSelectedListener listener;

    public ChooseAlbumDialog(@NonNull Activity activity, @Nullable OnAlbumSelectedListener onAlbumSelectedListener) {
        // Defaults to single selection by passing false for isMultiple.
        this(activity, onAlbumSelectedListener, false);
    }

    public ChooseAlbumDialog(@NonNull Activity activity, @Nullable OnAlbumSelectedListener onAlbumSelectedListener, boolean isMultiple) {
        super(activity);
        this.listener = onAlbumSelectedListener;
        this.isMultiple = isMultiple;
        DialogChooseAlbumBinding binding = DialogChooseAlbumBinding.inflate(getLayoutInflater());
        this.binding = binding;
        RecyclerView albumRecycleView = binding.albumRecycleView;
        // The list is not reversed.
        albumRecycleView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // The gap is converted from 5 dp to pixels using the activity's screen density.
        albumRecycleView.addItemDecoration(new SpaceItemPositionDecoration(1001, DensityUtils.dp2px(activity, 5.0f)));
        AlbumAdapter aiAdapter = new AlbumAdapter(isMultiple, true);
        albumRecycleView.setAdapter(aiAdapter);
        aiAdapter.setOnItemClickListener((baseQuickAdapter, view, i) -> {
            // The click handler uses the listener passed to the constructor, not the field, so
            // assigning the listener field later does not change what clicks call. When that
            // listener is null, a tap does nothing.
            OnAlbumSelectedListener onAlbumSelectedListener1 = onAlbumSelectedListener;
            if (onAlbumSelectedListener1 != null) {
                onAlbumSelectedListener1.onAlbumSelected(this, aiAdapter.getItem(i));
            }
        });
        // Content is set only after the list is fully configured.
        setContentView(this.binding.getRoot());
    }
}
