/*
 * Object pool built on androidx Pools.SimplePool with a fixed capacity, whose acquire and release
 * run under one private lock. A Factory creates objects when the pool is empty, and on release it
 * decides whether an object may go back into the pool.
 */
package com.ralbenex.commont.liveeventbus;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.core.util.Pools;

import unnamed.NonNull2;

/**
 * @function: 线程安全的缓存池
 */
@StabilityInferred(parameters = 0)
public final class SynchronizedFactoryPool<T> extends Pools.SimplePool<T> {
    public static final int $stable = 8;
    @NonNull2
    public final Factory<T> factory;
    @NonNull2
    public final Object lock;

    public SynchronizedFactoryPool(int max, @NonNull2 Factory<T> factory) {
        super(max);
        this.factory = factory;
        this.lock = new Object();
    }

    @Override
    @androidx.annotation.NonNull
    public T acquire() {
        Object result;
        synchronized (this.lock) {
            // An empty pool yields null, so the factory makes a new object; acquire therefore
            // returns null only if the factory does.
            result = super.acquire();
            if (result == null) {
                result = this.factory.create();
            }
        }

        return (T) result;
    }

    @Override
    public boolean release(@NonNull2 T instance) {
        synchronized (this.lock) {
            boolean released = false;
            // When the factory returns false, the instance is dropped. Otherwise SimplePool keeps
            // it only while below max: with max 2 and two objects already pooled, it returns
            // false. It throws IllegalStateException if the instance is already pooled.
            if (this.factory.release(instance)) {
                released = super.release(instance);
            }

            return released;
        }
    }

    public interface Factory<T> {
        T create();

        boolean release(T instance);
    }
}
