import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Base class for arcade game screens.  Subclasses implement the game logic, level creation
 * and level loading; this class handles the HUD bar, the level banner animation, the
 * new-game and quit prompts and other tasks common to all game types.
 */
public abstract class GameScreen extends BaseScreen implements GameListener {

    //game state properties - Can be manipulated by abstract game logic
    //23010800 = banner showing, 23010804 = banner finished,
    //23010805 = quit prompt, 23010806 = new game prompt
    public int state;

    //state to return to when the quit prompt is cancelled
    private int savedState;

    //banner animation sub-state: 23010801 = growing, 23010802 = holding, 23010803 = shrinking
    private int subState;

    //new game / quit prompt panel
    private Panel promptPanel;

    // GAME SCREEN PROPERTIES
    private static int offsetX;
    private static int cursorY;
    private static int cursorH;
    private static int cursorX;
    private static int cursorW;
    private static int slideStep;

    // hud variables
    public static int hudHeight = 26;  //dimensions of statusbar
    public static int hudOffset = 0;

    public static int gridSize = GameConfig.gridSize;

    //general properties
    public GameConfig game;

    private static boolean needsLayout = false;

    private static Panel introPanel;

    //HUD background image, drawn instead of the default stripes when present
    public FrameImage hudImage;

    //minimum time between ticks
    private static long lastTick = 0L;
    /**
     * 60000 ms, so throttledUpdate does its work at most once per minute. lastTick is static, so
     * every screen shares this one timer.
     */
    private static long minInterval = 60000L;

    //hud-displayed menu items
    private Panel hudPanel;
    private Hashtable menuItems = new Hashtable();

    // ADD COLUMN HELPERS
    private int rightColumnX;
    private int leftColumnX;

    //colors used for the top status area
    private static int[] bgColor = {8, 39, 3};
    private static int[] highlightColor = {1, 13, 1};
    private static int[] borderColor = {1, 13, 1};
    private static int[] fillColor = {1, 13, 1};
    private static int[] pressedColor = {105, 255, 92};
    private static int[] activeColor = {200, 255, 92};

    //menu spacing
    public int itemSpacing = gridSize / 2;
    public int rightSpacing = itemSpacing;
    public int leftSpacing = itemSpacing;

    //arrays to track banner animation
    private int[] animRect = new int[4];
    private int[] targetRect = new int[4];

    private Element activeElement;
    private int frameCount;

    /**
     * Sets up the screen and, if the display has unused space, centers the game area
     * and shows an intro panel behind it.
     */
    public GameScreen(GameConfig game) {

        //initialize super and standard game setup
        super(GameConfig.screenWidth, GameConfig.gameHeight);

        // Field initializers such as itemSpacing already ran before this line, so they used
        // gridSize's earlier static value.
        gridSize = GameConfig.gridSize;

        hudHeight = GameConfig.hudHeight;

        System.out.println("Init ArcadeGame Constants With Grid Size:" + gridSize + "and HUD Size: " + hudHeight);

        //calculate the X offset
        offsetX = (GameCanvas.width - GameConfig.screenWidth) / 2;

        //setup the cursor
        cursorY = 14;
        cursorH = 18;
        cursorX = 9;
        cursorW = 9;
        slideStep = 6; //amount to slide during animation

        // assign the game reference
        this.game = game;

        //give the abstract game logic a chance to load its own resources
        loadResources();

        //Set volume if it has been set
        if (GameConfig.volume >= 0) {
            GameCanvas.sound.setVolume(GameConfig.volume);
        }

        // Leaves room for the HUD above the game area.
        this.setTop(hudHeight);

        needsLayout = false;

        //if there is extra height, center the canvas in the extra height
        if ((GameConfig.gameHeight + hudHeight) < GameCanvas.height) {
            // One third of the spare height goes above. For example, height 320, game 260 and HUD
            // 26 give (320-286)/3 = 11, plus 26 = 37.
            this.setTop(((GameCanvas.height - (GameConfig.gameHeight + hudHeight)) / 3) + hudHeight);
            System.out.println("Set Top To: " + this.getBounds()[1]);
            needsLayout = true;
        }

        //if there is extra width, center horizontally
        if (GameConfig.screenWidth < GameCanvas.width) {
            this.setX((GameCanvas.width - GameConfig.screenWidth) / 2);
            needsLayout = true;
        }

        if (needsLayout) {
            // createLevel() is also called during base construction, so the same subclass caveat
            // as loadResources applies.
            FrameImage backdropImg = new FrameImage(createLevel());
            Element elem = new Element(backdropImg);
            introPanel = new Panel();
            introPanel.anchor = 0;
            introPanel.flags = Panel.DEFAULT_FLAGS;
            introPanel.addElement(elem);
            game.showPanel(introPanel);
        }

        try {
            // If the image is missing or fails to load, hudImage stays null and drawHud paints
            // stripes instead.
            if (hudHeight > 0) {
                hudImage = new FrameImage(GameCanvas.createImage("hud.png"));
            }
        } catch (Exception e) {
            //no hud image, the default painter is used
        }
    }

