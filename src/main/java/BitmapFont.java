import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A bitmap font. File: height, first character, character count (bytes); then per
 * character its width (byte) and one int per pixel row, bit 0 the leftmost pixel.
 */
public final class BitmapFont {

    private int height;
    private int first;
    private int[] widths;
    private int[][] rows;

    public BitmapFont(String resource) throws IOException {
        DataInputStream in = new DataInputStream(ResourceLoader.getResourceAsStream(resource));
        // Header fields are unsigned bytes, so a font holds at most 255 characters, counted from
        // first.
        height = in.readUnsignedByte();
        first = in.readUnsignedByte();
        int count = in.readUnsignedByte();
        widths = new int[count];
        rows = new int[count][height];
        for (int c = 0; c < count; c++) {
            widths[c] = in.readUnsignedByte();
            for (int r = 0; r < height; r++) {
                // One int per row, so a glyph is at most 32 pixels wide.
                rows[c][r] = in.readInt();
            }
        }
        in.close();
    }

    public int getHeight() {
        return height;
    }

    private int glyph(char c) {
        int index = c - first;
        // Characters outside the font are drawn as '?', so '?' itself must lie in the font or the
        // index is out of range.
        return index >= 0 && index < widths.length ? index : '?' - first;
    }

    public int stringWidth(String text) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            w += widths[glyph(text.charAt(i))];
        }
        return w;
    }

    //draws the text with its top left at x, y in the current colour
    public void drawString(Graphics g, String text, int x, int y) {
        for (int i = 0; i < text.length(); i++) {
            int c = glyph(text.charAt(i));
            for (int r = 0; r < height; r++) {
                int bits = rows[c][r];
                // Each row is drawn as runs of set bits, one fillRect per run; the row ends once
                // no set bit is left.
                for (int col = 0; bits != 0; col++, bits >>>= 1) {
                    int run = 0;
                    while ((bits & 1) != 0) {
                        run++;
                        bits >>>= 1;
                    }
                    if (run > 0) {
                        g.fillRect(x + col, y + r, run, 1);
                        // With the loop's own col++ and shift, this also steps past the clear bit
                        // that ended the run.
                        col += run;
                    }
                }
            }
            x += widths[c];
        }
    }
}
