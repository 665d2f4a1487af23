/*
 * Startup initializer that prepares app-wide utilities and feature flags before the app uses them.
 * create runs initialize, which first hands the Application to AppUtils. It then looks for an
 * AppBuildConfig from a ConfigProvider on the given context or its application context. Only if
 * that yields nothing does it read the generated BuildConfig class through reflection. The result
 * goes to AppFeatures.init, and any reflection failure surfaces as a RuntimeException from create.
 */
package com.ralbenex.commont.initializer;

import android.app.Application;
import android.content.Context;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.startup.Initializer;

import com.ralbenex.codeutils.AppUtils;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import unnamed.AppBuildConfig;
import unnamed.AppFeatures;
import unnamed.NonNull2;

@StabilityInferred(parameters = 1)
public final class AppConfigInitializer
        implements Initializer<Unit> {

    public static final int $stable = 0;

    public void initialize(@NonNull2 Context context) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        Context applicationContext = context.getApplicationContext();
        // A context whose application context is not an Application passes null to AppUtils.
        AppUtils.INSTANCE.init(
                applicationContext instanceof Application ? (Application) applicationContext : null);
        ConfigProvider provider =
                !(context instanceof ConfigProvider) ?
                        null : (ConfigProvider) context;
        // The given context is checked first and its application context second, so an Application
        // implementing ConfigProvider is found even when another context is passed in.
        if (provider == null) {
            Context providerContext = context.getApplicationContext();
            provider = providerContext instanceof ConfigProvider ? (ConfigProvider) providerContext : null;
        }
        AppBuildConfig buildConfig = provider != null ? provider.getBuildConfig() : null;
        // This covers both cases: no provider at all, and a provider that returns null despite its
        // annotation.
        if (buildConfig == null) {
            buildConfig = readBuildConfig(context);
        }
        AppFeatures.init(context, buildConfig);
    }

    // Reads the host app's generated BuildConfig fields by reflection
    public final AppBuildConfig readBuildConfig(Context context) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        // The class name is the package name plus ".BuildConfig", so package com.example.app loads
        // com.example.app.BuildConfig; a missing class throws ClassNotFoundException.
        Class<?> buildConfig =
                Class.forName(context.getPackageName() + ".BuildConfig");

        // Each field is static, hence get(null). A missing field throws NoSuchFieldException, and
        // the getClass() call that follows throws NullPointerException when the field holds null.
        Object localObjectDebug = buildConfig.getField("DEBUG").get(null);
        localObjectDebug.getClass();
        // These casts throw ClassCastException if a field holds a value of another type.
        boolean debug =
                (Boolean) localObjectDebug;


        Object localObjectApplicationId = buildConfig.getField("APPLICATION_ID").get(null);
        localObjectApplicationId.getClass();
        String applicationId =
                (String) localObjectApplicationId;


        Object localObjectBuildType = buildConfig.getField("BUILD_TYPE").get(null);
        localObjectBuildType.getClass();
        String buildType =
                (String) localObjectBuildType;


        Object localObjectFlavor = buildConfig.getField("FLAVOR").get(null);
        localObjectFlavor.getClass();
        String flavor =
                (String) localObjectFlavor;


        Object localObjectVersionCode = buildConfig.getField("VERSION_CODE").get(null);
        localObjectVersionCode.getClass();
        int versionCode =
                (Integer) localObjectVersionCode;
        Object localObjectVersionName = buildConfig.getField("VERSION_NAME").get(null);
        localObjectVersionName.getClass();
        String versionName =
                (String) localObjectVersionName;


        // FLAVOR_region and FLAVOR_channel must exist as well; a BuildConfig without them fails
        // here with NoSuchFieldException.
        Object localObjectRegion = buildConfig.getField("FLAVOR_region").get(null);
        localObjectRegion.getClass();
        String region =
                (String) localObjectRegion;


        Object localObjectChannel = buildConfig.getField("FLAVOR_channel").get(null);
        localObjectChannel.getClass();
        String channel =
                (String) localObjectChannel;
        return new AppBuildConfig(debug, applicationId, buildType, flavor, versionCode, versionName, region, channel);
    }

    @Override
    public Unit create(Context context) {
        try {
            initialize(context);
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException e) {
            // Initializer.create declares no checked exceptions
            throw new RuntimeException(e);
        }
        return Unit.INSTANCE;
    }


    @NonNull2
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        // No other initializer has to run before this one.
        return CollectionsKt.emptyList();
    }


    /**
     * Implemented by the context or its application context to supply build settings directly,
     * which skips the reflective read.
     */
    public interface ConfigProvider {
        @NonNull2
        AppBuildConfig getBuildConfig();
    }

}
