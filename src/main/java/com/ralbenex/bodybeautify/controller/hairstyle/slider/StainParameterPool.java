/*
 * Recycles PooledColorInput objects. acquire reuses an idle instance or creates a new one tied to
 * this pool, and obtainParameter fills an instance with four float values, a color and an enabled
 * flag.
 */
package com.ralbenex.bodybeautify.controller.hairstyle.slider;

import androidx.annotation.ColorInt;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.core.util.Pools;

import unnamed.ColorInput;
import unnamed.NonNull2;
import unnamed.PooledColorInput;

@StabilityInferred(parameters = 0)
public final class StainParameterPool extends Pools.SimplePool<PooledColorInput> {
    public static final int $stable = 8;

    public StainParameterPool() {
        // At most 10 idle instances are kept; a release beyond that is not stored.
        super(10);
    }

    @Override
    @NonNull2
    public PooledColorInput acquire() {
        PooledColorInput pooledColorInput = super.acquire();
        if (pooledColorInput == null) {
            // An empty pool never yields null: a fresh instance is built and given this pool.
            return new PooledColorInput(this);
        }
        return pooledColorInput;
    }

    @NonNull2
    public final ColorInput obtainParameter(float value1, float value2, float value3, float value4, @ColorInt int color, boolean enabled) {
        // Every field is overwritten, so a reused instance keeps nothing from its previous use.
        ColorInput pooledColorInput = acquire();
        pooledColorInput.setValue1(value1);
        pooledColorInput.setValue2(value2);
        pooledColorInput.setValue3(value3);
        pooledColorInput.setValue4(value4);
        pooledColorInput.setColor(color);
        pooledColorInput.setEnabled(enabled);
        return pooledColorInput;
    }
}
