package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GL helpers of {@link ShapeBuffers} and {@link GlShaderProgram}: float buffers in native order, the
 * program link (through {@link GlUtils}), a pass-through vertex shader and the identity texture
 * transform.
 */
public final class BufferUtils {
    /** Position and texture coordinate in, the coordinate transformed by the texture matrix out. */
    public static final String DEFAULT_VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n"
                    + "uniform mat4 uTexMatrix;\n"
                    + "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTextureCoord;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "void main() {\n"
                    + "    gl_Position = uMVPMatrix * aPosition;\n"
                    + "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
                    + "}\n";

    /**
     * The texture transform a plain draw uses (`GlShaderProgram.draw` passes it as `drawInternal`'s
     * transform): the identity, as `GlProgram2.draw` passes `GlUtils.IDENTITY_MATRIX`.
     */
    public static final float[] DEFAULT_TEX_COORDS = {
            1f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f,
            0f, 0f, 1f, 0f,
            0f, 0f, 0f, 1f};

    private BufferUtils() {
    }

    public static FloatBuffer createFloatBuffer(float[] array) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(array.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(array).position(0);
        return buffer;
    }

    /** The linked program's id; 0 when a shader does not compile or the link fails. */
    public static int compileProgram(String vertexShader, String fragmentShader) {
        return GlUtils.createProgram(vertexShader, fragmentShader);
    }
}
