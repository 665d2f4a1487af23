/*
 * Abstract binding for the help layout: it declares no views or variables and only passes its
 * binding component, root and field count on to ViewDataBinding.
 */
package com.ralbenex.commont.databinding;

import android.view.View;

import androidx.annotation.NonNull;

import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.R;

/**
 * Binding for R.layout.fragment_help.
 */
public abstract class FragmentHelpBinding extends ViewDataBinding {
  public FragmentHelpBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
