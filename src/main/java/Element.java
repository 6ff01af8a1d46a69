import javax.microedition.lcdui.Graphics;

/**
 * A thing on the screen: an image placed at its position (the image's anchor point),
 * moved by an attribute and an effect, drawn shifted by its offsets.
 */
public class Element {

    //flags: 256 = collides, 1024 = an image in mode 1 follows the canvas frame
    private int options = 256 | 1024;
    private boolean disposed;

    public int[] position = new int[2];
    //where the element was placed; follows it when the world wraps
    public int[] spawn = new int[2];
    //drawing shift, not part of the bounds
    public int[] offsets = new int[2];
    //0 = id, 1 = argument, 2 = level
    public short[] attrs = new short[3];
    public FrameImage image;
    public BoundedAttribute attribute;
    public SlideEffect effect;
    public GameListener listener;

    public Element() {
    }

    public Element(FrameImage image) {
        setImage(image);
    }

    public Element(int x, int y) {
        position[0] = x;
        position[1] = y;
        refresh();
    }

    public Element(int x, int y, FrameImage image) {
        this(x, y);
        setImage(image);
    }

    public void setImage(FrameImage image) {
        this.image = image;
    }

    //runs the attribute and the effect; false once the element is disposed
    public boolean update() {
        if (attribute != null) {
            attribute.update();
        }
        if (effect != null) {
            effect.update();
        }
        // Only mode 1 images follow the canvas clock; clearing flag 1024 stops this for one
        // element.
        if (image != null && image.mode == 1 && hasFlag(1024)) {
            image.setFrame(GameCanvas.frames.getFrame());
        }
        // The attribute and effect still run on the frame the element is disposed; only the result
        // reports it.
        return !disposed;
    }

    public boolean draw(int x, int y, Graphics g) {
        if (image != null && !disposed) {
            image.draw(g, x + position[0] + offsets[0], y + position[1] + offsets[1]);
        }
        return !disposed;
    }

    public void setFrame(byte frame) {
        if (image != null) {
            image.setFrame(frame);
        }
    }

    //the image's rectangle around the position: x, y, width, height
    public int[] getPadding() {
        // Without an image the bounds are an empty rectangle at the position.
        return image == null ? new int[4] : image.getFrameRect();
    }

    public int[] getBounds() {
        int[] rect = getPadding();
        // Example: position 50, 40 with a top-centred 16x24 frame gives 42, 40, 16, 24.
        return new int[] {position[0] + rect[0], position[1] + rect[1], rect[2], rect[3]};
    }

    public int[] getSize() {
        return getBounds();
    }

    public int getRightEdge() {
        int[] bounds = getBounds();
        return bounds[0] + bounds[2];
    }

    public int getHeight() {
        return getBounds()[3];
    }

    public boolean hasFlag(int flag) {
        return (options & flag) != 0;
    }

    public void setFlag(int flag, boolean on) {
        options = on ? options | flag : options & ~flag;
    }

    public boolean collidesWith(Element other) {
        int[] a = getBounds();
        int[] b = other.getBounds();
        // Strict tests: rectangles that only share an edge do not collide.
        return a[0] < b[0] + b[2] && b[0] < a[0] + a[2] && a[1] < b[1] + b[3] && b[1] < a[1] + a[3];
    }

    //takes the current position as the spawn point
    public void refresh() {
        spawn[0] = position[0];
        spawn[1] = position[1];
    }

    public void setX(int x) {
        // Moves the element so the left edge of its bounds, not its anchor point, lands on x.
        position[0] += x - getBounds()[0];
    }

    public void setY(int y) {
        // Unlike the other setters this sets the anchor point itself, not an edge of the bounds.
        position[1] = y;
    }

    public void setRight(int right) {
        position[0] += right - getRightEdge();
    }

    public void setTop(int top) {
        position[1] += top - getBounds()[1];
    }

    public void setBottom(int bottom) {
        int[] bounds = getBounds();
        // Shifts the element so the bottom edge of its bounds lands on bottom.
        position[1] += bottom - (bounds[1] + bounds[3]);
    }

    public void dispose() {
        disposed = true;
        if (attribute != null) {
            attribute.invalidate();
        }
    }

    public boolean isDisposed() {
        return disposed;
    }

    public void setArg(short arg) {
        attrs[1] = arg;
    }

    public void addAttribute(BoundedAttribute attribute) {
        this.attribute = attribute;
    }

    public void attachEffect(SlideEffect effect) {
        this.effect = effect;
    }
}