    public void refreshHud() {
        if (hudPanel != null) {
            hudPanel.flags = Panel.DEFAULT_FLAGS;
            hudPanel.setColors(highlightColor);
        }
    }

    public final void clearIntro() {
        if (introPanel != null) {
            introPanel.flags = Panel.DEFAULT_FLAGS;
        }
    }

    /**
     * Show dialog asking if old game should be scrapped
     * @return true if dialog shown, false if there was no saved game to read
     */
    public final boolean showNewGameDialog() {

        //see if a saved game exists
        try {
            // readState both tests for a save and reads it in. Any exception means there is no
            // prompt and the method returns false.
            readState(game.openSave());
        } catch (Exception e) {
            return false;
        }

        state = 23010806;

        //build warning panel
        this.promptPanel = new Panel(0, 0, GameCanvas.width, GameCanvas.height);
        game.addItem(this.promptPanel, game.text("G_ERASE_WARNING", "Starting a new game will erase the currently saved game."), (short) 0, 0);

        // Id 10242 sits at the bottom-right and 10243 at the bottom-left. The markers match the
        // keys pressKey accepts: # starts a new game and * uses the save.
        Element elem = game.addItem(this.promptPanel, GameConfig.showMarkers ? ("#" + game.text("G_START_NEW", "start new")) : game.text("G_START_NEW", "start new"), (short) 10242, 0);
        elem.setY(GameCanvas.height);
        elem.setRight(GameCanvas.width);
        elem.listener = this;

        elem = game.addItem(this.promptPanel, GameConfig.showMarkers ? ("*" + game.text("G_USE_SAVED", "use saved")) : game.text("G_USE_SAVED", "use saved"), (short) 10243, 0);
        elem.setY(GameCanvas.height);
        elem.setX(0);
        elem.listener = this;

        game.showPanel(promptPanel);

        return true;
    }

    public final void showQuitDialog() {
        // If this is called while the quit prompt is already open, savedState becomes the prompt
        // state itself.
        savedState = state;
        state = 23010805;

        //build warning panel
        this.promptPanel = new Panel(0, 0, GameCanvas.width, GameCanvas.height);
        game.addItem(this.promptPanel, game.text("G_INGAME_QUIT", "Are you sure you want to quit? Unsaved progress will be lost."), (short) 0, 0);
        Element elem = game.addItem(this.promptPanel, GameConfig.showMarkers ? ("# " + game.text("G_YES", "yes")) : game.text("G_YES", "yes"), (short) 10240, 0);
        elem.setY(GameCanvas.height);
        elem.setRight(GameCanvas.width);
        elem.listener = this;

        elem = game.addItem(this.promptPanel, GameConfig.showMarkers ? ("* " + game.text("G_NO", "no")) : game.text("G_NO", "no"), (short) 10241, 0);
        elem.setY(GameCanvas.height);
        elem.setX(0);
        elem.listener = this;

        //show warning
        game.showPanel(promptPanel);
    }

