import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The full-screen canvas: draws the shown panels in order, runs the frame loop
 * and holds the shared helpers (images, 20.12 fixed-point maths, the sound player).
 */
public abstract class GameCanvas extends Canvas implements Runnable {

    public static int width;
    public static int height;
    public static SoundPlayer sound = new MediaSound();
    //the running canvas; its getFrame() gives the animation frame
    public static GameCanvas frames;

    //fixed point: 12 fraction bits, NO_VALUE is 1.0
    public static final int NO_VALUE = 4096;
    public static final int GRAVITY_DEFAULT = NO_VALUE / 2;

    //theme colour written into palette entry themeIndex of the PNGs that are loaded
    public static int[] themeColor;
    public static int themeIndex;

    //set by the MIDlet before it creates the menu
    public static MIDlet midlet;
    private static int[] cosTable;

    //panels drawn each frame, the first at the back
    private Vector panels = new Vector();
    private int tick;
    private boolean running = true;

    public GameCanvas(MIDlet owner) {
        midlet = owner;
        // The newest canvas becomes the clock that Element.update reads.
        frames = this;
        // Full-screen mode is set before the size is read, so width and height are the full
        // screen.
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
        initTables();
        new Thread(this).start();
    }

    public static MIDlet getMIDlet() {
        return midlet;
    }

    public static Image createImage(String name) throws java.io.IOException {
        if (!name.endsWith(".png")) {
            return Image.createImage("/" + name);
        }
        PaletteImage png = new PaletteImage("/" + name);
        if (themeColor != null) {
            png.setPaletteColor(themeIndex, themeColor);
        }
        return png.toImage();
    }

    public static Image createBuffer(int w, int h, int color) {
        Image image = Image.createImage(w, h);
        Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        return image;
    }

    public static int toFixed(int value) {
        return value << 12;
    }

    public static int fromFixed(int value) {
        return value >> 12;
    }

    public static int fromFixedRound(int value) {
        // Adds one half before shifting: 6144 (1.5) gives 2, -6144 (-1.5) gives -1.
        return (value + 2048) >> 12;
    }

    public static int multiply(int a, int b) {
        // The long product keeps large values: 16.0 squared is 65536 * 65536, past the int range
        // before the shift.
        return (int) (((long) a * b) >> 12);
    }

    public static int divide(int a, int b) {
        // A b of 0 throws ArithmeticException.
        return (int) (((long) a << 12) / b);
    }

    public static int halfOf(int value) {
        return value / 2;
    }

    public static int pow(int base, int exponent) {
        int result = 1;
        while (exponent-- > 0) {
            result *= base;
        }
        return result;
    }

    //cosine of every whole degree, the 24 bit sine of the angle 90 degrees on
    public static void initTables() {
        // Built once and shared by every canvas.
        if (cosTable == null) {
            cosTable = new int[360];
            // 355/113 matches pi to six decimal places.
            long pi = FixedPoint.divide(FixedPoint.fromInt(355), FixedPoint.fromInt(113));
            for (int i = 0; i < 360; i++) {
                long radians = FixedPoint.divide(FixedPoint.multiply(FixedPoint.fromInt(i + 90), pi), FixedPoint.fromInt(180));
                cosTable[i] = (int) (FixedPoint.sin(radians) >> 12);
            }
        }
    }

    //degrees, fixed point, to a table index
    public static int wrapAngle(int angle) {
        // Only whole degrees count; the double modulo maps negatives into 0..359: -90.0 gives 270.
        return ((fromFixed(angle) % 360) + 360) % 360;
    }

    public static int cosOf(int index) {
        return cosTable[index];
    }

    public int getFrame() {
        // Advances every 4 ticks and wraps after 64 values: tick 260 gives 65 & 63 = 1.
        return (tick >> 2) & 63;
    }

    public void showPanel(Panel panel) {
        panels.addElement(panel);
    }

    public GameCanvas getScreens() {
        return this;
    }

    public void removePanel(Panel panel) {
        panels.removeElement(panel);
    }

    protected void clearPanels() {
        panels.removeAllElements();
    }

    //called once a frame before the screen is drawn
    protected abstract void tick();

    public void stop() {
        running = false;
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            if (isShown()) {
                // tick() and paint() share the canvas lock, as do GameConfig's key handlers, so a
                // frame is never drawn or keyed half-updated.
                synchronized (this) {
                    tick++;
                    tick();
                }
                repaint();
                serviceRepaints();
            }
            try {
                // Aims for 50 ms a frame, about 20 a second, but always sleeps at least 10 ms so
                // the loop never runs without yielding.
                Thread.sleep(Math.max(10, 50 - (System.currentTimeMillis() - start)));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected synchronized void paint(Graphics g) {
        g.setClip(0, 0, width, height);
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        for (int i = 0; i < panels.size(); i++) {
            Panel panel = (Panel) panels.elementAt(i);
            if (panel.isDisposed()) {
                // Disposed panels are dropped while drawing; i-- keeps the next one from being
                // skipped.
                panels.removeElementAt(i--);
            } else {
                panel.draw(0, 0, g);
            }
        }
    }
}
