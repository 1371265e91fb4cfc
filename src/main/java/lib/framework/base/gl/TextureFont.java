/*
 * Cuts a font texture into one TextureRegion per character at construction. It then draws text as
 * a row of equal-width sprites through the batcher, one sprite per char, so textWidth() is simply
 * the length times the advance.
 */
package lib.framework.base.gl;

/**
 * A fixed-width font cut from a texture: ASCII 32 to 127 in 6 rows of 16 cells, each 24 x 32
 * pixels, starting at pixel (0, 0). Glyphs are drawn 3/4 as wide as they are high, and characters
 * outside that range are drawn as '?'.
 */
public class TextureFont extends Font {
    static final int FIRST = 32, LAST = 127, PER_ROW = 16, CELL_WIDTH = 24, CELL_HEIGHT = 32;
    /**
     * 24 / 32 = 0.75.
     */
    static final float ASPECT = (float) CELL_WIDTH / CELL_HEIGHT;
    final TextureRegion[] glyphs = new TextureRegion[LAST - FIRST + 1];

    public TextureFont(Texture texture) {
        for (int i = 0; i < glyphs.length; i++) {
            // Cell i sits at column i % 16 and row i / 16: 'A' (65) is i = 33, which is column 1,
            // row 2, at pixel (24, 64).
            glyphs[i] = new TextureRegion(texture, (i % PER_ROW) * CELL_WIDTH, (i / PER_ROW) * CELL_HEIGHT,
                    CELL_WIDTH, CELL_HEIGHT);
        }
    }

    @Override
    public void drawText(SpriteBatcher batcher, String text, float x, float y, float size) {
        float advance = size * ASPECT;
        // Sprites are placed by their centre, so the first one sits half an advance to the right
        // of x.
        float cx = x + advance / 2;
        for (int i = 0; i < text.length(); i++) {
            int c = text.charAt(i);
            // Tested per UTF-16 unit, so anything outside 32 to 127, including non-ASCII, draws as
            // '?'.
            if (c < FIRST || c > LAST) {
                c = '?';
            }
            batcher.drawSprite(cx, y, advance, size, glyphs[c - FIRST]);
            cx += advance;
        }
    }

    @Override
    public float textWidth(String text, float size) {
        // At size 32 each char is 24 wide, so "ABC" measures 72.
        return text.length() * size * ASPECT;
    }
}
