/*
 * Builds activity destinations for the dynamic activity navigator from a route class and type map,
 * copying the target package, action, data and data pattern onto the result. The activity can be
 * given directly as a class, which becomes a component name at build time. It can also be given as
 * a lazy class, which is wrapped in a lazy component name that is resolved only when the navigator
 * navigates. A direct class wins, and the lazy one is ignored whenever activityClass is set.
 * Properties must be set before build, because later changes do not reach a built destination.
 */
package com.telsatec.facemosaic.navigator;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.navigation.ActivityNavigator;
import androidx.navigation.NavDestinationBuilder;
import androidx.navigation.NavType;

import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;
import kotlin.reflect.KType;

import unnamed.NonNull;
import unnamed.Nullable;

@StabilityInferred(parameters = 0)
public final class DynamicFeatureNavigatorDestinationBuilder extends NavDestinationBuilder<ActivityNavigator.Destination> {
    @Nullable
    public String targetPackage;
    @Nullable
    public KClass<? extends Activity> activityClass;
    @Nullable
    public Lazy<? extends KClass<? extends Activity>> lazyActivityClass;
    @Nullable
    public String action;
    @Nullable
    public Uri data;
    @Nullable
    public String dataPattern;
    /**
     * Taken from the navigator and used for every ComponentName built here, so components are
     * named against this context's package.
     */
    @NonNull
    public Context context;

    public DynamicFeatureNavigatorDestinationBuilder(@NonNull DynamicActivityNavigator navigator, @NonNull KClass<? extends Object> route, @NonNull Map<KType, NavType<?>> typeMap) {
        super(navigator, route, typeMap);
        context = navigator.getContext();
    }

    /**
     * Forces the lazy class only when the pending component is first read, then pairs it with the
     * builder's context.
     */
    public static ComponentName resolveComponentName(DynamicFeatureNavigatorDestinationBuilder builder, Lazy lazyActivityClass) {
        return new ComponentName(builder.context, JvmClassMappingKt.getJavaClass((KClass) lazyActivityClass.getValue()));
    }

    @Override
    @NonNull
    public ActivityNavigator.Destination build() {
        // The base build creates the destination through the navigator, which for
        // DynamicActivityNavigator yields a DynamicFeatureDestination.
        ActivityNavigator.Destination dest = super.build();
        dest.setTargetPackage(targetPackage);
        KClass<? extends Activity> clazz = activityClass;

        if (clazz != null) {
            dest.setComponentName(new ComponentName(context, JvmClassMappingKt.getJavaClass(clazz)));
        }

        if (activityClass == null) {
            Lazy localclazz = lazyActivityClass;

            if (localclazz != null) {

                // If the destination is of any other type, the lazy class is not used and no
                // component is set.
                if (dest instanceof DynamicActivityNavigator.DynamicFeatureDestination) {
                    // The activity class may live in a feature module that is not loaded yet
                    Lazy<ComponentName> pendingComponentName = LazyKt.lazy(() -> resolveComponentName(this, localclazz));

                    ((DynamicActivityNavigator.DynamicFeatureDestination) dest).setPendingComponentName(pendingComponentName);
                }
            }
        }

        // These values are copied as they are, nulls included.
        dest.setAction(action);
        dest.setData(data);
        dest.setDataPattern(dataPattern);
        return dest;
    }

    /* Reader */
    @Nullable
    public final KClass<? extends Activity> getActivityClass() {
        return this.activityClass;
    }

    /* Reader */
    @Nullable
    public final String getAction() {
        return this.action;
    }

    /* Writer */
    public final void setAction(@Nullable String str) {
        this.action = str;
    }

    /* Reader */
    @Nullable
    public final Uri getData() {
        return this.data;
    }

    /* Reader */
    @Nullable
    public final String getDataPattern() {
        return this.dataPattern;
    }

    /* Writer */
    public final void setData(@Nullable Uri uri) {
        this.data = uri;
    }

    /* Writer */
    public final void setDataPattern(@Nullable String str) {
        this.dataPattern = str;
    }

    /* Reader */
    @Nullable
    public final Lazy<KClass<? extends Activity>> getLazyActivityClass() {
        // The double cast narrows the stored wildcard type to the declared return type, and no
        // check is made at run time.
        return (Lazy<KClass<? extends Activity>>) (Lazy) this.lazyActivityClass;
    }

    @Nullable
    public final String getTargetPackage() {
        return targetPackage;
    }

    public final void setTargetPackage(@Nullable String str) {
        this.targetPackage = str;
    }

    public final void setLazyActivityClass(@Nullable Lazy<? extends KClass<? extends Activity>> lazyActivityClass) {
        this.lazyActivityClass = lazyActivityClass;
    }

    /* Writer */
    public final void setActivityClass(@Nullable KClass<? extends Activity> clazz) {
        this.activityClass = clazz;
    }
}
