/*
 * Exposes final, typed references to thirteen views of the fragment_export_video layout: option
 * groups for format, size and frame rate, a Compose host for the save area, VIP-related views and
 * an ad banner. It also provides static factories that inflate the layout or bind an existing
 * root. Every factory reaches the ViewDataBinding runtime, which builds the concrete subclass.
 * That subclass hands the mapped views to the constructor. The overloads differ only in the
 * parent, attach flag and binding component they pass.
 */
package com.ralbenex.exporter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.belroro.ads.AdBannerView;
import com.ralbenex.exporter.R;
import com.ralbenex.exporter.widget.SimpleFlowRowLayout;
import com.ralbenex.exporter.widget.button.SaveCheckButtonGroup;
import com.google.android.material.imageview.ShapeableImageView;

public abstract class FragmentExportVideoBinding extends ViewDataBinding {

    @NonNull
    public final AdBannerView adOne;

    @NonNull
    public final ImageView backButton;

    @NonNull
    public final TextView saveVipButton;

    /**
     * formatGroup, frameRateGroup and sizeGroup share the SaveCheckButtonGroup type, so only the
     * field name distinguishes them.
     */
    @NonNull
    public final SaveCheckButtonGroup formatGroup;

    @NonNull
    public final SaveCheckButtonGroup frameRateGroup;

    @NonNull
    public final SimpleFlowRowLayout optionLayout;

    /**
     * A ComposeView shows nothing until its content is supplied with setContent.
     */
    @NonNull
    public final ComposeView saveCompose;

    /**
     * This is a ConstraintLayout Group. Its visibility applies to every view it references in the
     * layout, so they can be shown or hidden together.
     */
    @NonNull
    public final Group vipGroup;

    @NonNull
    public final SaveCheckButtonGroup sizeGroup;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView vipAppName;

    /**
     * Typed as ShapeableImageView, so its shape appearance API is available without a cast.
     */
    @NonNull
    public final ShapeableImageView vipBgImage;

    @NonNull
    public final TextView vipSubDescription;

    /**
     * Takes thirteen views by position, and the subclass must match this order. _localFieldCount
     * is the number of observable fields the subclass tracks.
     */
    public FragmentExportVideoBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AdBannerView adOne, ImageView backButton, TextView saveVipButton,
            SaveCheckButtonGroup formatGroup, SaveCheckButtonGroup frameRateGroup,
            SimpleFlowRowLayout optionLayout, ComposeView saveCompose, Group vipGroup,
            SaveCheckButtonGroup sizeGroup, TextView titleText, TextView vipAppName,
            ShapeableImageView vipBgImage, TextView vipSubDescription) {
        super(_bindingComponent, _root, _localFieldCount);
        this.adOne = adOne;
        this.backButton = backButton;
        this.saveVipButton = saveVipButton;
        this.formatGroup = formatGroup;
        this.frameRateGroup = frameRateGroup;
        this.optionLayout = optionLayout;
        this.saveCompose = saveCompose;
        this.vipGroup = vipGroup;
        this.sizeGroup = sizeGroup;
        this.titleText = titleText;
        this.vipAppName = vipAppName;
        this.vipBgImage = vipBgImage;
        this.vipSubDescription = vipSubDescription;
    }

    @NonNull
    @Deprecated
    public static FragmentExportVideoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates R.layout.fragment_export_video. When attachToRoot is false, root only provides
        // layout parameters, and the caller attaches the returned root.
        return ViewDataBinding.<FragmentExportVideoBinding>inflateInternal(inflater, R.layout.fragment_export_video, root, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static FragmentExportVideoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Null parent and false: the root has no parent layout params and is not attached.
        return ViewDataBinding.<FragmentExportVideoBinding>inflateInternal(inflater, R.layout.fragment_export_video, null, false, component);
    }

    public static FragmentExportVideoBinding bind(@NonNull View view) {
        // Delegates using DataBindingUtil's default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentExportVideoBinding bind(@NonNull View view, @Nullable Object component) {
        // Resolves against fragment_export_video and casts the result, so the view is expected to
        // be that layout's root.
        return (FragmentExportVideoBinding)bind(component, view, R.layout.fragment_export_video);
    }

  @NonNull
  public static FragmentExportVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // The minimal overload: default component, no parent, not attached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentExportVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Keeps the caller's parent and attach choice and adds the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
