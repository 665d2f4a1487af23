/*
 * Binds a FrameLayout layout whose only required child is one ComposeView. inflate builds the
 * layout, attaching it to the parent only when asked, and passes the root to bind, which finds the
 * ComposeView by ID.
 */
package com.telsatec.aihair.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsatec.aihair.R;

import unnamed.NullChecks;

public final class ActivityAiHairComposeBinding implements ViewBinding {

    @NonNull
    public final ComposeView composeView;

    @NonNull
    public final FrameLayout rootView;

    public ActivityAiHairComposeBinding(@NonNull FrameLayout rootView, @NonNull ComposeView composeView) {
        this.rootView = rootView;
        this.composeView = composeView;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public FrameLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ActivityAiHairComposeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAiHairComposeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here; attachment is done by hand and needs a
        // non-null parent when the flag is true.
        View root = inflater.inflate(R.layout.activity_ai_hair_compose, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityAiHairComposeBinding bind(@NonNull View rootView) {
        int id2 = R.id.compose_view;
        ComposeView composeView = (ComposeView) ViewBindings.findChildViewById(rootView, id2);
        if (composeView != null) {
            // The root must be a FrameLayout for this cast to succeed.
            return new ActivityAiHairComposeBinding((FrameLayout) rootView, composeView);
        }
        // Reached when compose_view is not found under the root; the message gives that ID's
        // resource name.
        NullChecks.throwNullException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id2)));
        return null;
    }
}
