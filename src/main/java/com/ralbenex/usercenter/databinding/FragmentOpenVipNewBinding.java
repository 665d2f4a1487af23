/*
 * Declares the typed view holder for the newer open-member layout R.layout.fragment_open_vip_new.
 * It exposes sixteen final view fields and one bindable click listener. Instances come from the
 * inflate overloads, which end in ViewDataBinding.inflateInternal with this layout id, or from
 * bind on an existing root. The concrete subclass fills the fields and attaches the listener
 * wherever the layout uses it.
 */
package com.ralbenex.usercenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenex.commont.widget.banner2.Banner;
import com.ralbenex.commont.widget.card.CardImageView;
import com.ralbenex.usercenter.R;

/**
 * 开通会员页面 databinding 文件 new
 */
public abstract class FragmentOpenVipNewBinding extends ViewDataBinding {
  /**
   * A Banner widget from the shared commont package, not a nested binding, so it is used directly
   * as a view.
   */
  @NonNull
  public final Banner banner;

  @NonNull
  public final CardImageView cardImage;

  @NonNull
  public final TextView payButton;

  @NonNull
  public final RecyclerView vipItemsRecycler;

  @NonNull
  public final CheckBox subscriptionCheckbox;

  @NonNull
  public final TextView subscriptionInstructions;

  @NonNull
  public final TextView userAgreementText;

  @NonNull
  public final TextView noticeText;

  @NonNull
  public final TextView privacyNoteText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView loadingText;

  @NonNull
  public final TextView memberServiceText;

  /**
   * Typed as AppCompatTextView, unlike the other text fields, so that class's API is available on
   * it without a cast.
   */
  @NonNull
  public final AppCompatTextView unbindInfoText;

  @NonNull
  public final TextView userAgreementLink;

  @NonNull
  public final TextView userPrivacyText;

  @NonNull
  public final TextView userStateText;

  /**
   * The one value this binding applies to the views. Set it through setClickListener so that the
   * binding is marked dirty and rebinds.
   */
  @Bindable
  public View.OnClickListener mClickListener;

  /**
   * The view arguments are stored unchanged into their fields. The concrete class passes 0 as
   * _localFieldCount because it observes no fields.
   */
  public FragmentOpenVipNewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Banner banner, CardImageView cardImage, TextView payButton, RecyclerView vipItemsRecycler,
      CheckBox subscriptionCheckbox, TextView subscriptionInstructions,
      TextView userAgreementText, TextView noticeText, TextView privacyNoteText, TextView titleText,
      TextView loadingText, TextView memberServiceText, AppCompatTextView unbindInfoText,
      TextView userAgreementLink, TextView userPrivacyText, TextView userStateText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.banner = banner;
    this.cardImage = cardImage;
    this.payButton = payButton;
    this.vipItemsRecycler = vipItemsRecycler;
    this.subscriptionCheckbox = subscriptionCheckbox;
    this.subscriptionInstructions = subscriptionInstructions;
    this.userAgreementText = userAgreementText;
    this.noticeText = noticeText;
    this.privacyNoteText = privacyNoteText;
    this.titleText = titleText;
    this.loadingText = loadingText;
    this.memberServiceText = memberServiceText;
    this.unbindInfoText = unbindInfoText;
    this.userAgreementLink = userAgreementLink;
    this.userPrivacyText = userPrivacyText;
    this.userStateText = userStateText;
  }

  /**
   * Implemented by the concrete class, which records the change in its dirty mask before
   * requesting a rebind.
   */
  public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

  @Nullable
  public View.OnClickListener getClickListener() {
    return mClickListener;
  }

  @NonNull
  public static FragmentOpenVipNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates with the default component. The result is attached to root only when attachToRoot
    // is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentOpenVipNewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root view comes back detached, and the caller must add it to a
    // container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentOpenVipNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.fragment_open_vip_new and returns the binding created for it, passing the
    // optional component through to the base class.
    return ViewDataBinding.<FragmentOpenVipNewBinding>inflateInternal(inflater, R.layout.fragment_open_vip_new, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentOpenVipNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentOpenVipNewBinding>inflateInternal(inflater, R.layout.fragment_open_vip_new, null, false, component);
  }

  /**
   * For a view that is already inflated. The lookup uses the default component.
   */
  public static FragmentOpenVipNewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentOpenVipNewBinding bind(@NonNull View view, @Nullable Object component) {
    // The base lookup is keyed by R.layout.fragment_open_vip_new, and its result is cast to this
    // type.
    return (FragmentOpenVipNewBinding)bind(component, view, R.layout.fragment_open_vip_new);
  }
}
