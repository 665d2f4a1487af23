/*
 * Stands in for a Compose interaction source but publishes nothing through getInteractions. Every
 * TextSliderInteraction passed to emit or tryEmit goes straight to the onInteraction callback, on
 * the caller's thread. emitStart, emitChange and emitEnd build interactions from slider values
 * through the obtain methods. Each obtain method keeps one cached instance per kind and overwrites
 * its fields on later calls. Because of this, a callback that keeps an interaction sees it change
 * on the next event of that kind.
 */
package com.telsatec.oneclickcutout.controller.erase;

import androidx.compose.foundation.interaction.Interaction;
import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.commont.widget.compose.slider.TextSliderInteraction;
import com.ralbenex.commont.widget.compose.slider.TextSliderInteraction.Change;
import com.ralbenex.commont.widget.compose.slider.TextSliderInteraction.End;
import com.ralbenex.commont.widget.compose.slider.TextSliderInteraction.Start;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

import org.jetbrains.annotations.Nullable;

import unnamed.NonNull2;
import unnamed.SliderScope;

@StabilityInferred(parameters = 1)
public final class EraseMutableInteractionSource implements MutableInteractionSource {
    public static final int STABILITY_VERSION = 0;
    @Nullable
    public Start startInteraction;
    @Nullable
    public End endInteraction;
    @Nullable
    public Change changeInteraction;
    @NonNull2
    public Function1<? super TextSliderInteraction, Unit> onInteraction;

    public EraseMutableInteractionSource(@NonNull2 Function1<? super TextSliderInteraction, Unit> function1) {
        // The callback can be replaced later through setOnInteraction. Events after the swap go to
        // the new callback.
        this.onInteraction = function1;
    }

    @Override
    @Nullable
    public Object emit(@NonNull2 Interaction interaction, @NonNull2 Continuation<? super Unit> continuation) {
        // Other interaction types, such as presses or drags, are dropped silently.
        if (interaction instanceof TextSliderInteraction) {
            Function1 function1 = this.onInteraction;
            function1.invoke((TextSliderInteraction) interaction);
        }
        // The callback runs synchronously, so emit never suspends and returns Unit at once.
        return Unit.INSTANCE;
    }

    @Override
    public boolean tryEmit(@NonNull2 Interaction interaction) {
        if (interaction instanceof TextSliderInteraction) {
            this.onInteraction.invoke((TextSliderInteraction) interaction);
        }
        // Always reports success, because delivery is a direct call with no buffer that could
        // fill.
        return true;
    }

    @Override
    @NonNull2
    public Flow<Interaction> getInteractions() {
        // Collectors of this flow never receive anything. Events reach code only through
        // onInteraction.
        return FlowKt.emptyFlow();
    }

    @NonNull2
    public final Function1<TextSliderInteraction, Unit> getOnInteraction() {
        // Unchecked cast from the wildcard type stored in the field.
        return (Function1<TextSliderInteraction, Unit>) this.onInteraction;
    }

    public final void setOnInteraction(@NonNull2 Function1<? super TextSliderInteraction, Unit> function1) {
        this.onInteraction = function1;
    }

    public final void emitStart(int i, @NonNull2 SliderScope sliderState4) {
        // The id and slider scope are copied into the cached Start, so repeated starts reuse one
        // object.
        this.onInteraction.invoke(obtainStart(i, sliderState4));
    }

    public final void emitChange(int i, @NonNull2 SliderScope sliderState4, float f, boolean z) {
        // The float is stored as the offset and the boolean as the pinned flag on the cached
        // Change.
        this.onInteraction.invoke(obtainChange(i, sliderState4, f, z));
    }

    public final void emitEnd(int i, @NonNull2 SliderScope sliderState4) {
        this.onInteraction.invoke(obtainEnd(i, sliderState4));
    }

    // Interaction objects are reused to avoid allocating on every slider event.
    public final Start obtainStart(int i, SliderScope sliderState4) {
        // The first call allocates and caches the instance. Later calls only reset id and anchor.
        Start start = this.startInteraction;
        if (start != null) {
            start.setId(i);
            start.setAnchor(sliderState4);
            return start;
        }
        Start start2 = new Start(i, sliderState4);
        this.startInteraction = start2;
        return start2;
    }

    public final Change obtainChange(int i, SliderScope sliderState4, float f, boolean z) {
        Change change = this.changeInteraction;
        // All four fields are overwritten, so no values from the previous change carry over.
        if (change != null) {
            change.setId(i);
            change.setAnchor(sliderState4);
            change.setOffset(f);
            change.setPinned(z);
            return change;
        }
        Change change2 = new Change(i, sliderState4, f, z);
        this.changeInteraction = change2;
        return change2;
    }

    public final End obtainEnd(int i, SliderScope sliderState4) {
        End end = this.endInteraction;
        // Same pattern as obtainStart, with its own cached End instance.
        if (end != null) {
            end.setId(i);
            end.setAnchor(sliderState4);
            return end;
        }
        End end2 = new End(i, sliderState4);
        this.endInteraction = end2;
        return end2;
    }
}
