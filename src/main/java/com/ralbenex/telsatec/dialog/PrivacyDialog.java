/*
 * Shows a non-cancelable consent dialog whose text contains tappable links to the user agreement
 * and privacy policy, and reports the user's choice to a PrivacyDecisionListener. Agreeing
 * dismisses the dialog and calls onAgree. The first refusal, in normal mode, replaces the dialog
 * with a second one in disagree mode that shows different text and an agree-and-continue button.
 * Refusing that second dialog calls onDisagree. The links open UserAgreeActivity screens through
 * the Activity found behind the dialog's context.
 */
package com.ralbenex.telsatec.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.ralbenex.account.activity.UserAgreeActivity;
import com.ralbenex.codeutils.CodeUtils;
import com.ralbenex.telsatec.R;

import unnamed.StringResolver2;

public class PrivacyDialog extends AppCompatDialog {

    public final boolean disagreeMode;
    @NonNull
    public PrivacyDecisionListener listener;

    public TextView contentText;
    public TextView agreeButton;
    public TextView disagreeButton;


    /**
     * Span that colors its text with a fixed color, removes the underline and forwards taps to the
     * given listener. LinkMovementMethod on the text view is what delivers those taps.
     */
    public static class ColoredLinkSpan extends ClickableSpan implements View.OnClickListener {
        public final View.OnClickListener clickListener;
        public final int linkColor;

        public ColoredLinkSpan(String color, View.OnClickListener clickListener) {
            this.clickListener = clickListener;
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            linkColor = Color.parseColor(color);
        }

        public ColoredLinkSpan(int color, View.OnClickListener clickListener) {
            this.clickListener = clickListener;
            linkColor = color;
        }

        @Override
        public void onClick(View widget) {
            clickListener.onClick(widget);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(linkColor);
            ds.setUnderlineText(false);
        }
    }


    public PrivacyDialog(@NonNull Activity context, @NonNull PrivacyDecisionListener listener, boolean disagreeMode) {
        super(context, R.style.transparentFrameWindowStyle);
        this.disagreeMode = disagreeMode;
        this.listener = listener;
        // The view is built in the constructor, so disagreeMode must be assigned before initView
        // reads it.
        initView(context);

    }


    /**
     * Unwraps ContextWrapper layers recursively until an Activity is found, and returns null when
     * the chain ends without one.
     */
    private Activity getActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    public PrivacyDialog(@NonNull Activity context, @NonNull PrivacyDecisionListener listener) {
        this(context, listener, false);
    }

    public final void openUserAgreement(View view) {
        Activity activity = getActivity(getContext());
        UserAgreeActivity.startUserAgreement(activity);
    }

    public final void openPrivacyPolicy(View view) {

        Activity activity = getActivity(getContext());
        UserAgreeActivity.startPrivacy(activity);

    }

    public final void onAgreeClick(View view) {
        dismiss();
        // Dismisses before notifying the listener, passing this dialog as the argument.
        listener.onAgree(this);
    }

    public final void onDisagreeClick(View view) {
        if (disagreeMode) {
            listener.onDisagree(this);
        } else {
            Activity activity = getActivity(getContext());
            // Only shows the follow-up dialog when a live Activity is still reachable. This dialog
            // is dismissed either way, so if the Activity is gone the refusal leaves no dialog and
            // no listener call.
            if (activity != null && !activity.isDestroyed())
                new PrivacyDialog(activity, listener, true).show();
            dismiss();
        }
    }

    public void initView(Context context) {

        setContentView(R.layout.dialog_private);
        contentText = findViewById(R.id.tv_privacy_content);
        agreeButton = findViewById(R.id.btn_privacy_agree);
        disagreeButton = findViewById(R.id.btn_privacy_disagree);


        // Back press and outside taps cannot close the dialog, so only the two buttons end it.
        setCancelable(false);


        if (disagreeMode) {
            contentText.setText(StringResolver2.getString(R.string.privacy_policy_dialog_disagree_content, CodeUtils.getAppName()));
            agreeButton.setText(R.string.privacy_policy_dialog_agree_and_continue);
        }


        SpannableStringBuilder spannableString;
        if (disagreeMode) {
            spannableString = new SpannableStringBuilder(StringResolver2.getString(R.string.privacy_policy_dialog_disagree_content, CodeUtils.getAppName()));
        } else {
            spannableString = new SpannableStringBuilder(context.getString(R.string.privacy_policy_dialog_content));
        }
        String privacyPolicy = context.getString(R.string.privacy_policy);
        String userAgreement = context.getString(R.string.user_agreement);

        // Link ranges are found by a plain text search for the localized terms in the message.
        // indexOf returns the first occurrence, or -1 when the term is absent. In that case
        // setSpan throws and the catch below leaves that term without a link.
        int userAgreementIndex = spannableString.toString().indexOf(userAgreement);
        int userAgreementEnd = userAgreementIndex + userAgreement.length();

        int privacyPolicyIndex = spannableString.toString().indexOf(privacyPolicy);
        int privacyPolicyEnd = privacyPolicyIndex + privacyPolicy.length();

        try {
            ColoredLinkSpan userAgreementSpan = new ColoredLinkSpan("#FF75AC", view -> openUserAgreement(view));
            spannableString.setSpan(userAgreementSpan, userAgreementIndex, userAgreementEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ColoredLinkSpan privacyPolicySpan = new ColoredLinkSpan("#FF75AC", view -> openPrivacyPolicy(view));
            spannableString.setSpan(privacyPolicySpan, privacyPolicyIndex, privacyPolicyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A transparent highlight hides the selection color that LinkMovementMethod would
        // otherwise paint on a tapped link.
        contentText.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        contentText.setText(spannableString);

        findViewById(R.id.btn_privacy_agree).setOnClickListener(this::onAgreeClick);
        findViewById(R.id.btn_privacy_disagree).setOnClickListener(this::onDisagreeClick);

    }


    public interface PrivacyDecisionListener {
        void onDisagree(Dialog dialog);

        void onAgree(Dialog dialog);
    }
}
