/*
 * A view model that adds nothing to AIViewModel and passes null to its constructor.
 */
package com.ralbenex.aiartist.ui.viewmodels;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 0)
public final class ImageRelevantViewModel extends AIViewModel {
    public static final int stability = 8;

    public ImageRelevantViewModel() {
        super(null);
    }
}
