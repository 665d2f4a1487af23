package unnamed;

/**
 * A metadata entry naming an Android resource: the package that holds it and its id
 * (read by ImageDecoderUtils' createImageSource).
 */
public final class ResourceMetadata extends CacheSnapshot.Metadata {

    @NonNull2
    public final String packageName;

    public final int resId;

    public ResourceMetadata(@NonNull2 String packageName, int resId) {
        this.packageName = packageName;
        this.resId = resId;
    }

    @NonNull2
    public final String getPackageName() {
        return this.packageName;
    }

    public final int getResId() {
        return this.resId;
    }
}
