/*
 * Keeps an undo/redo history of a beautify panel's parameter values. Each history entry is a
 * cloned SparseArray of the current params, taken by recordState or by the history's snapshot
 * callback. Restoring an entry empties the live array, copies the entry in and lets the subclass
 * react through onParamsApplied, all inside a controller begin/end update. Undo, redo and reset
 * call the superclass first and then act on the history, and reset drops all entries.
 * requireParams creates the params lazily when none are set.
 */
package unnamed;

import android.util.SparseArray;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.core.util.SparseArrayKt;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.body.databinding.FragmentBodyBeautifyBinding;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public abstract class BaseBeautifyFragment2<T extends ViewDataBinding> extends BeautifyPanel<T> {
    public static final int $stable = 8;
    @Nullable
    public BeautifyParams currentParams;
    @NonNullType
    public final UndoRedoHistory2<SparseArray<Float>> history = new UndoRedoHistory2<>(new Function0<SparseArray<Float>>() {
        @Override
        public SparseArray<Float> invoke() {
            BeautifyParams beautifyParams = BaseBeautifyFragment2.this.currentParams;
            SparseArray<Float> cAsFloat = beautifyParams != null ? beautifyParams.getValues() : null;
            Objects.requireNonNull(cAsFloat);
            return cAsFloat.clone();
        }
    }, new Function2<Boolean, Boolean, Unit>() {
        @Override
        public Unit invoke(Boolean undo, Boolean action) {
            BaseBeautifyFragment2.this.setUndoSelected(undo);
            BaseBeautifyFragment2.this.setActionSelected(action);
            return Unit.INSTANCE;
        }
    }, new Function1<SparseArray<Float>, Unit>() {
        // Apply callback: replaces the live values in place, so any holder of the same SparseArray
        // sees the restored entry. With no params set, values are left alone, but onParamsApplied
        // and the update pair still run.
        @Override
        public Unit invoke(SparseArray<Float> params) {
            // The begin/end pair brackets the whole replace, so the controller sees it as one
            // update, closed by endUpdate(true).
            BaseBeautifyFragment2.this.getController().beginUpdate();
            BeautifyParams beautifyParams = BaseBeautifyFragment2.this.currentParams;
            SparseArray<Float> cAsFloat = beautifyParams != null ? beautifyParams.getValues() : null;
            if (cAsFloat != null) {
                // Clearing first drops keys absent from the entry, which putAll alone would keep;
                // live {1:0.3, 2:0.5} restored to {1:0.1} ends as {1:0.1}.
                cAsFloat.clear();
            }
            BeautifyParams beautifyParams2 = BaseBeautifyFragment2.this.currentParams;
            SparseArray<Float> cAsFloat2 = beautifyParams2 != null ? beautifyParams2.getValues() : null;
            if (cAsFloat2 != null) {
                SparseArrayKt.putAll(cAsFloat2, params);
            }
            BaseBeautifyFragment2.this.onParamsApplied();
            BaseBeautifyFragment2.this.getController().endUpdate(true);
            return Unit.INSTANCE;
        }
    });

    public BaseBeautifyFragment2(@NonNullType FragmentBodyBeautifyBinding binding, @NonNullType HostView fragment, @NonNullType BodyTagController config) {
        super(binding, fragment, config);
    }

    public final void clearHistory() {
        this.history.clear();
    }

    @NonNullType
    public final BeautifyParams requireParams() {
        BeautifyParams beautifyParams = this.currentParams;
        if (beautifyParams != null) {
            return beautifyParams;
        }
        BeautifyParams beautifyParams2 = new BeautifyParams(0, 1, null);
        this.currentParams = beautifyParams2;
        return beautifyParams2;
    }

    public final boolean canUndo() {
        return this.history.canUndo();
    }

    @Override
    public void onUndo() {
        super.onUndo();
        this.history.undo();
    }

    /**
     * Records a clone, so edits made to the live array after this call don't change the recorded
     * entry; does nothing when the params or their values are null.
     */
    public final void recordState() {
        SparseArray<Float> target;
        BeautifyParams beautifyParams = this.currentParams;
        if (!(beautifyParams == null || (target = beautifyParams.getValues()) == null)) {
            UndoRedoHistory2<SparseArray<Float>> undoRedoHistory = this.history;
            SparseArray<Float> clone = target.clone();
            undoRedoHistory.record(clone);
        }
    }

    @Override
    public void onReset() {
        super.onReset();
        this.history.clear();
    }

    @Override
    public void onRedo() {
        super.onRedo();
        this.history.redo();
    }

    /**
     * Called after a history entry has been copied into the live values, while the controller
     * update is still open.
     */
    public abstract void onParamsApplied();
}
