/*
 * Base for OpenGL ES 2.0 shader programs. The constructor compiles the program, then asks the
 * subclass for its buffer helper and then its locations, so both hooks see a valid program id.
 * Drawing and buffer updates go through drawInternal and the helper.
 */
package unnamed;

import android.content.Context;
import android.opengl.GLES20;

public abstract class GlShaderProgram {
    public final static String VERTEX_SHADER = BufferUtils.DEFAULT_VERTEX_SHADER;

    /**
     * Set to -1 by release to mark that the program was deleted.
     */
    public int programId;
    public ShapeBuffers helper;
    public int[] savedViewport = new int[4];

    public GlShaderProgram(String vertexShader, String fragmentShader) {
        this.programId = BufferUtils.compileProgram(vertexShader, fragmentShader);
        // These abstract hooks run inside the base constructor, so subclass fields set in their
        // own declarations or constructors are not yet assigned when they execute.
        this.helper = createHelper();
        initLocations();
    }

    public GlShaderProgram(Context context, int vertexRes, int fragmentRes) {
        this(ResourceReader.readRawResource(context, vertexRes), ResourceReader.readRawResource(context, fragmentRes));
    }

    public abstract void initLocations();

    public abstract ShapeBuffers createHelper();

    public abstract void drawInternal(int textureId, float[] mvpMat, float[] transform);

    public void draw(int textureId, float[] textureMatrix) {
        drawInternal(textureId, textureMatrix, BufferUtils.DEFAULT_TEX_COORDS);
    }

    public void drawInViewport(int textureId, float[] textureMatrix, float[] mvpMat, int x, int y, int width, int height) {
        // The current viewport is saved first and restored after drawing, so later drawing keeps
        // the caller's viewport.
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, savedViewport, 0);
        GLES20.glViewport(x, y, width, height);
        drawInternal(textureId, textureMatrix, mvpMat);
        GLES20.glViewport(savedViewport[0], savedViewport[1], savedViewport[2], savedViewport[3]);
    }

    public void release() {
        GLES20.glDeleteProgram(this.programId);
        this.programId = -1;
    }

    public void setVertexData(float[] vertices) {
        helper.setVertexBuffer(vertices);
    }

    public void setTexCoords(float[] coords) {
        helper.setTextureBuffer(coords);
    }
}
