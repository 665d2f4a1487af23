/*
 * Exposes an AsyncPagingDataDiffer as a read-only list. Each page update first hands this proxy to
 * a consumer and then redraws a view. The constructor registers the proxy as the differ's
 * page-update listener, and close removes it. Between those two calls, get and size read the
 * differ's current snapshot.
 */
package unnamed;

import android.view.View;

import androidx.core.util.Consumer;
import androidx.paging.AsyncPagingDataDiffer;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PagingListProxy<T> implements ReadOnlyList<T>, AutoCloseable, Function0<Unit> {

    @NotNull
    public final AsyncPagingDataDiffer<T> asyncDiffer;

    @NotNull
    public final View view;

    @NotNull
    public final Consumer<PagingListProxy<T>> onUpdate;

    public PagingListProxy(@NotNull AsyncPagingDataDiffer<T> asyncDiffer, @NotNull View view, @NotNull Consumer<PagingListProxy<T>> onUpdate) {

        Objects.requireNonNull(asyncDiffer, "asyncDiffer is null");
        Objects.requireNonNull(view, "view is null");
        Objects.requireNonNull(onUpdate, "onUpdate is null");

        this.asyncDiffer = asyncDiffer;
        this.view = view;
        this.onUpdate = onUpdate;

        // Registering here means the differ keeps a reference to this proxy until close is called.
        // Skipping close leaves onUpdate and the view reachable and still being updated.
        asyncDiffer.addOnPagesUpdatedListener(this);
    }

    @Override
    public void close() {
        asyncDiffer.removeOnPagesUpdatedListener(this);
    }

    /**
     * The consumer runs before invalidate, so any state it changes is already in place when the
     * view redraws.
     */
    public void onPagesUpdated() {
        onUpdate.accept(this);

        view.invalidate();
    }

    @Nullable
    @Override
    public T get(int index) {
        // The differ returns null for a placeholder slot. Reading an index through it also tells
        // the differ which position was accessed.
        return asyncDiffer.getItem(index);
    }

    @Override
    public int size() {
        return asyncDiffer.getItemCount();
    }

    /**
     * The differ calls this as its listener function, and it simply forwards to onPagesUpdated.
     */
    @Override
    public Unit invoke() {
        onPagesUpdated();
        return Unit.INSTANCE;
    }

    @Override
    public boolean isEmpty() {
        // Uses the interface's default implementation.
        return ReadOnlyList.super.isEmpty();
    }

    @NotNull
    @Override
    public String toString() {
        return "PagingListProxy(" +
                "asyncPagingDataDiffer=" + asyncDiffer +
                ", view=" + view +
                ",size=" + size();
    }
}
