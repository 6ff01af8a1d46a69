/*
 * Starts the application: on the first startApp it stores itself for the canvas code and builds
 * the main menu screen once, then every start shows that screen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The start: shows the main menu. */
public final class FartypantsMIDlet extends MIDlet {

    private MainMenuScreen menu;

    protected void startApp() {
        if (menu == null) {
            GameCanvas.midlet = this;
            menu = new MainMenuScreen();
        }
        Display.getDisplay(this).setCurrent(menu);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        menu.stop();
    }
}
