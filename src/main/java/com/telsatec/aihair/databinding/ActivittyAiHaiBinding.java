/*
 * Binds the four views of the ConstraintLayout screen layout: a top, bottom and loading
 * ComposeView around a ProxyView. inflate builds the layout and hands its root to bind, which
 * looks each child up by ID in a fixed order and builds the binding only when all four are found.
 * If a lookup fails, the resource name of that ID goes into the error message.
 */
package com.telsatec.aihair.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralbenex.commont.render.view.ProxyView;
import com.telsatec.aihair.R;

import unnamed.NullChecks;

/**
 * Holds direct references to the layout's views so callers need not search for them again.
 */
public final class ActivittyAiHaiBinding implements ViewBinding {

    @NonNull
    public final ComposeView bottomComposeView;

    @NonNull
    public final ComposeView loadingComposeView;

    @NonNull
    public final ProxyView proxyView;

    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ComposeView topComposeView;

    public ActivittyAiHaiBinding(@NonNull ConstraintLayout rootView, @NonNull ComposeView bottomComposeView, @NonNull ComposeView loadingComposeView, @NonNull ProxyView proxyView, @NonNull ComposeView topComposeView) {
        this.rootView = rootView;
        this.bottomComposeView = bottomComposeView;
        this.loadingComposeView = loadingComposeView;
        this.proxyView = proxyView;
        this.topComposeView = topComposeView;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ActivittyAiHaiBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so no parent supplies layout params and the root is not
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivittyAiHaiBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false here and attaching by hand lets the parent supply layout params while
        // attachment still follows the flag; a true flag needs a non-null parent.
        View root = inflater.inflate(R.layout.activitty_ai_hai, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivittyAiHaiBinding bind(@NonNull View rootView) {
        // id2 always holds the ID being looked up. Example: if bottom_compose_view is found but
        // loading_compose_view is not, id2 is left at loading_compose_view and the error names
        // that view.
        int id2 = R.id.bottom_compose_view;
        ComposeView bottomComposeView = (ComposeView) ViewBindings.findChildViewById(rootView, id2);
        if (bottomComposeView != null) {
            id2 = R.id.loading_compose_view;
            ComposeView loadingComposeView = (ComposeView) ViewBindings.findChildViewById(rootView, id2);
            if (loadingComposeView != null) {
                id2 = R.id.proxy_view;
                ProxyView proxyView = (ProxyView) ViewBindings.findChildViewById(rootView, id2);
                if (proxyView != null) {
                    id2 = R.id.top_compose_view;
                    ComposeView topComposeView = (ComposeView) ViewBindings.findChildViewById(rootView, id2);
                    if (topComposeView != null) {
                        // The root view must be a ConstraintLayout, or this cast throws
                        // ClassCastException.
                        return new ActivittyAiHaiBinding((ConstraintLayout) rootView, bottomComposeView, loadingComposeView, proxyView, topComposeView);
                    }
                }
            }
        }
        // Reached when any of the four lookups returns null; getResourceName turns the ID in id2
        // into a readable name for the message.
        NullChecks.throwNullException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id2)));
        return null;
    }
}
