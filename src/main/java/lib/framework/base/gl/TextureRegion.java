/*
 * Converts a pixel rectangle into normalized texture coordinates using the texture's size at
 * construction, so a region must be made after its texture has loaded.
 */
package lib.framework.base.gl;

/**
 * A rectangle of a texture given in pixels, kept as texture coordinates; v counts from the top of
 * the image.
 */
public class TextureRegion {
    public final Texture texture;
    public final float u1, v1, u2, v2;

    public TextureRegion(Texture texture, float x, float y, float width, float height) {
        this.texture = texture;
        // A texture 256 wide with x 64 and width 32 gives u1 0.25 and u2 0.375.
        this.u1 = x / texture.width;
        this.v1 = y / texture.height;
        this.u2 = this.u1 + width / texture.width;
        this.v2 = this.v1 + height / texture.height;
    }
}
