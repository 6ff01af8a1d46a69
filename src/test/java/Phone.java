import javax.microedition.lcdui.Canvas;

/** Starts the game on MicroEmulator's headless device the way the phone does, then drives it by hand. */
final class Phone {

    static MainMenuScreen menu;

    /**
     * The emulator can start only once per JVM, so the first start is guarded.
     */
    static synchronized MainMenuScreen start() throws Exception {
        if (menu == null) {
            org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "FartypantsMIDlet"});
            // Waits up to 100 × 50 ms, 5 seconds, for the menu screen to appear.
            for (int i = 0; i < 100 && !(GameCanvas.frames instanceof MainMenuScreen); i++) {
                Thread.sleep(50);
            }
            menu = (MainMenuScreen) GameCanvas.frames;
            // Stopped and given 200 ms, so the only ticks are those the tests call.
            menu.stop();
            Thread.sleep(200);
        }
        menu.returnToMenu();
        return menu;
    }

    static void press(int gameAction) {
        menu.keyPressed(menu.getKeyCode(gameAction));
    }

    static void key(int keyCode) {
        menu.keyPressed(keyCode);
    }

    static void ticks(int n) {
        for (int i = 0; i < n; i++) {
            menu.tick();
        }
    }

    static MenuList menuList() {
        // Returns the first MenuList shown, or null if none is shown.
        for (int i = 0; i < menu.rootGroup.children.size(); i++) {
            if (menu.rootGroup.children.elementAt(i) instanceof MenuList) {
                return (MenuList) menu.rootGroup.children.elementAt(i);
            }
        }
        return null;
    }

    //moves down the shown menu to the item with the given id and selects it
    static void choose(int id) {
        // After ten presses FIRE selects whatever is highlighted, even if it is not the id.
        for (int i = 0; i < 10 && menuList().getSelectedId() != id; i++) {
            press(Canvas.DOWN);
        }
        press(Canvas.FIRE);
    }
}
