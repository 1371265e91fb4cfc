/*
 * Copies vertex data once into a direct float buffer in the layout described above. reload() then
 * decides whether to draw from a GPU buffer or from that client buffer. begin() enables the client
 * arrays and points them at the chosen source. Each draw() renders all vertices with the current
 * matrices, and end() disables the arrays and unbinds the buffer. The client buffer is kept for
 * the object's life, so reload() can upload it again after a context loss.
 */
package lib.framework.base.gl;

import com.ansangha.framework.impl.GLGraphics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * A triangle list with interleaved position, texture coordinates and (when present) normals, drawn
 * from a vertex buffer object when GLGraphics.useVBO is set and the context is GL11, otherwise from
 * client memory. Use: begin(), then draw() once per placement, then end().
 */
public class Mesh {
    final GLGraphics glGraphics;
    final FloatBuffer vertices;
    final int vertexCount;
    final boolean hasNormals;
    final int stride;
    int vboId;
    boolean vbo;

    public Mesh(GLGraphics glGraphics, float[] vertexData, int vertexCount, boolean hasNormals) {
        this.glGraphics = glGraphics;
        this.vertexCount = vertexCount;
        this.hasNormals = hasNormals;
        // Five floats (x, y, z, u, v), or eight with nx, ny, nz, at 4 bytes each: 20 or 32 bytes
        // per vertex.
        this.stride = (hasNormals ? 8 : 5) * 4;
        // A direct buffer in native byte order, as GL needs for vertex arrays read from client
        // memory.
        this.vertices = ByteBuffer.allocateDirect(vertexCount * stride)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // vertexCount * stride / 4 is the float count, and vertexData must hold at least that
        // many; flip() sets the limit to the end of the data and the position back to 0.
        vertices.put(vertexData, 0, vertexCount * stride / 4).flip();
        reload();
    }

    // Decides between VBO and arrays again and, for a VBO, uploads into a new buffer; called after
    // a context loss.
    public void reload() {
        GL10 gl = glGraphics.getGL();
        // useVBO is read on every reload, so a changed setting takes effect on the next reload().
        vbo = glGraphics.useVBO && gl instanceof GL11;
        if (!vbo) {
            return;
        }
        GL11 gl11 = (GL11) gl;
        int[] ids = new int[1];
        gl11.glGenBuffers(1, ids, 0);
        vboId = ids[0];
        // Position reset so glBufferData uploads from the first float.
        vertices.position(0);
        gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vboId);
        gl11.glBufferData(GL11.GL_ARRAY_BUFFER, vertexCount * stride, vertices, GL11.GL_STATIC_DRAW);
        // Unbound so that later pointer calls with client buffers are not taken as offsets into
        // this buffer.
        gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
    }

    public void begin() {
        GL10 gl = glGraphics.getGL();
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        if (hasNormals) {
            gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
        }
        if (vbo && gl instanceof GL11) {
            GL11 gl11 = (GL11) gl;
            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vboId);
            // With a buffer bound, the last argument is a byte offset: position at 0, uv at 12
            // (after 3 floats), normal at 20 (after 5 floats).
            gl11.glVertexPointer(3, GL10.GL_FLOAT, stride, 0);
            gl11.glTexCoordPointer(2, GL10.GL_FLOAT, stride, 12);
            if (hasNormals) {
                gl11.glNormalPointer(GL10.GL_FLOAT, stride, 20);
            }
        } else {
            // In client memory the buffer's position marks where each attribute starts: float 0, 3
            // and 5, matching the byte offsets 0, 12 and 20.
            vertices.position(0);
            gl.glVertexPointer(3, GL10.GL_FLOAT, stride, vertices);
            vertices.position(3);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, stride, vertices);
            if (hasNormals) {
                vertices.position(5);
                gl.glNormalPointer(GL10.GL_FLOAT, stride, vertices);
            }
        }
    }

    public void draw() {
        // Draws every vertex as a triangle list, so vertexCount should be a multiple of 3; it uses
        // whatever modelview matrix is current, which is why it is called once per placement.
        glGraphics.getGL().glDrawArrays(GL10.GL_TRIANGLES, 0, vertexCount);
    }

    // Turns the arrays off and unbinds the buffer, so client-memory drawing (sprites) works after.
    // The normal array is turned off even without normals here: callers may end() another mesh
    // than the one they began.
    public void end() {
        GL10 gl = glGraphics.getGL();
        if (vbo && gl instanceof GL11) {
            ((GL11) gl).glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
        }
        gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }
}
