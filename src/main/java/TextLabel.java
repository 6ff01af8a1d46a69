/*
 * Lays out a text by greedy word wrapping and draws it centred on a point, with an optional icon
 * frame to the left of the lines. The constructor does all the layout once: it splits on single
 * spaces, measures with the font, stores the lines and the widest line's width, and builds the
 * bounds. Draw only places the icon and then each line, centred within the widest line.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Text in a bitmap font and one colour, broken into lines that fit the screen, centred on its point. */
public final class TextLabel implements Tileset {

    private BitmapFont font;
    private int color;
    private Vector lines = new Vector();
    private FrameImage icon;
    private int[] bounds;
    private int textWidth;

    public TextLabel(BitmapFont font, int color, String text, FrameImage icon) {
        this.font = font;
        this.color = color;
        this.icon = icon;
        // Lines may be at most one grid cell narrower than the screen.
        int max = GameCanvas.width - GameConfig.gridSize;
        int width = 0;
        String line = "";
        int start = 0;
        // Using <= runs one last pass for the word after the final space. Text "a b" gives the
        // words "a" and "b", empty text gives one empty line, and a trailing space is kept on the
        // last line.
        while (start <= text.length()) {
            int end = text.indexOf(' ', start);
            end = end < 0 ? text.length() : end;
            String word = text.substring(start, end);
            String joined = line.length() == 0 ? word : line + " " + word;
            // A word is never split: one wider than max still gets a line to itself.
            if (line.length() > 0 && font.stringWidth(joined) > max) {
                lines.addElement(line);
                joined = word;
            }
            line = joined;
            width = Math.max(width, font.stringWidth(line));
            start = end + 1;
        }
        lines.addElement(line);
        textWidth = width;
        // The icon widens the bounds, but textWidth keeps only the text so lines centre within it;
        // with width 51, the left edge is -25.
        width += icon == null ? 0 : icon.getFrameRect()[2];
        bounds = new int[] {-width / 2, 0, width, lines.size() * font.getHeight()};
    }

    public boolean draw(Graphics g, int x, int y) {
        int left = x + bounds[0];
        if (icon != null) {
            icon.draw(g, left - icon.getFrameRect()[0], y + bounds[1] - icon.getFrameRect()[1]);
            left += icon.getFrameRect()[2];
        }
        g.setColor(color);
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            // Each line is offset by half its slack, so a 40-wide line under a 60-wide widest line
            // starts 10 in.
            font.drawString(g, line, left + (textWidth - font.stringWidth(line)) / 2, y + bounds[1] + i * font.getHeight());
        }
        return true;
    }

    public int[] getBounds() {
        return bounds;
    }
}
