/*
 * Extends the activity navigator so that a destination's target component can be supplied lazily
 * and resolved only when navigation to it starts. createDestination hands out destinations that
 * can carry a pending component. navigate turns that pending value into the real component name
 * before handing control to the standard activity launch. Destinations of any other type pass
 * through unchanged.
 */
package com.telsatec.facemosaic.navigator;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.navigation.ActivityNavigator;
import androidx.navigation.NavDestination;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigator;

import kotlin.Lazy;

import unnamed.NonNull;
import unnamed.Nullable;

@Navigator.Name("dynamicFeatureActivity")
@StabilityInferred(parameters = 0)
public final class DynamicActivityNavigator extends ActivityNavigator {

    public DynamicActivityNavigator(@NonNull Context context) {
        super(context);
    }

    @Override
    @NonNull
    public final Destination createDestination() {
        return new DynamicFeatureDestination(this);
    }

    @Override
    @Nullable
    public final NavDestination navigate(
            @NonNull ActivityNavigator.Destination navDestination,
            @Nullable Bundle args,
            @Nullable NavOptions navOptions,
            @Nullable Navigator.Extras navigatorExtras
    ) {
        // Resolution comes before super.navigate so the component is already set on the
        // destination when the standard launch runs.
        if (navDestination instanceof DynamicFeatureDestination) {
            ((DynamicFeatureDestination) navDestination).resolvePendingComponentName();
        }
        return super.navigate(navDestination, args, navOptions, navigatorExtras);
    }

    @StabilityInferred(parameters = 0)
    public static final class DynamicFeatureDestination extends ActivityNavigator.Destination {

        /**
         * Null means the component was never deferred or has already been resolved.
         */
        @Nullable
        public Lazy<ComponentName> pendingComponentName;

        public DynamicFeatureDestination(@NonNull Navigator<? extends ActivityNavigator.Destination> navigator) {
            super(navigator);
        }

        public final void setPendingComponentName(@NonNull Lazy<ComponentName> pendingComponentName) {
            this.pendingComponentName = pendingComponentName;
        }

        // Resolves the lazily supplied component once, right before navigating
        public final void resolvePendingComponentName() {
            // Cleared after use so later navigations keep the resolved component and never call
            // getValue again.
            if (this.pendingComponentName != null) {
                setComponentName(this.pendingComponentName.getValue());
                this.pendingComponentName = null;
            }
        }
    }
}
