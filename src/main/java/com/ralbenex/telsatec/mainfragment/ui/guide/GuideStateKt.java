/*
 * Compose modifier that reports a composable's on-screen position to a GuideState under an id, for
 * use in guide highlighting. It does this only when state is non-null and isInvalidated returns
 * true; otherwise the modifier is returned unchanged. In that case it remembers a Ref for the
 * latest coordinates, runs a DisposableEffect keyed on state and highlightId, and attaches an
 * onGloballyPositioned callback. The callback stores each new position in both the Ref and the
 * state. The effect re-registers the last known position after a key change and removes the entry
 * when it leaves composition.
 */
package com.ralbenex.telsatec.mainfragment.ui.guide;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.DisposableEffectResult;
import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.EffectsKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.layout.LayoutCoordinates;
import androidx.compose.ui.layout.OnGloballyPositionedModifierKt;
import androidx.compose.ui.node.Ref;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import unnamed.GuideState;
import unnamed.Nullable;
import unnamed.NonNull;

public final class GuideStateKt {
    @Composable
    @NonNull
    public static final Modifier guideHighlightArea(@NonNull Modifier modifier, @Nullable GuideState state, int highlightId, @Nullable Composer composer, int changed) {
        // Throws a NullPointerException when modifier is null.
        modifier.getClass();
        composer.startReplaceGroup(757152608);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(757152608, changed, -1, "com.ralbenex.telsatec.mainfragment.ui.guide.guideHighlightArea (GuideState.kt:176)");
        }

        Modifier result;
        if (state != null && state.isInvalidated()) {
            composer.startReplaceGroup(-834723565);
            Object remembered = composer.rememberedValue();
            Composer.Companion companion = Composer.Companion;
            if (remembered == companion.getEmpty()) {
                // Created once and kept across recompositions, so both lambdas share one
                // coordinates holder.
                remembered = new Ref();
                composer.updateRememberedValue(remembered);
            }

            Ref ref = (Ref)remembered;
            // Bits of the change mask that belong to highlightId
            int idBits = changed & 0x380 ^ 0x180;
            boolean invalid = composer.changedInstance(ref) | composer.changedInstance(state);
            // Trace: with changed = 0, idBits is 0x180 (384), which is above 256, so the composer
            // is asked whether highlightId changed. When changed & 0x380 is 0x180, idBits is 0 and
            // the id counts as unchanged. When it is 0x100, the second test is true and the lambda
            // is rebuilt.
            invalid |= idBits > 256 && composer.changed(highlightId) || (changed & 0x180) == 256;
            remembered = composer.rememberedValue();
            Object created;
            if (invalid || remembered == companion.getEmpty()) {
                created = new Function1<DisposableEffectScope, DisposableEffectResult>() {
                    @NonNull
                    public final DisposableEffectResult invoke(@NonNull DisposableEffectScope scope) {
                        scope.getClass();
                        // On first composition the Ref is usually empty because layout has not run
                        // yet, so the positioning callback does the registration. After a key
                        // change, this re-adds the last known position under the new key.
                        LayoutCoordinates it = (LayoutCoordinates)ref.getValue();
                        if (it != null) {
                            state.putHighlightArea(highlightId, it);
                        }

                        return new DisposableEffectResult() {
                            public void dispose() {
                                // Runs when state or highlightId changes or the call leaves
                                // composition, so a stale id does not stay registered.
                                state.removeHighlightArea(highlightId);
                            }
                        };
                    }
                };
                composer.updateRememberedValue(created);
                remembered = created;
            }

            EffectsKt.DisposableEffect(state, highlightId, (Function1)remembered, composer, changed >> 3 & 126);
            boolean positionInvalid = composer.changedInstance(ref) | composer.changedInstance(state);
            // Same test as for the effect lambda, repeated because this lambda lives in its own
            // remembered slot.
            positionInvalid |= idBits > 256 && composer.changed(highlightId) || (changed & 0x180) == 256;
            created = composer.rememberedValue();
            Object onPositioned;
            if (positionInvalid || created == companion.getEmpty()) {
                onPositioned = new Function1<LayoutCoordinates, Unit>() {
                    @NonNull
                    public final Unit invoke(@NonNull LayoutCoordinates coords) {
                        coords.getClass();
                        // Kept in the Ref so a restarted effect can register the position without
                        // waiting for another layout pass.
                        ref.setValue(coords);
                        state.putHighlightArea(highlightId, coords);
                        return Unit.INSTANCE;
                    }
                };
                composer.updateRememberedValue(onPositioned);
                created = (Function1)onPositioned;
            }

            result = OnGloballyPositionedModifierKt.onGloballyPositioned(modifier, (Function1)created);
            composer.endReplaceGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }

            // Closes the outer group opened at the top; each branch must end it exactly once to
            // keep groups balanced.
            composer.endReplaceGroup();
            return result;
        } else {
            composer.startReplaceGroup(-834210329);
            composer.endReplaceGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }

            composer.endReplaceGroup();
            result = modifier;
            return result;
        }
    }
}
