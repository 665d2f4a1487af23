/*
 * Holds three views of dialog_cloud_choose_album in final fields that a subclass fills through the
 * constructor; it has no factory methods of its own.
 */
package com.ralbenex.telsatec.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for R.layout.dialog_cloud_choose_album.
 */
public abstract class DialogCloudChooseAlbumBinding extends ViewDataBinding {
  @NonNull
  public final androidx.recyclerview.widget.RecyclerView albumList;

  @NonNull
  public final android.widget.ImageView closeButton;

  @NonNull
  public final android.widget.TextView submitButton;

  /**
   * The parameter order is fixed as album list, close button, submit button, and a subclass must
   * pass its views in that order.
   */
  public DialogCloudChooseAlbumBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.recyclerview.widget.RecyclerView albumList,
      android.widget.ImageView closeButton,
      android.widget.TextView submitButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.albumList = albumList;
    this.closeButton = closeButton;
    this.submitButton = submitButton;
  }
}
