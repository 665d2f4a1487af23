package com.ralbenex.photoeraser.controller.lineerase.stack;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.photoeraser.controller.lineerase.EraseEditor;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.jetbrains.annotations.Nullable;

import unnamed.KeyedStore;
import unnamed.NonNull2;

/**
 * Base for undo-stack entries keyed by a nullable string. Redoing an entry (put) awaits emit(),
 * which entries that can be redone supply; undoing it (load) is each entry's own.
 */
@StabilityInferred(parameters = 0)
public abstract class LineEraseStackCollector implements KeyedStore<EraseEditor> {

    public static final int $stable = 8;
    @Nullable
    public String key;

    /**
     * The key may be null.
     */
    public LineEraseStackCollector(@Nullable String key2) {
        this.key = key2;
    }

    // Runs emit() and yields Unit unless it suspended
    public static Object run$suspendImpl(LineEraseStackCollector collector, EraseEditor editor,
            Continuation<? super Unit> continuation) {
        Object result = collector.emit(editor, continuation);
        // The suspension marker has to be returned unchanged so the caller suspends. Any other
        // result is dropped and Unit is returned.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }

    @Override
    @Nullable
    public Object put(@NonNull2 EraseEditor editor, @NonNull2 Continuation<? super Unit> continuation) {
        return run$suspendImpl(this, editor, continuation);
    }

    /**
     * Redoes the entry; an entry that is only ever undone leaves the editor as it is.
     */
    @Nullable
    public Object emit(@NonNull2 EraseEditor editor, @NonNull2 Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Override
    @Nullable
    public String getKey() {
        return this.key;
    }

    @Override
    public void remove(@Nullable String str) {
        this.key = str;
    }
}
