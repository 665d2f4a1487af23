/*
 * Holds one reusable composable lambda that draws a tip: a rounded box with a fixed ARGB fill and,
 * centered inside it, white text loaded from a string resource. tipContent wraps the static
 * renderTip method in a composableLambdaInstance, and callers reach it through
 * INSTANCE.getTipContent(). renderTip emits the Box layout node by hand: it reads the composite
 * key hash, the composition locals and the materialized modifier, then starts or reuses a node,
 * writes those values onto it, emits the Text child and closes the node.
 */
package unnamed;

import androidx.compose.foundation.BackgroundKt;
import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.foundation.layout.BoxScopeInstance;
import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.shape.RoundedCornerShapeKt;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.ComposablesKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.Updater;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.res.StringResources_androidKt;
import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.unit.TextUnitKt;

import com.ralbenex.puzzle.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/* compiled from: PuzzleTip.kt */
public final class PuzzleTipSingletons {
    @NonNull
    public static final PuzzleTipSingletons INSTANCE = new PuzzleTipSingletons();
    /**
     * The key passed to composableLambdaInstance is the same one renderTip passes to
     * traceEventStart. The field is built once when the class loads and is shared by every caller.
     */
    @NonNull
    public static Function2<Composer, Integer, Unit> tipContent = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(-1303438613,
            false, (Function2<Composer, Integer, Unit>) PuzzleTipSingletons::renderTip);

    public static Unit renderTip(Composer composer, int changed) {
        // When the low two bits of changed equal 2, no input has changed and shouldExecute may let
        // the composer skip this group, which leads to skipToGroupEnd. Any other value makes the
        // whole tree emit again.
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1303438613, changed, -1, "com.ralbenex.puzzle.ui.ComposableSingletons$PuzzleTipKt.lambda$-1303438613.<anonymous> (PuzzleTip.kt:49)");
            }
            Modifier.Companion modifierCompanion = Modifier.Companion;
            // The fill is clipped to a 12dp rounded-corner shape, so the corners of the colored
            // area are rounded.
            Modifier modifierBackground_bw27NRU = BackgroundKt.background_bw27NRU(modifierCompanion, ColorKt.Color(4281413937L), RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(12.0F)));
            Alignment.Companion alignmentCompanion = Alignment.Companion;
            // This is the Box policy with top-start content alignment and propagateMinConstraints
            // false; the Text child overrides the alignment with its own align modifier.
            MeasurePolicy measurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(alignmentCompanion.getTopStart(), false);
            // The key hash, the locals and the modifier are read here, before startReusableNode,
            // because they describe the current position in the composition and are written onto
            // the node below.
            int hashCode = Long.hashCode(ComposablesKt.getCurrentCompositeKeyHashCode(composer, 0));
            CompositionLocalMap currentCompositionLocalMap = composer.getCurrentCompositionLocalMap();
            Modifier materializedModifier = ComposedModifierKt.materializeModifier(composer, modifierBackground_bw27NRU);
            ComposeUiNode.Companion companion = ComposeUiNode.Companion;
            Function0<ComposeUiNode> constructor = companion.getConstructor();
            if (composer.getApplier() == null) {
                ComposablesKt.invalidApplier();
            }
            // startReusableNode must be matched by the endNode call after the Text child. A node
            // is created only when the composer is inserting new content; otherwise the existing
            // node is reused.
            composer.startReusableNode();
            if (composer.getInserting()) {
                composer.createNode(constructor);
            } else {
                composer.useNode();
            }
            // The measure policy, the locals, the key hash and the modifier are pushed onto the
            // node through its updater. The modifier is set last, after the reconcile step.
            Composer nodeComposer = Updater.constructor_impl(composer);
            Updater.set_impl_2(nodeComposer, measurePolicy, companion.getSetMeasurePolicy());
            Updater.set_impl_2(nodeComposer, currentCompositionLocalMap, companion.getSetResolvedCompositionLocals());
            Updater.set_impl_2(nodeComposer, hashCode, companion.getSetCompositeKeyHash());
            Updater.reconcile_impl(nodeComposer, companion.getApplyOnDeactivatedNodeAssertion());
            Updater.set_impl_2(nodeComposer, materializedModifier, companion.getSetModifier());
            BoxScope boxScope = BoxScopeInstance.INSTANCE;
            String tipText = StringResources_androidKt.stringResource(R.string.finger_tip, composer, 0);
            long fontSize = TextUnitKt.getSp(14);
            long white_0d7_KjU = Color.Companion.getWhite_0d7_KjU();
            // The 15dp padding is applied inside the aligned child, so the text keeps that gap
            // from the rounded edges and stays centered in the box.
            TextKt.Text_Nvy7gAk(tipText,
                    boxScope.align(PaddingKt.padding_3ABfNKs(modifierCompanion, Dp.constructor_impl(15.0F)),
                            alignmentCompanion.getCenter()), white_0d7_KjU, null, fontSize, null, null, null, 0L, null, null, 0L, 0, false, 0,
                    0, null, null, composer, 24960, 0, 262120);
            // This closes the node opened by startReusableNode. The Text above becomes its only
            // child.
            composer.endNode();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            // This is the skip path: the group's previous output is kept unchanged.
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * This returns the shared static lambda, so each caller gets the same instance.
     */
    @NonNull
    public final Function2<Composer, Integer, Unit> getTipContent() {
        return tipContent;
    }
}
