/*
 * Marker interface that adds no members to CacheKeyRequest.
 */
package unnamed;

public interface CoreMarker extends CacheKeyRequest {
}
