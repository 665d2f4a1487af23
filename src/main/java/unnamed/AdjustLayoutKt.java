/*
 * Composes a custom layout node measured by a remembered ColumnMeasurePolicy2, which is built from
 * index, vertical and horizontal, and gives it two child column nodes tagged with layout ids 0 and
 * 1. The first child hosts content and the second hosts minContent, and both lambdas get the same
 * column scope and index. A change bitmask built up front lets the whole body be skipped when no
 * argument changed. The restart scope re-invokes the function through recomposeAdjustLayoutContent
 * with the last arguments.
 */
package unnamed;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.foundation.layout.ColumnScopeInstance;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableInferredTarget;
import androidx.compose.runtime.ComposablesKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.layout.LayoutIdKt;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function4;

import org.jetbrains.annotations.Nullable;

public final class AdjustLayoutKt {

    /**
     * Restart entry for the scope registered at the end of AdjustLayoutContent. ORing 1 into
     * changed sets the force bit, so the body re-executes instead of skipping. The force argument
     * from the scope is not read.
     */
    public static Unit recomposeAdjustLayoutContent(Modifier modifier, int index, Arrangement.Vertical vertical,
            Alignment.Horizontal horizontal, Function4 content, Function4 minContent, int changed, int defaults,
            Composer composer, int force) {
        AdjustLayoutContent(modifier, index, vertical, horizontal, content, minContent, composer,
                RecomposeScopeImplKt.updateChangedFlags(changed | 1), defaults);
        return Unit.INSTANCE;
    }

