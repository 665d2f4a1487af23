/*
 * Gives typed access to the seven views of the dialog_questionnaire layout: close and start
 * controls, an icon, and title, content, email and WhatsApp texts. Every bind and inflate overload
 * ends in ViewDataBinding.bind or inflateInternal with that layout id and casts the result to this
 * type. They pass the default binding component when the caller gives none. The concrete subclass
 * locates the views and hands them to the constructor, which keeps each in a final non-null field.
 */
package com.ralbenex.exporter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.widget.card.CardTextView;
import com.ralbenex.exporter.R;

public abstract class DialogQuestionnaireBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatImageView closeButton;

    @NonNull
    public final TextView contentText;

    @NonNull
    public final TextView emailText;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final CardTextView startButton;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView whatsAppText;

    /**
     * Views must arrive in parameter order; five of them are TextViews, so swapped arguments would
     * still compile but store the wrong view in a field.
     */
    public DialogQuestionnaireBinding(Object _bindingComponent, View _root,
            int _localFieldCount, AppCompatImageView closeButton, TextView contentText,
            TextView emailText, ImageView iconImage, CardTextView startButton,
            TextView titleText, TextView whatsAppText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.closeButton = closeButton;
        this.contentText = contentText;
        this.emailText = emailText;
        this.iconImage = iconImage;
        this.startButton = startButton;
        this.titleText = titleText;
        this.whatsAppText = whatsAppText;
    }

    public static DialogQuestionnaireBinding bind(@NonNull View view) {
        // Wraps an already inflated view from this layout, using the default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static DialogQuestionnaireBinding bind(@NonNull View view, @Nullable Object component) {
        return (DialogQuestionnaireBinding)ViewDataBinding.bind(component, view, R.layout.dialog_questionnaire);
    }

    @NonNull
    public static DialogQuestionnaireBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DialogQuestionnaireBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // attachToRoot true adds the inflated view to root; false uses root only for layout
        // parameters.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static DialogQuestionnaireBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (DialogQuestionnaireBinding)ViewDataBinding.inflateInternal(inflater, R.layout.dialog_questionnaire, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static DialogQuestionnaireBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Passes no parent and false, so the caller gets a detached view to add itself.
        return (DialogQuestionnaireBinding)ViewDataBinding.inflateInternal(inflater, R.layout.dialog_questionnaire, null, false, component);
    }
}
