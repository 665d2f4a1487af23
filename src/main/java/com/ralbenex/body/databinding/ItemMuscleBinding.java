/*
 * Holds typed references to the five views of the item_muscle layout. Its static factories build a
 * binding either by inflating that layout or by binding a view already inflated from it. The
 * constructor only stores the views it receives; the concrete subclass locates them. Each overload
 * without a component argument fills in DataBindingUtil.getDefaultComponent() and delegates to the
 * matching overload that takes one.
 */
package com.ralbenex.body.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.body.R;

public abstract class ItemMuscleBinding extends ViewDataBinding {

    // views
    @NonNull
    public final com.ralbenex.commont.widget.RoundImageView roundImage;
    @NonNull
    public final android.widget.ImageView downloadImage;
    @NonNull
    public final com.ralbenex.commont.widget.ChrysanthemumView loadingView;
    @NonNull
    public final android.widget.TextView textView;
    @NonNull
    public final com.ralbenex.commont.widget.card.CardImageView vipTag;

    /**
     * _localFieldCount is the number of observable fields the subclass tracks, and it is passed
     * straight to ViewDataBinding.
     */
    public ItemMuscleBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.ralbenex.commont.widget.RoundImageView roundImage
        , android.widget.ImageView downloadImage
        , com.ralbenex.commont.widget.ChrysanthemumView loadingView
        , android.widget.TextView textView
        , com.ralbenex.commont.widget.card.CardImageView vipTag
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.roundImage = roundImage;
        this.downloadImage = downloadImage;
        this.loadingView = loadingView;
        this.textView = textView;
        this.vipTag = vipTag;
    }

    @NonNull
    public static ItemMuscleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemMuscleBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the result is not attached and no parent layout parameters
        // are applied.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ItemMuscleBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        return (ItemMuscleBinding)inflateInternal(inflater, R.layout.item_muscle, null, false, bindingComponent);
    }

    @NonNull
    @Deprecated
    public static ItemMuscleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The layout id is fixed here, so every inflate overload produces a binding for
        // item_muscle only.
        return (ItemMuscleBinding)inflateInternal(inflater, R.layout.item_muscle, root, attachToRoot, component);
    }

    /**
     * For a view already inflated from item_muscle; the layout id tells the library which binding
     * class to build for it.
     */
    public static ItemMuscleBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemMuscleBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (ItemMuscleBinding)bind(bindingComponent, view, R.layout.item_muscle);
    }
}
