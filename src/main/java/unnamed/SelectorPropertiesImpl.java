package unnamed;

import androidx.compose.foundation.BorderStroke;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.State;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.Shape;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The wheel picker selector's style as {@link WheelPickerDefaults#selectorProperties} builds it: the four
 * values it is given, each handed out as a state that holds it (the style does not change once made).
 * Written in the compiled form of {@link ComponentStyle}, whose getters take the composer.
 */
public final class SelectorPropertiesImpl implements ComponentStyle {
    private final State<Boolean> enabled;
    private final State<Shape> shape;
    private final State<Color> color;
    private final State<BorderStroke> border;

    public SelectorPropertiesImpl(boolean enabled, @NotNull Shape shape, @NotNull Color color, @NotNull BorderStroke border) {
        this.enabled = SnapshotStateKt.mutableStateOf(enabled, SnapshotStateKt.structuralEqualityPolicy());
        this.shape = SnapshotStateKt.mutableStateOf(shape, SnapshotStateKt.structuralEqualityPolicy());
        this.color = SnapshotStateKt.mutableStateOf(color, SnapshotStateKt.structuralEqualityPolicy());
        this.border = SnapshotStateKt.mutableStateOf(border, SnapshotStateKt.structuralEqualityPolicy());
    }

    @Composable
    @NotNull
    @Override
    public State<Boolean> getEnabled(@Nullable Composer composer, int changed) {
        return enabled;
    }

    @Composable
    @NotNull
    @Override
    public State<Shape> getShape(@Nullable Composer composer, int changed) {
        return shape;
    }

    @Composable
    @NotNull
    @Override
    public State<Color> getContentColor(@Nullable Composer composer, int changed) {
        return color;
    }

    @Composable
    @NotNull
    @Override
    public State<BorderStroke> getBorder(@Nullable Composer composer, int changed) {
        return border;
    }
}
