/*
 * Runs the menu shell as a state machine: the canvas's frame loop calls tick() and key events call
 * keyPressed(), both branching on state, where 0 is the menu, SPLASH counts down to it,
 * INSTRUCTIONS scrolls a page and PLAYING drives the game screen; any other non-zero state goes to
 * the subclass's handleKey. The first showNotify loads the saved settings and shows the splash,
 * showMenu rebuilds rootGroup through the abstract hooks, and select() acts on the chosen item id.
 * Strings come from /strings.txt as key=value lines, and settings are kept in the record store
 * named settings as a count followed by name and value pairs.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The menu shell: splash, main menu, options, instructions and the game screen,
 * with the strings, the settings and the phone's record store. The subclass
 * fills in the game's own menu through the abstract hooks.
 */
public abstract class GameConfig extends GameCanvas {

    //shell states; 0 is the menu, MainMenuScreen's stats page is 11102802
    private static final int SPLASH = 11102800;
    private static final int INSTRUCTIONS = 11102803;
    private static final int PLAYING = 11102804;

    /**
     * RGB triples; the theme setting picks one modulo the count, so 0 gives 255, 200, 40, which
     * getTheme packs to 0xFFC828.
     */
    private static final int[][] THEMES = {{255, 200, 40}, {90, 200, 255}, {255, 110, 180}};

    public static int screenWidth;
    public static int gameHeight;
    public static int gridSize;
    public static int hudHeight;
    /**
     * Passed to the sound player in onShow, where it stays -1 unless the mute setting is on; the
     * sound toggle in select() replaces it with 100 or 0.
     */
    public static int volume = -1;
    //show the * and # keys on the prompts
    public static boolean showMarkers = true;
    /**
     * The constructor sets these to the same values as gridSize, screenWidth and gameHeight.
     */
    public static int TILE_SIZE;
    public static int WRAP_WIDTH;
    public static int WORLD_LIMIT;
    //the best score of all games, kept with the records
    public static int[] bestScores = new int[1];

    /**
     * Layout step in pixels, chosen from the screen height in the constructor; topBorder, gridSize
     * and hudHeight derive from it.
     */
    public int unit;
    public int areaHeight;
    public int topBorder;
    public int playerCount;
    public boolean soundEnabled;
    public int difficulty;
    public boolean debugMode;
    public int[] fontSizes;
    public boolean fastInput;
    public boolean autoPlay;
    public int jumpPower;
    public String splashImage;
    public BitmapFont font;
    public Panel rootGroup = new Panel();
    public int state;
    /**
     * Null while the main menu shows; once set, showMenu builds the options list instead and
     * points this at that new list.
     */
    public MenuList activeMenu;
    public FrameImage[] arrowSprites;
    public FrameImage menuIcon;
    public int hudAlign = Graphics.BOTTOM;

    /**
     * Key to text, filled once in the constructor and read through text().
     */
    private Hashtable strings = new Hashtable();
    /**
     * Setting name to Integer, loaded by the first onShow and written back in full by putSetting.
     */
    private Hashtable settings = new Hashtable();
    private MenuList menu;
    private GameScreen screen;
    /**
     * The instructions page, moved up and down by the keys while state is INSTRUCTIONS.
     */
    private Panel page;
    private boolean active;
    private boolean started;
    /**
     * Frames left on the splash; tick() shows the menu when it reaches zero.
     */
    private int splashTime;

