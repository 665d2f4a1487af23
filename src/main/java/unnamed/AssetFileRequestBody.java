/*
 * A CacheSnapshot.Metadata that pairs an AssetFileDescriptor with a FileModel stored under the
 * name contentType. Both are final, set once in the constructor, and exposed through getters as
 * well as public fields.
 */
package unnamed;

import android.content.res.AssetFileDescriptor;

public final class AssetFileRequestBody extends CacheSnapshot.Metadata {

    @NonNull2
    public final AssetFileDescriptor assetFileDescriptor;

    @NonNull2
    public final FileModel contentType;

    public AssetFileRequestBody(@NonNull2 FileModel fileModel, @NonNull2 AssetFileDescriptor assetFileDescriptor) {
        super();
        this.contentType = fileModel;
        this.assetFileDescriptor = assetFileDescriptor;
    }

    @NonNull2
    public final AssetFileDescriptor getAssetFileDescriptor() {
        return this.assetFileDescriptor;
    }

    @NonNull2
    public final FileModel getContentType() {
        return this.contentType;
    }
}
