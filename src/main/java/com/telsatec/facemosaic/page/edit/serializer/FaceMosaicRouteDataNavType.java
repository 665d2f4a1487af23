/*
 * Converts FaceMosaicRouteData for Navigation arguments in two forms. In a Bundle the value is
 * stored as a Parcelable. As a string it is JSON from the kotlinx serializer, and parseValue reads
 * that JSON back. serializeAsValue also URI-encodes the JSON so it fits in a route string.
 */
package com.telsatec.facemosaic.page.edit.serializer;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.navigation.NavType;

import com.telsatec.facemosaic.page.edit.FaceMosaicRouteData;

import kotlinx.serialization.json.Json;

import org.jetbrains.annotations.Nullable;

import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public final class FaceMosaicRouteDataNavType extends NavType<FaceMosaicRouteData> {
    public static final int STABILITY_VERSION = 8;

    public FaceMosaicRouteDataNavType() {
        // False marks the argument type as not nullable for NavType.
        super(false);
    }

    @Override
    @Nullable
    public FaceMosaicRouteData get(@NonNull2 Bundle bundle, @NonNull2 String str) {
        // API 33 and later has a type-checked getParcelable. Older releases use the untyped call,
        // then check the type, and return null if the key is missing or holds another class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return bundle.getParcelable(str, FaceMosaicRouteData.class);
        }
        Parcelable parcelable = bundle.getParcelable(str);
        if (parcelable instanceof FaceMosaicRouteData) {
            return (FaceMosaicRouteData) parcelable;
        }
        return null;
    }

    @Override
    @NonNull2
    public FaceMosaicRouteData parseValue(@NonNull2 String str) {
        Json json = Json.Default;
        json.getSerializersModule();
        return json.decodeFromString(FaceMosaicRouteData.Companion.serializer(), str);
    }

    @Override
    public void put(@NonNull2 Bundle bundle, @NonNull2 String str, @NonNull2 FaceMosaicRouteData faceMosaicRouteData) {
        bundle.putParcelable(str, faceMosaicRouteData);
    }

    @Override
    @NonNull2
    public String serializeAsValue(@NonNull2 FaceMosaicRouteData faceMosaicRouteData) {
        Json json = Json.Default;
        json.getSerializersModule();
        // URI encoding escapes JSON characters such as quotes and braces, which would otherwise
        // break the route.
        return Uri.encode(json.encodeToString(FaceMosaicRouteData.Companion.serializer(), faceMosaicRouteData));
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        // All instances are equal, and hashCode uses the class hash to stay consistent with that.
        return obj instanceof FaceMosaicRouteDataNavType;
    }

    @Override
    public int hashCode() {
        return FaceMosaicRouteDataNavType.class.hashCode();
    }
}
