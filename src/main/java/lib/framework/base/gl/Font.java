/*
 * Abstract text drawing and measuring, so callers can place and centre text without knowing how
 * glyphs are cut.
 */
package lib.framework.base.gl;

/** Draws one line of text through a SpriteBatcher, in the batcher's (virtual) units. */
public abstract class Font {
    // x is the left edge, y the vertical centre of the line and size the glyph height.
    public abstract void drawText(SpriteBatcher batcher, String text, float x, float y, float size);

    /**
     * The width drawText() would cover at this size, in the same units, for centring or
     * right-aligning.
     */
    public abstract float textWidth(String text, float size);
}
