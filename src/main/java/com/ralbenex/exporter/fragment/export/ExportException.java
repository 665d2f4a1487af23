/*
 * Unchecked exception that carries an integer error code together with the throwable it wraps, and
 * exposes the code through ErrorCodeSource.
 */
package com.ralbenex.exporter.fragment.export;

import androidx.compose.runtime.internal.StabilityInferred;

import unnamed.ErrorCodeSource;
import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public final class ExportException extends RuntimeException implements ErrorCodeSource {

    public static final int STABLE_BITS = 8;
    public final int errorCode;
    @NonNull2
    public final Throwable wrapped;

    public ExportException(int errorCode, @NonNull2 Throwable wrapped) {
        // Passing wrapped to super also makes it the standard cause, so getCause and stack traces
        // report it.
        super(wrapped);

        this.errorCode = errorCode;
        this.wrapped = wrapped;
    }

    @NonNull2
    public Throwable getWrapped() {
        return this.wrapped;
    }

    @Override
    public int getErrorCode() {
        return this.errorCode;
    }
}
