/*
 * Keeps three shape values and a lazily built brush. Any setter, or updateShape, that changes a
 * value drops the cached brush, and the next getBrush call invokes the factory with the current
 * values and caches the result. Setters return the same instance, so calls can be chained before
 * the brush is read.
 */
package unnamed;

import android.graphics.Shader;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.graphics.Brush;
import androidx.compose.ui.graphics.BrushKt;

import kotlin.jvm.functions.Function3;

import org.jetbrains.annotations.Nullable;

/**
 * Caches a shader brush built from shape parameters and rebuilds it only after one of them changes.
 */
@StabilityInferred(parameters = 0)
public final class ShapeShaderBrush {

    /**
     * @property [shaderFactory] a factory used to create new Shader based on shape parameters
     */
    @NonNull2
    public final Function3<Float, Float, Offset, Shader> shaderFactory;

    public float shapeDelta;

    public float shapeSize;

    /**
     * The center is a packed Offset value that starts at Offset.Zero, and the setters compare it
     * with Offset.equals_impl0.
     */
    public long shapeCenter;

    @Nullable
    public Brush cachedBrush;

    public ShapeShaderBrush(@NonNull2 Function3<? super Float, ? super Float, ? super Offset, ? extends Shader> shaderFactory) {
        this.shaderFactory = (Function3<Float, Float, Offset, Shader>) shaderFactory;
        this.shapeCenter = Offset.Companion.getZero_F1C5BW0();
    }

    public final Shader createShader() {
        // The factory receives size first, then delta, then the boxed center, which is a different
        // order from updateShape's parameters.
        return (Shader) this.shaderFactory.invoke(this.shapeSize, this.shapeDelta, Offset.box_impl(this.shapeCenter));
    }

    public final float getShapeDelta() {
        return this.shapeDelta;
    }

    public final float getShapeSize() {
        return this.shapeSize;
    }

    public final long getShapeCenter() {
        return this.shapeCenter;
    }

    @NonNull2
    public final Brush getBrush() {
        Brush prevBrush = this.cachedBrush;
        // A null cache means nothing was built yet or a change invalidated it, so the shader is
        // created only here, once per change.
        if (prevBrush == null) {
            Brush newBrush = BrushKt.ShaderBrush(createShader());
            this.cachedBrush = newBrush;
            return newBrush;
        } else {
            return prevBrush;
        }
    }

    @NonNull2
    public final ShapeShaderBrush updateShape(float shapeDelta, float shapeSize, long shapeCenter) {
        // Float == treats -0.0 and 0.0 as equal, so that change keeps the brush, while a NaN value
        // never equals itself and always rebuilds it.
        if (this.shapeDelta == shapeDelta && this.shapeSize == shapeSize && Offset.equals_impl0(this.shapeCenter, shapeCenter)) {
            return this;
        }
        this.shapeDelta = shapeDelta;
        this.shapeSize = shapeSize;
        this.shapeCenter = shapeCenter;
        // All three values are stored before invalidating, so a change to several values causes
        // only one rebuild.
        this.cachedBrush = null;
        return this;
    }

    @NonNull2
    public final ShapeShaderBrush setShapeDelta(float shapeDelta) {
        if (this.shapeDelta == shapeDelta) {
            return this;
        }
        this.shapeDelta = shapeDelta;
        this.cachedBrush = null;
        return this;
    }

    @NonNull2
    public final ShapeShaderBrush setShapeSize(float shapeSize) {
        if (this.shapeSize == shapeSize) {
            return this;
        }
        this.shapeSize = shapeSize;
        this.cachedBrush = null;
        return this;
    }

    @NonNull2
    public final ShapeShaderBrush setShapeCenter(long shapeCenter) {
        if (Offset.equals_impl0(this.shapeCenter, shapeCenter)) {
            return this;
        }
        this.shapeCenter = shapeCenter;
        this.cachedBrush = null;
        return this;
    }

    @Override
    @NonNull2
    public String toString() {
        return "ShapeShaderBrush(shapeDelta=" + this.shapeDelta + ", shapeSize=" + this.shapeSize + ", shapeCenter=" + Offset.toString_impl(this.shapeCenter) + ')';
    }

    public static final int STABILITY_BITS = 8;
}
