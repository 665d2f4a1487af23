/*
 * Holds ten views of fragment_album as final, non-null fields for pages that bind that layout. The
 * class adds no factories or behaviour: a subclass maps the views and passes them to the
 * constructor, which only stores them.
 */
package com.ralbenex.telsatec.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for R.layout.fragment_album.
 */
public abstract class FragmentAlbumBinding extends ViewDataBinding {
  @NonNull
  public final androidx.recyclerview.widget.RecyclerView albumRecycle;

  @NonNull
  public final android.widget.ImageView back;

  @NonNull
  public final android.widget.ImageView ivAdd;

  @NonNull
  public final android.widget.LinearLayout linearLayout4;

  @NonNull
  public final android.widget.LinearLayout linearLayout5;

  @NonNull
  public final com.ralbenex.commont.widget.SuperTextView tvDelete;

  @NonNull
  public final com.ralbenex.commont.widget.SuperTextView tvEdit;

  @NonNull
  public final com.ralbenex.commont.widget.SuperTextView tvLock;

  @NonNull
  public final com.ralbenex.commont.widget.SuperTextView tvShare;

  @NonNull
  public final com.ralbenex.commont.widget.SuperTextView tvZoom;

  /**
   * Several parameters share a type (two ImageViews, two LinearLayouts and five SuperTextViews),
   * so two of them passed in swapped order still compile and each view lands in the other's field;
   * callers must follow this exact order.
   */
  public FragmentAlbumBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.recyclerview.widget.RecyclerView albumRecycle,
      android.widget.ImageView back,
      android.widget.ImageView ivAdd,
      android.widget.LinearLayout linearLayout4,
      android.widget.LinearLayout linearLayout5,
      com.ralbenex.commont.widget.SuperTextView tvDelete,
      com.ralbenex.commont.widget.SuperTextView tvEdit,
      com.ralbenex.commont.widget.SuperTextView tvLock,
      com.ralbenex.commont.widget.SuperTextView tvShare,
      com.ralbenex.commont.widget.SuperTextView tvZoom) {
    // The local field count goes to ViewDataBinding unchanged, and it sets how many observable
    // fields the binding can track.
    super(_bindingComponent, _root, _localFieldCount);
    this.albumRecycle = albumRecycle;
    this.back = back;
    this.ivAdd = ivAdd;
    this.linearLayout4 = linearLayout4;
    this.linearLayout5 = linearLayout5;
    this.tvDelete = tvDelete;
    this.tvEdit = tvEdit;
    this.tvLock = tvLock;
    this.tvShare = tvShare;
    this.tvZoom = tvZoom;
  }
}
