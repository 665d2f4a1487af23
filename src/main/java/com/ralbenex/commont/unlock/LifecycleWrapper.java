/*
 * Mirrors another lifecycle. When this registry is registered as an observer on some source
 * lifecycle, it feeds each received event into itself, so its own observers follow the source's
 * state.
 */
package com.ralbenex.commont.unlock;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public final class LifecycleWrapper extends LifecycleRegistry implements LifecycleEventObserver {

    public LifecycleWrapper(@NonNull2 LifecycleOwner owner) {
        super(owner);
    }

    @Override
    public void onStateChanged(@NonNull2 LifecycleOwner source, @NonNull2 Lifecycle.Event event) {
        source.getClass();
        event.getClass();
        // Moves this registry to the state that follows the event, then notifies its own
        // observers.
        handleLifecycleEvent(event);
    }
}