    public void closeDialog() {
        // promptPanel must be non-null. A second call before a new prompt throws.
        this.promptPanel.dispose();
        game.getScreens().removePanel(promptPanel);
        promptPanel = null;
    }

    /**
     * Adds a new menu item to the status bar, placed in the right-hand column.
     *
     * @param name    Name of Hashtable entry
     * @param fr      image of the item
     * @param profile not used
     */
    public final void addRightItem(String name, FrameImage fr, int profile) {
        // The right column uses a 7-digit display. The profile argument is ignored.
        addHudEntry(name, new NumberDisplay(0, 0, 7, fr), 1);
    }

    /**
     * Adds a new menu item to the status bar, placed in the left-hand column.
     *
     * @param name      Name of Hashtable entry
     * @param fr        image of the item
     * @param color     not used
     * @param textColor not used
     * @param radix     not used
     */
    public final void addLeftItem(String name, FrameImage fr, int color, int textColor, int radix) {
        // The left column uses a 1-digit display. Color, textColor and radix are ignored.
        addHudEntry(name, new NumberDisplay(0, 0, 1, fr), 2);
    }

    /**
     * The first call builds the HUD panel and resets both column cursors. Later calls only place
     * entries.
     */
    private void addHudEntry(String name, NumberDisplay entry, int orientation) {
        //Used to hold menu items
        if (this.hudPanel == null) {

            //build background for top area
            Painter bg = new Painter(this);
            FrameImage frame = new FrameImage(bg);
            Element element = new Element(frame);

            if (this.hudPanel == null) {
                this.hudPanel = new Panel(0, 0, GameConfig.screenWidth, hudHeight);
                this.menuItems = new Hashtable();

                //Set top right column starting X
                this.rightColumnX = GameConfig.screenWidth - rightSpacing;

                //Set left column starting X
                this.leftColumnX = leftSpacing;

                this.hudPanel.anchor = 0;
                game.showPanel(this.hudPanel);
                this.hudPanel.setColors(highlightColor);
                this.hudPanel.addElement(element);
                this.hudPanel.flags = Panel.DEFAULT_FLAGS;
                // The panel lines up with this screen's top, which may be the centered value, and
                // with the horizontal offset.
                this.hudPanel.setY(this.getBounds()[1]);
                this.hudPanel.setX(offsetX);
            }
        }

        //put item in hash table
        menuItems.put(name, entry);

        if (orientation == 1) {

            entry.setRight(rightColumnX);
            rightColumnX -= (entry.getBounds()[2] + itemSpacing);
        } else {
            entry.setX(leftColumnX);
            leftColumnX += (entry.getBounds()[2] + itemSpacing);
        }

        // Vertically centred in the HUD, e.g. 26/2 + 0 = 13. The top is clamped to 0 if the item
        // would poke above the bar.
        entry.position[1] = ((hudHeight / 2) + hudOffset);
        if (entry.getBounds()[1] < 0) {
            entry.setTop(0);
        }

        hudPanel.addElement(entry);
    }

    /**
     * sets the HUD display value of the specified, named menuItem
     *
     * @param key Hashtable key name for desired menuItem
     * @param i   value to display
     */
    public void setHudValue(String key, int i) {
        NumberDisplay hudItem;
        // An unknown key gives null from the table, and setValue then throws.
        hudItem = (NumberDisplay) this.menuItems.get(key);
        hudItem.setValue(i);
        this.hudPanel.flags = Panel.DEFAULT_FLAGS;
    }

