/*
 * Stacks text items in a column, keeps a selection index that wraps around, and maps that index to
 * each item's id. Before the items are drawn, a bar is painted behind the selected one.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** A column of menu items; the selected one is drawn on a bar of the theme colour. */
public final class MenuList extends Panel {

    private BitmapFont font;
    private int color;
    private Vector ids = new Vector();
    public int selected;

    public MenuList(BitmapFont font, int color) {
        this.font = font;
        this.color = color;
    }

    public void addItem(String label, FrameImage image, int id) {
        Element e = new Element(new FrameImage(new TextLabel(font, 0xffffff, label, image)));
        // Each row sits five quarters of a font height below the previous one, so a font height of
        // 16 places rows at y = 0, 20, 40.
        e.setY(ids.size() * font.getHeight() * 5 / 4);
        add(e);
        ids.addElement(new Integer(id));
    }

    public void move(int step) {
        // Adding the size before taking the modulo keeps the index non-negative when stepping
        // back. With 3 items, 0 - 1 + 3 gives 2.
        selected = (selected + step + ids.size()) % ids.size();
    }

    public int getSelectedId() {
        return ((Integer) ids.elementAt(selected)).intValue();
    }

    public boolean draw(int x, int y, Graphics g) {
        int[] b = ((Element) children.elementAt(selected)).getBounds();
        g.setColor(color);
        // The bar reaches 4 pixels past the item on each side, offset the same way Panel offsets
        // its children.
        g.fillRect(x + position[0] + offsets[0] + b[0] - 4, y + position[1] + offsets[1] + b[1], b[2] + 8, b[3]);
        return super.draw(x, y, g);
    }
}
