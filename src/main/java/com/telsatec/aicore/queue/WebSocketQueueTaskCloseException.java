/*
 * Subclass of QueueTaskCloseException that pairs the message with an int code, which a handler
 * catching the base type can read after an instanceof check.
 */
package com.telsatec.aicore.queue;

import androidx.compose.runtime.internal.StabilityInferred;

import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public final class WebSocketQueueTaskCloseException extends QueueTaskCloseException {
    public static final int $stable = 8;
    /**
     * Public and final, so it can be read directly as well as through getCode.
     */
    public final int code;

    public WebSocketQueueTaskCloseException(int code, @NonNull2 String data) {
        super(data);
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }
}
