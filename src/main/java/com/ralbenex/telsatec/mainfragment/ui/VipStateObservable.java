/*
 * Tracks whether the user is VIP by reading VipManager's singleton, and passes the value to
 * registered callbacks. The flag is read once at construction and again by updateVip, which both
 * checkVip and onResume call. Callbacks run only when the newly read value differs from the cached
 * one. A callback that is being added is invoked at once with the cached value.
 */
package com.ralbenex.telsatec.mainfragment.ui;

import androidx.collection.MutableScatterSet;
import androidx.collection.ScatterSet;
import androidx.collection.ScatterSetKt;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import unnamed.NonNull;
import unnamed.VipManager;

@StabilityInferred(parameters = 0)
public final class VipStateObservable implements DefaultLifecycleObserver {
    /**
     * Cached flag that updateVip compares against a fresh read to decide whether to notify.
     */
    public boolean vip;
    @NonNull
    public final MutableScatterSet<Function1<Boolean, Unit>> listeners;

    public VipStateObservable() {
        this.vip = VipManager.Companion.getInstance().isVip();
        this.listeners = ScatterSetKt.mutableScatterSetOf();
    }

    public final void updateVip() {
        boolean isVip = VipManager.Companion.getInstance().isVip();
        if (this.vip != isVip) {
            this.vip = isVip;
            // Walk the occupied slots of the set and notify every listener
            ScatterSet set = this.listeners;
            Object[] elements = set.elements;
            long[] metadata = set.metadata;
            // Each metadata word covers eight slots; with fewer than two words the loop is skipped
            // and no listener runs.
            int lastIndex = metadata.length - 2;
            if (lastIndex >= 0) {
                int index = 0;

                while(true) {
                    long slot = metadata[index];
                    if ((~slot << 7 & slot & -9187201950435737472L) != -9187201950435737472L) {
                        // Trace: for any word before the last, index minus lastIndex is negative,
                        // so the shift gives 0 and count is 8; for the last word the difference is
                        // 0, the shift gives 1, and only 7 entries are read before the loop stops.
                        int count = 8 - (~(index - lastIndex) >>> 31);
                        int j = 0;

                        while(j < count) {
                            // The low byte is this slot's entry; a value under 128 marks a slot
                            // holding an element at index*8+j.
                            if ((255L & slot) < 128L) {
                                ((Function1)elements[(index << 3) + j]).invoke(this.vip);
                            }

                            ++j;
                            slot >>= 8;
                        }

                        if (count != 8) {
                            break;
                        }
                    }

                    if (index == lastIndex) {
                        break;
                    }

                    ++index;
                }
            }
        }

    }

    public final boolean getVip() {
        return this.vip;
    }

    public final void checkVip() {
        this.updateVip();
    }

    public final void addListener(@NonNull Function1<? super Boolean, Unit> listener) {
        this.listeners.add((Function1<Boolean, Unit>) listener);
        // Runs immediately, even if the listener was already in the set.
        listener.invoke(this.vip);
    }

    public final void removeListener(@NonNull Function1<? super Boolean, Unit> listener) {
        this.listeners.remove((Function1<Boolean, Unit>) listener);
    }

    public void onCreate(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    public void onDestroy(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }

    public void onPause(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    public void onResume(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
        this.updateVip();
    }

    public void onStart(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
    }

    public void onStop(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
    }
}
