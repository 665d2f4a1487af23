/*
 * Supplies a Compose indication whose node draws the component's content unchanged, so nothing is
 * drawn for press or focus. The shared instance creates a new node for each component. That node
 * ignores the interaction source it is given and never collects from it. Equality goes by type, so
 * any two instances compare equal and share one hash code.
 */
package com.ralbenex.commont.widget.compose;

import androidx.compose.foundation.IndicationNodeFactory;
import androidx.compose.foundation.interaction.InteractionSource;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.drawscope.ContentDrawScope;
import androidx.compose.ui.node.DelegatableNode;
import androidx.compose.ui.node.DrawModifierNode;

import org.jetbrains.annotations.Nullable;

import unnamed.NonNull2;

/**
 * Indication that draws only the content, without any press feedback.
 */
@StabilityInferred(parameters = 1)
public final class NoIndication implements IndicationNodeFactory {
    public static final int STABILITY = 0;

    @NonNull2
    public static final NoIndication instance = new NoIndication();

    @Override
    @NonNull2
    public DelegatableNode create(@NonNull2 InteractionSource interactionSource) {
        return new NoIndicationNode();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Type-based equality means replacing one instance with another is not seen as a change of
        // indication.
        return obj instanceof NoIndication;
    }

    @Override
    public int hashCode() {
        // Constant for the class, which keeps it consistent with the type-based equals.
        return NoIndication.class.hashCode();
    }


    public static final class NoIndicationNode extends Modifier.Node implements DrawModifierNode {
        /**
         * Stays false unless assigned from outside, and getShouldAutoInvalidate returns it
         * directly.
         */
        public boolean shouldAutoInvalidate;

        @Override
        public void draw(@NonNull2 ContentDrawScope contentDrawScope) {
            // Drawing the content and nothing before or after it is what leaves out any pressed or
            // focused overlay.
            contentDrawScope.drawContent();
        }

        @Override
        public boolean getShouldAutoInvalidate() {
            return shouldAutoInvalidate;
        }

        @Override
        public void onMeasureResultChanged() {
            DrawModifierNode.super.onMeasureResultChanged();
        }
    }

}
