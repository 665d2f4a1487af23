package unnamed;

import android.graphics.Bitmap;

import com.telsatec.video.utils.VideoFrameThumbList;

/**
 * The frames of a [VideoFrameThumbList] as a list: reading an index asks for that frame's
 * thumbnail (null until it has loaded), and [onChanged] runs whenever the thumbnails change.
 * close() stops listening.
 */
public final class ThumbListProxy implements ReadOnlyList<Bitmap>, AutoCloseable, VideoFrameThumbList.UpdateListener {
    @NonNull2
    public final VideoFrameThumbList thumbList;
    @NonNull2
    public final Runnable onChanged;

    public ThumbListProxy(@NonNull2 VideoFrameThumbList thumbList, @NonNull2 Runnable onChanged) {
        this.thumbList = thumbList;
        this.onChanged = onChanged;
        thumbList.addListener(this);
    }

    @Override
    public Bitmap get(int index) {
        return thumbList.peekThumbnail(index);
    }

    @Override
    public int size() {
        return thumbList.getFrameCount();
    }

    @Override
    public void onUpdate() {
        onChanged.run();
    }

    @Override
    public void close() {
        thumbList.removeListener(this);
    }
}
