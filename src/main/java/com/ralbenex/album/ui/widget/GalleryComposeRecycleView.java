/*
 * A RecyclerView that lays out MediaFile pages from a GalleryPagingAdapter in a three-column
 * vertical grid. Callers supply the per-item Compose content through setItemContent and feed data
 * through submitPagingData, which is a Kotlin suspend function as seen from Java. A scroll
 * listener pauses Glide loads in every scroll state except idle and resumes them when scrolling
 * stops.
 */
package com.ralbenex.album.ui.widget;

import android.content.Context;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.paging.PagingData;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenex.album.adapter.GalleryItemCallback;
import com.ralbenex.album.adapter.GalleryPagingAdapter;
import com.ralbenex.album.datasource.bean.MediaFile;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function3;

import org.jetbrains.annotations.Nullable;

import unnamed.GalleryAdapterConfig;
import unnamed.LogUtils2;
import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public final class GalleryComposeRecycleView extends RecyclerView {
    public static final int stableFlags = 8;
    @NonNull2
    public final GalleryPagingAdapter pagingAdapter;

    public GalleryComposeRecycleView(@NonNull2 Context context) {
        super(context);
        this.pagingAdapter = new GalleryPagingAdapter(GalleryAdapterConfig.INSTANCE.getConfig(), new GalleryItemCallback());
        setAdapter(pagingAdapter);

        int columnCount = 3;
        setLayoutManager(new GridLayoutManager(context, columnCount, GridLayoutManager.VERTICAL, false));

        // Pause Glide requests while scrolling and resume them once idle.
        addOnScrollListener(new OnScrollListener() {

            // Obtained once from the constructor's context and shared by every scroll event this
            // listener receives.
            private final RequestManager requestManager = Glide.with(context);

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any exception thrown here is caught and ignored, so a failure leaves the paused
                // state as it was instead of escaping the scroll callback.
                try {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (requestManager.isPaused()) {
                            requestManager.resumeRequests();
                        }
                    } else {
                        if (!requestManager.isPaused()) {
                            requestManager.pauseRequests();
                        }
                    }
                } catch (Exception ignore) {}
            }
        });


    }

    @NonNull2
    public final GalleryComposeRecycleView setItemContent(@NonNull2 Function3<? super MediaFile, ? super Composer, ? super Integer, Unit> function3) {
        pagingAdapter.setItemContent(function3);
        return this;
    }

    @Nullable
    public final Object submitPagingData(@NonNull2 PagingData<MediaFile> pagingData, @NonNull2 Continuation<? super Unit> continuation) {
        LogUtils2.debug("test_", pagingData);
        Object fromLifecycle = pagingAdapter.submitData(pagingData, continuation);
        // submitData may suspend. In that case its COROUTINE_SUSPENDED marker is passed back so
        // the caller's coroutine suspends. Otherwise the call has finished and Unit is returned.
        return fromLifecycle == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? fromLifecycle : Unit.INSTANCE;
    }
}
