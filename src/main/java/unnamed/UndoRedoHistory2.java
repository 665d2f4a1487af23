/*
 * Keeps two stacks of states for undo and redo, plus the state last restored. push records a new
 * state and discards the redo history. undo and redo move states between the stacks and hand each
 * restored state to onSelect. After every change, onStateChanged receives canUndo and canRedo in
 * that order.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import java.util.LinkedList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

@StabilityInferred(parameters = 0)
public final class UndoRedoHistory2<T> {
    public static final int STABILITY = 8;
    @NonNull
    public final Function0<T> factory;
    @NonNull
    public final Function2<Boolean, Boolean, Unit> onStateChanged;
    @NonNull
    public final Function1<T, Unit> onSelect;
    @NonNull
    public final LinkedList<T> undoStack;
    @NonNull
    public final LinkedList<T> redoStack;
    @Nullable
    public T current;

    public UndoRedoHistory2(@NonNull Function0<? extends T> factory,
                            @NonNull Function2<? super Boolean, ? super Boolean, Unit> onStateChanged,
                            @NonNull Function1<? super T, Unit> onSelect) {
        this.factory = (Function0) factory;
        this.onStateChanged = (Function2) onStateChanged;
        this.onSelect = (Function1) onSelect;
        this.undoStack = new LinkedList();
        this.redoStack = new LinkedList();
    }

    public final boolean canUndo() {
        return this.undoStack.size() > 0;
    }

    public final boolean canRedo() {
        return this.redoStack.size() > 0;
    }

    public final void push(T imageSpriteModel) {
        // A new push ends any undo/redo walk: current is cleared, so the next undo takes a
        // snapshot from the factory again.
        this.current = null;
        this.redoStack.clear();
        this.undoStack.add(imageSpriteModel);
        this.onStateChanged.invoke(this.canUndo(), this.canRedo());
    }

    public final void clear() {
        this.undoStack.clear();
        this.redoStack.clear();
        this.onStateChanged.invoke(false, false);
    }

    public final void undo() {
        T state = this.current;
        if (state != null) {
            this.redoStack.add(state);
        } else {
            // No restored state yet: save a fresh snapshot so redo can return to it.
            T snapshot = this.factory.invoke();
            this.redoStack.add(snapshot);
        }

        // removeLast throws NoSuchElementException on an empty stack, so callers must check
        // canUndo first.
        state = this.undoStack.removeLast();
        this.current = state;
        if (state != null) {
            this.onSelect.invoke(state);
        }

        this.onStateChanged.invoke(this.canUndo(), this.canRedo());
    }

    public final void redo() {
        // After push(A) and push(B), undo leaves undo=[A], redo=[snapshot] and current=B; redo
        // then moves B back to undo and makes the snapshot current. With current null, redo moves
        // nothing and only reports state.
        T state = this.current;
        if (state != null) {
            this.undoStack.add(state);
            // Requires canRedo; an empty redo stack makes removeLast throw.
            state = this.redoStack.removeLast();
            this.current = state;
        }

        if (state != null) {
            T sprite = state;
            this.onSelect.invoke(sprite);
        }

        this.onStateChanged.invoke(this.canUndo(), this.canRedo());
    }
}