    /** This is the "default" HUD painter
     *
     * Draws the hud image, or striped lines and a border on the top screen area
     */
    public final boolean drawHud(Graphics g, int x, int y) {

        if (hudImage == null) {
            g.setColor(bgColor[0], bgColor[1], bgColor[2]);

            //draw horizontal lines
            for (int i = 1; i < (hudHeight); i = i + 2) {
                g.drawLine(offsetX, (y + i), GameConfig.screenWidth, (y + i));
            }

            //draw a border
            g.setColor(borderColor[0], borderColor[1], borderColor[2]);
            // A 1-pixel outer border with a second rectangle inset by 1 pixel inside it.
            g.drawRect(x, y, (GameConfig.screenWidth - 1), (hudHeight - 1));
            g.setColor(fillColor[0], fillColor[1], fillColor[2]);
            g.drawRect((x + 1), (y + 1), (GameConfig.screenWidth - 3), (hudHeight - 3));
        } else {
            // Centres the image horizontally on the screen and vertically in the HUD.
            hudImage.draw(g, position[0] + GameConfig.screenWidth / 2, y + (hudHeight / 2));
        }
        return true;
    }

    //true unless one of the prompts is shown
    public final boolean isPlaying() {
        // Also true while the level banner is showing.
        if (this.state != 23010805 &&
            this.state != 23010806) {
            return true;
        }
        return false;
    }
    public void onElementPressed(Element element) {};
    public boolean canPress(Element element) { return true;};
    public boolean canRelease(Element element) { return true; };
    public boolean canSelect(Element element, int eventType, int debugType) { return true;};
    public void onElementChanged(Element element, int type){};

    //abstract methods that holds all level cycle logic
    abstract public void startLevel();

    abstract public void finishLevel();

    abstract public void exitToMenu();

    abstract public void readState(DataInputStream in) throws IOException;

    abstract public void loadGame() throws IOException;

    abstract public boolean updateGame();

    abstract public void keyPressed(int keyCode);

    abstract public void keyReleased(int keyCode);

    abstract public void loadResources();

    abstract public int getScore();

    abstract public boolean update();

    abstract public boolean isGameOver();

    abstract public Tileset createLevel();

    //Templated UpdateScreen to handle banner visual effects
    public final boolean updateAnimation() {

        //update the current banner state
        switch (state) {

            case 23010800:
                switch (subState) {
                    // The initial sub-state set by startBanner is handled like growing.
                    case 23010800:
                    case 23010801:
                        animRect[0] = animRect[0] - slideStep;
                        animRect[1] = animRect[1] - slideStep;
                        animRect[2] = animRect[2] + (slideStep * 2);
                        // Each frame the banner widens by 2*slideStep (12 pixels with slideStep
                        // 6), keeping its centre fixed.
                        animRect[3] = animRect[3] + (slideStep * 2);

                        //determine if we are done growing
                        if (animRect[2] > (targetRect[2] + 2)) {
                            subState = 23010802;
                            // Counted up to 0 by the holding case, so the banner holds for 60
                            // frames.
                            frameCount = -60; //hold for 60 frames
                        }

                        break;

                    case 23010802:

                        frameCount++;
                        if (frameCount == 0) {
                            subState = 23010803;
                        }

                        break;

                    case 23010803:

                        animRect[0] = animRect[0] + (slideStep);
                        animRect[1] = animRect[1] + (slideStep);
                        animRect[2] = animRect[2] - (slideStep * 2);
                        animRect[3] = animRect[3] - (slideStep * 2);

                        //determine if we are done shrinking
                        if (animRect[2] <= 0) {
                            // Sets state to 23010804, so the next call falls through to
                            // updateGame.
                            cancelActive();
                        }

                        break;
                }
                //banner still showing
                return true;
            default:
                return updateGame();
        }
    }

    //method called when the user releases a key
    public final void releaseKey(int keyCode) {
        this.keyReleased(keyCode);
    }

