/*
 * App Startup initializer that creates the seeding callback, registers it with
 * TelsaTecDatabase.Companion and returns it as the initializer's result.
 */
package com.ralbenex.album.data;

import android.content.Context;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.startup.Initializer;

import com.ralbenex.database.TelsaTecDatabase;

import java.util.ArrayList;
import java.util.List;

import unnamed.NonNull2;

@StabilityInferred(parameters = 1)
public final class PhotoAlbumDatabaseInitializer implements
        Initializer<PhotoAlbumDatabaseCallback> {
    public static final int stabilityBits = 0;

    @Override
    @NonNull2
    public PhotoAlbumDatabaseCallback create(@NonNull2 Context context) {
        PhotoAlbumDatabaseCallback callback = new PhotoAlbumDatabaseCallback();
        TelsaTecDatabase.Companion.addCallback(callback);
        return callback;
    }

    @Override
    @NonNull2
    public List<Class<? extends Initializer<?>>> dependencies() {
        // An empty list means no other initializer has to run before this one.
        return new ArrayList<>();
    }

}
