/*
 * Declares the typed view holder for the video_heard layout, with three CardImageView, three
 * ImageView and two TextView references that a generated subclass fills from the inflated tree,
 * plus static factories. The bind and inflate overloads without a component add DataBindingUtil's
 * default component and forward to deprecated overloads. Those overloads give R.layout.video_heard
 * to the ViewDataBinding base class, so the library picks the concrete class by that layout id.
 */
package com.telsatec.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.widget.card.CardImageView;
import com.telsatec.video.R;

public abstract class VideoHeardBinding extends ViewDataBinding {
  /**
   * All eight view fields are final and assigned only in the constructor, and the subclass decides
   * which mapped view lands in which field.
   */
  @NonNull
  public final CardImageView redoView;

  @NonNull
  public final CardImageView tutorialView;

  @NonNull
  public final CardImageView undoView;

  @NonNull
  public final ImageView backImage;

  @NonNull
  public final ImageView cancelImage;

  @NonNull
  public final ImageView submitImage;

  @NonNull
  public final TextView exportText;

  @NonNull
  public final TextView titleText;

  public VideoHeardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardImageView redoView, CardImageView tutorialView, CardImageView undoView,
      ImageView backImage, ImageView cancelImage, ImageView submitImage, TextView exportText,
      TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.redoView = redoView;
    this.tutorialView = tutorialView;
    this.undoView = undoView;
    this.backImage = backImage;
    this.cancelImage = cancelImage;
    this.submitImage = submitImage;
    this.exportText = exportText;
    this.titleText = titleText;
  }

  @Deprecated
  public static VideoHeardBinding bindWithComponent(@NonNull View root,
      @Nullable Object component) {
    // The cast assumes root is the top view of a video_heard inflation.
    return (VideoHeardBinding)bind(component, root, R.layout.video_heard);
  }

  public static VideoHeardBinding bind(@NonNull View root) {
    return bindWithComponent(root, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static VideoHeardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (VideoHeardBinding)inflateInternal(inflater, R.layout.video_heard, null, false, component);
  }

  @Deprecated
  @NonNull
  public static VideoHeardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the inflated tree is added to root; when it is false, root only
    // supplies layout params.
    return (VideoHeardBinding)inflateInternal(inflater, R.layout.video_heard, root, attachToRoot, component);
  }

  @NonNull
  public static VideoHeardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static VideoHeardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
