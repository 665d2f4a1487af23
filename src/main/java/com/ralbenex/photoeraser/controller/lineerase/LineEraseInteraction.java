/*
 * Defines the Compose Interaction values for line erasing: a stroke width, auto and manual erase
 * markers, and integer size and style choices. Each one only holds its value. StrokeWidth also has
 * static helpers that work on the raw float, so a width can be compared, hashed and printed
 * without a wrapper object.
 */
package com.ralbenex.photoeraser.controller.lineerase;

import androidx.compose.foundation.interaction.Interaction;
import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.jvm.JvmInline;

public interface LineEraseInteraction extends Interaction {
    /**
     * Nested in an interface, this class is implicitly public and static, like its siblings.
     */
    @JvmInline
    final class StrokeWidth implements LineEraseInteraction {
        public final float width;

        public StrokeWidth(float width2) {
            this.width = width2;
        }

        public final float unbox_impl() {
            return this.width;
        }

        public static final LineEraseInteraction.StrokeWidth box_impl(float width2) {
            return new LineEraseInteraction.StrokeWidth(width2);
        }

        /**
         * Returns the width unchanged; there is no range check, so negative or NaN widths pass
         * through.
         */
        public static float constructor_impl(float width2) {
            return width2;
        }

        @Override
        public boolean equals(Object other) {
            return equals_impl(this.width, other);
        }

        /**
         * Float.compare treats NaN as equal to NaN and keeps 0.0f and -0.0f apart, which agrees
         * with Float.hashCode below.
         */
        public static boolean equals_impl(float f, Object other) {
            return (other instanceof LineEraseInteraction.StrokeWidth) && Float.compare(f, ((LineEraseInteraction.StrokeWidth) other).unbox_impl()) == 0;
        }

        /**
         * Compares two raw widths directly, with no wrapper and no type check.
         */
        public static final boolean equals_impl0(float p1, float p2) {
            return Float.compare(p1, p2) == 0;
        }

        @Override
        public int hashCode() {
            return hashCode_impl(this.width);
        }

        public static int hashCode_impl(float f) {
            return Float.hashCode(f);
        }

        @Override
        public String toString() {
            return toString_impl(this.width);
        }

        public static String toString_impl(float f) {
            return "StrokeWidth(width=" + f + ")";
        }

        public final float getWidth_D9Ej5fM() {
            return this.width;
        }
    }

    /**
     * AutoErase and ManualErase hold no data and keep Object's equals, so two instances are equal
     * only when they are the same object.
     */
    @StabilityInferred(parameters = 1)
    public static final class AutoErase implements LineEraseInteraction {

        public static final int $stable = 0;
    }

    @StabilityInferred(parameters = 1)
    public static final class ManualErase implements LineEraseInteraction {

        public static final int $stable = 0;
    }

    @StabilityInferred(parameters = 1)
    public static final class LineSizeType implements LineEraseInteraction {

        public static final int $stable = 0;
        public final int size;

        public LineSizeType(int i) {
            this.size = i;
        }

        public final int getSize() {
            return this.size;
        }
    }

    @StabilityInferred(parameters = 1)
    public static final class LineStyleType implements LineEraseInteraction {

        public static final int $stable = 0;
        public final int style;

        public LineStyleType(int i) {
            this.style = i;
        }

        /**
         * Returns the style field, although the getter is named getType.
         */
        public final int getType() {
            return this.style;
        }
    }
}
