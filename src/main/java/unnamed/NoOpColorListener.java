/*
 * A singleton color callback for the grid preview. invoke unboxes its argument as a Color,
 * discards it and returns Unit.
 */
package unnamed;

import androidx.compose.ui.graphics.Color;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 预览使用的空颜色回调
 */
public final class NoOpColorListener implements Function1 {
    @Override
    public Object invoke(Object p1) {
        onColorPicked(((Color) p1).unbox_impl());
        return Unit.INSTANCE;
    }

    public static final NoOpColorListener INSTANCE = new NoOpColorListener();

    public final void onColorPicked(long p1) {
    }
}
