/*
 * Draws an lcdui Image as a Sprite, either whole or clipped to a region of it. Construction sizes
 * the sprite from the image. When coords are given, it marks the sprite clipped, sets the hit box
 * and stores the offset that moves that region's centre onto the origin. draw() paints relative to
 * a parent x, y. For clipped sprites, move() changes only a shift applied to both the clip window
 * and the image, leaving rect in place.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSprite extends Sprite {

    public static boolean enabled = false;
    private Image image;
    private boolean clipped;
    private int clipX;
    private int clipY;
    private int[] clipOffsets;
    private int shiftX;
    private int shiftY;

    /**
     * Reaches the full constructor with origin 0,0 and null coords, so the sprite is drawn
     * unclipped.
     */
    public ImageSprite(Image image) {
        this(0, 0, image);
    }

    private ImageSprite(int x, int y, Image image) {
        this(0, 0, image, null, null);
    }

    public ImageSprite(int x, int y, Image image, int[] coords, int[] size) {
        super(x, y, image.getWidth(), image.getHeight());

        this.image = image;

        //the size argument is not used, offsets stay unset
        int[] offsets = null;

        //set clipping properties
        if (coords != null) {
            this.clipped = true;
            setHitBox(coords[0], coords[1], coords[2], coords[3]);

            // Holds the negated centre of the region. For example, coords 10, 20, 30, 40 give
            // clipX -25 and clipY -40.
            this.clipX = 0 - coords[0] - (coords[2] / 2);
            this.clipY = 0 - coords[1] - (coords[3] / 2);

            if (offsets != null) {
                this.clipOffsets = offsets;
            }
        } else {
            this.clipped = false;
        }

        //center on the given position
        rect[0] = x - (rect[2] / 2);
        // For example, y 50 with a height of 20 gives rect[1] 40.
        rect[1] = y - (rect[3] / 2);
    }

    public final boolean draw(Graphics g, int x, int y) {
        Image image = this.image;

        if (! this.clipped ) {
            g.drawImage(image, (this.rect[0]) + x, (this.rect[1]) + y, Graphics.LEFT | Graphics.TOP);

        } else {

            //paint the whole image
            if (this.clipOffsets == null) {
                //cache original clip
                int original_clipx = g.getClipX();
                int original_clipy = g.getClipY();
                int original_clipwidth = g.getClipWidth();
                int original_clipheight = g.getClipHeight();

                //set new clip and paint
                g.clipRect((x + this.rect[0] + this.shiftX), (y + this.rect[1] + this.shiftY), this.rect[2], this.rect[3]);
                // clipRect has intersected the caller's clip with the shifted rect, so only that
                // window of the image shows. The restore below is needed, or later drawing on this
                // Graphics would stay clipped.
                g.drawImage(image, (x + this.clipX + this.shiftX), (y + this.clipY + this.shiftY), Graphics.LEFT | Graphics.TOP);

                //reset clip to original
                g.setClip(original_clipx, original_clipy, original_clipwidth, original_clipheight);

            } else {
                //paint sub-image using offsets
                g.drawImage(
                        image,
                        x + this.clipOffsets[0],
                        y + this.clipOffsets[1],
                        Graphics.LEFT | Graphics.TOP);

            }
        }

        // Always reports true.
        return true;
    }

    public final void move(int right, int up) {
        if (!clipped) {
            this.rect[0] += right;
            this.rect[1] += up;

        } else {
            // Clipped sprites keep rect fixed and accumulate the shift that draw() adds to both
            // the clip window and the image position.
            this.shiftX += right;
            this.shiftY += up;
        }
    }

    public final int[] getBounds() {
        return super.getBounds();
    }
}
