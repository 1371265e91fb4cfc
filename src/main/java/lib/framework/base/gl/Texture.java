/*
 * Owns one GL texture name and the asset path it came from, so it can decode and upload the image
 * again at any time. width and height are the pixel size of the last upload, which TextureRegion
 * divides by. load(), reload(), bind() and dispose() all need the GL context current on the
 * calling thread.
 */
package lib.framework.base.gl;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.ansangha.framework.impl.GLGame;
import com.ansangha.framework.impl.GLGraphics;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * An image from assets/, decoded and uploaded in the constructor (on the GL thread). After a
 * context loss, invalidate() marks it and reload() uploads it again.
 */
public class Texture {
    final GLGraphics glGraphics;
    final AssetManager assets;
    final String fileName;
    int textureId;
    public int width, height;
    public boolean invalidated;

    public Texture(GLGame game, String fileName) {
        this.glGraphics = game.getGLGraphics();
        this.assets = game.getAssets();
        this.fileName = fileName;
        load();
    }

    void load() {
        GL10 gl = glGraphics.getGL();
        int[] textureIds = new int[1];
        // A fresh name on every load, since after a context loss the old one is gone.
        gl.glGenTextures(1, textureIds, 0);
        textureId = textureIds[0];
        try (InputStream in = assets.open(fileName)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
            // Linear filtering for both shrinking and enlarging, and no mipmaps.
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            // Unbound so later texture calls cannot change this texture by accident.
            gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
            // Read before recycle(), which frees the bitmap's pixels.
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            bitmap.recycle();
        } catch (IOException e) {
            throw new RuntimeException("Couldn't load texture '" + fileName + "'", e);
        }
    }

    // Only marks the texture: its GL name died with the old context, so nothing is deleted.
    public void invalidate() {
        invalidated = true;
    }

    public void reload() {
        load();
        // Cleared only after load() returns; if load throws, the texture stays marked invalidated.
        invalidated = false;
    }

    public void bind() {
        glGraphics.getGL().glBindTexture(GL10.GL_TEXTURE_2D, textureId);
    }

    public void dispose() {
        GL10 gl = glGraphics.getGL();
        gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
        gl.glDeleteTextures(1, new int[] {textureId}, 0);
    }
}
