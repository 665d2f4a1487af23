/*
 * Exposes final, typed references to fifteen views of the fragment_export_image layout: option
 * groups, save controls, VIP-related views, an ad banner and a tag view and text. It also offers
 * static factories that inflate the layout or bind an existing root view. All factories funnel
 * into the ViewDataBinding runtime, which creates the concrete subclass. That subclass passes the
 * mapped views into the constructor. The short overloads differ only in which parent, attach flag
 * and component they fill in.
 */
package com.ralbenex.exporter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.belroro.ads.AdBannerView;
import com.ralbenex.commont.widget.card.CardTextView;
import com.ralbenex.exporter.R;
import com.ralbenex.exporter.widget.SimpleFlowRowLayout;
import com.ralbenex.exporter.widget.button.SaveCheckButtonGroup;

public abstract class FragmentExportImageBinding extends ViewDataBinding {

    @NonNull
    public final AdBannerView adOne;

    @NonNull
    public final ImageView backButton;

    @NonNull
    public final TextView saveVipButton;

    /**
     * formatGroup, qualityGroup and sizeGroup share the SaveCheckButtonGroup type, so only the
     * field name tells them apart.
     */
    @NonNull
    public final SaveCheckButtonGroup formatGroup;

    @NonNull
    public final SimpleFlowRowLayout optionLayout;

    @NonNull
    public final SaveCheckButtonGroup qualityGroup;

    @NonNull
    public final CardTextView saveButton;

    /**
     * This is a ConstraintLayout Group. Setting its visibility applies to every view it references
     * in the layout, so those views can be shown or hidden together through this one reference.
     */
    @NonNull
    public final Group vipGroup;

    @NonNull
    public final SaveCheckButtonGroup sizeGroup;

    /**
     * Typed as a plain View, so only View methods are available without a cast.
     */
    @NonNull
    public final View tagView;

    @NonNull
    public final TextView tagText;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView vipAppName;

    @NonNull
    public final ImageView vipBgImage;

    @NonNull
    public final TextView vipSubDescription;

    /**
     * Takes fifteen views by position. A subclass must pass them in this exact order, and
     * _localFieldCount is the number of observable fields it tracks.
     */
    public FragmentExportImageBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AdBannerView adOne, ImageView backButton, TextView saveVipButton,
            SaveCheckButtonGroup formatGroup, SimpleFlowRowLayout optionLayout,
            SaveCheckButtonGroup qualityGroup, CardTextView saveButton, Group vipGroup,
            SaveCheckButtonGroup sizeGroup, View tagView, TextView tagText, TextView titleText,
            TextView vipAppName, ImageView vipBgImage, TextView vipSubDescription) {
        super(_bindingComponent, _root, _localFieldCount);
        this.adOne = adOne;
        this.backButton = backButton;
        this.saveVipButton = saveVipButton;
        this.formatGroup = formatGroup;
        this.optionLayout = optionLayout;
        this.qualityGroup = qualityGroup;
        this.saveButton = saveButton;
        this.vipGroup = vipGroup;
        this.sizeGroup = sizeGroup;
        this.tagView = tagView;
        this.tagText = tagText;
        this.titleText = titleText;
        this.vipAppName = vipAppName;
        this.vipBgImage = vipBgImage;
        this.vipSubDescription = vipSubDescription;
    }

    @NonNull
    @Deprecated
    public static FragmentExportImageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates R.layout.fragment_export_image. When attachToRoot is false, root only provides
        // layout parameters, and the caller adds the returned root to a parent.
        return ViewDataBinding.<FragmentExportImageBinding>inflateInternal(inflater, R.layout.fragment_export_image, root, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static FragmentExportImageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Uses a null parent and false, so the root gets no parent layout params and stays
        // detached.
        return ViewDataBinding.<FragmentExportImageBinding>inflateInternal(inflater, R.layout.fragment_export_image, null, false, component);
    }

    public static FragmentExportImageBinding bind(@NonNull View view) {
        // Delegates with DataBindingUtil's default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentExportImageBinding bind(@NonNull View view, @Nullable Object component) {
        // Resolves the binding against fragment_export_image and casts it, so the view is expected
        // to be that layout's root.
        return (FragmentExportImageBinding)bind(component, view, R.layout.fragment_export_image);
    }

  @NonNull
  public static FragmentExportImageBinding inflate(@NonNull LayoutInflater inflater) {
    // Default component, no parent, not attached. This is the usual call when the caller supplies
    // only an inflater.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentExportImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards the caller's parent and attach flag, adding the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
