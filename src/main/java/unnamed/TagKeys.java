/*
 * Attaches a TaskIdRef to image requests through a shared Extras key and later reads or fills in
 * its id. withTag stores the ref on a request builder, setTagName writes an id into the ref
 * carried by request Options, and getTagName reads the id back from a built request.
 */
package unnamed;

import coil3.Extras;
import coil3.request.ImageRequest;
import coil3.request.Options;
import org.jetbrains.annotations.Nullable;

public final class TagKeys {
    @NonNull2
    public static final Extras.Key<TaskIdRef> TAG_KEY = new Extras.Key<>(null);

    @NonNull2
    public static final Extras.Key<TaskIdRef> getTagKey() {
        return TAG_KEY;
    }

    @NonNull2
    public static final ImageRequest.Builder withTag(@NonNull2 ImageRequest.Builder builder, @NonNull2 TaskIdRef taskIdRef) {
        builder.getExtras().set(TAG_KEY, taskIdRef);
        return builder;
    }

    public static ImageRequest.Builder withTag$default(ImageRequest.Builder builder, TaskIdRef taskIdRef, int i, Object obj) {
        // Bit 0 marks the ref argument as omitted; a fresh TaskIdRef is then created.
        if ((i & 1) != 0) {
            taskIdRef = new TaskIdRef();
        }
        return withTag(builder, taskIdRef);
    }

    public static final void setTagName(@NonNull2 Options options, @NonNull2 String tag) {
        // When no ref was attached this does nothing, and the name is silently not recorded.
        TaskIdRef taskIdRef = options.getExtras().get(TAG_KEY);
        if (taskIdRef != null) {
            // The id is set in place on the stored ref rather than by putting a new value into the
            // extras.
            taskIdRef.setId(tag);
        }
    }

    @Nullable
    public static final String getTagName(@NonNull2 ImageRequest imageRequest2) {
        TaskIdRef taskIdRef = imageRequest2.getExtras().get(TAG_KEY);
        if (taskIdRef != null) {
            return taskIdRef.getId();
        }
        return null;
    }
}