    //method called when the user presses a key
    public final void pressKey(int keyCode) {
        int actionId = game.getGameAction(keyCode);

        //handle key by current state
        switch (state) {
            case 23010800:
                switch (subState) {
                    // During the banner, keys never reach keyPressed. A key in the first sub-state
                    // ends the banner, a key while growing or holding starts the shrink, and a key
                    // while shrinking is ignored.
                    case 23010800:
                    case 23010807:
                        cancelActive();
                        break;
                    case 23010801:
                    case 23010802:
                        //start shrinking the banner
                        subState = 23010803;
                        return;
                    default:
                        break;
                }
                return;

            case 23010805:
                //quit prompt: * resumes the game, # quits
                if ((keyCode == Canvas.KEY_STAR) || (actionId == Canvas.KEY_STAR) || (actionId == 15)) {
                    closeDialog();
                    // Restores the state captured by showQuitDialog.
                    state = savedState;
                    game.setActive(true);
                } else if ((keyCode == Canvas.KEY_POUND) || (actionId == Canvas.KEY_POUND) || (actionId == 17)) {
                    state = 0;
                    closeDialog();
                    game.returnToMenu();
                }

                return;

            case 23010806:
                //new game prompt: * loads the saved game
                if ((keyCode == Canvas.KEY_STAR) || (actionId == Canvas.KEY_STAR) || (actionId == 15)) {
                    state = 0;

                    promptPanel.dispose();

                    clearIntro();

                    try {
                        // If loading fails, the stack trace is printed and the player goes back to
                        // the menu.
                        loadGame();
                    } catch (Exception ee) {
                        ee.printStackTrace();
                        exitToMenu();
                    }
                } else if ((keyCode == Canvas.KEY_POUND) || (actionId == Canvas.KEY_POUND) || (actionId == 17)) {
                    state = 0;
                    clearIntro();
                    promptPanel.dispose();
                    exitToMenu();
                }

                return;

            default:
                // Every state other than the banner and the two prompts passes keys to the game
                // logic.
                keyPressed(keyCode);
                return;
        }
    }

    private void cancelActive() {
        // Both fields are set to 23010804, so no banner case in updateAnimation or pressKey
        // matches afterwards. activeElement is cleared before dispose().
        state = 23010804;
        subState = 23010804;
        Element banner = activeElement;
        activeElement = null;
        if (banner != null) {
            banner.dispose();
        }
    }

    //build a new banner and add it to the screen
    public final void startBanner(int level, int score) {
        activeElement = new Element();
        // Level and score are stored as shorts, so values outside the short range wrap, e.g. 40000
        // becomes -25536. A score of 0 or below is not set.
        activeElement.attrs[2] = (short) level;
        if (score > 0) {
            activeElement.setArg((short) score);
        }

        activeElement.listener = this;

        state = 23010800;
        subState = 23010800;

        addElement(activeElement);
    }

    //called to dispose the panel when no longer needed
    public void dispose() {
        super.dispose();

        // introPanel is static and shared by all screens.
        if (introPanel != null) {
            introPanel.dispose();
        }

        if (this.hudPanel != null) {
            this.hudPanel.dispose();
            this.hudPanel = null;
        }
    }

    //updates the intro and HUD panel flags when the game is suspended or resumed
    public void setSuspended(boolean paused) {
        if (paused) {
            if (introPanel != null) {
                // Both panels get the same flags, and each only if it exists.
                introPanel.flags = 804001;
            }

            if (this.hudPanel != null) {
                this.hudPanel.flags = 804001;
            }

        } else {
            if (introPanel != null) {
                introPanel.flags = Panel.DEFAULT_FLAGS;
            }

            if (this.hudPanel != null) {
                this.hudPanel.flags = Panel.DEFAULT_FLAGS;
            }
        }
    }

    //method which enforces clean minimum beat times
    public final void throttledUpdate() {

        // On the first call lastTick is 0, so the delta is large and the update always runs.
        long delta = System.currentTimeMillis() - lastTick;

        if (delta < minInterval) {
            return;
        }

        lastTick = System.currentTimeMillis();
        // Sound is reset before the game update. The HUD and intro flags are refreshed after it.
        GameCanvas.sound.reset();
        update();
        refreshHud();
        clearIntro();
    }

}
