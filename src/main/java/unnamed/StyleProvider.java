/*
 * Supplies a non-null FaceWarpRenderParam2 through getStyle.
 */
package unnamed;

public interface StyleProvider {
   @NonNull
   FaceWarpRenderParam2 getStyle();
}
