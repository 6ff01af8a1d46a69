import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A group of elements drawn relative to the panel's position. Its bounds cover
 * its own rectangle and all its children.
 */
public class Panel extends Element {

    //flags: DEFAULT_FLAGS = shown, 804001 = suspended (not drawn)
    public static final int DEFAULT_FLAGS = 804000;
    public int flags = DEFAULT_FLAGS;
    //Graphics anchor bits the panel was aligned with
    public int anchor = Graphics.TOP | Graphics.LEFT;

    protected Vector children = new Vector();
    private int[] rect = new int[4];
    private int[] colors;

    public Panel() {
    }

    public Panel(int x, int y, int w, int h) {
        setBounds(0, 0, w, h);
        position[0] = x;
        position[1] = y;
    }

    public void add(Element e) {
        addElement(e);
    }

    public void addElement(Element e) {
        children.addElement(e);
    }

    public void addAt(Element e, int index) {
        // An index past the end appends.
        children.insertElementAt(e, Math.min(index, children.size()));
    }

    public void clear() {
        children.removeAllElements();
    }

    //releases the children's images and drops the children
    public void flush() {
        for (int i = 0; i < children.size(); i++) {
            Element e = (Element) children.elementAt(i);
            // Releases images before the children are dropped.
            if (e.image != null) {
                e.image.clear();
            }
        }
        clear();
    }

    public void dispose() {
        super.dispose();
        for (int i = 0; i < children.size(); i++) {
            ((Element) children.elementAt(i)).dispose();
        }
    }

    //fill colour {r, g, b} drawn behind the children
    public void setColors(int[] rgb) {
        colors = rgb;
    }

    //places the panel at the top, the vertical centre or the bottom of the screen
    public void setAlign(int align) {
        anchor = align;
        int h = getBounds()[3];
        // BOTTOM wins over VCENTER; anything else aligns to the top. Uses the height at the time
        // of the call.
        setTop((align & Graphics.BOTTOM) != 0 ? GameCanvas.height - h : (align & Graphics.VCENTER) != 0 ? (GameCanvas.height - h) / 2 : 0);
    }

    //the panel's own rectangle, relative to its position
    public void setBounds(int x, int y, int w, int h) {
        rect = new int[] {x, y, w, h};
    }

    public int[] getSize() {
        int x0 = rect[0], y0 = rect[1], x1 = rect[0] + rect[2], y1 = rect[1] + rect[3];
        // With an empty own rectangle, only the children count. A child at (10,10,5,5) gives
        // (10,10,5,5), not (0,0,15,15).
        if (rect[2] == 0 && rect[3] == 0 && !children.isEmpty()) {
            x0 = y0 = Integer.MAX_VALUE;
            x1 = y1 = Integer.MIN_VALUE;
        }
        for (int i = 0; i < children.size(); i++) {
            int[] b = ((Element) children.elementAt(i)).getBounds();
            x0 = Math.min(x0, b[0]);
            y0 = Math.min(y0, b[1]);
            x1 = Math.max(x1, b[0] + b[2]);
            y1 = Math.max(y1, b[1] + b[3]);
        }
        // Relative to the position; getBounds adds it.
        return new int[] {x0, y0, x1 - x0, y1 - y0};
    }

    public int[] getBounds() {
        int[] size = getSize();
        size[0] += position[0];
        size[1] += position[1];
        return size;
    }

    //updates the children and drops those that are gone
    public boolean update() {
        for (int i = 0; i < children.size(); i++) {
            if (!((Element) children.elementAt(i)).update()) {
                // Steps back so the element that moves into slot i is not skipped.
                children.removeElementAt(i--);
            }
        }
        // The panel stays alive until disposed, even with no children.
        return !isDisposed();
    }

    public boolean draw(int x, int y, Graphics g) {
        // A suspended panel draws none of its children and reports false.
        if (flags == 804001 || isDisposed()) {
            return false;
        }
        x += position[0] + offsets[0];
        y += position[1] + offsets[1];
        if (colors != null) {
            g.setColor(colors[0], colors[1], colors[2]);
            // The fill covers only the panel's own rectangle, not the children's extent.
            g.fillRect(x + rect[0], y + rect[1], rect[2], rect[3]);
        }
        for (int i = 0; i < children.size(); i++) {
            Element e = (Element) children.elementAt(i);
            if (e.isDisposed()) {
                children.removeElementAt(i--);
            } else {
                e.draw(x, y, g);
            }
        }
        return true;
    }
}
