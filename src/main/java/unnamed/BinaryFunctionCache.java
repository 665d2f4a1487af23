/*
 * Holds two inputs and caches the result of a two-argument function, computing it in recompute
 * once both inputs are present. The setters store a value and then call recompute. The clear
 * methods null an input together with the cached result, so that setting the input again computes
 * a fresh result.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Caches the result of a binary function once both inputs are set.
 */
@StabilityInferred(parameters = 0)
public final class BinaryFunctionCache<A,B, R> {

    @NotNull
    public final Function2<A, B, R> function;
    @Nullable
    public A first;
    @Nullable
    public B second;
    @Nullable
    public R result;

    public static final int $stable = 8;

    public BinaryFunctionCache(
            @NotNull
            Function2<? super A, ? super B, ? extends R> function) {
        // Unchecked cast from the wildcard-typed parameter; the function only ever receives A and
        // B and returns R.
        this.function = (Function2<A, B, R>) function;
    }

    public final void clearAll() {
        this.first = null;
        this.second = null;
        this.result = null;
    }

    @Nullable
    public final R getResult() {
        return result;
    }

    public final void clearFirst() {
        this.first = null;
        this.result = null;
    }
    public final void setFirst(@NotNull A first) {
        this.first = first;
        recompute();
    }

    public final void setSecond(@NotNull B second) {
        this.second = second;
        recompute();
    }

    public final void clearSecond() {
        this.second = null;
        this.result = null;
    }

    /**
     * Runs only when both inputs are set and no result is held, so calling a setter while a result
     * is cached keeps the old result until a clear method drops it.
     */
    public final void recompute() {
        if (this.first != null && this.second != null && this.result == null) {
            this.result = function.invoke(this.first, this.second);
        }
    }
}