    //w, h: the size to lay out for, -1 for the screen's
    public GameConfig(MIDlet midlet, int w, int h) {
        super(midlet);
        // Positive w or h replace the static sizes the GameCanvas constructor took from the
        // display, so all layout below uses them.
        width = w > 0 ? w : width;
        height = h > 0 ? h : height;
        // unit becomes the entry of the last threshold the height reaches: a height of 400 passes
        // 220 and 320 and gives 12, while anything under 220 keeps 8.
        int[] heights = {220, 320, 480, 600, 854, 1280};
        unit = 8;
        for (int i = 0; i < heights.length; i++) {
            if (height >= heights[i]) {
                unit = new int[] {8, 12, 18, 24, 36, 48}[i];
            }
        }
        topBorder = unit;
        // The subclass's layout runs once unit and topBorder exist and before areaHeight is read
        // for the game height.
        layoutScreen();
        gridSize = TILE_SIZE = unit;
        // Room for two rows plus a two-pixel gap; unit 12 gives 26.
        hudHeight = unit * 2 + 2;
        screenWidth = WRAP_WIDTH = width - unit;
        // The smaller of areaHeight and the height under the top border, less the border again and
        // the HUD: height 400, areaHeight 400 and unit 12 give min(400, 388) - 12 - 26 = 350.
        gameHeight = WORLD_LIMIT = Math.min(areaHeight, height - topBorder) - topBorder - hudHeight;
        try {
            // The whole resource is collected before decoding as UTF-8, so splitting works on
            // characters rather than bytes.
            InputStream in = ResourceLoader.getResourceAsStream("/strings.txt");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b = in.read(); b >= 0; b = in.read()) {
                out.write(b);
            }
            String text = new String(out.toByteArray(), "UTF-8");
            // Lines are split on newlines and trimmed, which also drops a trailing carriage
            // return; a line needs an '=' after at least one character, the key ends at the first
            // '=', and a later line with the same key replaces the earlier value.
            for (int start = 0, end; start < text.length(); start = end + 1) {
                end = text.indexOf('\n', start);
                end = end < 0 ? text.length() : end;
                String line = text.substring(start, end).trim();
                if (line.indexOf('=') > 0) {
                    strings.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
                }
            }
        } catch (Exception e) {
            // If the resource is missing or unreadable the table stays partly or wholly empty and
            // text() falls back to its defaults.
            e.printStackTrace();
        }
    }

    protected abstract void layoutScreen();

    public abstract void loadImages();

    public abstract void buildMenu();

    public abstract void releaseBackground();

    public abstract void onResume();

    public abstract String getTitle();

    public abstract void addMenuItems(MenuList menu);

    public abstract boolean activateOption(int option);

    public abstract void handleKey(int keyCode);

    public abstract Element createSprite(String tag);

    public abstract BaseScreen createGameScreen();

    //the named record store's record to read; throws where there is none
    public static DataInputStream readRecord(String name) throws Exception {
        // Opening without create makes a missing store throw, which callers take as having no
        // data.
        RecordStore store = RecordStore.openRecordStore(name, false);
        try {
            // Only record 1 is read; getRecord hands back a copy of its bytes, so the stream stays
            // readable after the finally block closes the store.
            return new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        } finally {
            store.closeRecordStore();
        }
    }

    public static void writeRecord(String name, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            // A new store's first added record gets id 1, so each later write replaces the same
            // record readRecord reads.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // Failures are only printed and never reach the caller.
            e.printStackTrace();
        }
    }

    public static void deleteRecord(String name) {
        try {
            // Throws when the store does not exist; that case is ignored.
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
            //there was none
        }
    }

    //the saved game; throws where there is none
    public DataInputStream openSave() throws Exception {
        return readRecord("save");
    }

    public String text(String key, String def) {
        String value = (String) strings.get(key);
        return value == null ? def : value;
    }

    public String getProperty(String key) {
        // A missing key comes back as the key itself.
        return text(key, key);
    }

    public int getSetting(String key) {
        Integer value = (Integer) settings.get(key);
        // Unknown settings read as 0, so mute and theme default to sound on and the first theme.
        return value == null ? 0 : value.intValue();
    }

    private void putSetting(String key, int value) {
        // Every call rewrites the whole table as a count, then name and value for each entry, the
        // layout onShow reads back; the reader does not depend on Hashtable order.
        settings.put(key, new Integer(value));
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(settings.size());
            for (Enumeration keys = settings.keys(); keys.hasMoreElements();) {
                String name = (String) keys.nextElement();
                out.writeUTF(name);
                out.writeInt(getSetting(name));
            }
            writeRecord("settings", bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //the theme's colour goes into palette entry index of the PNGs loaded from now on
    public void applyTheme(int theme, int index) {
        // Only static fields change, so the colour affects PNGs that createImage loads afterwards,
        // not images already made.
        themeColor = THEMES[theme % THEMES.length];
        themeIndex = index;
    }

    public int getTheme() {
        int[] c = THEMES[getSetting("theme") % THEMES.length];
        return (c[0] << 16) | (c[1] << 8) | c[2];
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void clearState() {
        // Resets to the menu state and drops the options list, so the next showMenu builds the
        // main menu.
        state = 0;
        activeMenu = null;
    }

    //drops the game screen and everything shown
    public void endRound() {
        // The game screen is disposed before the panels are cleared, and active is reset so tick()
        // no longer advances a game.
        if (screen != null) {
            screen.dispose();
            screen = null;
        }
        clearPanels();
        active = false;
    }

    public void returnToMenu() {
        endRound();
        showMenu();
    }

    //a text of the given colour, its bottom at the middle of the panel
    public Element addItem(Panel panel, String text, short id, int color) {
        // Anchored bottom centre, so the text's bottom edge sits on the panel's midpoint, taking
        // panel.getSize()[2] and [3] as its width and height.
        FrameImage label = new FrameImage(new TextLabel(font, color, text, null));
        label.setAnchor(Graphics.BOTTOM | Graphics.HCENTER);
        Element e = new Element(label);
        e.position[0] = panel.getSize()[2] / 2;
        e.position[1] = panel.getSize()[3] / 2;
        e.attrs[0] = id;
        panel.add(e);
        return e;
    }

    //the title with the menu icon, at the top of the screen
    public Element buildHud() {
        // No anchor is set, so the label keeps its own rectangle; setY puts the element's y half a
        // unit from the top.
        Element title = new Element(new FrameImage(new TextLabel(font, getTheme(), getTitle(), menuIcon)));
        title.position[0] = width / 2;
        title.setY(unit / 2);
        return title;
    }

    //the main menu, or the options where activeMenu is set
    public void showMenu() {
        // Everything is rebuilt on each call: the shown panels and rootGroup are cleared, then the
        // subclass hooks fill rootGroup before the title and the list are added.
        clearPanels();
        state = 0;
        rootGroup.clear();
        buildMenu();
        loadImages();
        rootGroup.add(buildHud());
        menu = new MenuList(font, getTheme());
        if (activeMenu == null) {
            // Ids 1 to 7 are handled by select(); ids the subclass adds through addMenuItems fall
            // to activateOption.
            menu.addItem(text("M_PLAY", "Play"), null, 1);
            menu.addItem(text("M_INSTRUCTIONS", "Instructions"), null, 2);
            menu.addItem(text("M_OPTIONS", "Options"), null, 3);
        } else {
            // Pointing activeMenu at the new list keeps it non-null, so the options stay shown
            // while toggles rebuild the menu.
            activeMenu = menu;
            menu.addItem(text(soundEnabled ? "M_SOUND_ON" : "M_SOUND_OFF", "Sound"), null, 5);
            menu.addItem(text("M_THEME", "Theme") + " " + (getSetting("theme") + 1), null, 6);
            menu.addItem(text("M_BACK", "Back"), null, 7);
        }
        addMenuItems(menu);
        if (activeMenu == null) {
            menu.addItem(text("M_EXIT", "Exit"), null, 4);
        }
        // The list is shifted right by half the screen width and its bottom set one unit above the
        // screen's bottom.
        menu.offsets[0] = width / 2;
        menu.setBottom(height - unit);
        rootGroup.add(menu);
        showPanel(rootGroup);
    }

    public void onShow() {
        // After the first show this only resumes: the subclass hook runs and a suspended game
        // screen continues.
        if (started) {
            onResume();
            if (screen != null) {
                screen.setSuspended(false);
            }
            return;
        }
        started = true;
        try {
            DataInputStream in = readRecord("settings");
            // A missing store throws here and the defaults stay.
            for (int i = in.readInt(); i > 0; i--) {
                settings.put(in.readUTF(), new Integer(in.readInt()));
            }
        } catch (Exception e) {
            //first start: defaults
        }
        // mute 0, the default, means sound on; with sound off the volume is forced to 0.
        soundEnabled = getSetting("mute") == 0;
        volume = soundEnabled ? volume : 0;
        sound.setVolume(volume);
        state = SPLASH;
        // 40 frames of the canvas loop, about two seconds at its 50 ms pace, unless a key skips
        // ahead.
        splashTime = 40;
        try {
            Panel splash = new Panel();
            // If the image fails to load the error is printed, but state is already SPLASH, so the
            // countdown still reaches the menu.
            Element e = new Element(new FrameImage(createImage(splashImage)));
            e.position[0] = width / 2;
            splash.add(e);
            showPanel(splash);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void flushSpriteSheet() {
        page = null;
    }

    protected void showNotify() {
        onShow();
    }

    protected void hideNotify() {
        // A hidden canvas pauses the game screen; onShow resumes it.
        if (screen != null) {
            screen.setSuspended(true);
        }
    }

    protected void tick() {
        // Runs under the canvas lock once a frame, so it never overlaps the synchronized key
        // handlers.
        if (state == SPLASH) {
            if (--splashTime <= 0) {
                showMenu();
            }
        } else if (state == PLAYING) {
            // The game advances only while active and playing, but game over is checked every
            // frame.
            if (active && screen.isPlaying()) {
                screen.throttledUpdate();
                screen.updateAnimation();
            }
            if (screen.isGameOver()) {
                returnToMenu();
            }
        } else {
            // Menu, instructions and subclass states only update rootGroup.
            rootGroup.update();
        }
    }

    protected synchronized void keyReleased(int keyCode) {
        if (state == PLAYING) {
            screen.releaseKey(keyCode);
        }
    }

    protected synchronized void keyPressed(int keyCode) {
        // The game screen gets the raw key code; the shell works with the mapped game action.
        int action = getGameAction(keyCode);
        if (state == PLAYING) {
            screen.pressKey(keyCode);
        } else if (state == SPLASH) {
            showMenu();
        } else if (state == INSTRUCTIONS) {
            if (action == UP || action == DOWN) {
                // Scrolling is clamped between top, three units down, and the position that puts
                // the page's bottom one unit above the screen's bottom; a page that fits gets low
                // equal to top and cannot move. With unit 12, height 400, page height 500 and font
                // height 10: top 36, low -112, each DOWN moving 10 towards that limit.
                int top = unit * 3;
                int low = Math.min(top, height - unit - page.getSize()[3]);
                page.position[1] = Math.max(low, Math.min(top, page.position[1] + (action == UP ? 1 : -1) * font.getHeight()));
            } else {
                // Any other key leaves the instructions for the main menu.
                flushSpriteSheet();
                clearState();
                showMenu();
            }
        } else if (state != 0) {
            handleKey(keyCode);
        } else if (action == UP || action == DOWN) {
            // UP moves the selection back one item, DOWN forward.
            menu.move(action == UP ? -1 : 1);
        } else if (action == FIRE) {
            select(menu.getSelectedId());
        }
    }

    private void select(int id) {
        switch (id) {
            case 1:
                // Play: the subclass releases its background, the game screen becomes the only
                // panel, and startLevel runs at once unless a new-game dialog is shown first.
                releaseBackground();
                clearPanels();
                screen = (GameScreen) createGameScreen();
                showPanel(screen);
                state = PLAYING;
                active = true;
                if (!screen.showNewGameDialog()) {
                    screen.startLevel();
                }
                return;
            case 2:
                showInstructions();
                return;
            case 3:
                activeMenu = menu;
                showMenu();
                return;
            case 4:
                // The frame loop is stopped before the MIDlet asks to be destroyed.
                stop();
                getMIDlet().notifyDestroyed();
                return;
            case 5:
                // Sound toggle: the mute setting is saved, the volume set to 100 or 0, and the
                // options menu rebuilt to show the new label.
                soundEnabled = !soundEnabled;
                putSetting("mute", soundEnabled ? 0 : 1);
                volume = soundEnabled ? 100 : 0;
                sound.setVolume(volume);
                showMenu();
                return;
            case 6:
                // The theme index steps 0, 1, 2 and back to 0; the rebuilt menu shows it counted
                // from 1.
                putSetting("theme", (getSetting("theme") + 1) % THEMES.length);
                showMenu();
                return;
            case 7:
                // Back clears activeMenu, so the rebuild shows the main menu.
                clearState();
                showMenu();
                return;
            default:
                activateOption(id);
        }
    }

    //the instructions text, its sprite tags drawn as their pictures
    private void showInstructions() {
        state = INSTRUCTIONS;
        clearPanels();
        page = new Panel();
        // Words are split on single spaces; a word starting with '<' is offered to createSprite,
        // and a null answer, like any other word, becomes white text.
        String text = text("M_INSTRUCTIONS_TEXT", "");
        int x = unit / 2;
        int y = 0;
        int row = font.getHeight();
        for (int start = 0, end; start < text.length(); start = end + 1) {
            end = text.indexOf(' ', start);
            end = end < 0 ? text.length() : end;
            String word = text.substring(start, end);
            Element e = word.startsWith("<") ? createSprite(word) : null;
            if (e == null) {
                e = new Element(new FrameImage(new TextLabel(font, 0xffffff, word, null)));
            }
            int[] b = e.getBounds();
            // A word that would pass half a unit from the right edge starts a new line, lower by
            // the height of the tallest element on the previous line.
            if (x + b[2] > width - unit / 2) {
                x = unit / 2;
                y += row;
                row = font.getHeight();
            }
            // setX and setTop place the element's bounding box, not its anchor point, at x and the
            // line's top.
            e.setX(x);
            e.setTop(y);
            row = Math.max(row, b[3]);
            // The next word starts a space's width after this one.
            x += b[2] + font.stringWidth(" ");
            page.add(e);
        }
        Panel screenPanel = new Panel();
        screenPanel.add(buildHud());
        // Three units down is also the top limit of the scroll in keyPressed.
        page.setY(unit * 3);
        screenPanel.add(page);
        showPanel(screenPanel);
    }
}
