/*
 * Marker unchecked exception adding nothing to RuntimeException but a stability constant.
 */
package com.ralbenex.album.datasource;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 0)
public final class InvalidException extends RuntimeException {
    public static final int $stable = 8;
}
