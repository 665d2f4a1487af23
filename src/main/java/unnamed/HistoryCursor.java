/*
 * Keeps an undo/redo history as two LinkedList stacks whose tails are their tops. recordAction
 * pushes onto the undo stack and clears redo; undo moves the undo tail onto redo, and redo does
 * the reverse. Each of those moves runs a callback and then refreshState. refreshState recomputes
 * the three ObservableBoolean flags from the stacks, so any stack change must be followed by it
 * for bound views to see it. getIndicator loads the stack sizes into the shared BodyOutput on each
 * read.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.databinding.ObservableBoolean;

import java.util.LinkedList;

import kotlin.Unit;
import kotlin.jvm.JvmOverloads;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public class HistoryCursor<T extends KeyedStore<?>> {
    public static final int $stable = 8;

    @NonNull2
    public ObservableBoolean hasHistory;

    @NonNull2
    public ObservableBoolean canRedo;

    @NonNull2
    public ObservableBoolean canUndo;

    @NonNull2
    public LinkedList<T> redoStack;

    @NonNull2
    public LinkedList<T> undoStack;

    @NonNull2
    private BodyOutput indicator;

    /**
     * Uses RedoNoOpCallback, which only null-checks the item.
     */
    @Nullable
    @JvmOverloads
    public final T redo() {
        return this.redo((Function1<? super T, Unit>) RedoNoOpCallback.INSTANCE);
    }

    @Nullable
    @JvmOverloads
    public final T redo(@NonNull2 Function1<? super T, Unit> redoAction) {
        T lastRedo;
        // An empty stack returns null without touching the flags.
        if (getRedoStack().isEmpty()) return null;
        // Any exception in the removal, cast or callback makes the method return null instead of
        // the moved item.
        try {
            Object removedLastRedoStack = getRedoStack().removeLast();
            // Throws NullPointerException for a null element, which the catch turns into a null
            // result.
            removedLastRedoStack.getClass();
            lastRedo = (T) removedLastRedoStack;
            // Example: with undo [a, b] and redo [c], redo moves c, giving undo [a, b, c] and redo
            // [], and returns c.
            getUndoStack().add(lastRedo);
            redoAction.invoke(lastRedo);
            refreshState();
        } catch (Exception e) {
            lastRedo = null;
        }

        return lastRedo;
    }

    @Nullable
    @JvmOverloads
    public final T undo() {
        return this.undo((Function1<? super T, Unit>) UndoNoOpCallback.INSTANCE);
    }

    @Nullable
    @JvmOverloads
    public final T undo(@NonNull2 Function1<? super T, Unit> undoAction) {
        T lastRedo;
        if (getUndoStack().isEmpty()) return null;
        try {
            Object removedLastRedoStack = getUndoStack().removeLast();
            removedLastRedoStack.getClass();
            lastRedo = (T) removedLastRedoStack;
            // Example: with undo [a, b] and redo [], b moves over, giving undo [a] and redo [b];
            // canUndo and canRedo both become true and b is returned.
            getRedoStack().add(lastRedo);
            undoAction.invoke(lastRedo);
            refreshState();
        } catch (Exception e) {
            lastRedo = null;
        }

        return lastRedo;
    }

    public void refreshState() {
        this.canUndo.set(!this.undoStack.isEmpty());
        this.canRedo.set(!this.redoStack.isEmpty());
        // Reads back the two flags just set, so hasHistory is true whenever either stack is
        // non-empty.
        this.hasHistory.set(this.canUndo.get() || this.canRedo.get());
    }

    /**
     * Appends to the redo stack without clearing the undo stack, unlike recordAction.
     */
    public void addRedo(@NonNull2 T item) {
        item.getClass();
        this.redoStack.add(item);
        this.refreshState();

    }

    // Pushes a new action onto the undo stack and discards the redo history.
    public void recordAction(@NonNull2 T item) {
        item.getClass();
        this.undoStack.add(item);
        // Clearing redo means that a new action recorded after an undo drops the undone items for
        // good.
        this.redoStack.clear();
        this.refreshState();
    }

    public void clear() {
        this.redoStack.clear();
        this.undoStack.clear();
        this.refreshState();
    }

    /**
     * Flags start false and both stacks start empty, matching what refreshState would compute.
     */
    public HistoryCursor() {
        this.hasHistory = new ObservableBoolean();
        this.canRedo = new ObservableBoolean();
        this.canUndo = new ObservableBoolean();
        this.redoStack = new LinkedList<T>();
        this.undoStack = new LinkedList<T>();
        this.indicator = new BodyOutput(0, 0, false);
    }

    @NonNull2
    public final ObservableBoolean getHasHistory() {
        return hasHistory;
    }

    /**
     * Setters here replace the object without calling refreshState; the new flag or stack keeps
     * its own value until the next history change.
     */
    public final void setHasHistory(@NonNull2 ObservableBoolean value) {
        hasHistory = value;
    }

    @NonNull2
    public final ObservableBoolean getCanRedo() {
        return canRedo;
    }

    public final void setCanRedo(@NonNull2 ObservableBoolean value) {
        canRedo = value;
    }

    @NonNull2
    public final LinkedList<T> getRedoStack() {
        return redoStack;
    }

    public final void setRedoStack(@NonNull2 LinkedList<T> value) {
        redoStack = value;
    }

    @NonNull2
    public final BodyOutput getIndicator() {
        // Passes the current undo and redo stack sizes to the shared indicator's update before
        // returning it, so the same object is refreshed on every read.
        this.indicator.update(undoStack.size(), this.redoStack.size(), false);
        return this.indicator;
    }

    public final void setIndicator(@NonNull2 BodyOutput value) {
        this.indicator = value;
    }

    @NonNull2
    public final ObservableBoolean getCanUndo() {
        return canUndo;
    }

    public final void setCanUndo(@NonNull2 ObservableBoolean value) {
        canUndo = value;
    }

    @NonNull2
    public final LinkedList<T> getUndoStack() {
        return undoStack;
    }

    public final void setUndoStack(@NonNull2 LinkedList<T> value) {
        undoStack = value;
    }
}
