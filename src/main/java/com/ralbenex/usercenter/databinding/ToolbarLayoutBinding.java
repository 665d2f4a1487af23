/*
 * Declares the toolbar layout binding that the other layouts include. It keeps the root
 * ConstraintLayout, a CardImageView back button and a title TextView, and provides bind and
 * inflate factories for R.layout.toolbar_layout. The factories without a component pass in
 * DataBindingUtil.getDefaultComponent() and reach ViewDataBinding through the deprecated
 * overloads.
 */
package com.ralbenex.usercenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.widget.card.CardImageView;
import com.ralbenex.usercenter.R;

public abstract class ToolbarLayoutBinding extends ViewDataBinding {

    @NonNull
    public final CardImageView backButton;

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final TextView titleText;

    /**
     * The parameter root is the ConstraintLayout stored as rootLayout; ivBack and tvTitle become
     * backButton and titleText. The subclass fills them from slots 0, 1 and 2.
     */
    public ToolbarLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
            , ConstraintLayout root
            , CardImageView ivBack
            , TextView tvTitle
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = root;
        this.backButton = ivBack;
        this.titleText = tvTitle;
    }

    /**
     * Used on a view that is already inflated; the layout id passed on is toolbar_layout.
     */
    public static ToolbarLayoutBinding bind(@NonNull View view) {
        return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ToolbarLayoutBinding bindWithComponent(@NonNull View view, @Nullable Object component) {
        return (ToolbarLayoutBinding) ViewDataBinding.bind(component, view, R.layout.toolbar_layout);
    }

    @NonNull
    public static ToolbarLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Only adds the default component; parent and attach flag are unchanged.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ToolbarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attach, so layout parameters from a container are not applied.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ToolbarLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (ToolbarLayoutBinding) ViewDataBinding.inflateInternal(inflater, R.layout.toolbar_layout, null, false, component);
    }

    @Deprecated
    @NonNull
    public static ToolbarLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Every inflate path ends here or in the two-argument component overload, both using
        // inflateInternal with toolbar_layout.
        return (ToolbarLayoutBinding) ViewDataBinding.inflateInternal(inflater, R.layout.toolbar_layout, root, attachToRoot, component);
    }
}
