/*
 * Unchecked exception carrying only a message; it is left non-final, and
 * WebSocketQueueTaskCloseException extends it.
 */
package com.telsatec.aicore.queue;

import androidx.compose.runtime.internal.StabilityInferred;

import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public class QueueTaskCloseException extends RuntimeException {
    public static final int $stable = 8;

    public QueueTaskCloseException(@NonNull2 String data) {
        super(data);
    }
}
