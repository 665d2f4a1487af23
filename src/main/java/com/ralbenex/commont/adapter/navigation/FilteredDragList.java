/*
 * Wraps another drag callback and hides every item whose source type the predicate accepts,
 * keeping the item list for drag handling in its own cached copy. The list is rebuilt lazily: the
 * dirty flag starts true and is set again by markDirty, and getFilteredItems and getLastMatched
 * rebuild only when it is set, so callers must mark the list dirty after the source changes or
 * they keep reading the old split. Type and order queries and the source state pass straight to
 * the wrapped callback. Drag start and end run the interface defaults first and then the optional
 * listener.
 */
package com.ralbenex.commont.adapter.navigation;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.commont.reorderable.RecyclerViewDragHelper;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import unnamed.Nullable;
import unnamed.NonNull;

@StabilityInferred(parameters = 0)
public final class FilteredDragList<T> implements RecyclerViewDragHelper.DragCallback<T> {
    public static final int STABILITY = 8;
    @NonNull
    public final Function1<Integer, Boolean> predicate;
    @NonNull
    public final RecyclerViewDragHelper.DragCallback<T> source;
    /**
     * When true, the next read of items or lastMatched pulls a fresh list from the source; rebuild
     * clears it.
     */
    public boolean dirty;
    @NonNull
    public List<? extends T> items;
    @Nullable
    public DragListener listener;
    @Nullable
    public T lastMatched;

    public interface DragListener {
        void onDragStart();
        void onDragEnd();
    }

    public FilteredDragList(@NonNull Function1<? super Integer, Boolean> predicate, @NonNull RecyclerViewDragHelper.DragCallback<T> source) {
        // Unchecked cast that narrows the accepted wildcard function to Integer input.
        this.predicate = (Function1<Integer, Boolean>)predicate;
        this.source = source;
        this.dirty = true;
        this.items = CollectionsKt.emptyList();
    }

    // Splits the source items: matching items are left out of the list, the last one is remembered.
    public final void rebuild() {
        // A clean list is returned as is, so repeated reads cost nothing until markDirty is
        // called.
        if (!dirty) {
            return;
        }
        // The input is the wrapped callback's own filtered list, so this filter stacks on top of
        // whatever the source already hides.
        List<T> sourceItems = source.getFilteredItems();
        List<T> remaining = new ArrayList<>();
        T matched = null;
        // Example: source types [1, 2, 1, 2] with a predicate true only for 2 gives items = the
        // two type-1 items and lastMatched = the second type-2 item, because a later match
        // overwrites an earlier one; an empty source gives an empty list and null.
        for (T item : sourceItems) {
            boolean isMatch = matches(item);
            if (isMatch) {
                matched = item;
            }
            if (!isMatch) {
                remaining.add(item);
            }
        }
        items = remaining;
        lastMatched = matched;
        // Cleared only after both fields are assigned, so a read never sees a clean flag with
        // half-updated state.
        dirty = false;
    }

    @Nullable
    public final T getLastMatched() {
        rebuild();
        return lastMatched;
    }

    public final void markDirty() {
        dirty = true;
    }

    @Override
    @NonNull
    public List<T> getFilteredItems() {
        rebuild();
        return (List<T>)items;
    }

    public final boolean matches(T item) {
        // The predicate sees the item's source type from the wrapped callback, not the item
        // itself.
        return predicate.invoke(getSourceType(item)).booleanValue();
    }

    public final void setListener(@Nullable DragListener listener) {
        this.listener = listener;
    }

    @Override
    @NonNull
    public Object getSourceState() {
        return source.getSourceState();
    }

    @Override
    public int getSourceType(T item) {
        return source.getSourceType(item);
    }

    @Override
    public boolean isFixed(int index) {
        // An index is fixed if the source marks it fixed or the predicate returns true for the
        // index value; the predicate is not called when the source already says fixed.
        return source.isFixed(index) || predicate.invoke(index);
    }

    @Override
    public int getSourceOrder(T item) {
        return source.getSourceOrder(item);
    }

    @Override
    public void onDragStart() {
        // The interface default runs before the listener, so any default handling is done by the
        // time the listener is told.
        RecyclerViewDragHelper.DragCallback.super.onDragStart();
        if (listener != null) {
            listener.onDragStart();
        }
    }

    @Override
    public void onDragEnd() {
        RecyclerViewDragHelper.DragCallback.super.onDragEnd();
        if (listener != null) {
            listener.onDragEnd();
        }
    }


}
