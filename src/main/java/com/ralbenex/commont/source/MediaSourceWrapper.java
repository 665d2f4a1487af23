/*
 * Forwards MediaSource operations to a base source that each subclass supplies through
 * getBaseSource. The context-taking stream and descriptor methods check their arguments for null
 * and then delegate to the base source. Any throwable from the stream calls reaches the caller
 * unchanged, checked exceptions included, through rethrow. getNoWrapperSource unwraps nested
 * wrappers down to the innermost source that is not a wrapper. The no-argument overloads go to the
 * MediaSource interface defaults rather than to the base source.
 */
package com.ralbenex.commont.source;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import androidx.compose.runtime.internal.StabilityInferred;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.Nullable;

import unnamed.NonNull2;

@StabilityInferred(parameters = 1)
public abstract class MediaSourceWrapper implements MediaSource {

    @NonNull2
    public final MediaSource getNoWrapperSource() {
        // Each wrapper level adds one recursive call, so wrapper A around wrapper B around plain
        // source C returns C.
        MediaSource baseSource = getBaseSource();
        return baseSource instanceof MediaSourceWrapper
                ? ((MediaSourceWrapper) baseSource).getNoWrapperSource()
                : baseSource;
    }

    @Override
    @Nullable
    public InputStream getInputStream(@NonNull2 Context context) {
        try {
            // Fails with NullPointerException on a null context before the base source is touched.
            context.getClass();
            return getBaseSource().getInputStream(context);
        } catch (Throwable thrown) {
            // rethrow never returns, and the throw keyword here only satisfies the compiler's need
            // for a terminating statement.
            throw rethrow(thrown);
        }
    }

    @Override
    @Nullable
    public OutputStream getOutputStream(@NonNull2 Context context) {
        try {
            context.getClass();
            return getBaseSource().getOutputStream(context);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    @Nullable
    public ParcelFileDescriptor getFileDescriptor(@NonNull2 Context context, @NonNull2 String str) {
        // Both arguments are null-checked before delegating, but without the try block, since
        // nothing here needs a checked exception passed through.
        context.getClass();
        str.getClass();
        return getBaseSource().getFileDescriptor(context, str);
    }

    @NonNull2
    public abstract MediaSource getBaseSource();

    /**
     * These overloads go to the interface defaults, not to getBaseSource, so they skip the wrapped
     * source.
     */
    @Override
    @Nullable
    public InputStream getInputStream() throws FileNotFoundException {
        return MediaSource.super.getInputStream();
    }

    @Override
    @Nullable
    public OutputStream getOutputStream()
            throws FileNotFoundException {
        return MediaSource.super.getOutputStream();
    }

    @Override
    @Nullable
    public ParcelFileDescriptor getFileDescriptor(@NonNull2 String str) {
        return MediaSource.super.getFileDescriptor(str);
    }

    // Rethrows any throwable (including checked ones) without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates as-is without
        // being wrapped or declared.
        throw (T) thrown;
    }
}
