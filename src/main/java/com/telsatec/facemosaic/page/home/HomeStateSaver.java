/*
 * Lets Compose saveable state store HomeUiState by copying four fields into a HomeStateData and
 * rebuilding the state from that object on restore.
 */
package com.telsatec.facemosaic.page.home;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.runtime.saveable.Saver;
import androidx.compose.runtime.saveable.SaverScope;

import unnamed.NonNull2;
import unnamed.HomeUiState;

@StabilityInferred(parameters = 1)
public final class HomeStateSaver implements Saver<HomeUiState, HomeStateData> {
    public static final int STABILITY_VERSION = 0;
    @NonNull2
    public static final HomeStateSaver Instance = new HomeStateSaver();

    @Override
    @NonNull2
    public HomeUiState restore(@NonNull2 HomeStateData homeStateData) {
        return new HomeUiState(homeStateData);
    }

    @Override
    @NonNull2
    public HomeStateData save(@NonNull2 SaverScope saverScope, @NonNull2 HomeUiState homeUiState) {
        // Only these four values survive a save and restore. Any other state in HomeUiState is
        // rebuilt by its HomeStateData constructor.
        return new HomeStateData(homeUiState.getBlurAmbiguity(), homeUiState.isVipUser(), homeUiState.getMildFreeCount(), homeUiState.getSevereFreeCount());
    }
}
