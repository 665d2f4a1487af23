/*
 * Abstract binding for the old-photo-recover fragment layout, whose fields hold its ad banner, the
 * included header binding, a divider view and the restoration view, each set once by the
 * constructor. Every static inflate overload ends in ViewDataBinding.inflateInternal with this
 * layout's resource id, and the result is either attached to a parent or left detached. bind wraps
 * a view that already exists by going through the mapper. FragmentOldPhotoRecoverBindingImpl
 * supplies the concrete dirty-flag handling.
 */
package com.ralbenex.photorecover.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.belroro.ads.AdBannerView;
import com.ralbenex.photorecover.widget.PhotoRestorationView;

public abstract class FragmentOldPhotoRecoverBinding extends ViewDataBinding {
  @NonNull
  public final AdBannerView adContainer;

  /**
   * A nested binding rather than a plain view, so the Impl forwards invalidation and lifecycle to
   * it.
   */
  @NonNull
  public final IncludeOldPhotoRecoverHeadBinding head;

  @NonNull
  public final View lineGray;

  @NonNull
  public final PhotoRestorationView prvOldPhotoRecover;

  /**
   * _localFieldCount sizes the base class's observed slots; the Impl passes 1, for the header.
   */
  public FragmentOldPhotoRecoverBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AdBannerView adContainer, IncludeOldPhotoRecoverHeadBinding head, View lineGray,
      PhotoRestorationView prvOldPhotoRecover) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adContainer = adContainer;
    this.head = head;
    this.lineGray = lineGray;
    this.prvOldPhotoRecover = prvOldPhotoRecover;
  }

  @NonNull
  public static FragmentOldPhotoRecoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the app-wide default binding component, then delegates to the four-argument
    // overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentOldPhotoRecoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentOldPhotoRecoverBinding>inflateInternal(inflater, com.ralbenex.photorecover.R.layout.fragment_old_photo_recover, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentOldPhotoRecoverBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentOldPhotoRecoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and attach set to false, the inflated root comes back unattached.
    return ViewDataBinding.<FragmentOldPhotoRecoverBinding>inflateInternal(inflater, com.ralbenex.photorecover.R.layout.fragment_old_photo_recover, null, false, component);
  }

  public static FragmentOldPhotoRecoverBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentOldPhotoRecoverBinding bind(@NonNull View view, @Nullable Object component) {
    // Resolves through the mapper's getDataBinder, so a view whose tag is not
    // "layout/fragment_old_photo_recover_0" yields null here.
    return (FragmentOldPhotoRecoverBinding)bind(component, view, com.ralbenex.photorecover.R.layout.fragment_old_photo_recover);
  }
}
