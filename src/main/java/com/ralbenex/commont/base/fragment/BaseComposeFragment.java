/*
 * Fragment base that uses one ComposeView as both its content object and the view it hands back,
 * so subclasses set their composition on getComposeView.
 */
package com.ralbenex.commont.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.platform.ComposeView;
import androidx.compose.ui.platform.ViewCompositionStrategy;

import java.util.Objects;

@StabilityInferred(parameters = 0)
public abstract class BaseComposeFragment extends BaseFragment<ComposeView> {
    // Compose stability marker
    public static final int $stable = 8;

    @Override
    @NonNull
    public ComposeView createContent(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ComposeView composeView = new ComposeView(Objects.requireNonNull(requireContext()));
        // Disposal of the composition follows the lifecycle of the view tree the ComposeView
        // joins, so it is released when that view lifecycle is destroyed rather than on a plain
        // detach.
        composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed.INSTANCE);
        return composeView;
    }


    @Override
    @NonNull
    public View createContentView(@NonNull ComposeView content) {
        return content;
    }


    @NonNull
    public final ComposeView getComposeView() {
        return requireContent();
    }
}
