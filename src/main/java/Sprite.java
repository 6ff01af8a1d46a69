/** A Tileset with a rectangle around its point. */
public abstract class Sprite implements Tileset {

    //x, y relative to the point, width, height
    public int[] rect;

    public Sprite(int x, int y, int w, int h) {
        rect = new int[] {x, y, w, h};
    }

    /**
     * Replaces the array rather than writing into it, so arrays returned earlier by getBounds keep
     * the old rectangle.
     */
    public void setHitBox(int x, int y, int w, int h) {
        rect = new int[] {x, y, w, h};
    }

    public int[] getBounds() {
        return rect;
    }
}
