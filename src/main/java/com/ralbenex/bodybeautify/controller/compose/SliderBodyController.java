/*
 * Base for body-beautify tools whose state is a sparse map of slider values, kept in a lazily
 * created BeautifyParams. An undo/redo history stores copies of that map. saveSnapshot pushes the
 * current values, and restoring an entry writes it back into the cache, refreshes the slider view
 * and updates the undo/redo flags. The history is cleared on onStart and beginTracking. onStop
 * steps back one entry, and the onPause after it steps forward again. Subclasses supply
 * refreshSliderView.
 */
package com.ralbenex.bodybeautify.controller.compose;

import android.util.SparseArray;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.core.util.SparseArrayKt;

import com.ralbenex.body.databinding.FragmentBodyBeautifyBinding;

import kotlin.Unit;

import org.jetbrains.annotations.Nullable;

import unnamed.BeautifyParams;
import unnamed.BodyTagController;
import unnamed.NonNull2;
import unnamed.OrgDrawProxyView;
import unnamed.UndoRedoHistory2;

@StabilityInferred(parameters = 0)
public abstract class SliderBodyController extends BodyBeautifyController {

    /**
     * Every entry pushed by this class is a copy of the cache's value map, never the live map
     * itself.
     */
    public final UndoRedoHistory2<SparseArray<Float>> snapshotHolder;

    @Nullable
    private BeautifyParams cache;

    // Set when onStop stepped back, so the onPause that follows it on detach steps forward again.
    private boolean steppedBack;

    public static final int $stable = 8;

    public SliderBodyController(@NonNull2 FragmentBodyBeautifyBinding binding, @NonNull2 OrgDrawProxyView drawView, @NonNull2 BodyTagController data) {
        super(binding, drawView, data);
        // The three lambdas supply a copy of the current map, pass on undo/redo availability, and
        // apply a restored map to the cache.
        this.snapshotHolder = new UndoRedoHistory2<>(() -> cloneCache(this), (z, z2) -> restoreFlags(this, z, z2), sparse -> {
            getController().beginUpdate();
            // Clearing before putAll drops keys missing from the snapshot. For example, live
            // {1:0.5, 3:0.2} restored from {1:0.3} becomes {1:0.3}, not {1:0.3, 3:0.2}.
            if (cache != null) {
                SparseArray<Float> values = cache.getValues();
                if (values != null) {
                    values.clear();
                }
            }
            if (cache != null) {
                SparseArray<Float> values2 = cache.getValues();
                if (values2 != null) {
                    SparseArrayKt.putAll(values2, sparse);
                }
            }
            refreshSliderView();
            getController().endUpdate(true);
            return Unit.INSTANCE;
        });
    }

    public final boolean canUndoChanges() {
        return snapshotHolder.canUndo();
    }

    // Copies the current slider values; there must be values to copy.
    public static SparseArray<Float> cloneCache(SliderBodyController sliderBodyController) {
        BeautifyParams beautifyParams = sliderBodyController.cache;
        SparseArray<Float> values = beautifyParams != null ? beautifyParams.getValues() : null;
        SparseArray<Float> copy = values != null ? values.clone() : null;
        if (copy == null) {
            throw new NullPointerException();
        }
        return copy;
    }

    /**
     * Forwards the history's undo and redo availability to the base controller's state callbacks.
     */
    public static final Unit restoreFlags(SliderBodyController sliderBodyController, boolean z, boolean z2) {
        sliderBodyController.undoStateChange(z);
        sliderBodyController.redoStateChange(z2);
        return Unit.INSTANCE;
    }

    /**
     * Creates the BeautifyParams on the first call. Until then, saveSnapshot and the restore
     * action find no cache and do nothing.
     */
    @NonNull2
    public final BeautifyParams getCache() {
        BeautifyParams beautifyParams = cache;
        if (beautifyParams == null) {
            beautifyParams = new BeautifyParams();
            cache = beautifyParams;
        }
        return beautifyParams;
    }

    public final void beginTracking() {
        // Drops the whole history, so undo cannot step back past this point.
        snapshotHolder.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is cleared before redo, so a second onPause does not step forward twice.
        if (steppedBack) {
            steppedBack = false;
            snapshotHolder.redo();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start begins with an empty history.
        snapshotHolder.clear();
    }

    public abstract void refreshSliderView();

    @Override
    public void onStop() {
        super.onStop();
        // A tool left without a slider change has no snapshot to step back to.
        if (snapshotHolder.canUndo()) {
            snapshotHolder.undo();
            steppedBack = true;
        }
    }

    public final void saveSnapshot() {
        if (cache != null) {
            SparseArray<Float> values = cache.getValues();
            if (values != null) {
                // Pushes a copy, so later in-place edits to the live map do not alter the stored
                // entry.
                snapshotHolder.push(values.clone());
            }
        }
    }
}
