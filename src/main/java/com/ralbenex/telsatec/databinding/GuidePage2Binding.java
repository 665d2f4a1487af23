/*
 * Holds typed references to the sixteen views of the guide_page_2 layout and gives static
 * factories that inflate that layout or bind a tree already laid out from it. Each factory reaches
 * ViewDataBinding's bind or inflateInternal with the guide_page_2 layout id. The overloads without
 * a component argument use DataBindingUtil.getDefaultComponent(). GuidePage2BindingImpl supplies
 * the views through the constructor, in the order its parameter list fixes.
 */
package com.ralbenex.telsatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.widget.autofit.AutoFitTextView;
import com.ralbenex.commont.widget.card.CardTextView;
import com.ralbenex.telsatec.R;
import com.ralbenex.telsatec.guide.GuideMask;

public abstract class GuidePage2Binding extends ViewDataBinding {
  @NonNull
  public final ImageView back;

  @NonNull
  public final AutoFitTextView content1;

  @NonNull
  public final AutoFitTextView content2;

  @NonNull
  public final AutoFitTextView content3;

  @NonNull
  public final CardTextView guideEnter;

  /**
   * Filled from the view with id mask, per GuidePage2BindingImpl's id table.
   */
  @NonNull
  public final GuideMask guideMask;

  @NonNull
  public final AutoFitTextView message1;

  @NonNull
  public final AutoFitTextView message2;

  @NonNull
  public final TextView tag1;

  @NonNull
  public final TextView tag2;

  @NonNull
  public final TextView tag3;

  @NonNull
  public final TextView tag4;

  /**
   * Unlike tag1 to tag4, tag5 to tag7 are AutoFitTextView, so the field types must match the view
   * classes in the layout.
   */
  @NonNull
  public final AutoFitTextView tag5;

  @NonNull
  public final AutoFitTextView tag6;

  @NonNull
  public final AutoFitTextView tag7;

  @NonNull
  public final TextView title;

  /**
   * The order and types must line up with the casts in GuidePage2BindingImpl. A mismatch between a
   * TextView and an AutoFitTextView slot there fails with ClassCastException when the binding is
   * built. Swapping two same-typed arguments would silently wire the wrong views.
   */
  public GuidePage2Binding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView back, AutoFitTextView content1, AutoFitTextView content2, AutoFitTextView content3,
      CardTextView guideEnter, GuideMask guideMask, AutoFitTextView message1,
      AutoFitTextView message2, TextView tag1, TextView tag2, TextView tag3, TextView tag4,
      AutoFitTextView tag5, AutoFitTextView tag6, AutoFitTextView tag7, TextView title) {
    // 0 local fields, since GuidePage2BindingImpl observes none.
    super(_bindingComponent, _root, _localFieldCount);
    this.back = back;
    this.content1 = content1;
    this.content2 = content2;
    this.content3 = content3;
    this.guideEnter = guideEnter;
    this.guideMask = guideMask;
    this.message1 = message1;
    this.message2 = message2;
    this.tag1 = tag1;
    this.tag2 = tag2;
    this.tag3 = tag3;
    this.tag4 = tag4;
    this.tag5 = tag5;
    this.tag6 = tag6;
    this.tag7 = tag7;
    this.title = title;
  }

  @Deprecated
  public static GuidePage2Binding bindWithComponent(@NonNull View view,
      @Nullable Object component) {
    // The cast relies on the tree having been laid out from guide_page_2.
    return (GuidePage2Binding)bind(component, view, R.layout.guide_page_2);
  }

  public static GuidePage2Binding bind(@NonNull View view) {
    return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static GuidePage2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Uses no parent and no attachment, so the inflated root starts detached.
    return (GuidePage2Binding)inflateInternal(inflater, R.layout.guide_page_2, null, false, component);
  }

  @Deprecated
  @NonNull
  public static GuidePage2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Same as the detached form, but the caller chooses the parent and whether to attach to it.
    return (GuidePage2Binding)inflateInternal(inflater, R.layout.guide_page_2, root, attachToRoot, component);
  }

  @NonNull
  public static GuidePage2Binding inflate(@NonNull LayoutInflater inflater) {
    // Default-component shortcut for the detached inflate.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static GuidePage2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
