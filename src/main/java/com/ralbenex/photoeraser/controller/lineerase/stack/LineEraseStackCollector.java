package com.ralbenex.photoeraser.controller.lineerase.stack;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.photoeraser.controller.lineerase.EraseEditor;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import unnamed.KeyedStore;
import unnamed.Nullable3;
import unnamed.NonNull2;

/**
 * Base for undo-stack entries keyed by a nullable string. Subclasses supply execute(), which run()
 * awaits.
 */
@StabilityInferred(parameters = 0)
public abstract class LineEraseStackCollector implements KeyedStore<EraseEditor> {

    public static final int $stable = 8;
    @Nullable3
    public String key;

    /**
     * The key may be null.
     */
    public LineEraseStackCollector(@Nullable3 String key2) {
        this.key = key2;
    }

    // Runs execute() and yields Unit unless it suspended
    public static Object run$suspendImpl(LineEraseStackCollector collector, EraseEditor editor,
            Continuation<? super Unit> continuation) {
        Object result = collector.execute(editor, continuation);
        // The suspension marker has to be returned unchanged so the caller suspends. Any other
        // result is dropped and Unit is returned.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }

    @Override
    @Nullable3
    public Object run(@NonNull2 EraseEditor editor, @NonNull2 Continuation<? super Unit> continuation) {
        return run$suspendImpl(this, editor, continuation);
    }

    @Override
    @Nullable3
    public String getKey() {
        return this.key;
    }

    @Override
    public void setKey(@Nullable3 String str) {
        this.key = str;
    }
}
