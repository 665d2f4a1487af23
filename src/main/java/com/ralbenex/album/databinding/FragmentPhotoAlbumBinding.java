/*
 * Declares the typed view holder for the fragment_photo_album layout. It holds a CardImageView, a
 * FrameLayout, a RecyclerView and three nested bindings: the header and the enabled and disabled
 * edit footers. Static inflate and bind methods forward to ViewDataBinding with this layout id,
 * and they add the default component when the caller gives none. The concrete binding built for
 * the layout supplies every view and nested binding through the constructor.
 */
package com.ralbenex.album.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenex.album.R;
import com.ralbenex.commont.widget.card.CardImageView;

public abstract class FragmentPhotoAlbumBinding extends ViewDataBinding {
  @NonNull
  public final CardImageView cardImage;

  @NonNull
  public final FrameLayout frameLayout;

  /**
   * Nested binding for the disabled edit footer; its lock, rename and sort views are reached
   * through this object.
   */
  @NonNull
  public final FooterPhotoAlbumEditDisabledBinding footerDisabledBinding;

  /**
   * Nested binding for the enabled edit footer; its add, delete and export views are reached
   * through this object.
   */
  @NonNull
  public final FooterPhotoAlbumEditEnabledBinding footerEnabledBinding;

  /**
   * Nested binding for the included header layout.
   */
  @NonNull
  public final HeaderPhotoAlbumBinding headerBinding;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Parameter order differs from field declaration order: callers pass the card image, disabled
   * footer, enabled footer, header, frame layout and recycler view in that order, and swapping two
   * of the same type would assign them to the wrong fields without any error.
   */
  public FragmentPhotoAlbumBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardImageView cardImage, FooterPhotoAlbumEditDisabledBinding footerDisabledBinding,
      FooterPhotoAlbumEditEnabledBinding footerEnabledBinding,
      HeaderPhotoAlbumBinding headerBinding, FrameLayout frameLayout, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardImage = cardImage;
    this.footerDisabledBinding = footerDisabledBinding;
    this.footerEnabledBinding = footerEnabledBinding;
    this.headerBinding = headerBinding;
    this.frameLayout = frameLayout;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public static FragmentPhotoAlbumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default component and forwards, so both overloads inflate the same layout.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentPhotoAlbumBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentPhotoAlbumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates by layout id and returns the matching binding, attaching to root
    // only when attachToRoot is true.
    return ViewDataBinding.<FragmentPhotoAlbumBinding>inflateInternal(inflater, R.layout.fragment_photo_album, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static FragmentPhotoAlbumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the caller must add getRoot() to a hierarchy itself.
    return ViewDataBinding.<FragmentPhotoAlbumBinding>inflateInternal(inflater, R.layout.fragment_photo_album, null, false, component);
  }

  public static FragmentPhotoAlbumBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentPhotoAlbumBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id selects the binding type built for view, and the result is cast to this type.
    return (FragmentPhotoAlbumBinding)bind(component, view, R.layout.fragment_photo_album);
  }
}
