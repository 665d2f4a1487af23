/*
 * Exposes the RecyclerView of dialog_choose_album as a final field and creates the binding by
 * inflating that layout. The explicit type argument on inflateInternal makes its generic result
 * this type, so no cast is written.
 */
package com.ralbenex.telsatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.ralbenex.telsatec.R;

/**
 * Binding for R.layout.dialog_choose_album.
 */
public abstract class DialogChooseAlbumBinding extends ViewDataBinding {
  @NonNull
  public final androidx.recyclerview.widget.RecyclerView albumRecycleView;

  public DialogChooseAlbumBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.recyclerview.widget.RecyclerView albumRecycleView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.albumRecycleView = albumRecycleView;
  }

  @NonNull
  public static DialogChooseAlbumBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and false, so the new root is detached and the caller attaches it where
    // needed.
    return ViewDataBinding.<DialogChooseAlbumBinding>inflateInternal(inflater, R.layout.dialog_choose_album, null, false, DataBindingUtil.getDefaultComponent());
  }
}