    @Composable
    @ComposableInferredTarget(scheme = "[androidx.compose.ui.UiComposable[androidx.compose.ui.UiComposable][androidx.compose.ui.UiComposable]]")
    public static final void AdjustLayoutContent(@Nullable Modifier modifier,
                                                 int index,
                                                 @Nullable Arrangement.Vertical vertical,
                                                 @Nullable Alignment.Horizontal horizontal,
                                                 @NonNull2 Function4<? super ColumnScope, ? super Integer, ? super Composer, ? super Integer, Unit> content,
                                                 @NonNull2 Function4<? super ColumnScope, ? super Integer, ? super Composer, ? super Integer, Unit> minContent,
                                                 @Nullable Composer composer,
                                                 int changed,
                                                 int defaults) {
        // dirty packs bit 1 as force, then one slot per argument whose lower value means same and
        // higher means changed: modifier 2/4, index 16/32, vertical 128/256, horizontal 1024/2048,
        // content 8192/16384, minContent 65536/131072.
        int dirty = changed;
        Composer startRestartGroup = composer.startRestartGroup(401328745);
        // defaults bits 1, 4 and 8 mark modifier, vertical and horizontal as omitted. An omitted
        // argument's slot is filled with 6, 384 or 3072 without comparing, and its default value
        // is substituted only inside the executing branch.
        int modifierDefault = defaults & 1;
        Modifier currentModifier;
        if (modifierDefault != 0) {
            dirty = changed | 6;
            currentModifier = modifier;
        } else if ((changed & 6) == 0) {
            currentModifier = modifier;
            dirty = (startRestartGroup.changed(modifier) ? 4 : 2) | changed;
        } else {
            currentModifier = modifier;
        }
        // Each slot is compared through the composer only when the caller's changed bits for it
        // are zero; otherwise the caller's bits are kept as given.
        if ((changed & 48) == 0) {
            dirty |= startRestartGroup.changed(index) ? 32 : 16;
        }
        int verticalDefault = defaults & 4;
        Arrangement.Vertical currentVertical;
        if (verticalDefault != 0) {
            dirty |= 384;
            currentVertical = vertical;
        } else if ((changed & 384) == 0) {
            currentVertical = vertical;
            dirty |= startRestartGroup.changed(vertical) ? 256 : 128;
        } else {
            currentVertical = vertical;
        }
        int horizontalDefault = defaults & 8;
        Alignment.Horizontal currentHorizontal;
        if (horizontalDefault != 0) {
            dirty |= 3072;
            currentHorizontal = horizontal;
        } else if ((changed & 3072) == 0) {
            currentHorizontal = horizontal;
            dirty |= startRestartGroup.changed(horizontal) ? 2048 : 1024;
        } else {
            currentHorizontal = horizontal;
        }
        if ((changed & 24576) == 0) {
            dirty |= startRestartGroup.changedInstance(content) ? 16384 : 8192;
        }
        if ((196608 & changed) == 0) {
            dirty |= startRestartGroup.changedInstance(minContent) ? 131072 : 65536;
        }
        // Skips only when every slot reports same and the force bit is clear. 74899 masks bit 1
        // plus the low bit of each slot, and 74898 is that mask with only the same bits set.
        // Example: if only horizontal changed, its slot holds 2048, so 1024 is missing from dirty
        // & 74899, the result differs from 74898 and the body runs.
        if (startRestartGroup.shouldExecute((dirty & 74899) != 74898, dirty & 1)) {
            // The restart lambda captures these substituted values, and because the same defaults
            // mask is passed back, they are substituted again on the next run.
            if (modifierDefault != 0) {
                currentModifier = Modifier.Companion;
            }
            if (verticalDefault != 0) {
                currentVertical = Arrangement.INSTANCE.getTop();
            }
            if (horizontalDefault != 0) {
                currentHorizontal = Alignment.Companion.getStart();
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(401328745, dirty, -1, "com.ralbenex.newphotofix.ui.controller.adjust.AdjustLayout (AdjustLayout.kt:58)");
            }
            int indexDirty = dirty & 112;
            // The policy is rebuilt only when index, vertical or horizontal reported changed (32,
            // 256, 2048) or nothing is remembered yet. A change to the modifier or the lambdas
            // alone keeps the same policy object.
            boolean invalid = (indexDirty == 32) | ((dirty & 896) == 256) | ((dirty & 7168) == 2048);
            Object rememberedValue = startRestartGroup.rememberedValue();
            if (invalid || rememberedValue == Composer.Companion.getEmpty()) {
                rememberedValue = new ColumnMeasurePolicy2(index, currentVertical, currentHorizontal, 0, null);
                startRestartGroup.updateRememberedValue(rememberedValue);
            }
            ColumnMeasurePolicy2 measurePolicy = (ColumnMeasurePolicy2) rememberedValue;
            // Key hash, composition locals and the materialized modifier are gathered first, then
            // written onto the outer node by the updater below.
            int currentCompositeKeyHash = Long.hashCode(ComposablesKt.getCurrentCompositeKeyHashCode(startRestartGroup, 0));
            CompositionLocalMap currentCompositionLocalMap = startRestartGroup.getCurrentCompositionLocalMap();
            Modifier materializeModifier = ComposedModifierKt.materializeModifier(startRestartGroup, currentModifier);
            ComposeUiNode.Companion companion = ComposeUiNode.Companion;
            Function0<ComposeUiNode> constructor = companion.getConstructor();
            if (startRestartGroup.getApplier() == null) {
                ComposablesKt.invalidApplier();
            }
            startRestartGroup.startReusableNode();
            // On first insertion a node is created from the constructor; on recomposition the node
            // already at this position is reused.
            if (startRestartGroup.getInserting()) {
                startRestartGroup.createNode(constructor);
            } else {
                startRestartGroup.useNode();
            }
            Composer updater = Updater.constructor_impl(startRestartGroup);
            Updater.set_impl_2(updater, measurePolicy, companion.getSetMeasurePolicy());
            Updater.set_impl_2(updater, currentCompositionLocalMap, companion.getSetResolvedCompositionLocals());
            Updater.set_impl_2(updater, currentCompositeKeyHash, companion.getSetCompositeKeyHash());
            Updater.reconcile_impl(updater, companion.getApplyOnDeactivatedNodeAssertion());
            Updater.set_impl_2(updater, materializeModifier, companion.getSetModifier());
            Modifier.Companion modifierCompanion = Modifier.Companion;
            // The first child gets layout id 0 and the second gets 1. Both children use a top,
            // start column, so the caller's vertical and horizontal reach only the outer policy.
            Modifier contentModifier = LayoutIdKt.layoutId(modifierCompanion, 0);
            Arrangement arrangement = Arrangement.INSTANCE;
            Arrangement.Vertical top = arrangement.getTop();
            Alignment.Companion companion2 = Alignment.Companion;
            MeasurePolicy columnPolicy = ColumnKt.columnMeasurePolicy(top, companion2.getStart(), startRestartGroup, 0);
            int currentCompositeKeyHash2 = Long.hashCode(ComposablesKt.getCurrentCompositeKeyHashCode(startRestartGroup, 0));
            CompositionLocalMap currentCompositionLocalMap2 = startRestartGroup.getCurrentCompositionLocalMap();
            Modifier materializeModifier2 = ComposedModifierKt.materializeModifier(startRestartGroup, contentModifier);
            Function0<ComposeUiNode> constructor2 = companion.getConstructor();
            if (startRestartGroup.getApplier() == null) {
                ComposablesKt.invalidApplier();
            }
            startRestartGroup.startReusableNode();
            if (startRestartGroup.getInserting()) {
                startRestartGroup.createNode(constructor2);
            } else {
                startRestartGroup.useNode();
            }
            Composer updater2 = Updater.constructor_impl(startRestartGroup);
            Updater.set_impl_2(updater2, columnPolicy, companion.getSetMeasurePolicy());
            Updater.set_impl_2(updater2, currentCompositionLocalMap2, companion.getSetResolvedCompositionLocals());
            Updater.set_impl_2(updater2, currentCompositeKeyHash2, companion.getSetCompositeKeyHash());
            Updater.reconcile_impl(updater2, companion.getApplyOnDeactivatedNodeAssertion());
            Updater.set_impl_2(updater2, materializeModifier2, companion.getSetModifier());
            ColumnScopeInstance columnScopeInstance = ColumnScopeInstance.INSTANCE;
            startRestartGroup.startMovableGroup(-561643744, content);
            // The lambda's changed argument is 6 for the scope slot, the outer index bits in the
            // index slot, and the lambda's own dirty bits shifted into the 128/256 slot. Example:
            // a changed content sets 16384, and 16384 >> 6 = 256, which survives the 896 mask.
            int slotDirty = 6 | indexDirty;
            content.invoke(columnScopeInstance, Integer.valueOf(index), startRestartGroup, Integer.valueOf(((dirty >> 6) & 896) | slotDirty));
            startRestartGroup.endMovableGroup();
            startRestartGroup.endNode();
            Modifier minContentModifier = LayoutIdKt.layoutId(modifierCompanion, 1);
            MeasurePolicy columnPolicy2 = ColumnKt.columnMeasurePolicy(arrangement.getTop(), companion2.getStart(), startRestartGroup, 0);
            int currentCompositeKeyHash3 = Long.hashCode(ComposablesKt.getCurrentCompositeKeyHashCode(startRestartGroup, 0));
            CompositionLocalMap currentCompositionLocalMap3 = startRestartGroup.getCurrentCompositionLocalMap();
            Modifier materializeModifier3 = ComposedModifierKt.materializeModifier(startRestartGroup, minContentModifier);
            Function0<ComposeUiNode> constructor3 = companion.getConstructor();
            if (startRestartGroup.getApplier() == null) {
                ComposablesKt.invalidApplier();
            }
            startRestartGroup.startReusableNode();
            if (startRestartGroup.getInserting()) {
                startRestartGroup.createNode(constructor3);
            } else {
                startRestartGroup.useNode();
            }
            Composer updater3 = Updater.constructor_impl(startRestartGroup);
            Updater.set_impl_2(updater3, columnPolicy2, companion.getSetMeasurePolicy());
            Updater.set_impl_2(updater3, currentCompositionLocalMap3, companion.getSetResolvedCompositionLocals());
            Updater.set_impl_2(updater3, currentCompositeKeyHash3, companion.getSetCompositeKeyHash());
            Updater.reconcile_impl(updater3, companion.getApplyOnDeactivatedNodeAssertion());
            Updater.set_impl_2(updater3, materializeModifier3, companion.getSetModifier());
            startRestartGroup.startMovableGroup(1775354203, minContent);
            // minContent's bits sit three places higher, so a shift by 9 lands them in the same
            // slot: 131072 >> 9 = 256.
            minContent.invoke(columnScopeInstance, Integer.valueOf(index), startRestartGroup, Integer.valueOf(((dirty >> 9) & 896) | slotDirty));
            startRestartGroup.endMovableGroup();
            // The first endNode closes the minContent child and the second closes the outer node
            // opened at the top.
            startRestartGroup.endNode();
            startRestartGroup.endNode();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            startRestartGroup.skipToGroupEnd();
        }
        Arrangement.Vertical lastVertical = currentVertical;
        // endRestartGroup returns null when nothing in the group can trigger recomposition.
        // Otherwise the lambda re-enters with the last resolved arguments and the original changed
        // and defaults masks.
        ScopeUpdateScope endRestartGroup = startRestartGroup.endRestartGroup();
        if (endRestartGroup != null) {
            Modifier lastModifier = currentModifier;
            Alignment.Horizontal lastHorizontal = currentHorizontal;
            endRestartGroup.updateScope((nextComposer, force) -> recomposeAdjustLayoutContent(lastModifier, index,
                    lastVertical, lastHorizontal, content, minContent, changed, defaults, nextComposer, force));
        }
    }
}
