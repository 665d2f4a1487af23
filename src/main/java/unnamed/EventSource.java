/*
 * A KeyedStore whose element type is fixed to ImageTransform; it declares no members.
 */
package unnamed;

public interface EventSource extends KeyedStore<ImageTransform> {}
