/*
 * Composes a panel that places up to four caller-supplied slots inside one layout node, measured
 * by a remembered PanelMeasurePolicy. skinToneScaffold keeps type in an updated State and wraps
 * each slot through boxWithType into a Box tagged with layout id 0 to 3. It always composes the
 * first three boxes and composes the fourth only when WindowMode.Companion.getWPA accepts the
 * current type. Each slot lambda receives the state's value when its Box composes. A restart
 * re-enters skinToneScaffold through restartSkinToneScaffold with the caller's original flags.
 */
package unnamed;

import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.foundation.layout.BoxScopeInstance;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableInferredTarget;
import androidx.compose.runtime.ComposablesKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.State;
import androidx.compose.runtime.Updater;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.layout.LayoutIdKt;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;

import com.ralbenex.commont.base.windowadapter.WindowMode;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import org.jetbrains.annotations.Nullable;

public final class SkinToneScaffoldKt {
    /**
     * changed holds a low force bit and then one group per parameter, spaced three bits apart:
     * modifier in mask 6, type in 0x30, and the slots in 0x180, 0xC00, 0x6000 and 0x30000. Where
     * the caller left a group at 0, the composer is asked, and dirty records the higher bit for
     * "differs" (4 for modifier) or the lower bit for "same" (2).
     */
    @Composable
    @ComposableInferredTarget(scheme="[androidx.compose.ui.UiComposable[androidx.compose.ui.UiComposable][androidx.compose.ui.UiComposable][androidx.compose.ui.UiComposable][androidx.compose.ui.UiComposable]]")
    public static final void skinToneScaffold(@NonNull2 Modifier modifier, int type, @NonNull2 Function3<? super Integer, ? super Composer, ? super Integer, Unit> first, @NonNull2 Function3<? super Integer, ? super Composer, ? super Integer, Unit> second, @NonNull2 Function3<? super Integer, ? super Composer, ? super Integer, Unit> third, @NonNull2 Function3<? super Integer, ? super Composer, ? super Integer, Unit> fourth, @Nullable Composer composer, int changed) {
        int flag;
        Composer restarted = composer.startRestartGroup(462145279);
        int dirty = changed;
        if ((changed & 6) == 0) {
            flag = (restarted.changed(modifier) ? true : false) ? 4 : 2;
            dirty = changed | flag;
        }
        if ((changed & 0x30) == 0) {
            flag = (restarted.changed(type) ? true : false) ? 32 : 16;
            dirty |= flag;
        }
        if ((changed & 0x180) == 0) {
            flag = (restarted.changedInstance(first) ? true : false) ? 256 : 128;
            dirty |= flag;
        }
        if ((changed & 0xC00) == 0) {
            flag = (restarted.changedInstance(second) ? true : false) ? 2048 : 1024;
            dirty |= flag;
        }
        if ((changed & 0x6000) == 0) {
            flag = (restarted.changedInstance(third) ? true : false) ? 16384 : 8192;
            dirty |= flag;
        }
        if ((changed & 0x30000) == 0) {
            flag = (restarted.changedInstance(fourth) ? true : false) ? 131072 : 65536;
            dirty |= flag;
        }
        // 0x12493 keeps the force bit and the "same" bit of all six groups. The value 74898
        // (2+16+128+1024+8192+65536) is reached only when every parameter reports same and force
        // is clear, and only then is the body skipped.
        if (restarted.shouldExecute((dirty & 0x12493) != 74898, dirty & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(462145279, dirty, -1, "com.ralbenex.bodybeautify.controller.skintone.ui.SkinToneScaffold (SkinToneScaffold.kt:51)");
            }
            // Shifting right by 3 and masking with 0xE moves type's group into the first-parameter
            // position that the callee reads. For example, type flagged 32 becomes 4.
            State<Integer> state = SnapshotStateKt.rememberUpdatedState(type, restarted, dirty >> 3 & 0xE);
            // Each call shifts its slot's group into the first position in the same way (for
            // first, dirty >> 6 turns 256 into 4). It also ORs in 0x180, setting both low bits of
            // the third-parameter group, which carries the constant index.
            Function2<Composer, Integer, Unit> firstBox = SkinToneScaffoldKt.boxWithType(first, state, 0, restarted, dirty >> 6 & 0xE | 0x180);
            Function2<Composer, Integer, Unit> secondBox = SkinToneScaffoldKt.boxWithType(second, state, 1, restarted, dirty >> 9 & 0xE | 0x180);
            Function2<Composer, Integer, Unit> thirdBox = SkinToneScaffoldKt.boxWithType(third, state, 2, restarted, dirty >> 12 & 0xE | 0x180);
            Function2<Composer, Integer, Unit> fourthBox = SkinToneScaffoldKt.boxWithType(fourth, state, 3, restarted, dirty >> 15 & 0xE | 0x180);
            // The policy is built only on the first composition and is then reused. Later type
            // values reach it through the same State object that rememberUpdatedState keeps
            // current, not through a rebuilt policy.
            Object object = restarted.rememberedValue();
            if (object == Composer.Companion.getEmpty()) {
                object = new PanelMeasurePolicy(state);
                restarted.updateRememberedValue(object);
            }
            MeasurePolicy measurePolicy = (MeasurePolicy)object;
            int keyHash = Long.hashCode(ComposablesKt.getCurrentCompositeKeyHashCode(restarted, 0));
            CompositionLocalMap compositionLocalMap = restarted.getCurrentCompositionLocalMap();
            Modifier materialized = ComposedModifierKt.materializeModifier(restarted, modifier);
            ComposeUiNode.Companion companion = ComposeUiNode.Companion;
            Function0<ComposeUiNode> constructor = companion.getConstructor();
            if (restarted.getApplier() == null) {
                ComposablesKt.invalidApplier();
            }
            restarted.startReusableNode();
            // On the first pass the node is created with the ComposeUiNode constructor; on later
            // passes the existing node is reused and only the properties below are reapplied.
            if (restarted.getInserting()) {
                restarted.createNode(constructor);
            } else {
                restarted.useNode();
            }
            Composer nodeComposer = Updater.constructor_impl(restarted);
            Function2<ComposeUiNode, MeasurePolicy, Unit> setMeasurePolicy = companion.getSetMeasurePolicy();
            Updater.set_impl_2(nodeComposer, measurePolicy, setMeasurePolicy);
            Function2<ComposeUiNode, CompositionLocalMap, Unit> setLocals = companion.getSetResolvedCompositionLocals();
            Updater.set_impl_2(nodeComposer, compositionLocalMap, setLocals);
            Function2<ComposeUiNode, Integer, Unit> setKeyHash = companion.getSetCompositeKeyHash();
            Updater.set_impl_2(nodeComposer, keyHash, setKeyHash);
            Updater.reconcile_impl(nodeComposer, companion.getApplyOnDeactivatedNodeAssertion());
            Function2<ComposeUiNode, Modifier, Unit> setModifier = companion.getSetModifier();
            Updater.set_impl_2(nodeComposer, materialized, setModifier);
            // Passing changed 0 makes (0 & 3) != 2 true in boxContent, so each box body runs
            // whenever this body runs.
            firstBox.invoke(restarted, 0);
            secondBox.invoke(restarted, 0);
            thirdBox.invoke(restarted, 0);
            // The fourth slot is only composed for window modes that allow it
            if (WindowMode.Companion.getWPA(((Number)state.getValue()).intValue())) {
                // Each branch opens a replace group under its own key, so switching between
                // composing and omitting the fourth box replaces that group's content instead of
                // matching it against the other branch. endReplaceGroup closes whichever group was
                // opened.
                restarted.startReplaceGroup(1974641157);
                fourthBox.invoke(restarted, 0);
            } else {
                restarted.startReplaceGroup(1971857946);
            }
            restarted.endReplaceGroup();
            restarted.endNode();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            // Nothing differs and no force bit is set, so the node tree emitted earlier is kept
            // unchanged.
            restarted.skipToGroupEnd();
        }
        ScopeUpdateScope scopeUpdateScope = restarted.endRestartGroup();
        if (scopeUpdateScope != null) {
            // The restart lambda captures the caller's original changed rather than dirty, so a
            // restart repeats the change checks against the composer.
            scopeUpdateScope.updateScope((restartComposer, updatedFlags) -> SkinToneScaffoldKt.restartSkinToneScaffold(modifier, type, first, second, third, fourth, changed, restartComposer, updatedFlags));
        }
    }

