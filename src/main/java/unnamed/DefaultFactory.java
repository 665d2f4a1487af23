/*
 * Returns okio's FileSystem.SYSTEM, backed by the host file system.
 */
package unnamed;

public final class DefaultFactory {
    @NonNull2
    public static final okio.FileSystem getDefault() {
        return okio.FileSystem.SYSTEM;
    }
}
