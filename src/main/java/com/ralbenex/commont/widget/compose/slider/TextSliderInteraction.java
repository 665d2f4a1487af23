/*
 * Defines the interaction events a text slider can emit: Start, Change and End. Each event carries
 * an integer id and a non-null SliderScope anchor. Change also holds a float offset and a pinned
 * flag. Every field is public and has a setter, so an event object can be changed in place after
 * it has been created or emitted.
 */
package com.ralbenex.commont.widget.compose.slider;

import androidx.compose.foundation.interaction.Interaction;
import androidx.compose.runtime.internal.StabilityInferred;

import unnamed.NonNull2;
import unnamed.SliderScope;

public interface TextSliderInteraction extends Interaction {

    /**
     * Anchor the event refers to; the annotation requires it to be non-null.
     */
    @NonNull2
    unnamed.SliderScope getAnchor();

    /**
     * Integer identifier carried by every event; the interface sets no range on it.
     */
    int getId();

    /**
     * Event that adds an offset and a pinned state to the id and anchor.
     */
    @StabilityInferred(parameters = 0)
    final class Change implements TextSliderInteraction {

        public static final int STABILITY = 8;

        public int id;

        @NonNull2
        public unnamed.SliderScope anchor;

        /**
         * Stored exactly as given, with no clamping or range check.
         */
        public float offset;

        public boolean pinned;

        /**
         * Stores all four values without validation; the non-null anchor is enforced by annotation
         * only.
         */
        public Change(int id, @NonNull2 unnamed.SliderScope anchor, float offset, boolean pinned) {
            this.id = id;
            this.anchor = anchor;
            this.offset = offset;
            this.pinned = pinned;
        }

        public final float getOffset() {
            return offset;
        }

        public final boolean isPinned() {
            return pinned;
        }

        /**
         * Mutates this event in place, so every holder of the same instance sees the new offset.
         */
        public final void setOffset(float offset) {
            this.offset = offset;
        }

        public final void setPinned(boolean pinned) {
            this.pinned = pinned;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setAnchor(@NonNull2 unnamed.SliderScope anchor) {
            this.anchor = anchor;
        }

        @Override
        public int getId() {
            return id;
        }

        @NonNull2
        @Override
        public unnamed.SliderScope getAnchor() {
            return anchor;
        }
    }

    /**
     * Opening event, holding only the id and anchor.
     */
    @StabilityInferred(parameters = 0)
    final class Start implements TextSliderInteraction {

        public static final int STABILITY = 8;

        public int id;

        @NonNull2
        public unnamed.SliderScope anchor;

        public Start(int id, @NonNull2 unnamed.SliderScope anchor) {
            this.id = id;
            this.anchor = anchor;
        }


        public void setId(int id) {
            this.id = id;
        }

        public void setAnchor(@NonNull2 unnamed.SliderScope anchor) {
            this.anchor = anchor;
        }

        @Override
        public int getId() {
            return id;
        }

        @NonNull2
        @Override
        public unnamed.SliderScope getAnchor() {
            return anchor;
        }
    }

    /**
     * Closing event, with the same shape as Start.
     */
    @StabilityInferred(parameters = 0)
    final class End implements TextSliderInteraction {

        public static final int STABILITY = 8;

        public int id;

        @NonNull2
        public unnamed.SliderScope anchor;

        public End(int id, @NonNull2 unnamed.SliderScope anchor) {
            this.id = id;
            this.anchor = anchor;
        }


        public void setId(int id) {
            this.id = id;
        }

        public void setAnchor(@NonNull2 unnamed.SliderScope anchor) {
            this.anchor = anchor;
        }

        @Override
        public int getId() {
            return id;
        }

        @NonNull2
        @Override
        public unnamed.SliderScope getAnchor() {
            return anchor;
        }
    }
}
