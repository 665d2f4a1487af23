/*
 * An abstract base for search-screen states that share one SearchViewModel; the application
 * context and the list of search routers are both read through it. Subclasses must supply a title,
 * plus the saved-state bundle and close behaviour required by SavedStateProvider and Closeable.
 * onActivityResult does nothing unless it is overridden.
 */
package com.telsatec.search;

import android.app.Application;

import androidx.activity.result.ActivityResult;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.savedstate.SavedStateRegistry;

import java.io.Closeable;
import java.util.List;

import unnamed.BaseSearchRouter;
import unnamed.NonNull;

@StabilityInferred(parameters = 0)
public abstract class BaseState implements SavedStateRegistry.SavedStateProvider, Closeable {
    public static final int $stable = 8;

    @NonNull
    public final SearchViewModel viewModel;

    public BaseState(@NonNull SearchViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @NonNull
    public final SearchViewModel getViewModel() {
        return this.viewModel;
    }

    @NonNull
    public Application getContext() {
        return this.viewModel.getApplication();
    }

    @NonNull
    public final List<BaseSearchRouter<?>> getItems() {
        return this.viewModel.getMProviders();
    }

    public void onActivityResult(@NonNull ActivityResult result) {
    }

    @NonNull
    public abstract String getTitle();
}
