/*
 * Base for a GLES20 shader program. The constructor reads resource ids into source strings if
 * given, links them through GlUtils.createProgram, then asks the subclass for its drawer and calls
 * onInit, so both already see programHandle. draw uses the identity texture matrix.
 * drawWithViewport draws inside a temporary viewport and then restores the previous one. All
 * GLES20 calls here need a current GL context on the calling thread.
 */
package unnamed;

import android.content.Context;
import android.opengl.GLES20;

public abstract class GlProgram2 {

    public static final String TAG = "KIT_GlUtil";

    public GlDrawer drawer;

    public int programHandle;

    /**
     * Reused buffer for the x, y, width and height of the viewport that drawWithViewport restores.
     */
    public int[] savedViewport = new int[4];

    public GlProgram2(Context context, int vertResId, int fragResId) {
        this(
                ResourceReader.readRawResource(context, vertResId),
                ResourceReader.readRawResource(context, fragResId)
        );
    }

    public GlProgram2(String vertexShader, String fragmentShader) {
        programHandle = GlUtils.createProgram(vertexShader, fragmentShader);
        drawer = createDrawer();
        onInit();
    }

    public void draw(int texture, float[] targetMatrix) {
        onDraw(texture, targetMatrix, GlUtils.IDENTITY_MATRIX);
    }

    public void drawWithViewport(int texture, float[] targetMatrix, float[] textureMatrix, int x, int y, int width, int height) {

        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, savedViewport, 0);
        GLES20.glViewport(x, y, width, height);

        onDraw(texture, targetMatrix, textureMatrix);

        GLES20.glViewport(savedViewport[0], savedViewport[1], savedViewport[2], savedViewport[3]);
    }

    public void release() {
        GLES20.glDeleteProgram(programHandle);
        // -1 marks the program as deleted.
        programHandle = -1;
    }

    public void applyProjection(float[] projectionMatrix) {
        drawer.setProjectionMatrix(projectionMatrix);
    }

    public void applyView(float[] viewMatrix) {
        drawer.setViewMatrix(viewMatrix);
    }

    public abstract GlDrawer createDrawer();

    public abstract void onDraw(int texture, float[] targetMatrix, float[] textureMatrix);

    public abstract void onInit();
}
