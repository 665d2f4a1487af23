/*
 * Empty interface whose only content is the ApiMarker annotation.
 */
package unnamed;

@ApiMarker
public interface Marker2 {
}
