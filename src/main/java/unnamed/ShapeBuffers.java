/*
 * Holds a 2D vertex array and an optional texture-coordinate array as float buffers, along with
 * the vertex count. Each setter replaces its buffer, and only setting vertices changes the count.
 */
package unnamed;

import java.nio.FloatBuffer;

public class ShapeBuffers {


    //每一个顶点的数据量
    public static final int COORDS_PER_VERTEX = 2;
    public static final int BYTES_PER_FLOAT = 4;
    /**
     * Two floats of four bytes each gives an 8-byte stride between consecutive vertices. The
     * texture stride is the same.
     */
    public static final int VERTEX_STRIDE = COORDS_PER_VERTEX * BYTES_PER_FLOAT;
    public static final int TEXTURE_STRIDE = COORDS_PER_VERTEX * BYTES_PER_FLOAT;

    //存放顶点数据容器
    public FloatBuffer vertexBuffer;
    //顶点数量
    public int vertexCount;

    //存放纹理数据容器
    public FloatBuffer textureBuffer;

    public ShapeBuffers(float[] vertexArray ,float[] textureArray) {
        setVertexBuffer(vertexArray);
        setTextureBuffer(textureArray);
    }

    public ShapeBuffers() {
    }

    public ShapeBuffers(float[] vertexArray) {
        setVertexBuffer(vertexArray);
    }




    public FloatBuffer getTextureBuffer() {
        return textureBuffer;
    }

    public void setTextureBuffer(float[] array) {
        // Replaces the texture buffer without touching vertexCount, so the two arrays are not
        // checked against each other.
        this.textureBuffer = BufferUtils.createFloatBuffer(array);
    }


    public void setVertexBuffer(float[] array) {
        this.vertexBuffer = BufferUtils.createFloatBuffer(array);
        // Each vertex takes two floats, so 8 floats give 4 vertices. Integer division drops a
        // trailing odd float: 7 floats give 3.
        this.vertexCount = array.length / COORDS_PER_VERTEX;
    }


    public FloatBuffer getVertexBuffer() {
        return vertexBuffer;
    }

    public int getVertexCount() {
        return vertexCount;
    }


}
