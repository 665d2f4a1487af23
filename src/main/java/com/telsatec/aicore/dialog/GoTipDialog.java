/*
 * Shows a dialog that cannot be dismissed by the user and whose Compose content reports a Boolean
 * choice back as the dialog result. A feature flag read once in the constructor picks one of two
 * content composables. Either way the content gets a remembered callback that stores the Boolean
 * through setResult and then cancels the dialog. Content follows the Compose restart-group
 * protocol: it uses the changed-flags to work out which inputs differ from the last composition,
 * skips its body when none did, and registers itself to be run again on recomposition.
 */
package com.telsatec.aicore.dialog;

import android.content.Context;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.commont.unlock.dialog.ComposeResultDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.Nullable;

import unnamed.AppFeatures;
import unnamed.GoTipDialogKt;
import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public final class GoTipDialog extends ComposeResultDialog<Boolean> {
    public static final int $stable = ComposeResultDialog.$stable;
    public final boolean useAltContent;

    public GoTipDialog(@NonNull2 Context context) {
        super(context);
        // Back press and outside taps are both blocked, so in the shown code the dialog closes
        // only through a content callback, which sets a result first.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Read once here, so a later change of the feature flag does not switch the content of a
        // dialog that already exists.
        this.useAltContent = AppFeatures.isAltContentEnabled();
    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public void Content(boolean z, @Nullable Composer composer, int i2) {
        int i3;
        // The group opened with this key must be closed by endRestartGroup at the end, on both the
        // executing path and the skipping path.
        Composer startRestartGroup = composer.startRestartGroup(-894652899);
        // When the caller passed no known state for z (bits 2 and 4 clear), z is compared with its
        // value from the last composition: 4 marks it changed, 2 unchanged.
        if ((i2 & 6) == 0) {
            i3 = (startRestartGroup.changed(z) ? 4 : 2) | i2;
        } else {
            i3 = i2;
        }
        // The same check is done for the receiver, in bits 16 and 32; bit 64 selects instance
        // comparison instead of equality.
        if ((i2 & 48) == 0) {
            i3 |= ((i2 & 64) == 0 ? startRestartGroup.changed(this) : startRestartGroup.changedInstance(this)) ? 32 : 16;
        }
        // The body is skipped only when both inputs are known unchanged and bit 1 (forced run) is
        // clear. Example: i3 = 2 | 16 = 18 gives 18 & 19 = 18, so it skips; a changed receiver
        // gives 2 | 32 = 34, and 34 & 19 = 2, so it runs.
        if (startRestartGroup.shouldExecute((i3 & 19) != 18, i3 & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-894652899, i3, -1, "com.telsatec.aicore.dialog.GoTipDialog.Content (GoTipDialog.kt:40)");
            }
            boolean z2 = true;
            if (this.useAltContent) {
                startRestartGroup.startReplaceGroup(1962610677);
                // The callback captures this, so it is rebuilt only when the receiver changed or
                // nothing is remembered yet; otherwise the stored lambda is reused across
                // recompositions.
                if ((i3 & 112) != 32 && ((i3 & 64) == 0 || !startRestartGroup.changedInstance(this))) {
                    z2 = false;
                }
                Object rememberedValue2 = startRestartGroup.rememberedValue();
                if (z2 || rememberedValue2 == Composer.Companion.getEmpty()) {
                    rememberedValue2 = new Function1() {
                        @Override
                        public final Object invoke(Object obj) {
                            Unit Content$lambda$1$lambda$0;
                            Content$lambda$1$lambda$0 = GoTipDialog.Content$lambda$1$lambda$0(GoTipDialog.this, ((Boolean) obj).booleanValue());
                            return Content$lambda$1$lambda$0;
                        }
                    };
                    startRestartGroup.updateRememberedValue(rememberedValue2);
                }
                // The alternative content takes no z, and the 0 flags pass no change state for the
                // callback.
                GoTipDialogKt.showChinaGoTipContent((Function1) rememberedValue2, startRestartGroup, 0);
                startRestartGroup.endReplaceGroup();
            } else {
                startRestartGroup.startReplaceGroup(1962728477);
                if ((i3 & 112) != 32) {
                    boolean z3 = false;
                    if ((i3 & 64) != 0 && startRestartGroup.changedInstance(this)) {
                        z3 = true;
                    }
                    z2 = z3;
                }
                Object rememberedValue3 = startRestartGroup.rememberedValue();
                if (z2 || rememberedValue3 == Composer.Companion.getEmpty()) {
                    rememberedValue3 = new Function1() {
                        @Override
                        public final Object invoke(Object obj) {
                            Unit Content$lambda$3$lambda$2;
                            Content$lambda$3$lambda$2 = GoTipDialog.Content$lambda$3$lambda$2(GoTipDialog.this, ((Boolean) obj).booleanValue());
                            return Content$lambda$3$lambda$2;
                        }
                    };
                    startRestartGroup.updateRememberedValue(rememberedValue3);
                }
                // i3 & 14 forwards only z's change bits, which matches z being the first parameter
                // of showGoTipContent.
                GoTipDialogKt.showGoTipContent(z, (Function1) rememberedValue3, startRestartGroup, i3 & 14);
                startRestartGroup.endReplaceGroup();
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            startRestartGroup.skipToGroupEnd();
        }
        // A non-null scope means this group can be recomposed on its own; it is told to call
        // Content again with the same z and flags.
        ScopeUpdateScope endRestartGroup = startRestartGroup.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.updateScope(new Function2() {
                @Override
                public final Object invoke(Object obj, Object obj2) {
                    Unit Content$lambda$4;
                    Content$lambda$4 = GoTipDialog.Content$lambda$4(GoTipDialog.this, z, i2, (Composer) obj, ((Integer) obj2).intValue());
                    return Content$lambda$4;
                }
            });
        }
    }

    public static final Unit Content$lambda$1$lambda$0(GoTipDialog goTipDialog, boolean b2) {
        // setResult comes before cancel, so the result is already stored by the time the dialog
        // closes.
        goTipDialog.setResult(b2);
        goTipDialog.cancel();
        return Unit.INSTANCE;
    }

    public static final Unit Content$lambda$3$lambda$2(GoTipDialog goTipDialog, boolean b2) {
        goTipDialog.setResult(b2);
        goTipDialog.cancel();
        return Unit.INSTANCE;
    }

    public static final Unit Content$lambda$4(GoTipDialog goTipDialog, boolean z, int i2, Composer composer, int i3) {
        // Bit 1 is forced on so that the re-run executes instead of skipping; updateChangedFlags
        // adjusts the other bits for the new call.
        goTipDialog.Content(z, composer, RecomposeScopeImplKt.updateChangedFlags(i2 | 1));
        return Unit.INSTANCE;
    }

    @Override
    public void ResultContent(Boolean o, Composer composer, int i) {
        // o is unboxed here, so a null value throws instead of reaching Content.
        Content(o, composer, i);
    }
}
