/*
 * Read-only contract for a cached file's nullable name and path and its int length.
 */
package unnamed;

public interface CachedFile {
	@Nullable
	String getName();

	int getLength();

	@Nullable
	String path();
}
