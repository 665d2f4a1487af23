/*
 * Index-based helpers over Lists that use no iterator. Each one reads the size once and walks
 * get(i) upward from 0, calling the given function once per element, in order. Because the size is
 * fixed up front, the function must not add or remove elements. removeIfList does its own removals
 * and shifts its index to match.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ListFunctionsKt {

    public static final int unsignedLongHashLow(long $this$unsignedLongHashLow) {
        // Gives the upper 32 bits, so 0x0000000500000007L yields 5.
        return (int) ($this$unsignedLongHashLow >> 32);
    }

    public static final int unsignedLongHashHigh(long $this$unsignedLongHashHigh) {
        // Gives the lower 32 bits, so 0x0000000500000007L yields 7.
        return (int) ($this$unsignedLongHashHigh & 0xFFFFFFFFL);
    }

    @NotNull
    public static final <T, R> List<R> mapNotNullList(@NotNull List<? extends T> $this$mapNotNullList, @NotNull Function1<? super T, ? extends R> f) {
        int i = 0;
        List result = new ArrayList();
        int n = $this$mapNotNullList.size();
        while(i < n) {
            int current = i++;
            T item = $this$mapNotNullList.get(current);
            R element = f.invoke(item);
            // Null results are dropped, so the result can be shorter than the input.
            if (element != null) {
                result.add(element);
            }
        }
        return result;
    }


    public static final <T> void forEachIndexedList(@NotNull List<? extends T> $this$forEachIndexedList, @NotNull Function2<? super Integer, ? super T, Unit> f) {
        int i = 0;

        for(int n = $this$forEachIndexedList.size(); i < n; ++i) {
            f.invoke(i, $this$forEachIndexedList.get(i));
        }
    }

    public static final <T extends Object> void forEachList(@NotNull List<? extends T> $this$forEachList, @NotNull Function1<? super T, Unit> f) {
        int i = 0;
        int n = $this$forEachList.size();

        while(i < n) {
            int current = i++;
            f.invoke($this$forEachList.get(current));
        }
    }

    @Nullable
    public static final <R, T extends Object> T firstNotNull(@NotNull List<? extends R> $this$firstNotNull, @NotNull Function1<? super R, ? extends T> f) {
        int i = 0;
        int n = $this$firstNotNull.size();

        while(i < n) {
            int current = i++;
            T element = f.invoke($this$firstNotNull.get(current));
            // Stops at the first non-null result, and later elements never reach f. An empty list,
            // or one where every result is null, gives null.
            if (element != null) {
                return element;
            }
        }
        return null;
    }

    @NotNull
    public static final <T extends Object, R> List<R> flatMapList(@NotNull List<? extends T> $this$flatMapList, @NotNull Function1<? super T, ? extends List<? extends R>> f) {
        int i = 0;
        List result = new ArrayList();
        int n = $this$flatMapList.size();

        while(i < n) {
            int current = i++;
            // Each returned list is appended whole and in order.
            CollectionsKt.addAll(result, (Iterable)f.invoke($this$flatMapList.get(current)));
        }
        return result;
    }

    public static final <T extends Object, R> R foldList(@NotNull List<? extends T> $this$foldList, R init, @NotNull Function2<? super R, ? super T, ? extends R> f) {
        int i = 0;
        int n = $this$foldList.size();

        while(i < n) {
            int current = i++;
            // The accumulator is passed through each call, and an empty list returns init
            // unchanged. For example, init 0 with f summing over [1, 2, 3] gives 6.
            init = (R)f.invoke(init, $this$foldList.get(current));
        }
        return init;
    }

    public static final <T extends Object> void removeIfList(@NotNull List<T> $this$removeIfList, @NotNull Function1<? super T, Boolean> f) {
        int i = 0;
        int n = $this$removeIfList.size();

        for(int removedCount = 0; i < n; ++i) {
            // Each removal shifts later elements left, so removedCount maps the loop counter back
            // to the live index. For [a, b, c] removing b: i 0 tests index 0, i 1 removes index 1,
            // and i 2 tests index 1, which now holds c.
            int index = i - removedCount;
            if (f.invoke($this$removeIfList.get(index))) {
                $this$removeIfList.remove(index);
                ++removedCount;
            }
        }
    }
}
