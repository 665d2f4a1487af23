/*
 * Unchecked exception that carries only a message; it adds no fields or behaviour to
 * RuntimeException.
 */
package com.telsatec.aicore.exception;

import androidx.compose.runtime.internal.StabilityInferred;

import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public final class ViolationRegulationsException extends RuntimeException {
    public static final int $stable = 8;

    public ViolationRegulationsException(@NonNull2 String msg) {
        super(msg);
    }
}
