/*
 * Extends CacheKeyRequest with an id, non-null small and big strings, and two flags.
 */
package unnamed;

public interface CacheItem extends CacheKeyRequest {
    int getId();

    @NonNull2
    String getSmall();

    @NonNull2
    String getBig();

    boolean isVip();

    boolean isDomestic();
}
