import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The frames of an element: equal tiles cut from an image sheet, or one Tileset.
 * The frame rectangle is placed around the draw point by the anchor
 * (Graphics anchor bits, top centre by default); a Tileset keeps its own
 * rectangle until an anchor is set.
 */
public final class FrameImage {

    private Image image;
    private Tileset tileset;
    private int[] frameX = new int[0];
    private int[] frameY = new int[0];
    private int frameWidth;
    private int frameHeight;
    private int frame;
    //1 = the frame follows the canvas clock
    public int mode;
    private int anchor = Graphics.TOP | Graphics.HCENTER;
    private int[] rect = new int[4];

    public FrameImage() {
    }

    public FrameImage(Image image) {
        this(image, 0, 0, image.getWidth(), image.getHeight(), 1);
    }

    public FrameImage(Tileset tileset) {
        this.tileset = tileset;
        rect = tileset.getBounds();
        frameWidth = rect[2];
        frameHeight = rect[3];
    }

    //a row of frames, each w x h, starting at x, y
    public FrameImage(Image image, int x, int y, int w, int h, int frames) {
        this(image, x, y, w * frames, h, w, h, frames);
    }

    //count frames of frameW x frameH laid left to right, row by row, in the area x, y, w, h
    public FrameImage(Image image, int x, int y, int w, int h, int frameW, int frameH, int count) {
        this.image = image;
        frameWidth = frameW;
        frameHeight = frameH;
        frameX = new int[count];
        frameY = new int[count];
        for (int i = 0; i < count; i++) {
            frameX[i] = x + (i * frameW) % w;
            // Frames fill each row of the area before the next. Example: w 24, frameW 12: frames 0
            // and 1 on the first row, frame 2 at x, y + frameH.
            frameY[i] = y + (i * frameW) / w * frameH;
        }
        measure();
    }

    public void setAnchor(int anchor) {
        this.anchor = anchor;
        measure();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    //the given frame as a Tileset of its own
    public Tileset subFrame(int index) {
        // Cuts the same rectangle that draw uses for that index.
        return new ImageSprite(0, 0, image, new int[] {frameX[index], frameY[index], frameWidth, frameHeight}, null);
    }

    public int[] getFrameSize() {
        return getFrameRect();
    }

    //x, y of the frame's top left relative to the draw point, width, height
    public int[] getFrameRect() {
        return rect;
    }

    //starts at the first frame
    public void prepare() {
        frame = 0;
    }

    //places the frame rectangle around the draw point by the anchor
    public void measure() {
        // Example: a 16x24 frame with TOP | HCENTER gives -8, 0, 16, 24; with BOTTOM | HCENTER,
        // -8, -24, 16, 24.
        int x = (anchor & Graphics.HCENTER) != 0 ? -frameWidth / 2 : (anchor & Graphics.RIGHT) != 0 ? -frameWidth : 0;
        int y = (anchor & Graphics.VCENTER) != 0 ? -frameHeight / 2 : (anchor & Graphics.BOTTOM) != 0 ? -frameHeight : 0;
        rect = new int[] {x, y, frameWidth, frameHeight};
    }

    public void setFrame(int index) {
        int count = frameX.length;
        // Any index wraps into range, negatives too: with 3 frames, -1 gives 2 and 7 gives 1. No
        // frames leaves 0.
        frame = count == 0 ? 0 : ((index % count) + count) % count;
    }

    public boolean draw(Graphics g, int x, int y) {
        if (tileset != null) {
            int[] own = tileset.getBounds();
            // The tileset draws from its own bounds, so its offset is taken back out to place it
            // by this rectangle.
            return tileset.draw(g, x + rect[0] - own[0], y + rect[1] - own[1]);
        }
        if (image == null || frameX.length == 0) {
            return false;
        }
        // Drawn unrotated, the frame's top left at the anchored spot.
        g.drawRegion(image, frameX[frame], frameY[frame], frameWidth, frameHeight, 0, x + rect[0], y + rect[1], Graphics.TOP | Graphics.LEFT);
        return true;
    }

    //releases the image
    public void clear() {
        image = null;
        tileset = null;
    }
}
