/*
 * Composable column that lays out three content slots top to bottom, or in the opposite order when
 * reversed is true. The caller's changed and defaults bitmasks are merged with the composer's own
 * comparisons into dirty. That value decides whether the body runs or is skipped, fills in omitted
 * arguments, and is sliced into per-argument flags for the measure policy and for each slot. A
 * restart lambda re-enters the same function with the resolved arguments when its scope
 * recomposes.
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
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

import org.jetbrains.annotations.Nullable;

public final class ReverseTripleColumnKt {
    /**
     * Each argument owns a three-bit field in changed and dirty, starting at bit 1 for modifier,
     * and bit 0 forces execution. In defaults, 2 marks reversed as omitted, 4 marks vertical and 8
     * marks horizontal.
     */
    @Composable
    @ComposableInferredTarget(scheme = "[androidx.compose.ui.UiComposable[androidx.compose.ui.UiComposable][androidx.compose.ui.UiComposable][androidx.compose.ui.UiComposable]]")
    public static final void reverseTripleColumn(@NonNull2 Modifier modifier, boolean reversed, @Nullable Arrangement.Vertical vertical, @Nullable Alignment.Horizontal horizontal, @NonNull2 Function3<? super ColumnScope, ? super Composer, ? super Integer, Unit> content1, @NonNull2 Function3<? super ColumnScope, ? super Composer, ? super Integer, Unit> content2, @NonNull2 Function3<? super ColumnScope, ? super Composer, ? super Integer, Unit> content3, @Nullable Composer composer, int changed, int defaults) {
        int dirty = changed;
        Composer current = composer.startRestartGroup(-916924298);
        // The composer is asked only when the caller left modifier's bits unset; 4 records a new
        // value and 2 records the same value as last time.
        if ((changed & 6) == 0) {
            dirty = (current.changed(modifier) ? 4 : 2) | changed;
        }
        int reversedDefault = defaults & 2;
        // An omitted reversed gets both bits (0x30), a pattern whose low bit the skip check reads
        // as unchanged.
        if (reversedDefault != 0) {
            dirty |= 0x30;
        } else if ((changed & 0x30) == 0) {
            dirty |= current.changed(reversed) ? 32 : 16;
        }
        Arrangement.Vertical vertical1;
        if ((changed & 0x180) == 0) {
            int verticalFlag;
            // An omitted vertical is recorded as unchanged (128) without comparing it, because its
            // real value is computed later from reversed.
            if ((defaults & 4) == 0) {
                vertical1 = vertical;
                if (current.changed(vertical)) {
                    verticalFlag = 256;
                } else {
                    verticalFlag = 128;
                }
            } else {
                vertical1 = vertical;
                verticalFlag = 128;
            }
            dirty |= verticalFlag;
        } else {
            vertical1 = vertical;
        }
        int horizontalDefault = defaults & 8;
        Alignment.Horizontal horizontal1;
        if (horizontalDefault != 0) {
            dirty |= 0xc00;
            horizontal1 = horizontal;
        } else if ((changed & 0xc00) == 0) {
            horizontal1 = horizontal;
            dirty |= current.changed(horizontal) ? 2048 : 1024;
        } else {
            horizontal1 = horizontal;
        }
        if ((changed & 0x6000) == 0) {
            // changedInstance compares the lambda as an instance; content2 and content3 use the
            // same test, with their fields three and six bits higher.
            dirty |= current.changedInstance(content1) ? 16384 : 8192;
        }
        if ((changed & 0x30000) == 0) {
            dirty |= current.changedInstance(content2) ? 131072 : 65536;
        }
        if ((changed & 0x180000) == 0) {
            dirty |= current.changedInstance(content3) ? 1048576 : 524288;
        }
        // The mask picks bit 0 plus the low bit of every argument's field, and 599186 is those low
        // bits without bit 0. For example, if every argument reports "same" (2, 16, 128 and so
        // on), the masked value equals 599186 and the body is skipped. If content1 reports 16384
        // instead of 8192, its low bit is missing, the values differ and the body runs.
        if (current.shouldExecute((dirty & 0x92493) != 599186, dirty & 1)) {
            current.startDefaults();
            // With the force bit set, as on a restart, and defaults still valid, defaults are not
            // recomputed, because the incoming arguments already hold the values resolved on the
            // earlier pass.
            if ((changed & 1) != 0 && !current.getDefaultsInvalid()) {
                current.skipToGroupEnd();
                if ((defaults & 4) != 0) {
                    // The vertical field is cleared because that value came from a default, not
                    // from the caller.
                    dirty &= ~0x380;
                }
            } else {
                if (reversedDefault != 0) {
                    reversed = false;
                }
                if ((defaults & 4) != 0) {
                    Arrangement arrangement = Arrangement.INSTANCE;
                    // The default vertical arrangement follows the order. For example, reversed =
                    // true with vertical omitted gives getBottom(), so the reversed stack hugs the
                    // bottom edge.
                    vertical1 = reversed ? arrangement.getBottom() : arrangement.getTop();
                    dirty &= ~0x380;
                }
                if (horizontalDefault != 0) {
                    horizontal1 = Alignment.Companion.getStart();
                }
            }
            current.endDefaults();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-916924298, dirty, -1, "com.telsatec.oneclickcutout.controller.stoke.ReverseTripleColumn (ReverseTripleColumn.kt:20)");
            }
            int shifted = dirty >> 3;
            // This re-packs vertical and horizontal as the first two arguments of
            // columnMeasurePolicy. For example, vertical "changed" is 256 (bit 8); shifting by 3
            // gives bit 5, inside 0x70; the final >> 3 gives 4, the changed pattern at bits 1 to
            // 3. The & 0x7e drops modifier's bits, which end up in bit 0.
            MeasurePolicy measurePolicy = ColumnKt.columnMeasurePolicy(vertical1, horizontal1, current, (dirty & 0xe | shifted & 0x70 | shifted & 0x380) >> 3 & 0x7e);
            int compositeKeyHash = Long.hashCode(ComposablesKt.getCurrentCompositeKeyHashCode(current, 0));
            CompositionLocalMap currentCompositionLocalMap = current.getCurrentCompositionLocalMap();
            Modifier materializedModifier = ComposedModifierKt.materializeModifier(current, modifier);
            ComposeUiNode.Companion nodeCompanion = ComposeUiNode.Companion;
            Function0<ComposeUiNode> factory = nodeCompanion.getConstructor();
            // The presence of an applier is checked before a layout node is emitted.
            if (current.getApplier() == null) {
                ComposablesKt.invalidApplier();
            }
            current.startReusableNode();
            // A node is created only while the group is first being inserted; otherwise the
            // existing node is reused.
            if (current.getInserting()) {
                current.createNode(factory);
            } else {
                current.useNode();
            }
            Composer nodeUpdater = Updater.constructor_impl(current);
            // The measure policy, composition locals, key hash and materialized modifier are
            // pushed onto the node before any child content is composed.
            Updater.set_impl_2(nodeUpdater, measurePolicy, nodeCompanion.getSetMeasurePolicy());
            Updater.set_impl_2(nodeUpdater, currentCompositionLocalMap, nodeCompanion.getSetResolvedCompositionLocals());
            Updater.set_impl_2(nodeUpdater, compositeKeyHash, nodeCompanion.getSetCompositeKeyHash());
            Updater.reconcile_impl(nodeUpdater, nodeCompanion.getApplyOnDeactivatedNodeAssertion());
            Updater.set_impl_2(nodeUpdater, materializedModifier, nodeCompanion.getSetModifier());
            ColumnScopeInstance scope = ColumnScopeInstance.INSTANCE;
            // When reversed, the three slots are emitted bottom-up: third, second, first.
            if (reversed) {
                // Each order has its own replace-group key, so toggling reversed replaces the
                // group instead of matching slots from the other order.
                current.startReplaceGroup(173168477);
                // Movable groups keyed by slot name mark each slot within the current order.
                current.startMovableGroup(1252512347, "third");
                // content3's field at bits 19 to 21 shifts down to bits 4 to 6. The constant 6
                // fills the scope argument's field with a fixed pattern, since the same scope
                // instance is always passed.
                content3.invoke(scope, current, dirty >> 15 & 0x70 | 6);
                current.endMovableGroup();
                current.startMovableGroup(1252514653, "second");
                content2.invoke(scope, current, dirty >> 12 & 0x70 | 6);
                current.endMovableGroup();
                current.startMovableGroup(1252517019, "first");
                content1.invoke(scope, current, dirty >> 9 & 0x70 | 6);
                current.endMovableGroup();
                current.endReplaceGroup();
            } else {
                current.startReplaceGroup(173401597);
                current.startMovableGroup(1252519867, "first");
                content1.invoke(scope, current, dirty >> 9 & 0x70 | 6);
                current.endMovableGroup();
                current.startMovableGroup(1252522173, "second");
                content2.invoke(scope, current, dirty >> 12 & 0x70 | 6);
                current.endMovableGroup();
                current.startMovableGroup(1252524539, "third");
                content3.invoke(scope, current, dirty >> 15 & 0x70 | 6);
                current.endMovableGroup();
                current.endReplaceGroup();
            }
            current.endNode();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            current.skipToGroupEnd();
        }
        // Final copies hold the resolved values so the restart lambda can capture them.
        Arrangement.Vertical finalVertical = vertical1;
        Alignment.Horizontal finalHorizontal = horizontal1;
        ScopeUpdateScope endRestartGroup = current.endRestartGroup();
        // When a restart scope is returned, the lambda re-calls with the resolved values but the
        // caller's original changed and defaults.
        if (endRestartGroup != null) {
            boolean finalReversed = reversed;
            endRestartGroup.updateScope((nextComposer, force) -> updateReverseTripleColumn(modifier, finalReversed, finalVertical, finalHorizontal, content1, content2, content3, changed, defaults, nextComposer, force));
        }
    }

    // Re-invokes the composable when its restart scope is recomposed.
    public static Unit updateReverseTripleColumn(Modifier modifier, boolean reversed, Arrangement.Vertical vertical, Alignment.Horizontal horizontal, Function3 content1, Function3 content2, Function3 content3, int changed, int defaults, Composer composer, int force) {
        // OR-ing 1 sets the force bit, which makes the defaults group skip recomputation and reuse
        // the captured values.
        reverseTripleColumn(modifier, reversed, vertical, horizontal, content1, content2, content3, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1), defaults);
        // Unit is returned so the call fits the Kotlin function type expected by updateScope.
        return Unit.INSTANCE;
    }
}
