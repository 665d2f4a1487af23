/*
 * Pool shared across threads holding up to four reusable lists of ControlledDrawable. acquire
 * never returns null, and release empties a list before offering it back.
 */
package com.ralbenex.bodybeautify.controller.muscle;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

import unnamed.ControlledDrawable;
import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public final class MaskWindowListListPool extends Pools.SynchronizedPool<List<ControlledDrawable>> {
    public static final int $stable = 8;

    public MaskWindowListListPool() {
        // Keeps at most 4 idle lists.
        super(4);
    }

    @Override
    @NonNull2
    public List<ControlledDrawable> acquire() {
        List<ControlledDrawable> list = (List) super.acquire();
        if (list == null) {
            // An empty pool hands out a new ArrayList rather than null.
            return new ArrayList();
        }
        return list;
    }

    @Override
    public boolean release(@NonNull2 List<ControlledDrawable> instance) {
        // Clearing first means an acquired list always starts empty and the pool keeps no
        // drawables alive. The list is cleared even when the pool is full and rejects it.
        instance.clear();
        return super.release(instance);
    }
}
