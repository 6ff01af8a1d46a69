/**
 * Represents a gap of fixed width on a GameWorld track. Its position is kept both as integers and
 * as FixedPoint values, along with a fixed-point speed. Each constructor registers the new hole
 * with the track through addHole. The edge getters report the hole's left and right ends, wrapping
 * them across the screen width with a vertical step of GameWorld.edgeMargin, and both write into
 * one shared output array.
 */
public final class Hole {

    GameWorld track;
    int x;
    int y;
    long fixedX;
    private long fixedWidth;
    long fixedHalfWidth;
    long fixedScreenWidth;
    long speed;
    private int width;
    /**
     * Reused by both edge getters, so a later call overwrites the earlier result; copy it before
     * calling again.
     */
    private int[] cachedPoint = new int[2];

    public Hole(GameWorld track, int x, int y, long fixedSpeed, int width) {
        //store width
        this.track = track;
        this.width = width;
        this.speed = fixedSpeed;
        fixedWidth = FixedPoint.fromInt(this.width);
        this.fixedHalfWidth = fixedWidth / 2L;
        this.fixedScreenWidth = FixedPoint.fromInt(GameConfig.screenWidth);

        this.x = x;
        this.fixedX = FixedPoint.fromInt(this.x);
        this.y = y;
        track.addHole(this);
    }

    /**
     * The sign of the speed picks the start: a positive speed starts one margin above the track's
     * top, and zero or a negative speed starts one margin below the bottom. In both cases the hole
     * is centred on the screen width.
     */
    public Hole(GameWorld track, long fixedSpeed, int width, int yOffset) {
        //store width
        this.track = track;
        this.width = width;
        this.speed = fixedSpeed;
        fixedWidth = FixedPoint.fromInt(this.width);
        this.fixedHalfWidth = fixedWidth / 2L;
        this.fixedScreenWidth = FixedPoint.fromInt(GameConfig.screenWidth);

        //start beyond the top or bottom edge, depending on direction
        if (fixedSpeed > 0) {
            this.y = track.getTopY() - GameWorld.edgeMargin;
            this.fixedX = FixedPoint.fromInt(0 - (width / 2) + GameCanvas.halfOf(GameConfig.screenWidth));
        } else {
            this.y = track.getBottomY() + GameWorld.edgeMargin;
            this.fixedX = FixedPoint.fromInt(0 - (width / 2) + GameCanvas.halfOf(GameConfig.screenWidth));

        }

        this.x = (int) FixedPoint.roundToInt(fixedX);
        track.addHole(this);
    }

    public final int[] getLeftEdge() {
        int x = this.x - (this.width / 2);
        int y = this.y;

        // A left end below 0 wraps to the right side, one margin higher. For example, with screen
        // 240, x 10 and width 40, the end at -10 becomes 230.
        if (x < 0) {
            y = y - GameWorld.edgeMargin;
            x = x + GameConfig.screenWidth;
        }

        cachedPoint[0] = x;
        cachedPoint[1] = y;
        return cachedPoint;
    }

    public final int[] getRightEdge() {
        int x = this.x + (this.width / 2);
        int y = this.y;

        // Mirrors the left case: x 230 with width 40 gives 250, which wraps to 10 one margin
        // lower. An end exactly at the screen width does not wrap.
        if (x > GameConfig.screenWidth) {
            y = this.y + GameWorld.edgeMargin;
            x = x - GameConfig.screenWidth;
        }

        cachedPoint[0] = x;
        cachedPoint[1] = y;
        return cachedPoint;
    }

    public final void setSpeed(long newSpeed) {
        speed = newSpeed;
    }

    public final long getSpeed() {
        return this.speed;
    }

    public final String toString() {
        return super.toString() + " HOLE"
                + " loc=" + this.x + "," + this.y
                + " left=" + this.getLeftEdge()[0] + "," + this.getLeftEdge()[1]
                + " right=" + this.getRightEdge()[0] + "," + this.getRightEdge()[1];
    }
}
