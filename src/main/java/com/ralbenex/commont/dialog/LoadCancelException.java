/*
 * Marks a cancellation by its own type; it adds no members of its own.
 */
package com.ralbenex.commont.dialog;

import androidx.compose.runtime.internal.StabilityInferred;

import java.util.concurrent.CancellationException;

@StabilityInferred(parameters = 0)
public final class LoadCancelException extends CancellationException {
}
