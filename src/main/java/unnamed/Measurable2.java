/*
 * Describes a measurable layout item by its width and height limits, measured height and packed
 * constraints. measure takes a block that turns Constraints into a Placeable.
 */
package unnamed;

import androidx.compose.ui.layout.Placeable;
import androidx.compose.ui.unit.Constraints;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public interface Measurable2 {
    @NotNull
    Placeable measure(@NotNull Function1<? super Constraints, ? extends Placeable> block);

    int getMaxHeight();

    int getMaxWidth();

    int getMeasuredHeight();

    int getMinHeight();

    int getMinWidth();

    long getConstraintsPacked();
}