    /**
     * Returns a remembered composable lambda that draws content inside a Box for slot index, but
     * does not compose it; the caller chooses when to invoke it. The lambda is rebuilt only when
     * content is judged changed.
     */
    @Composable
    @ComposableInferredTarget(scheme="[_[androidx.compose.ui.UiComposable]:[_]]")
    public static final Function2<Composer, Integer, Unit> boxWithType(Function3<? super Integer, ? super Composer, ? super Integer, Unit> content, State<Integer> state, int index, Composer composer, int changed) {
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1106176086, changed, -1, "com.ralbenex.bodybeautify.controller.skintone.ui.boxWithType (SkinToneScaffold.kt:268)");
        }
        // content's group decides the outcome. A value of 4 (differs) forces a rebuild. Values 2
        // and 6 never do, since 2^6=4 and 6^6=0 are not above 4. A value of 0 (unknown) gives 6,
        // which falls back to composer.changed(content).
        int invalid = (changed & 0xE ^ 6) > 4 && composer.changed(content) || (changed & 6) == 4 ? 1 : 0;
        Object object = composer.rememberedValue();
        if (invalid != 0 || object == Composer.Companion.getEmpty()) {
            object = ComposableLambdaKt.composableLambdaInstance(-272067347, true, (Function2<Composer, Integer, Unit>) (boxComposer, boxChanged) -> SkinToneScaffoldKt.boxContent(index, content, state, boxComposer, boxChanged));
            composer.updateRememberedValue(object);
        }
        Function2<Composer, Integer, Unit> box = (Function2)object;
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return box;
    }

    /**
     * Body of the box lambda. It is skipped when changed reports only "same" ((changed & 3) == 2).
     * Otherwise it emits one Box node, reusing an existing node on later passes, and composes
     * content inside that node.
     */
    public static Unit boxContent(int index, Function3 content, State state, Composer composer, int changed) {
        if (!composer.shouldExecute((changed & 0x3) != 2, changed & 1)) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-272067347, changed, -1, "com.ralbenex.bodybeautify.controller.skintone.ui.boxWithType.<anonymous>.<anonymous> (SkinToneScaffold.kt:271)");
            }
            // The layout id is the slot index, 0 to 3, handed down from skinToneScaffold.
            Modifier modifier = LayoutIdKt.layoutId(Modifier.Companion, index);
            // Box layout aligned top-start, with minimum constraints not propagated to the child.
            MeasurePolicy measurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.getTopStart(), false);
            int keyHash = Long.hashCode(ComposablesKt.getCurrentCompositeKeyHashCode(composer, 0));
            CompositionLocalMap compositionLocalMap = composer.getCurrentCompositionLocalMap();
            Modifier materialized = ComposedModifierKt.materializeModifier(composer, modifier);
            ComposeUiNode.Companion companion = ComposeUiNode.Companion;
            Function0<ComposeUiNode> constructor = companion.getConstructor();
            if (composer.getApplier() == null) {
                ComposablesKt.invalidApplier();
            }
            composer.startReusableNode();
            if (composer.getInserting()) {
                composer.createNode(constructor);
            } else {
                composer.useNode();
            }
            Composer nodeComposer = Updater.constructor_impl(composer);
            Function2<ComposeUiNode, MeasurePolicy, Unit> setMeasurePolicy = companion.getSetMeasurePolicy();
            Updater.set_impl_2(nodeComposer, measurePolicy, setMeasurePolicy);
            Function2<ComposeUiNode, CompositionLocalMap, Unit> setLocals = companion.getSetResolvedCompositionLocals();
            Updater.set_impl_2(nodeComposer, compositionLocalMap, setLocals);
            Function2<ComposeUiNode, Integer, Unit> setKeyHash = companion.getSetCompositeKeyHash();
            Updater.set_impl_2(nodeComposer, keyHash, setKeyHash);
            Updater.reconcile_impl(nodeComposer, companion.getApplyOnDeactivatedNodeAssertion());
            Function2<ComposeUiNode, Modifier, Unit> setModifier = companion.getSetModifier();
            Updater.set_impl_2(nodeComposer, materialized, setModifier);
            BoxScopeInstance boxScopeInstance = BoxScopeInstance.INSTANCE;
            // The state is read here, while the box composes, so content receives the latest type
            // passed to skinToneScaffold rather than a value captured when the lambda was built.
            content.invoke(state.getValue(), composer, 0);
            composer.endNode();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }

    public static Unit restartSkinToneScaffold(Modifier modifier, int type, Function3 first, Function3 second, Function3 third, Function3 fourth, int changed, Composer composer, int updatedFlags) {
        // Setting bit 0 makes the restarted pass run the body, because the skip test in
        // skinToneScaffold needs that bit clear.
        SkinToneScaffoldKt.skinToneScaffold(modifier, type, first, second, third, fourth, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return Unit.INSTANCE;
    }
}
