import javax.microedition.lcdui.Graphics;

/** Something that draws itself around a point: a picture, a text, a backdrop. */
public interface Tileset {

    //draws with the point at x, y
    boolean draw(Graphics g, int x, int y);

    //x, y relative to the point, width, height
    int[] getBounds();
}
