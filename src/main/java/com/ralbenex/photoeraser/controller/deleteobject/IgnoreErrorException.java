/*
 * An unchecked exception that adds no fields or messages of its own.
 */
package com.ralbenex.photoeraser.controller.deleteobject;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 0)
public final class IgnoreErrorException extends RuntimeException {

    public static final int $stable = 8;
}
