/*
 * Wraps a CoroutineDispatcher and, on every call, picks either Dispatchers.Unconfined or the
 * wrapped delegate based on an int state. While the state is 1, as it is after construction,
 * dispatch, dispatchYield and isDispatchNeeded all go to Unconfined. Once the state is any other
 * value, for example after setDeferred(false), they go to the delegate.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.InternalCoroutinesApi;

import org.jetbrains.annotations.Nullable;

public final class DeferredDispatcher extends CoroutineDispatcher {
    // The field name "b" is resolved reflectively by the updater.
    public static final AtomicIntegerFieldUpdater stateUpdater = AtomicIntegerFieldUpdater.newUpdater(DeferredDispatcher.class, "b");
    @NonNull2
    public final CoroutineDispatcher delegate;

    public volatile int b;

    public static final AtomicIntegerFieldUpdater getStateUpdater() {
        return stateUpdater;
    }

    public final boolean isDeferred() {
        return this.b == 1;
    }

    public final void setDeferred(boolean status) {
        this.b = status ? 1 : 0;
    }

    public final CoroutineDispatcher resolveDelegate() {
        // Reads the state through the atomic updater. Only the exact value 1 selects Unconfined,
        // so setState(2) routes to the delegate just as 0 does.
        return getStateUpdater().get(this) == 1 ? Dispatchers.getUnconfined() : this.delegate;
    }

    public DeferredDispatcher(@NonNull2 CoroutineDispatcher delegate) {
        this.delegate = delegate;
        // Starts in Unconfined mode, so callers must clear the state before calls reach the
        // delegate.
        this.b = 1;
    }

    public final int getState() {
        return this.b;
    }

    public final void setState(int i) {
        this.b = i;
    }

    @Override
    @NonNull2
    public String toString() {
        return "DeferredDispatchCoroutineDispatcher(delegate=" + this.delegate + ')';
    }

    @Override // kotlinx.coroutines.CoroutineDispatcher
    public void dispatch(@NonNull2 CoroutineContext context, @NonNull2 Runnable block) {
        resolveDelegate().dispatch(context, block);
    }

    @Override // kotlinx.coroutines.CoroutineDispatcher
    @InternalCoroutinesApi
    public void dispatchYield(@NonNull2 CoroutineContext context, @NonNull2 Runnable block) {
        resolveDelegate().dispatchYield(context, block);
    }

    @Override // kotlinx.coroutines.CoroutineDispatcher
    public boolean isDispatchNeeded(@NonNull2 CoroutineContext context) {
        return resolveDelegate().isDispatchNeeded(context);
    }

    @Override // kotlinx.coroutines.CoroutineDispatcher
    @NonNull2
    public CoroutineDispatcher limitedParallelism(int parallelism, @Nullable String name) {
        // Not forwarded to the delegate; the base class implementation is used.
        return super.limitedParallelism(parallelism, name);
    }
}
