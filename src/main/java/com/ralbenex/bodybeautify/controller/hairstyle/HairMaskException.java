/*
 * Unchecked exception that only wraps a given throwable as its cause, so it can be rethrown
 * without a throws clause.
 */
package com.ralbenex.bodybeautify.controller.hairstyle;

import androidx.compose.runtime.internal.StabilityInferred;

import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public final class HairMaskException extends RuntimeException {
    public static final int $stable = 8;

    public HairMaskException(@NonNull2 Throwable error) {
        super(error);
    }
}
