/*
 * Holds typed references to the four views with ids in the fragment_splash_guide layout: a
 * ViewPager2, a LineMagicIndicator and two CardTextViews. The bind overloads wrap an already
 * inflated view, and the inflate overloads create one from R.layout.fragment_splash_guide. Both
 * end in ViewDataBinding helpers that pick the concrete subclass for that layout and supply the
 * views to the constructor.
 */
package com.ralbenex.telsatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.ralbenex.commont.widget.card.CardTextView;
import com.ralbenex.commont.widget.magicindicator.LineMagicIndicator;
import com.ralbenex.telsatec.R;

public abstract class FragmentSplashGuideBinding extends ViewDataBinding {
  @NonNull
  public final CardTextView experienceNow;

  @NonNull
  public final LineMagicIndicator indicator;

  @NonNull
  public final CardTextView skip;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Assigns the views in the order given. The subclass passes slots 4, 3, 2 and 1 here, following
   * the fields' order rather than slot order.
   */
  public FragmentSplashGuideBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardTextView experienceNow, LineMagicIndicator indicator, CardTextView skip,
      ViewPager2 viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.experienceNow = experienceNow;
    this.indicator = indicator;
    this.skip = skip;
    this.viewPager = viewPager;
  }

  public static FragmentSplashGuideBinding bind(@NonNull View view) {
    // Falls back to DataBindingUtil's default component, which is null unless one was set.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentSplashGuideBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up the binding class mapped to R.layout.fragment_splash_guide and builds it over the
    // given view.
    return (FragmentSplashGuideBinding)bind(component, view, R.layout.fragment_splash_guide);
  }

  @NonNull
  public static FragmentSplashGuideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentSplashGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot true adds the new tree to root at once; false uses root only for layout params.
    // Either way, the returned binding's root is the inflated layout.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSplashGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (FragmentSplashGuideBinding)inflateInternal(inflater, R.layout.fragment_splash_guide, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentSplashGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Null parent and no attach, so the root comes back detached.
    return (FragmentSplashGuideBinding)inflateInternal(inflater, R.layout.fragment_splash_guide, null, false, component);
  }
}
