/*
 * Holds typed references to the four views of the item_skin layout. Its static factories either
 * inflate that layout or bind a view already inflated from it, and each returns the concrete
 * binding cast to this type. Overloads without a component use
 * DataBindingUtil.getDefaultComponent() and forward to the overloads that take one.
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

public abstract class ItemSkinBinding extends ViewDataBinding {

    // views
    @NonNull
    public final com.ralbenex.commont.widget.ShapeView pointView;
    @NonNull
    public final com.ralbenex.commont.widget.ShapeView redPointView;
    @NonNull
    public final com.ralbenex.commont.widget.SuperTextView superTextView;
    @NonNull
    public final android.widget.ImageView tagImage;

    /**
     * The subclass must pass the views in this fixed order; pointView and redPointView share a
     * type, so swapping them would still compile.
     */
    public ItemSkinBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.ralbenex.commont.widget.ShapeView pointView
        , com.ralbenex.commont.widget.ShapeView redPointView
        , com.ralbenex.commont.widget.SuperTextView superTextView
        , android.widget.ImageView tagImage
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.pointView = pointView;
        this.redPointView = redPointView;
        this.superTextView = superTextView;
        this.tagImage = tagImage;
    }

    @NonNull
    public static ItemSkinBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // When attachToRoot is true, the inflated view is added to root; when it is false, root is
        // used only for layout parameters.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemSkinBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ItemSkinBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        return (ItemSkinBinding)inflateInternal(inflater, R.layout.item_skin, null, false, bindingComponent);
    }

    @NonNull
    @Deprecated
    public static ItemSkinBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (ItemSkinBinding)inflateInternal(inflater, R.layout.item_skin, root, attachToRoot, component);
    }

    /**
     * Works on a view inflated from item_skin, which the library matches through that layout id.
     */
    public static ItemSkinBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemSkinBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (ItemSkinBinding)bind(bindingComponent, view, R.layout.item_skin);
    }
}
