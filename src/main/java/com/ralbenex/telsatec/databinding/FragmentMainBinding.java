/*
 * Gives typed, non-null references to every view with an id in the fragment_main layout, so
 * calling code reaches the views through fields rather than findViewById. The static bind
 * overloads wrap a view tree that is already inflated, and the inflate overloads build a new tree
 * from R.layout.fragment_main. Both hand off to ViewDataBinding helpers, which choose the concrete
 * subclass mapped to that layout and fill the fields through its constructor. The fields are final
 * and set once, so each instance stays tied to the single view tree it was built from.
 */
package com.ralbenex.telsatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenex.commont.ad.CenterFrameLayout;
import com.ralbenex.commont.remoteBanner.RemoteBannerView;
import com.ralbenex.commont.widget.card.CardConstraintLayout;
import com.ralbenex.commont.widget.card.CardImageView;
import com.ralbenex.commont.widget.card.CardTextView;
import com.ralbenex.telsatec.R;
import com.ralbenex.telsatec.widget.DropDownLayout;

/**
 * Abstract because it only holds view references; the subclass mapped to the layout supplies dirty
 * tracking and binding execution.
 */
public abstract class FragmentMainBinding extends ViewDataBinding {
  /**
   * Bound to the view with id album_list, which the subclass reads from slot 35 of its mapped
   * array even though it is the first constructor argument.
   */
  @NonNull
  public final RecyclerView albumList;

  @NonNull
  public final CardTextView albumPermissionRequest;

  @NonNull
  public final TextView albumPermissionTip;

  @NonNull
  public final View bgDiscountInformation;

  @NonNull
  public final CenterFrameLayout bottomAdStub;

  @NonNull
  public final CardConstraintLayout btnSearch;

  @NonNull
  public final LinearLayout dropDownDesLayout;

  /**
   * Id dropDown_layout, slot 1, the first entry in the subclass's id table.
   */
  @NonNull
  public final DropDownLayout dropDownLayout;

  @NonNull
  public final RecyclerView editPhotosList;

  @NonNull
  public final CardImageView freeVipImage;

  @NonNull
  public final CardTextView freeVipText;

  @NonNull
  public final RecyclerView functionList;

  @NonNull
  public final FrameLayout functionListGroup;

  @NonNull
  public final ImageView icHelp;

  @NonNull
  public final ImageView iconAd;

  @NonNull
  public final RecyclerView inspiredList;

  @NonNull
  public final ImageView ivEmailPoint;

  @NonNull
  public final ImageView ivFunctionPhotoEraser;

  @NonNull
  public final ImageView ivFunctionPhotoFix;

  @NonNull
  public final ImageView ivFunctionPortraitBeauty;

  @NonNull
  public final ImageView ivInstagram;

  @NonNull
  public final ImageView ivPro;

  @NonNull
  public final ImageView ivRightArrow;

  @NonNull
  public final ImageView ivSearch;

  @NonNull
  public final ImageView ivSetting;

  /**
   * The ConstraintLayout whose id is literally layout, in slot 3; it is not the layout's root,
   * which the subclass keeps separately as a FrameLayout in slot 0.
   */
  @NonNull
  public final ConstraintLayout layout;

  /**
   * Id main_big_image, slot 4; typed as RemoteBannerView so its own methods are reachable without
   * a cast.
   */
  @NonNull
  public final RemoteBannerView mainBigImage;

  @NonNull
  public final FrameLayout maskLayout;

  @NonNull
  public final RecyclerView moreFeaturesList;

  @NonNull
  public final NestedScrollView scrollLayout;

  @NonNull
  public final CardImageView signInImage;

  @NonNull
  public final CardTextView signInText;

  /**
   * Id suspension_ad_stub, slot 47, the highest slot in the table.
   */
  @NonNull
  public final CenterFrameLayout suspensionAdStub;

  @NonNull
  public final RecyclerView tutorialList;

  @NonNull
  public final TextView tvAlbum;

  @NonNull
  public final TextView tvAllPhotos;

  @NonNull
  public final TextView tvDeleteRecentContent;

  /**
   * Typed as AppCompatTextView rather than TextView, so AppCompat-specific setters are available
   * without a cast.
   */
  @NonNull
  public final AppCompatTextView tvDiscountInformation;

  @NonNull
  public final TextView tvEditYourPhotos;

  @NonNull
  public final TextView tvFeaturedFunctions;

  @NonNull
  public final TextView tvInspired;

  @NonNull
  public final TextView tvMoreFeatures;

  @NonNull
  public final TextView tvSearch;

  @NonNull
  public final TextView tvShowAllAlbum;

  @NonNull
  public final TextView tvShowAllTutorial;

  @NonNull
  public final TextView tvTutorial;

  /**
   * A plain FrameLayout in slot 26, unlike the two CenterFrameLayout stubs.
   */
  @NonNull
  public final FrameLayout yourPhotosAdStub;

