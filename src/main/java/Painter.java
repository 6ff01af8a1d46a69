/*
 * Adapts the game screen's HUD drawing to the Tileset interface. Drawing is delegated to the
 * screen, and the bounds span the configured screen width and the HUD height from the origin.
 */
import javax.microedition.lcdui.Graphics;

/** The HUD background: draws through GameScreen.drawHud. */
public final class Painter implements Tileset {

    private GameScreen screen;

    public Painter(GameScreen screen) {
        this.screen = screen;
    }

    public boolean draw(Graphics g, int x, int y) {
        return screen.drawHud(g, x, y);
    }

    public int[] getBounds() {
        return new int[] {0, 0, GameConfig.screenWidth, GameScreen.hudHeight};
    }
}
