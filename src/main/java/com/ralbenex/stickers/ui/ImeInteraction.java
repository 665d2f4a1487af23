/*
 * Defines two marker Interaction events, Collapse and Expand, for the input-method area. Each is a
 * stateless singleton whose equality depends only on its type. Callers can compare or hash any
 * instance of the same class interchangeably.
 */
package com.ralbenex.stickers.ui;

import androidx.compose.foundation.interaction.Interaction;
import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.Nullable;

import unnamed.NonNull2;

public interface ImeInteraction extends Interaction {

    @StabilityInferred(parameters = 1)
    public static final class Collapse implements ImeInteraction {
        public static final int stabilityFlag = 0;

        /**
         * Created once in the static block. The public constructor still allows more instances,
         * which equals treats as the same value.
         */
        @NonNull2
        public static final Collapse instance;

        public Collapse() {
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            // Any Collapse equals any other, and the fixed hash code below keeps hashing
            // consistent with that rule.
            return this == obj || (obj instanceof Collapse);
        }

        @Override
        public int hashCode() {
            return 1831116697;
        }

        @Override
        @NonNull2
        public String toString() {
            return "Collapse";
        }
        static {
            instance = new Collapse();
        }

    }

    @StabilityInferred(parameters = 1)
    public static final class Expand implements ImeInteraction {
        public static final int stabilityFlag = 0;

        @NonNull2
        public static final Expand instance;

        public Expand() {
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            // Same type-only equality as Collapse. The two classes never compare equal to each
            // other.
            return this == obj || (obj instanceof Expand);
        }

        @Override
        public int hashCode() {
            return -1916770938;
        }

        @Override
        @NonNull2
        public String toString() {
            return "Expand";
        }
        static {
            instance = new Expand();
        }
    }

}
