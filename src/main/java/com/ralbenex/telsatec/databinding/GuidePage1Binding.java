/*
 * Holds typed references to eleven views of the guide_page_1 layout and offers static factories
 * that either inflate that layout or attach to a view tree already laid out from it. Every factory
 * ends in ViewDataBinding's bind or inflateInternal with the guide_page_1 layout id. The overloads
 * without a component argument pass DataBindingUtil.getDefaultComponent() instead.
 * GuidePage1BindingImpl picks the views out of the tree and hands them to the constructor here in
 * a fixed order.
 */
package com.ralbenex.telsatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.widget.card.CardTextView;
import com.ralbenex.telsatec.R;
import com.ralbenex.telsatec.guide.GuideCoverView;
import com.ralbenex.telsatec.guide.GuideMask;

public abstract class GuidePage1Binding extends ViewDataBinding {
  @NonNull
  public final TextView content1;

  @NonNull
  public final TextView content2;

  @NonNull
  public final TextView content3;

  @NonNull
  public final GuideCoverView guideCover;

  @NonNull
  public final CardTextView guideNext;

  /**
   * Filled from the view with id mask, not guide_mask, as GuidePage1BindingImpl's id table shows.
   */
  @NonNull
  public final GuideMask guideMask;

  @NonNull
  public final TextView tag1;

  @NonNull
  public final TextView tag2;

  @NonNull
  public final TextView tag3;

  @NonNull
  public final TextView title;

  /**
   * Filled from the view with id tv_skip.
   */
  @NonNull
  public final CardTextView skipText;

  /**
   * Arguments must arrive in exactly this order. Several are same-typed TextViews, so swapping two
   * of them, such as tag1 and content1, would still compile but wire the wrong views.
   */
  public GuidePage1Binding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView content1, TextView content2, TextView content3, GuideCoverView guideCover,
      CardTextView guideNext, GuideMask guideMask, TextView tag1, TextView tag2, TextView tag3,
      TextView title, CardTextView skipText) {
    // GuidePage1BindingImpl passes 0 as the local field count because it observes no fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.content1 = content1;
    this.content2 = content2;
    this.content3 = content3;
    this.guideCover = guideCover;
    this.guideNext = guideNext;
    this.guideMask = guideMask;
    this.tag1 = tag1;
    this.tag2 = tag2;
    this.tag3 = tag3;
    this.title = title;
    this.skipText = skipText;
  }

  @Deprecated
  public static GuidePage1Binding bindWithComponent(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes the view tree was laid out from guide_page_1, whose binding is this class.
    return (GuidePage1Binding)bind(component, view, R.layout.guide_page_1);
  }

  public static GuidePage1Binding bind(@NonNull View view) {
    return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static GuidePage1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the returned root is detached.
    return (GuidePage1Binding)inflateInternal(inflater, R.layout.guide_page_1, null, false, component);
  }

  @Deprecated
  @NonNull
  public static GuidePage1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (GuidePage1Binding)inflateInternal(inflater, R.layout.guide_page_1, root, attachToRoot, component);
  }

  @NonNull
  public static GuidePage1Binding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form that pairs the detached inflate with the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static GuidePage1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