  /**
   * Stores each view as passed, with no null checks, so every field is non-null only when the
   * caller found every id. The parameters arrive in the fields' order, and _localFieldCount goes
   * to ViewDataBinding, which sizes its array of observable-field listeners from it.
   */
  public FragmentMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView albumList, CardTextView albumPermissionRequest, TextView albumPermissionTip,
      View bgDiscountInformation, CenterFrameLayout bottomAdStub, CardConstraintLayout btnSearch,
      LinearLayout dropDownDesLayout, DropDownLayout dropDownLayout, RecyclerView editPhotosList,
      CardImageView freeVipImage, CardTextView freeVipText, RecyclerView functionList,
      FrameLayout functionListGroup, ImageView icHelp, ImageView iconAd,
      RecyclerView inspiredList, ImageView ivEmailPoint, ImageView ivFunctionPhotoEraser,
      ImageView ivFunctionPhotoFix, ImageView ivFunctionPortraitBeauty, ImageView ivInstagram,
      ImageView ivPro, ImageView ivRightArrow, ImageView ivSearch, ImageView ivSetting,
      ConstraintLayout layout, RemoteBannerView mainBigImage, FrameLayout maskLayout,
      RecyclerView moreFeaturesList, NestedScrollView scrollLayout, CardImageView signInImage,
      CardTextView signInText, CenterFrameLayout suspensionAdStub, RecyclerView tutorialList,
      TextView tvAlbum, TextView tvAllPhotos, TextView tvDeleteRecentContent,
      AppCompatTextView tvDiscountInformation, TextView tvEditYourPhotos,
      TextView tvFeaturedFunctions, TextView tvInspired, TextView tvMoreFeatures,
      TextView tvSearch, TextView tvShowAllAlbum, TextView tvShowAllTutorial, TextView tvTutorial,
      FrameLayout yourPhotosAdStub) {
    super(_bindingComponent, _root, _localFieldCount);
    this.albumList = albumList;
    this.albumPermissionRequest = albumPermissionRequest;
    this.albumPermissionTip = albumPermissionTip;
    this.bgDiscountInformation = bgDiscountInformation;
    this.bottomAdStub = bottomAdStub;
    this.btnSearch = btnSearch;
    this.dropDownDesLayout = dropDownDesLayout;
    this.dropDownLayout = dropDownLayout;
    this.editPhotosList = editPhotosList;
    this.freeVipImage = freeVipImage;
    this.freeVipText = freeVipText;
    this.functionList = functionList;
    this.functionListGroup = functionListGroup;
    this.icHelp = icHelp;
    this.iconAd = iconAd;
    this.inspiredList = inspiredList;
    this.ivEmailPoint = ivEmailPoint;
    this.ivFunctionPhotoEraser = ivFunctionPhotoEraser;
    this.ivFunctionPhotoFix = ivFunctionPhotoFix;
    this.ivFunctionPortraitBeauty = ivFunctionPortraitBeauty;
    this.ivInstagram = ivInstagram;
    this.ivPro = ivPro;
    this.ivRightArrow = ivRightArrow;
    this.ivSearch = ivSearch;
    this.ivSetting = ivSetting;
    this.layout = layout;
    this.mainBigImage = mainBigImage;
    this.maskLayout = maskLayout;
    this.moreFeaturesList = moreFeaturesList;
    this.scrollLayout = scrollLayout;
    this.signInImage = signInImage;
    this.signInText = signInText;
    this.suspensionAdStub = suspensionAdStub;
    this.tutorialList = tutorialList;
    this.tvAlbum = tvAlbum;
    this.tvAllPhotos = tvAllPhotos;
    this.tvDeleteRecentContent = tvDeleteRecentContent;
    this.tvDiscountInformation = tvDiscountInformation;
    this.tvEditYourPhotos = tvEditYourPhotos;
    this.tvFeaturedFunctions = tvFeaturedFunctions;
    this.tvInspired = tvInspired;
    this.tvMoreFeatures = tvMoreFeatures;
    this.tvSearch = tvSearch;
    this.tvShowAllAlbum = tvShowAllAlbum;
    this.tvShowAllTutorial = tvShowAllTutorial;
    this.tvTutorial = tvTutorial;
    this.yourPhotosAdStub = yourPhotosAdStub;
  }

  /**
   * Uses the component last installed with DataBindingUtil.setDefaultComponent, or null when none
   * was set, and delegates to the two-argument form.
   */
  public static FragmentMainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentMainBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind looks up the binding class mapped to R.layout.fragment_main and builds
    // it over the existing views; the cast expects that class to extend this one, as
    // FragmentMainBindingImpl does.
    return (FragmentMainBinding)bind(component, view, R.layout.fragment_main);
  }

  @NonNull
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is true, the new tree is added to root at once; when it is false, root
    // only supplies layout params for the inflated root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal goes through DataBindingUtil.inflate, so getRoot() on the result is the
    // inflated layout's root even when attachToRoot adds it into root, not root itself.
    return (FragmentMainBinding)inflateInternal(inflater, R.layout.fragment_main, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument form with a null parent and attachToRoot false. The root comes
    // back detached, and its layout_ attributes are not resolved against any parent.
    return (FragmentMainBinding)inflateInternal(inflater, R.layout.fragment_main, null, false, component);
  }
}
