/*
 * Exposes typed references to the three views of the include_resolution_enhance_head layout (two
 * CardImageView views and a title TextView) and static factories that either inflate that layout
 * or attach to a view that is already inflated. Every inflate overload ends in
 * ViewDataBinding.inflateInternal with R.layout.include_resolution_enhance_head, and both bind
 * overloads end in ViewDataBinding's static bind. When no component is given, DataBindingUtil's
 * default component is used, and the concrete subclass fills the fields from the mapped views.
 */
package com.ralbenex.photorecover.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.widget.card.CardImageView;
import com.ralbenex.photorecover.R;

public abstract class IncludeResolutionEnhanceHeadBinding extends ViewDataBinding {
    @NonNull
    public final CardImageView backOldPhotosView;

    @NonNull
    public final CardImageView saveOldPhotosView;

    @NonNull
    public final TextView titleView;

    /**
     * Receives views the subclass has already located. _localFieldCount goes to the superclass as
     * the number of observable fields the binding tracks.
     */
    public IncludeResolutionEnhanceHeadBinding(Object _bindingComponent, View _root,
                                                  int _localFieldCount, CardImageView backOldPhotosView, CardImageView saveOldPhotosView, TextView titleView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backOldPhotosView = backOldPhotosView;
        this.saveOldPhotosView = saveOldPhotosView;
        this.titleView = titleView;
    }

    @NonNull
    public static IncludeResolutionEnhanceHeadBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static IncludeResolutionEnhanceHeadBinding inflate(@NonNull LayoutInflater inflater,
                                                              @Nullable ViewGroup root, boolean attachToRoot) {
        // Passing a root with attachToRoot false still applies the parent's layout parameters
        // without adding the view to it.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static IncludeResolutionEnhanceHeadBinding inflate(@NonNull LayoutInflater inflater,
                                                              @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<IncludeResolutionEnhanceHeadBinding>inflateInternal(inflater, R.layout.include_resolution_enhance_head, root, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static IncludeResolutionEnhanceHeadBinding inflate(@NonNull LayoutInflater inflater,
                                                              @Nullable Object component) {
        return ViewDataBinding.<IncludeResolutionEnhanceHeadBinding>inflateInternal(inflater, R.layout.include_resolution_enhance_head, null, false, component);
    }

    public static IncludeResolutionEnhanceHeadBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static IncludeResolutionEnhanceHeadBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes the view came from include_resolution_enhance_head. The layout id
        // passed along is what the mapper uses to pick the binding class.
        return (IncludeResolutionEnhanceHeadBinding)bind(component, view, R.layout.include_resolution_enhance_head);
    }
}
