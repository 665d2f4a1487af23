/*
 * A Compose-based dialog whose Content shows the new-user icon-change screen through
 * NewUserChangeIconDialogKtKt.showContent. It hands that screen a callback that dismisses this
 * dialog. Content runs inside a restart group: it works out whether this dialog instance changed
 * and skips the body when nothing did. It keeps one remembered dismiss lambda across
 * recompositions, and it registers itself to run again when its scope is invalidated.
 */
package com.ralbenex.account.appicon;

import android.content.Context;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.commont.base.dialog.BaseComposeDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.Nullable;

import unnamed.NewUserChangeIconDialogKtKt;
import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public final class NewUserChangeIconDialog extends BaseComposeDialog {
    public static final int $stable = BaseComposeDialog.$stable;

    @Override
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public void Content(@Nullable Composer composer, int changed) {
        Composer startRestartGroup = composer.startRestartGroup(2080182927);
        int dirty = changed;
        // When the incoming flags leave this receiver's state open, the composer is asked whether
        // it changed, and the answer is merged into dirty.
        if ((changed & 6) == 0) {
            if ((changed & 8) == 0 ? startRestartGroup.changed(this) : startRestartGroup.changedInstance(this)) {
                dirty = 4;
            } else {
                dirty = 2;
            }
            dirty = changed | dirty;
        }
        // The body is skipped only when the flags show this receiver unchanged and the composer
        // allows skipping.
        if (startRestartGroup.shouldExecute((dirty & 3) != 2, dirty & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(2080182927, dirty, -1, "com.ralbenex.account.appicon.NewUserChangeIconDialog.Content (NewUserChangeIconDialog.kt:37)");
            }
            boolean invalid = (dirty & 14) == 4 || ((dirty & 8) != 0 && startRestartGroup.changedInstance(this));
            Object rememberedValue = startRestartGroup.rememberedValue();
            // The dismiss lambda is created once and reused until this instance changes, so
            // showContent receives the same callback object across recompositions.
            if (invalid || rememberedValue == Composer.Companion.getEmpty()) {
                rememberedValue = (Function0<Unit>) () -> {
                    dismiss();
                    return Unit.INSTANCE;
                };
                startRestartGroup.updateRememberedValue(rememberedValue);
            }
            NewUserChangeIconDialogKtKt.showContent((Function0) rememberedValue, startRestartGroup, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            startRestartGroup.skipToGroupEnd();
        }
        ScopeUpdateScope endRestartGroup = startRestartGroup.endRestartGroup();
        if (endRestartGroup != null) {
            // When this scope recomposes, Content is called again with the new composer and
            // updated changed flags.
            endRestartGroup.updateScope((composer2, changed2) -> {
                Content(composer2, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
                return Unit.INSTANCE;
            });
        }
    }

    public NewUserChangeIconDialog(@NonNull2 Context context) {
        super(context);
    }
}
