/*
 * Watches MediaStore image and video content, internal and external, and turns bursts of change
 * callbacks into one listener call. register subscribes this observer on the four collection URIs
 * with descendants included; each onChange cancels any queued notification and reposts it 200 ms
 * later on the shared handler, so the listener fires only after 200 ms without further changes.
 * unregister stops the callbacks and drops a queued notification.
 */
package com.ralbenex.album.datasource;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.Nullable;

import unnamed.ChangeListener;
import unnamed.NonNull2;

/**
 * Observes the [contentResolver][android.content.ContentResolver] and
 * notifies listener about media store changes.
 */
@StabilityInferred(parameters = 0)
public class MediaStoreObserver extends ContentObserver {
    public static final int $stable = 8;

    @NonNull2
    public final ChangeListener listener;
    @NonNull2
    public final Handler handler;

    /**
     * Kept as one Runnable instance so removeCallbacks can find and cancel exactly the callback
     * that was posted.
     */
    @NonNull2
    public final Runnable pendingNotify;

    public MediaStoreObserver(@NonNull2 ChangeListener listener, @NonNull2 Handler handler) {
        super(handler);
        this.listener = listener;
        this.handler = handler;

        pendingNotify = () -> {
            listener.onMediaChanged();
        };
    }

    public void register(@NonNull2 Context context) {
        Uri imageInternal = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
        Uri imageExternal = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri videoInternal = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
        Uri videoExternal = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.registerContentObserver(imageInternal, true, this);
        contentResolver.registerContentObserver(imageExternal, true, this);
        contentResolver.registerContentObserver(videoInternal, true, this);
        contentResolver.registerContentObserver(videoExternal, true, this);
    }

    public void unregister(@NonNull2 Context context) {
        context.getContentResolver().unregisterContentObserver(this);
        // Drops a pending debounced call so the listener is not notified after unregistering.
        this.handler.removeCallbacks(this.pendingNotify);
    }

    @Override
    public void onChange(boolean selfChange, @Nullable Uri uri) {
        // Debounce bursts of changes into a single notification
        this.handler.removeCallbacks(this.pendingNotify);
        this.handler.postDelayed(this.pendingNotify, 200L);
    }
}
