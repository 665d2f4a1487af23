/*
 * Converts a generic media source into an image, video or URI source. The image and video
 * converters return the argument when it already has the target type and wrap it when its media
 * type code matches (1 for image, 2 for video). Any other media type makes them throw
 * IllegalArgumentException. The URI converter first unwraps a wrapper, then returns a URI source
 * as it is or builds one from a file source's path. toUriSourceOrNull turns any failure of that
 * into null.
 */
package unnamed;

import com.ralbenex.commont.source.FileSource;
import com.ralbenex.commont.source.ImageSource;
import com.ralbenex.commont.source.MediaSource;
import com.ralbenex.commont.source.MediaSourceWrapper;
import com.ralbenex.commont.source.UriSource;
import com.ralbenex.commont.source.VideoSource;

import java.io.File;
import java.util.Objects;

import kotlin.NotImplementedError;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MediaSourceConverter {

    @NotNull
    public static final ImageSource toImageSource(@NotNull MediaSource $this$toImageSource) {
        if ($this$toImageSource instanceof ImageSource) {
            return (ImageSource) $this$toImageSource;
        } else if ($this$toImageSource.getMediaType() == 1) {
            return new ImageSource($this$toImageSource);
        } else {
            throw new IllegalArgumentException($this$toImageSource + " `s type is " + $this$toImageSource.getMediaType() + " ,not is image(1)");
        }
    }

    @NotNull
    public static final UriSource toUriSource(@NotNull MediaSource $this$toUriSource) {

        MediaSource source;
        if ($this$toUriSource instanceof MediaSourceWrapper) {
            // The wrapper is replaced by its unwrapped source before the type checks, so a wrapped
            // file source still converts.
            source = ((MediaSourceWrapper) $this$toUriSource).getNoWrapperSource();
        } else {
            source = $this$toUriSource;
        }

        if (source instanceof UriSource) {
            return (UriSource) source;
        } else if (source instanceof FileSource) {
            String path = ((FileSource) source).getPath();
            // The new URI source keeps the file source's media type; requireNonNull turns a null
            // URI for the file into a NullPointerException.
            return new UriSource(((FileSource) source).getMediaType(), Objects.requireNonNull(UriUtils.toUri(new File(path))));
        } else {
            // Source types other than URI and file throw NotImplementedError, an Error rather than
            // an Exception.
            throw new NotImplementedError();
        }
    }

    @Nullable
    public static final UriSource toUriSourceOrNull(@NotNull MediaSource $this$toUriSourceOrNull) {
        UriSource result;
        try {
            result = toUriSource($this$toUriSourceOrNull);
        } catch (Throwable e) {
            result = null;
        }
        return result;
    }

    @NotNull
    public static final VideoSource toVideoSource(@NotNull MediaSource $this$toVideoSource) {
        if ($this$toVideoSource instanceof VideoSource) {
            return (VideoSource) $this$toVideoSource;
        } else if ($this$toVideoSource.getMediaType() == 2) {
            return new VideoSource($this$toVideoSource);
        } else {
            throw new IllegalArgumentException($this$toVideoSource + " `s type is " + $this$toVideoSource.getMediaType() + " ,not is video(2)");
        }
    }
}
