/*
 * Abstract binding for the face filter item layout; it adds no members and passes its constructor
 * arguments straight to ViewDataBinding.
 */
package com.ralbenex.fu.databinding;

import android.view.View;

import androidx.annotation.NonNull;

import androidx.databinding.ViewDataBinding;


/**
 * Binding for R.layout.item_face_filte_new.
 */
public abstract class ItemFaceFilteNewBinding extends ViewDataBinding {
  public ItemFaceFilteNewBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
