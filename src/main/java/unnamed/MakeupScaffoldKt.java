/*
 * Lays out four makeup panels (eye, face, mouth and skin) as children of one Compose layout node
 * measured by a remembered ToneLayoutPolicy. MakeupScaffold wraps selected in a State and turns
 * each content lambda into a remembered composable through boxWithType. It then emits the parent
 * node and invokes the four panels in that order. Each panel, drawn by boxWithTypeContent, is a
 * top-start Box tagged with layout id 0 to 3 that calls its content with the current selected
 * index. The policy and all four panels share one State object, so they read the same selected
 * value.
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

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import org.jetbrains.annotations.Nullable;

public final class MakeupScaffoldKt {

	/**
	 * Body of the lambda that boxWithType remembers: emits one Box node and runs $content inside
	 * it.
	 */
	public static Unit boxWithTypeContent(int $type, Function3 $content, State $selectedIndex$delegate, Composer $composer, int $changed) {
		// If the low two bits of $changed are 2, the composer may skip to the group end. Any other
		// low bits, such as 0, 1 or 3, force the body to run.
		if ($composer.shouldExecute(($changed & 3) != 2, $changed & 1)) {
			if (ComposerKt.isTraceInProgress()) {
				ComposerKt.traceEventStart(953812669, $changed, -1, "com.ralbenex.bodybeautify.controller.makeup.boxWithType.<anonymous>.<anonymous> (MakeupScaffold.kt:269)");
			}
			// Gives the box $type as its layout id, so the parent's measure policy can read which
			// panel this child is.
			Modifier modifier$iv = LayoutIdKt.layoutId(Modifier.Companion, Integer.valueOf($type));
			// Top-start alignment; the false keeps children's minimum constraints from being
			// raised to the box's.
			MeasurePolicy measurePolicy$iv = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.getTopStart(), false);
			int compositeKeyHashCode$iv = Long.hashCode(ComposablesKt.getCurrentCompositeKeyHashCode($composer, 0));
			CompositionLocalMap localMap$iv = $composer.getCurrentCompositionLocalMap();
			Modifier materializedModifier$iv = ComposedModifierKt.materializeModifier($composer, modifier$iv);
			ComposeUiNode.Companion nodeCompanion = ComposeUiNode.Companion;
			Function0<ComposeUiNode> factory$iv = nodeCompanion.getConstructor();
			if ($composer.getApplier() == null) {
				ComposablesKt.invalidApplier();
			}
			// On recomposition the existing node is reused; a new node is made only while the
			// composer is inserting, as on first composition.
			$composer.startReusableNode();
			if ($composer.getInserting()) {
				$composer.createNode(factory$iv);
			} else {
				$composer.useNode();
			}
			Composer layoutComposer = Updater.constructor_impl($composer);
			Function2 setMeasurePolicy$iv = nodeCompanion.getSetMeasurePolicy();
			Updater.set_impl_2(layoutComposer, measurePolicy$iv, setMeasurePolicy$iv);
			Function2 setResolvedCompositionLocals$iv = nodeCompanion.getSetResolvedCompositionLocals();
			Updater.set_impl_2(layoutComposer, localMap$iv, setResolvedCompositionLocals$iv);
			Function2 setCompositeKeyHash$iv = nodeCompanion.getSetCompositeKeyHash();
			Updater.set_impl_2(layoutComposer, compositeKeyHashCode$iv, setCompositeKeyHash$iv);
			Function2 setModifier$iv = nodeCompanion.getSetModifier();
			Updater.reconcile_impl(layoutComposer, nodeCompanion.getApplyOnDeactivatedNodeAssertion());
			Updater.set_impl_2(layoutComposer, materializedModifier$iv, setModifier$iv);
			BoxScopeInstance it$iv = BoxScopeInstance.INSTANCE;
			// The State is read at this moment, so a lambda remembered earlier still passes the
			// newest selected index to the content.
			$content.invoke($selectedIndex$delegate.getValue(), $composer, 0);
			$composer.endNode();
			if (ComposerKt.isTraceInProgress()) {
				ComposerKt.traceEventEnd();
			}
		} else {
			$composer.skipToGroupEnd();
		}
		return Unit.INSTANCE;
	}

	/**
	 * Restart entry: reruns MakeupScaffold with the captured arguments and sets bit 0 of the
	 * original flags. That bit makes the skip test in MakeupScaffold run the body.
	 */
	public static Unit MakeupScaffold$lambda$0(Modifier modifier, int selected, Function3 eye, Function3 face, Function3 mouth, Function3 skin, int $$changed, Composer $composer, int $force) {
		MakeupScaffold(modifier, selected, eye, face, mouth, skin, $composer, RecomposeScopeImplKt.updateChangedFlags($$changed | 1));
		return Unit.INSTANCE;
	}

	/**
	 * Each of the four Function3 panels receives the selected index, a Composer and change flags;
	 * modifier is applied to the parent node that holds them.
	 */
	@Composable
	@ComposableInferredTarget(
			scheme = "[androidx.compose.ui.UiComposable[androidx.compose.ui.UiComposable][androidx.compose.ui.UiComposable][androidx.compose.ui.UiComposable][androidx.compose.ui.UiComposable]]"
	)
	public static final void MakeupScaffold(
			@NonNull2 Modifier modifier,
			int selected,
			@NonNull2 Function3<? super Integer, ? super Composer, ? super Integer, Unit> eye,
			@NonNull2 Function3<? super Integer, ? super Composer, ? super Integer, Unit> face,
			@NonNull2 Function3<? super Integer, ? super Composer, ? super Integer, Unit> mouth,
			@NonNull2 Function3<? super Integer, ? super Composer, ? super Integer, Unit> skin,
			@Nullable Composer $composer,
			final int $changed
	) {
		// These getClass() calls throw NullPointerException on a null modifier or content lambda
		// before any group is opened.
		modifier.getClass();
		eye.getClass();
		face.getClass();
		mouth.getClass();
		skin.getClass();
		// Opens a restart group so this call can be recomposed on its own; endRestartGroup closes
		// it in both branches below.
		Composer $composer2 = $composer.startRestartGroup(875642545);
		int $dirty = $changed;
		// Each parameter owns a field of $changed. Modifier uses mask 6 and selected uses 48,
		// followed by eye, face, mouth and skin at 384, 3072, 24576 and 196608. A field left at
		// zero by the caller is filled by comparing with the stored value. Modifier gets 4 if
		// changed and 2 if not, and each later field uses the same pair shifted left by three more
		// bits.
		if (($changed & 6) == 0) {
			$dirty |= $composer2.changed(modifier) ? 4 : 2;
		}

		if (($changed & 48) == 0) {
			$dirty |= $composer2.changed(selected) ? 32 : 16;
		}

		if (($changed & 384) == 0) {
			$dirty |= $composer2.changedInstance(eye) ? 256 : 128;
		}

		if (($changed & 3072) == 0) {
			$dirty |= $composer2.changedInstance(face) ? 2048 : 1024;
		}

		if (($changed & 24576) == 0) {
			$dirty |= $composer2.changedInstance(mouth) ? 16384 : 8192;
		}

		if (($changed & 196608) == 0) {
			$dirty |= $composer2.changedInstance(skin) ? 131072 : 65536;
		}

		// Mask 74899 keeps bit 0 and the lower bit of each of the six fields. It equals 74898 only
		// when every field reads unchanged (2 + 16 + 128 + 1024 + 8192 + 65536) and bit 0 is
		// clear. Any changed parameter, or the bit 0 set by MakeupScaffold$lambda$0, makes the
		// body run.
		if ($composer2.shouldExecute(($dirty & 74899) != 74898, $dirty & 1)) {
			if (ComposerKt.isTraceInProgress()) {
				ComposerKt.traceEventStart(875642545, $dirty, -1, "com.ralbenex.bodybeautify.controller.makeup.MakeupScaffold (MakeupScaffold.kt:42)");
			}

			// rememberUpdatedState keeps one State object across recompositions and sets its value
			// to selected on each pass. The expression $dirty >> 3 & 14 moves selected's field
			// down to bits 1 to 3 for this call.
			State<Integer> $selectedIndex$delegate = SnapshotStateKt.rememberUpdatedState(selected, $composer2, $dirty >> 3 & 14);
			// Each panel's field is shifted down to bits 1 to 3 (eye by 6, face by 9, mouth by 12,
			// skin by 15). Adding 384 sets both bits of the third field, which belongs to $type.
			// These calls remember values by position, so their order and count must stay the same
			// on every composition.
			Function2<Composer, Integer, Unit> eyeBox = boxWithType(eye, $selectedIndex$delegate, 0, $composer2, $dirty >> 6 & 14 | 384);
			Function2<Composer, Integer, Unit> faceBox = boxWithType(face, $selectedIndex$delegate, 1, $composer2, $dirty >> 9 & 14 | 384);
			Function2<Composer, Integer, Unit> mouthBox = boxWithType(mouth, $selectedIndex$delegate, 2, $composer2, $dirty >> 12 & 14 | 384);
			Function2<Composer, Integer, Unit> skinBox = boxWithType(skin, $selectedIndex$delegate, 3, $composer2, $dirty >> 15 & 14 | 384);
			// The policy is built once with the shared State and is not rebuilt when selected
			// changes, since the State carries each new value.
			Object remembered = $composer2.rememberedValue();
			if (remembered == Composer.Companion.getEmpty()) {
				remembered = new ToneLayoutPolicy($selectedIndex$delegate);
				$composer2.updateRememberedValue(remembered);
			}

			ToneLayoutPolicy measurePoly = (ToneLayoutPolicy) remembered;
			int compositeKeyHashCode$ivx = Long.hashCode(ComposablesKt.getCurrentCompositeKeyHashCode($composer2, 0));
			CompositionLocalMap localMap$ivx = $composer2.getCurrentCompositionLocalMap();
			Modifier materializedModifier$iv = ComposedModifierKt.materializeModifier($composer2, modifier);
			ComposeUiNode.Companion nodeCompanion = ComposeUiNode.Companion;
			Function0<ComposeUiNode> factory$ivx = nodeCompanion.getConstructor();
			if ($composer2.getApplier() == null) {
				ComposablesKt.invalidApplier();
			}

			$composer2.startReusableNode();
			if ($composer2.getInserting()) {
				$composer2.createNode(factory$ivx);
			} else {
				$composer2.useNode();
			}

			Composer layoutComposer = Updater.constructor_impl($composer2);
			Function2 setMeasurePolicy$ivx = nodeCompanion.getSetMeasurePolicy();
			Updater.set_impl_2(layoutComposer, measurePoly, setMeasurePolicy$ivx);
			Function2 setResolvedCompositionLocals$ivx = nodeCompanion.getSetResolvedCompositionLocals();
			Updater.set_impl_2(layoutComposer, localMap$ivx, setResolvedCompositionLocals$ivx);
			Function2 setCompositeKeyHash$ivx = nodeCompanion.getSetCompositeKeyHash();
			Updater.set_impl_2(layoutComposer, compositeKeyHashCode$ivx, setCompositeKeyHash$ivx);
			Function2 setModifier$ivx = nodeCompanion.getSetModifier();
			Updater.reconcile_impl(layoutComposer, nodeCompanion.getApplyOnDeactivatedNodeAssertion());
			Updater.set_impl_2(layoutComposer, materializedModifier$iv, setModifier$ivx);
			// Children are emitted in the fixed order eye, face, mouth, skin, matching the ids 0
			// to 3 passed to boxWithType above.
			eyeBox.invoke($composer2, 0);
			faceBox.invoke($composer2, 0);
			mouthBox.invoke($composer2, 0);
			skinBox.invoke($composer2, 0);
			$composer2.endNode();
			if (ComposerKt.isTraceInProgress()) {
				ComposerKt.traceEventEnd();
			}
		} else {
			$composer2.skipToGroupEnd();
		}

		// When a scope is returned, the registered lambda lets the runtime rerun this call alone
		// with the same arguments.
		ScopeUpdateScope scope = $composer2.endRestartGroup();
		if (scope != null) {
			scope.updateScope((restartComposer, force) -> MakeupScaffold$lambda$0(modifier, selected, eye, face, mouth, skin, $changed, restartComposer, force));
		}
	}

	/**
	 * Returns a composable lambda that draws one panel through boxWithTypeContent, reusing the
	 * stored instance until $content is found changed.
	 */
	@Composable
	@ComposableInferredTarget(scheme = "[_[androidx.compose.ui.UiComposable]:[_]]")
	public static final Function2<Composer, Integer, Unit> boxWithType(Function3<? super Integer, ? super Composer, ? super Integer, Unit> $content, State<Integer> $selectedIndex$delegate, int $type, Composer $composer, int $changed) {
		if (ComposerKt.isTraceInProgress()) {
			ComposerKt.traceEventStart(-1572180320, $changed, -1, "com.ralbenex.bodybeautify.controller.makeup.boxWithType (MakeupScaffold.kt:266)");
		}

		int invalid = 0;
		// Bits 1 to 3 hold $content's field. With 4 (changed), the XOR gives 2 and the next test
		// marks it invalid without asking the composer. With 2 (unchanged), it gives 4 and nothing
		// is invalid. With 0 (unknown) or 8, the XOR exceeds 4, so composer.changed($content)
		// decides.
		int contentBits = $changed & 14;
		boolean contentChanged;
		if ((contentBits ^ 6) > 4 && $composer.changed($content)) {
			contentChanged = true;
		} else {
			contentChanged = false;
		}

		if (contentChanged || ($changed & 6) == 4) {
			invalid = 1;
		}

		// A new lambda is made on first composition or when $content is invalid. The State and
		// $type are captured too; the State is the same remembered object each time, and
		// MakeupScaffold passes a fixed $type from each call.
		Object remembered = $composer.rememberedValue();
		if (invalid != 0 || remembered == Composer.Companion.getEmpty()) {
			remembered = ComposableLambdaKt.composableLambdaInstance(953812669, true,
					(Function2<Composer, Integer, Unit>) (lambdaComposer, lambdaChanged) -> boxWithTypeContent($type, $content, $selectedIndex$delegate, lambdaComposer, lambdaChanged));
			$composer.updateRememberedValue(remembered);
		}

		Function2 content = (Function2) remembered;
		if (ComposerKt.isTraceInProgress()) {
			ComposerKt.traceEventEnd();
		}

		return content;
	}
}
