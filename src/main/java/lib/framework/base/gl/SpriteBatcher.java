/*
 * Collects quads in a float array and sends them to GL in as few glDrawElements calls as possible.
 * A frame runs beginBatch(), then any mix of drawSprite() and setColor(), then endBatch().
 * Changing texture, changing colour or filling the buffer each flushes what is pending first, so
 * sprites still appear in call order. The index buffer is built once in the constructor and reused
 * for every flush.
 */
package lib.framework.base.gl;

import com.ansangha.framework.impl.GLGraphics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Collects textured quads and draws them with one glDrawElements per texture and colour. Positions
 * are the centre and size of the sprite in Camera2D's y-down units, so a region's top edge is drawn
 * at cy - h/2. A region from another texture flushes the batch and binds its texture.
 */
public class SpriteBatcher {
    static final int VERTEX_SIZE = 4; // x, y, u, v
    final GLGraphics glGraphics;
    final int maxSprites;
    final float[] verticesBuffer;
    final FloatBuffer vertices;
    final ShortBuffer indices;
    int bufferIndex;
    int numSprites;
    Texture texture;
    boolean tinted;

    public SpriteBatcher(GLGraphics glGraphics, int maxSprites) {
        this.glGraphics = glGraphics;
        this.maxSprites = maxSprites;
        // 4 corners of 4 floats each per sprite.
        this.verticesBuffer = new float[maxSprites * 4 * VERTEX_SIZE];
        this.vertices = ByteBuffer.allocateDirect(verticesBuffer.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // 6 short indices per sprite (2 bytes each), for the quad's two triangles.
        this.indices = ByteBuffer.allocateDirect(maxSprites * 6 * 2)
                .order(ByteOrder.nativeOrder()).asShortBuffer();
        short[] quad = new short[maxSprites * 6];
        // Sprite n uses vertices 4n to 4n+3 as triangles (0, 1, 2) and (2, 3, 0); the second
        // sprite gets 4, 5, 6, 6, 7, 4.
        for (int i = 0, j = 0; i < quad.length; i += 6, j += 4) {
            quad[i] = (short) j;
            quad[i + 1] = (short) (j + 1);
            quad[i + 2] = (short) (j + 2);
            quad[i + 3] = (short) (j + 2);
            quad[i + 4] = (short) (j + 3);
            quad[i + 5] = (short) j;
        }
        indices.put(quad).flip();
    }

    public void beginBatch() {
        GL10 gl = glGraphics.getGL();
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        // Reset to white so untinted sprites show their texture colours unchanged, whatever
        // earlier drawing left behind.
        gl.glColor4f(1, 1, 1, 1);
        tinted = false;
        // Cleared so the first region of the batch always sets the texture.
        texture = null;
        numSprites = 0;
        bufferIndex = 0;
    }

    // Colour for the sprites drawn after this call, until the next setColor or beginBatch.
    public void setColor(float r, float g, float b, float a) {
        // Flushed first so sprites queued before this call keep the old colour.
        flush();
        glGraphics.getGL().glColor4f(r, g, b, a);
        tinted = true;
    }

    // Draws what is left and puts the colour back to white for whatever is drawn next.
    public void endBatch() {
        flush();
        // White is restored only if setColor() was used during this batch.
        if (tinted) {
            glGraphics.getGL().glColor4f(1, 1, 1, 1);
            tinted = false;
        }
    }

    public void drawSprite(float cx, float cy, float width, float height, TextureRegion region) {
        use(region);
        // Centre (100, 50) and size 20 x 10 give x 90 to 110 and y 45 to 55; the corners go
        // top-left, top-right, bottom-right, bottom-left.
        float x1 = cx - width / 2, y1 = cy - height / 2;
        float x2 = cx + width / 2, y2 = cy + height / 2;
        put(x1, y1, region.u1, region.v1);
        put(x2, y1, region.u2, region.v1);
        put(x2, y2, region.u2, region.v2);
        put(x1, y2, region.u1, region.v2);
        numSprites++;
    }

    // angleDeg turns the sprite about its centre, clockwise on the y-down screen.
    public void drawSprite(float cx, float cy, float width, float height, float angleDeg, TextureRegion region) {
        use(region);
        double rad = Math.toRadians(angleDeg);
        float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
        float hw = width / 2, hh = height / 2;
        // Each corner (±hw, ±hh) is rotated and then moved to the centre; at 90 degrees the
        // top-left (-hw, -hh) lands at (cx + hh, cy - hw).
        put(cx + -hw * cos - -hh * sin, cy + -hw * sin + -hh * cos, region.u1, region.v1);
        put(cx + hw * cos - -hh * sin, cy + hw * sin + -hh * cos, region.u2, region.v1);
        put(cx + hw * cos - hh * sin, cy + hw * sin + hh * cos, region.u2, region.v2);
        put(cx + -hw * cos - hh * sin, cy + -hw * sin + hh * cos, region.u1, region.v2);
        numSprites++;
    }

    void use(TextureRegion region) {
        // A full buffer also flushes, so numSprites never passes maxSprites and the arrays never
        // overflow.
        if (region.texture != texture || numSprites == maxSprites) {
            flush();
            texture = region.texture;
        }
    }

    void put(float x, float y, float u, float v) {
        verticesBuffer[bufferIndex++] = x;
        verticesBuffer[bufferIndex++] = y;
        verticesBuffer[bufferIndex++] = u;
        verticesBuffer[bufferIndex++] = v;
    }

    /**
     * Sends the queued sprites in one draw call, then empties the queue; with nothing queued it
     * returns before touching GL.
     */
    void flush() {
        if (numSprites == 0) {
            return;
        }
        GL10 gl = glGraphics.getGL();
        // texture is set here, because numSprites > 0 means use() has run since the last reset.
        texture.bind();
        vertices.clear();
        vertices.put(verticesBuffer, 0, bufferIndex);
        vertices.position(0);
        // 16-byte stride: x, y at float 0, then u, v at float 2.
        gl.glVertexPointer(2, GL10.GL_FLOAT, VERTEX_SIZE * 4, vertices);
        vertices.position(2);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, VERTEX_SIZE * 4, vertices);
        indices.position(0);
        // Only the indices of the queued sprites are drawn, although the buffer holds indices for
        // all maxSprites.
        gl.glDrawElements(GL10.GL_TRIANGLES, numSprites * 6, GL10.GL_UNSIGNED_SHORT, indices);
        // Only the counters are reset; texture and colour stay, so later sprites continue the same
        // batch.
        numSprites = 0;
        bufferIndex = 0;
    }
}
