/*
 * Declares a source read chunk by chunk into a caller's byte array, together with a completion
 * flag.
 */
package unnamed;

public interface ChunkReader {
   boolean isCompleted();

   int read(byte[] buffer);
}
