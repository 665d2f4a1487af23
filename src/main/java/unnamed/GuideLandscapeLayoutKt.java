/*
 * Lays out the landscape guide screen as a single top-start box and fills it with one of two pages
 * chosen by dateDirection. The outer modifier gets a pointer input whose handler does nothing.
 * Each page receives callbacks remembered in the slot table: page one can call selectDate with 1,
 * while page two can call selectDate with 0 and also clear the guide state's invalidation. The
 * composable records change bits for its four arguments, skips when every one is unchanged, and
 * registers itself so its scope can be recomposed with the same arguments.
 */
package unnamed;

import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.foundation.layout.BoxScopeInstance;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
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
import androidx.compose.ui.input.pointer.PointerInputEventHandler;
import androidx.compose.ui.input.pointer.SuspendingPointerInputFilterKt;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GuideLandscapeLayoutKt {
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    @Composable
    public static final void GuideLandscapeLayout(
            @NotNull Modifier modifier,
            @NotNull GuideState guideState,
            int dateDirection,
            @NotNull Function1<? super Integer, Unit> selectDate,
            @Nullable Composer composer,
            int n
    ) {
        // Each of the four parameters gets a two-bit slot in dirtyF (6, 48, 384, 3072); a slot the
        // caller left empty is filled by asking the composer, with the higher bit meaning changed
        // and the lower bit meaning unchanged.
        Composer restartedComposer = composer.startRestartGroup(458333398);
        int dirtyF = n;
        if ((n & 6) == 0) {
            dirtyF |= restartedComposer.changed(modifier) ? 4 : 2;
        }
        if ((n & 48) == 0) {
            dirtyF |= restartedComposer.changedInstance(guideState) ? 32 : 16;
        }
        if ((n & 384) == 0) {
            dirtyF |= restartedComposer.changed(dateDirection) ? 256 : 128;
        }
        if ((n & 3072) == 0) {
            dirtyF |= restartedComposer.changedInstance(selectDate) ? 2048 : 1024;
        }
        // Mask 1171 keeps the four unchanged bits plus bit 0; only 1170, every argument unchanged,
        // lets the group skip. For example a new dateDirection sets 256 instead of 128, so the
        // body runs.
        if (restartedComposer.shouldExecute((dirtyF & 1171) != 1170, dirtyF & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(458333398, dirtyF, -1, "com.ralbenex.telsatec.mainfragment.ui.guide.GuideLandscapeLayout (GuideLandscapeLayout.kt:17)");
            }
            Unit unit = Unit.INSTANCE;
            // The handler is stored in the slot table only while the slot is empty, so later
            // passes reuse the same instance; pointerInput is keyed on Unit, which never changes.
            Object pointerHandler = restartedComposer.rememberedValue();
            Composer.Companion companion = Composer.Companion;
            if (pointerHandler == companion.getEmpty()) {
                pointerHandler = NoOpPointerInputHandler.INSTANCE;
                restartedComposer.updateRememberedValue(pointerHandler);
            }
            Modifier pointerModifier = SuspendingPointerInputFilterKt.pointerInput(modifier, unit, (PointerInputEventHandler) pointerHandler);
            Alignment contentAlignment = Alignment.Companion.getTopStart();
            MeasurePolicy maybeCachedBoxMeasurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(contentAlignment, false);
            int currentCompositeKeyHash = Long.hashCode(ComposablesKt.getCurrentCompositeKeyHashCode(restartedComposer, 0));
            CompositionLocalMap localMap = restartedComposer.getCurrentCompositionLocalMap();
            Modifier composed = ComposedModifierKt.materializeModifier(restartedComposer, pointerModifier);
            ComposeUiNode.Companion code = ComposeUiNode.Companion;
            Function0<ComposeUiNode> constructor = code.getConstructor();
            // Emits a box layout node: a new node is created while inserting, otherwise the
            // existing one is reused, and the measure policy, composition locals, key hash and
            // modifier are written onto it before any child content.
            if (restartedComposer.getApplier() == null) {
                ComposablesKt.invalidApplier();
            }
            restartedComposer.startReusableNode();
            if (restartedComposer.getInserting()) {
                restartedComposer.createNode(constructor);
            } else {
                restartedComposer.useNode();
            }
            Composer updater = Updater.constructor_impl(restartedComposer);
            Updater.set_impl_2(updater, maybeCachedBoxMeasurePolicy, code.getSetMeasurePolicy());
            Updater.set_impl_2(updater, localMap, code.getSetResolvedCompositionLocals());
            Updater.set_impl_2(updater, currentCompositeKeyHash, code.getSetCompositeKeyHash());
            Updater.reconcile_impl(updater, code.getApplyOnDeactivatedNodeAssertion());
            Updater.set_impl_2(updater, composed, code.getSetModifier());
            BoxScopeInstance boxScopeInstance = BoxScopeInstance.INSTANCE;
            // Direction 0 shows page one; any other value shows page two. The branches use
            // distinct replace-group keys, so a change of direction swaps the content instead of
            // reusing the other page's slots.
            if (dateDirection == 0) {
                restartedComposer.startReplaceGroup(-1378258685);
                Modifier.Companion pageModifier = Modifier.Companion;
                // 7168 is the selectDate slot; a value of 2048 means it was reported changed, so
                // the callback is rebuilt to capture the new function. Otherwise it is built only
                // when the slot is empty.
                boolean selectChanged = (dirtyF & 7168) == 2048;
                Object onSelect = restartedComposer.rememberedValue();
                if (selectChanged || onSelect == companion.getEmpty()) {
                    onSelect = (Function0<Unit>) () -> invokeWithOne(selectDate);
                    restartedComposer.updateRememberedValue(onSelect);
                }
                // dirtyF & 112 forwards the guideState slot in the same position, and 6 fills the
                // first slot, which holds the constant Modifier.Companion.
                GuideLandscapePageOneScreen.GuideLandscapePageOneContent(pageModifier, guideState, (Function0) onSelect, restartedComposer, dirtyF & 112 | 6, 0);
                restartedComposer.endReplaceGroup();
            } else {
                restartedComposer.startReplaceGroup(-1378107436);
                Modifier.Companion pageModifier = Modifier.Companion;
                boolean selectChanged = (dirtyF & 7168) == 2048;
                Object onSelect = restartedComposer.rememberedValue();
                if (selectChanged || onSelect == companion.getEmpty()) {
                    onSelect = (Function0<Unit>) () -> invokeWithZero(selectDate);
                    restartedComposer.updateRememberedValue(onSelect);
                }
                Function0 onSelectAction = (Function0) onSelect;
                // The day-change callback is keyed on the guideState instance, so a new state
                // object rebuilds it and clearInvalidated then reaches the current state.
                boolean stateChanged = restartedComposer.changedInstance(guideState);
                Object onDayChange = restartedComposer.rememberedValue();
                if (stateChanged || onDayChange == companion.getEmpty()) {
                    onDayChange = (Function0<Unit>) () -> callEvent(guideState);
                    restartedComposer.updateRememberedValue(onDayChange);
                }
                GuideLandscapePageTwoKt.GuideLandscapePageTwo(pageModifier, guideState, onSelectAction, (Function0) onDayChange, restartedComposer, (dirtyF & 112) | 6, 0);
                restartedComposer.endReplaceGroup();
            }
            restartedComposer.endNode();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            restartedComposer.skipToGroupEnd();
        }
        // A non-null scope means this group can be recomposed on its own; the stored lambda calls
        // this function again with the same arguments.
        ScopeUpdateScope endRestartGroup = restartedComposer.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.updateScope((nextComposer, changedFlags) -> renderGuideLandscapeLayout(modifier, guideState, dateDirection, selectDate, n, nextComposer, changedFlags));
        }
    }

    /**
     * Page two's day-change action: calls clearInvalidated on the given state and returns Unit so
     * it fits a Function0.
     */
    public static Unit callEvent(GuideState guideState) {
        guideState.clearInvalidated();
        return Unit.INSTANCE;
    }

    /**
     * Page one's select action passes 1 to the callback; invokeWithZero below does the same with 0
     * for page two.
     */
    public static Unit invokeWithOne(Function1 function1) {
        function1.invoke(1);
        return Unit.INSTANCE;
    }

    public static Unit invokeWithZero(Function1 function1) {
        function1.invoke(0);
        return Unit.INSTANCE;
    }

    /**
     * Restart entry point: sets bit 0 on the original flags before updateChangedFlags, the bit
     * that shouldExecute reads as its force argument.
     */
    public static Unit renderGuideLandscapeLayout(
            Modifier modifier,
            GuideState guideState,
            int dateDirection,
            Function1 selectDate,
            int n,
            Composer composer,
            int n2
    ) {
        GuideLandscapeLayout(modifier, guideState, dateDirection, selectDate, composer, RecomposeScopeImplKt.updateChangedFlags(n | 1));
        return Unit.INSTANCE;
    }
}
