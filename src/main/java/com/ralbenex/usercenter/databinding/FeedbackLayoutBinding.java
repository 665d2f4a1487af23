/*
 * Exposes the feedback page's back button and web view as final fields and gives static ways to
 * get a binding for R.layout.feedback_layout. The one-argument inflate goes through the deprecated
 * component overload, which inflates with no parent. The three-argument overload lets the caller
 * choose the parent and whether to attach. bind wraps an existing tree. Only the deprecated
 * overload takes a caller-chosen component.
 */
package com.ralbenex.usercenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.usercenter.R;

/**
 * Views of feedback_layout, the feedback page: the back button and the web view that shows the common-problems page.
 */
public abstract class FeedbackLayoutBinding extends ViewDataBinding {
    @NonNull
    public final ImageView backButton;

    @NonNull
    public final WebView webView;

    /**
     * Stores the two views the subclass supplies; _localFieldCount is passed through to the base
     * class.
     */
    public FeedbackLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView backButton, WebView webView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backButton = backButton;
        this.webView = webView;
    }

    @NonNull
    public static FeedbackLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FeedbackLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return (FeedbackLayoutBinding) inflateInternal(inflater, R.layout.feedback_layout, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FeedbackLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (FeedbackLayoutBinding) inflateInternal(inflater, R.layout.feedback_layout, null, false, component);
    }

    /**
     * Does not inflate; the view should be the root of a feedback_layout tree, and the result is
     * cast to this type.
     */
    public static FeedbackLayoutBinding bind(@NonNull View view) {
        return (FeedbackLayoutBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.feedback_layout);
    }
}
