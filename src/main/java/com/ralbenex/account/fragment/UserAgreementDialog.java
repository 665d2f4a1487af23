/*
 * Shows agreement content in a dialog that closes itself after either answer. Callers set it up by
 * chaining setOnAgree, onDismiss and showIfNotShowing, and each call returns the same dialog.
 * Content reads the local context and builds a string from its package name and two click
 * callbacks, then hands all three to AgreementContent.show. The agree callback reads the onAgree
 * field at click time, so a setOnAgree made after the first composition still takes effect.
 */
package com.ralbenex.account.fragment;

import android.content.Context;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import com.ralbenex.codeutils.AiEffectProcessor;
import com.ralbenex.commont.base.dialog.BaseComposeDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.Nullable;

import unnamed.NonNull2;
import unnamed.AgreementContent;

@StabilityInferred(parameters = 0)
public final class UserAgreementDialog extends BaseComposeDialog {

    public static final int $stable = 8;

    public UserAgreementDialog(@NonNull2 Context context) {
        super(context);
    }


    /**
     * Stays null until setOnAgree is called, and while it is null agreeing only dismisses the
     * dialog.
     */
    @Nullable
    public Function0<Unit> onAgree;

    @NonNull2
    public final UserAgreementDialog setOnAgree(@NonNull2 Function0<Unit> onAgree) {
        // Overwrites any earlier callback, because only one is held at a time.
        this.onAgree = onAgree;
        return this;
    }

    @NonNull2
    public final UserAgreementDialog onDismiss(@NonNull2 Function0<Unit> block) {
        // The dialog argument the listener receives is ignored, and block is invoked with no
        // arguments each time the listener fires.
        setOnDismissListener(dialog -> block.invoke());
        return this;
    }

    @NonNull2
    public final UserAgreementDialog showIfNotShowing() {
        // A second call while the dialog is visible does nothing more, so show() runs at most once
        // per visible period.
        if (!isShowing()) {
            show();
        }
        return this;
    }

    @Override
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public void Content(@Nullable Composer composer, int index) {
        Composer restartComposer = composer.startRestartGroup(-1061683723);
        int dirty = index;
        // When the low two bits of index are zero, this step asks whether the dialog instance
        // changed: a changed instance sets 4 and an unchanged one sets 2.
        if (((index & 6) == 0)) {
            dirty = (restartComposer.changedInstance(this) ? 4 : 2) | index;
        }
        // Example: index 0 with an unchanged instance gives dirty 2, so (dirty & 3) != 2 is false,
        // and the body may be skipped through skipToGroupEnd.
        if (restartComposer.shouldExecute((dirty & 3) != 2, dirty & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1061683723, dirty, -1, "com.ralbenex.account.fragment.UserAgreementDialog.Content (UserAgreementDialog.kt:58)");
            }

            Context context = restartComposer.consume(AndroidCompositionLocals_androidKt.getLocalContext());

            // Derived from the package name once and remembered across recompositions
            Object rememberedText = restartComposer.rememberedValue();
            if ((rememberedText == Composer.Companion.getEmpty())) {
                rememberedText = AiEffectProcessor.forPackageName(context.getPackageName());
                restartComposer.updateRememberedValue(rememberedText);
            }
            // The cast holds because this slot is only ever filled with the String computed above.
            String packageName = (String) rememberedText;

            // Remembered slots are read in a fixed order: text, then disagree, then agree.
            // Inserting or moving a remember step changes which stored value each read returns.
            boolean changedForDisagree = restartComposer.changedInstance(this);
            Object onDisagree = restartComposer.rememberedValue();
            if (changedForDisagree || (onDisagree == Composer.Companion.getEmpty())) {
                onDisagree = (Function0<Unit>) () -> {
                    dismiss();
                    return Unit.INSTANCE;
                };
                restartComposer.updateRememberedValue(onDisagree);
            }

            boolean changedForAgree = restartComposer.changedInstance(this);
            Object onAgree = restartComposer.rememberedValue();
            if (changedForAgree || (onAgree == Composer.Companion.getEmpty())) {
                onAgree = (Function0<Unit>) () -> {
                    // Reads the field when clicked instead of capturing it when the lambda is
                    // built. The callback runs before dismiss(), while the dialog is still open.
                    Function0<Unit> it = this.onAgree;
                    if (it != null) {
                        it.invoke();
                    }

                    dismiss();
                    return Unit.INSTANCE;
                };
                restartComposer.updateRememberedValue(onAgree);
            }

            AgreementContent.show(packageName, (Function0) onDisagree, (Function0) onAgree, restartComposer, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            restartComposer.skipToGroupEnd();
        }

        // When a scope comes back, it is given a lambda that calls Content again with index | 1
        // passed through updateChangedFlags, so this function can recompose by itself.
        ScopeUpdateScope sc = restartComposer.endRestartGroup();
        if (sc != null) {
            sc.updateScope((nextComposer, changed) -> {
                Content(nextComposer, RecomposeScopeImplKt.updateChangedFlags(index | 1));
                return Unit.INSTANCE;
            });
        }

    }
}
