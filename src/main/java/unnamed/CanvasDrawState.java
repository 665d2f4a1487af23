package unnamed;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.compose.ui.graphics.CanvasHolder;
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope;
import androidx.compose.ui.unit.AndroidDensity_androidKt;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.LayoutDirection;

/**
 * What a view needs to draw Compose DrawScope code onto an Android canvas: a canvas holder, a draw
 * scope, and the density and layout direction of its context. The density handed out forwards to
 * the context's current values, so holders of it see an update.
 */
public final class CanvasDrawState {
    private final CanvasHolder canvasHolder = new CanvasHolder();
    private final CanvasDrawScope drawScope = new CanvasDrawScope();
    private Density current;
    private LayoutDirection layoutDirection;

    private final Density density = new Density() {
        @Override
        public float getDensity() {
            return current.getDensity();
        }

        @Override
        public float getFontScale() {
            return current.getFontScale();
        }
    };

    public CanvasDrawState(@NonNull Context context) {
        update(context);
    }

    /** Reads the density and layout direction of context again (after a configuration change). */
    public void update(@NonNull Context context) {
        current = AndroidDensity_androidKt.Density(context);
        layoutDirection = context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL
                ? LayoutDirection.Rtl : LayoutDirection.Ltr;
    }

    public void updateContext(@NonNull Context context) {
        update(context);
    }

    @NonNull
    public Density getDensity() {
        return density;
    }

    @NonNull
    public LayoutDirection getLayoutDirection() {
        return layoutDirection;
    }

    /** Set when the drawable's layout direction changes; update(context) reads it again. */
    public void setLayoutDirection(@NonNull LayoutDirection layoutDirection) {
        this.layoutDirection = layoutDirection;
    }

    @NonNull
    public CanvasHolder getCanvasHolder() {
        return canvasHolder;
    }

    @NonNull
    public CanvasDrawScope getDrawScope() {
        return drawScope;
    }
}
