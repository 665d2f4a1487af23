package unnamed;

/**
 * The drawer a {@link GlProgram2} creates: it holds the projection and view matrices that the
 * program hands it for its draws.
 */
public class GlDrawer {
    public float[] projectionMatrix = GlUtils.IDENTITY_MATRIX.clone();
    public float[] viewMatrix = GlUtils.IDENTITY_MATRIX.clone();

    public void setProjectionMatrix(float[] matrix) {
        this.projectionMatrix = matrix;
    }

    public void setViewMatrix(float[] matrix) {
        this.viewMatrix = matrix;
    }
}
