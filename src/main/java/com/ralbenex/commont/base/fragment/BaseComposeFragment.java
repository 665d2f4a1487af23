package com.ralbenex.commont.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.platform.ComposeView;
import androidx.compose.ui.platform.ViewCompositionStrategy;

import java.util.Objects;

import unnamed.Nullable3;
import unnamed.NonNull2;

/**
 * Fragment whose content is a ComposeView built in code rather than inflated from a layout.
 */
@StabilityInferred(parameters = 0)
public abstract class BaseComposeFragment extends BaseFragment<ComposeView> {
    // Compose stability marker
    public static final int $stable = 8;

    @Override
    @NonNull2
    public ComposeView createContent(@NonNull2 LayoutInflater inflater, @Nullable3 ViewGroup container, @Nullable3 Bundle savedInstanceState) {
        ComposeView composeView = new ComposeView(Objects.requireNonNull(requireContext()));
        // Composition is disposed when the view tree's lifecycle owner is destroyed. For a
        // fragment that owner is its view, not the fragment itself.
        composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed.INSTANCE);
        return composeView;
    }


    @Override
    @NonNull2
    public View createContentView(@NonNull2 ComposeView content) {
        // The ComposeView is itself the root view.
        return content;
    }


    @NonNull2
    public final ComposeView getComposeView() {
        return requireContent();
    }
}
