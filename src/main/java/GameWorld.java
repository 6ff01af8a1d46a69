/*
 * Runs one game of the climbing track. loadResources, run during GameScreen's construction, loads
 * the shared sprite sheet, the records and a generated fart sound; startLevel builds a level's
 * floors, holes, beans, bobbing blocks, enemies and HUD and saves the game. Each frame updateGame
 * steers the player, lets the spring controller carry it between floors, moves holes along the
 * wrapping track, moves enemies, handles pickups and keeps the camera on the player. Keys set the
 * walking direction, fart upwards or use the last powerup held; running out of lives writes the
 * records and deletes the save.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game: Fartypants climbs a track of floors that wraps at the screen's width
 * (leaving right comes back left a floor lower), farting up through the moving holes.
 * World y grows downwards; floors lie LANE_OFFSET apart, floor 0 at y 0.
 */
public final class GameWorld extends GameScreen {

    /**
     * Loaded once from fartypants.png and kept in a static, so later games reuse it.
     */
    public static Image cachedSheet;

    //rectangles on fartypants.png, as MainMenuScreen.createSprite cuts them
    //(fartX/fartY are the frame size, beansX the strip's y, beansY/beansW its frame size)
    public static int fartX = 16, fartY = 24;
    public static int beansX = 24, beansY = 12, beansW = 12;
    public static int fireX = 36, fireY = 24, fireW = 12, fireH = 12;
    public static int powerX = 48, powerY = 0, powerW = 18, powerH = 18;
    public static int bubbleY = 36, bubbleW = 72, bubbleH = 15;
    public static int extraX = 66, extraY = 0, extraW = 14, extraH = 14;
    public static int deathX = 80, deathY = 0, deathW = 16, deathH = 16;
    public static int enemyY = 51, enemyW = 16, enemyH = 16;
    public static int enemy2X = 48, enemy2Y = 51, enemy2W = 16, enemy2H = 16;
    public static int enemy3Y = 67, enemy3W = 16, enemy3H = 16;
    public static int enemy4X = 48, enemy4Y = 67, enemy4W = 16, enemy4H = 16;
    public static int enemy5X = 0, enemy5Y = 83, enemy5W = 16, enemy5H = 16;
    public static int enemy6X = 0, enemy6Y = 99, enemy6W = 16, enemy6H = 16;
    public static int lastY = 115, lastW = 16, lastH = 16;
    public static int jumperX = 48, jumperY = 115, jumperW = 16, jumperH = 16;
    //the enemy kinds in the order the levels bring them in
    private static final int[][] ENEMIES = {{0, enemyY, enemyW, enemyH}, {enemy2X, enemy2Y, enemy2W, enemy2H},
        {0, enemy3Y, enemy3W, enemy3H}, {enemy4X, enemy4Y, enemy4W, enemy4H},
        {enemy5X + (enemy5W << 2), enemy5Y, enemy5W, enemy5H}, {enemy6X, enemy6Y, enemy6W, enemy6H},
        {0, lastY, lastW, lastH}, {jumperX, jumperY, jumperW, jumperH}};

    //records (world pixels) and what they unlock, see prepare()
    public static int highestY;
    /**
     * Tallest single rise, fartFrom minus fartTop, kept across games in the records store.
     */
    public static int biggestFart;
    /**
     * World pixels per foot for the unlock figures; prepare sets it to the grid size, at least 1.
     */
    public static int pixelsPerFoot = 1;
    public static int powerupCount;
    public static int nextPowerupPoints;
    public static int maxPowerups;
    public static int nextPowerupFeet;
    public static int maxLives;
    public static int nextLivePoints;
    public static int maxBeans;
    public static int nextBeanFeet;

    /**
     * Distance between floors, set in loadResources to the player frame's height plus one and a
     * half grid cells: gridSize 12 gives 24 + 18 = 42.
     */
    public static int LANE_OFFSET;
    public static int edgeMargin;

    //powerups: 0 flametoss, 1 bubble, 2 deathball, 3 freeze, 4 invincibility, 5 beandrop, 6 firestorm, 7 jetboots
    //(fields below are set by loadResources, which runs inside GameScreen's constructor: no initialisers)
    public int level;
    public int score;
    public int lives;
    public int beans;
    /**
     * Powerup kinds as Integers, the last collected used first, at most maxPowerups long.
     */
    public Vector held;
    public ContainerNode player;
    public SpringController spring;
    public Vector holes;
    public Vector enemies;
    /**
     * Beans (attrs[0] 0), life blocks (1), powerup blocks (2) and decorations with collision
     * switched off.
     */
    public Vector items;
    private Random random;
    private byte[] fartSound;
    /**
     * True once the HUD items are added, so later levels only update their values.
     */
    private boolean hud;
    /**
     * Set by canSelect when the player's attribute reports event 9, cleared by updateGame as it
     * handles the landing.
     */
    private boolean landed;
    private int direction;
    /**
     * World y drawn at the HUD's lower edge: toScreenY maps cameraY to hudHeight.
     */
    private int cameraY;
    /**
     * Floor y the player must land on or above to finish the level.
     */
    private int levelTop;
    /**
     * Start y of the current rise; fartTop is the smallest y reached in it.
     */
    private int fartFrom;
    private int fartTop;
    /**
     * 0 while playing; after the last life it counts frames and isGameOver turns true past 40.
     */
    private int over;
    public int invincible;
    public int frozen;
    public boolean bubble;

    public GameWorld(GameConfig game) {
        super(game);
    }

    //reads the records and works out the unlocked figures from them
    public static void prepare() {
        // Unlocks grow with the records: best 1234 points and highestY -2100 with gridSize 12 give
        // 175 feet, 3 powerup kinds (next at 1500), 4 lives (next at 2000), room for 4 held
        // powerups (next at 200 feet) and 8 beans (next at 180 feet).
        pixelsPerFoot = Math.max(1, GameConfig.gridSize);
        try {
            // Without a records store the earlier static values stay, zero on a first run.
            DataInputStream in = GameConfig.readRecord("records");
            GameConfig.bestScores[0] = in.readInt();
            highestY = in.readInt();
            biggestFart = in.readInt();
        } catch (Exception e) {
            //no game played yet
        }
        int best = GameConfig.bestScores[0];
        // highestY is negative above floor 0, so its size gives the height climbed.
        int feet = Math.abs(highestY) / pixelsPerFoot;
        powerupCount = Math.min(8, 1 + best / 500);
        nextPowerupPoints = powerupCount * 500;
        maxLives = Math.min(9, 3 + best / 1000);
        nextLivePoints = (maxLives - 2) * 1000;
        maxPowerups = Math.min(9, 1 + feet / 50);
        nextPowerupFeet = maxPowerups * 50;
        maxBeans = Math.min(9, 3 + feet / 30);
        nextBeanFeet = (maxBeans - 2) * 30;
    }

    public void loadResources() {
        // Registers this screen as ContainerNode's static camera before any node is made.
        ContainerNode.camera = this;
        LANE_OFFSET = edgeMargin = fartY + GameConfig.gridSize * 3 / 2;
        random = new Random();
        try {
            if (cachedSheet == null) {
                cachedSheet = GameCanvas.createImage("fartypants.png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        prepare();
        level = 1;
        // Lives start at the shell's playerCount, beans at the unlocked maximum.
        lives = game.playerCount;
        beans = maxBeans;
        held = new Vector();
        holes = new Vector();
        enemies = new Vector();
        items = new Vector();
        fartSound = new byte[2400];
        for (int i = 0; i < fartSound.length; i++) {
            // Samples around 128 with a random step of up to 59 either way, scaled down linearly
            // to nothing by the end and flipped in sign every 40 samples; at sample 1200 the scale
            // is half.
            fartSound[i] = (byte) (128 + (random.nextInt() % 60) * (fartSound.length - i) / fartSound.length * ((i / 40) % 2 == 0 ? 1 : -1));
        }
    }

    /**
     * Mode 1 makes the frame follow the canvas clock, animating the 3-frame strips.
     */
    private FrameImage picture(int x, int y, int w, int h, int frames, int anchor) {
        FrameImage image = new FrameImage(cachedSheet, x, y, w, h, frames);
        image.setAnchor(anchor);
        image.setMode(1);
        return image;
    }

    private int randomInt(int n) {
        // The sign bit is masked off before the modulo, so the result is 0 to n - 1; n must be
        // positive.
        return (random.nextInt() & 0x7fffffff) % n;
    }

    //the floor index at which a level starts; level n has 4 + n floors
    private static int firstFloor(int level) {
        // Sum of the floors of earlier levels: level 1 starts at floor 0, level 2 at 5, level 3 at
        // 5 + 6 = 11.
        return 4 * (level - 1) + (level - 1) * level / 2;
    }

    public void startLevel() {
        children.removeAllElements();
        holes.removeAllElements();
        enemies.removeAllElements();
        items.removeAllElements();
        // Floors above floor 0 have negative y: level 2 with LANE_OFFSET 42 has bottom -210 and,
        // with 6 floors, levelTop -462.
        int bottom = -firstFloor(level) * LANE_OFFSET;
        int floors = 4 + level;
        levelTop = bottom - floors * LANE_OFFSET;
        int anchor = Graphics.BOTTOM | Graphics.HCENTER;
        player = new ContainerNode(GameConfig.screenWidth / 2, bottom, picture(0, 0, fartX, fartY, 3, anchor));
        spring = new SpringController(player);
        // 21100213 holds the floor's y in fixed point, read back by floorY, and parameter 2 starts
        // at 90800, the value isStanding checks.
        spring.setParam(21100210, GameCanvas.toFixed(GameConfig.gridSize) / 32);
        spring.setParam(21100213, GameCanvas.toFixed(bottom));
        spring.setParam(21100214, 0);
        spring.setParam(4, 9);
        spring.setParam(2, 90800);
        player.addAttribute(spring);
        player.listener = this;
        addElement(player);
        // Puts the player two thirds of the way down the area below the HUD: gameHeight 350 and
        // hudHeight 26 place cameraY 216 above the bottom floor.
        cameraY = bottom - (GameConfig.gameHeight - hudHeight) * 2 / 3;
        // Level n has 2 + n holes, each three grid cells wide, on random floors above the bottom
        // one.
        for (int i = 0; i < 2 + level; i++) {
            new Hole(this, randomInt(GameConfig.screenWidth), bottom - (1 + randomInt(floors)) * LANE_OFFSET, holeSpeed(), GameConfig.gridSize * 3);
        }
        for (int floor = 0; floor < floors; floor++) {
            int y = bottom - floor * LANE_OFFSET;
            // Beans lie on odd floors; blocks hover half a lane above floors 2, 5, 8 and so on.
            if (floor % 2 == 1) {
                addBean(y);
            }
            if (floor % 3 == 2) {
                // One block in four gives a life (attrs[0] 1), the rest a powerup (2); the x range
                // keeps the whole block on screen.
                boolean life = randomInt(4) == 0;
                ContainerNode block = new ContainerNode(randomInt(GameConfig.screenWidth - powerW) + powerW / 2, y - LANE_OFFSET / 2,
                    picture(powerX, powerY, powerW, powerH, 1, Graphics.VCENTER | Graphics.HCENTER));
                block.attrs[0] = (short) (life ? 1 : 2);
                // A powerup block shows the bubble strip: eight 9 by 15 frames in one 72-pixel
                // row.
                block.addChild(new Element(life ? picture(extraX, extraY, extraW, extraH, 1, Graphics.VCENTER | Graphics.HCENTER)
                    : new FrameImage(cachedSheet, 0, bubbleY, bubbleW, bubbleH, 9, 15, 8)));
                OscillatorController bob = new OscillatorController(block, 16);
                bob.setParam(1022022, GameCanvas.toFixed(GameConfig.gridSize) / 3);
                bob.setParam(3, 6);
                block.addAttribute(bob);
                addItem(block);
            }
        }
        // level / 2 + 1 enemies: one on level 1, two on levels 2 and 3.
        for (int i = 0; i <= level / 2; i++) {
            addEnemy(bottom - (1 + randomInt(floors)) * LANE_OFFSET);
        }
        if (!hud) {
            hud = true;
            addRightItem("score", digits(0xffffff), 0);
            addLeftItem("lives", digits(0xff6060), 0, 0, 10);
            addLeftItem("beans", digits(0xd0a060), 0, 0, 10);
            addLeftItem("powerups", digits(0xc080ff), 0, 0, 10);
        }
        showHud();
        // Saving at each level start makes a loaded game restart the level with the score it began
        // with.
        writeSave();
        startBanner(level, score);
    }

    private long holeSpeed() {
        // Speed grows with the level and the grid size; a random sign sets the direction.
        long speed = FixedPoint.fromInt(GameConfig.gridSize) * (3 + level) / 32;
        return random.nextInt() % 2 == 0 ? speed : -speed;
    }

    private void addItem(ContainerNode item) {
        items.addElement(item);
        addElement(item);
    }

    private void addBean(int y) {
        addItem(new ContainerNode(randomInt(GameConfig.screenWidth), y, picture(0, beansX, beansY, beansW, 3, Graphics.BOTTOM | Graphics.HCENTER)));
    }

    //a floor in the view, for a bean that comes back
    private int floorInView() {
        // A random floor from the top of the view to its bottom inclusive: a view from -420 to -84
        // with lanes of 42 offers 9 floors.
        return getTopY() + LANE_OFFSET * randomInt(1 + (getBottomY() - getTopY()) / LANE_OFFSET);
    }

    private boolean outOfView(int y) {
        // Two lanes beyond the view on either side still count as in view.
        return y < getTopY() - 2 * LANE_OFFSET || y > getBottomY() + 2 * LANE_OFFSET;
    }

    //a hit, burnt or passed enemy makes way for a new one at the top of the view
    private void replaceEnemy(Element enemy) {
        enemies.removeElement(enemy);
        enemy.dispose();
        // The replacement appears on the top floor of the view or the one below it.
        addEnemy(getTopY() + LANE_OFFSET * randomInt(2));
    }

    private void addEnemy(int y) {
        // Kinds come from the first min(8, level) entries, so each new level up to 8 adds one.
        int[] r = ENEMIES[randomInt(Math.min(ENEMIES.length, level))];
        ContainerNode enemy = new ContainerNode(randomInt(GameConfig.screenWidth), y, picture(r[0], r[1], r[2], r[3], 3, Graphics.BOTTOM | Graphics.HCENTER));
        // Speed is 1 up to 1 + level / 3 pixels a frame, its sign the direction; mode 2 for left
        // and 3 for right, as updateGame sets for the player.
        int speed = 1 + randomInt(1 + level / 3);
        enemy.attrs[1] = (short) (random.nextInt() % 2 == 0 ? speed : -speed);
        enemy.mode = enemy.attrs[1] < 0 ? 2 : 3;
        enemies.addElement(enemy);
        addElement(enemy);
    }

    //a strip of the digits 0-9 for the HUD, in the given colour
    private FrameImage digits(int color) {
        // Each digit gets a cell as wide as '0' on a near-black buffer, giving a 10-frame strip
        // where frame i shows digit i.
        int w = game.font.stringWidth("0");
        int h = game.font.getHeight();
        Image strip = GameCanvas.createBuffer(w * 10, h, 0x010d01);
        Graphics g = strip.getGraphics();
        g.setColor(color);
        for (int i = 0; i < 10; i++) {
            game.font.drawString(g, String.valueOf(i), i * w, 0);
        }
        FrameImage image = new FrameImage(strip, 0, 0, w, h, 10);
        image.setAnchor(Graphics.VCENTER | Graphics.HCENTER);
        return image;
    }

    private void writeSave() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Layout read back by readState: level, score, lives, beans, the number of held
            // powerups and each kind.
            out.writeInt(level);
            out.writeInt(score);
            out.writeInt(lives);
            out.writeInt(beans);
            out.writeInt(held.size());
            for (int i = 0; i < held.size(); i++) {
                out.writeInt(((Integer) held.elementAt(i)).intValue());
            }
            GameConfig.writeRecord("save", bytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void readState(DataInputStream in) throws IOException {
        // Must read the layout writeSave wrote; held is emptied first so the saved list replaces
        // it.
        level = in.readInt();
        score = in.readInt();
        lives = in.readInt();
        beans = in.readInt();
        held.removeAllElements();
        for (int i = in.readInt(); i > 0; i--) {
            held.addElement(new Integer(in.readInt()));
        }
    }

    //continues the level that readState read
    public void loadGame() throws IOException {
        // startLevel rebuilds the level from the level, lives and beans readState set.
        startLevel();
    }

    public void finishLevel() {
        // Bonus of 100 per finished level: finishing level 3 adds 300.
        score += 100 * level;
        level++;
        startLevel();
    }

    //erases the saved game and leaves
    public void exitToMenu() {
        GameConfig.deleteRecord("save");
        game.returnToMenu();
    }

    public void addHole(Hole hole) {
        holes.addElement(hole);
    }

    private static int snap(int y) {
        // Rounds to a floor towards smaller y, also for negatives: with LANE_OFFSET 42, -50 gives
        // -50 - ((-8 + 42) % 42) = -84.
        return y - ((y % LANE_OFFSET) + LANE_OFFSET) % LANE_OFFSET;
    }

    //the floor just above the view
    public int getTopY() {
        return snap(cameraY);
    }

    //the lowest floor in the view
    public int getBottomY() {
        return snap(cameraY + GameConfig.gameHeight - hudHeight);
    }

    public int toScreenY(int y) {
        return y + hudHeight - cameraY;
    }

    //the hole's open stretch: left x, its floor, right x, its floor (two floors where it wraps)
    private static int[] span(Hole hole) {
        // Where the two edges lie on different floors the hole has wrapped: it runs from the left
        // edge to the screen's right side on the first floor and from x 0 to the right edge on the
        // second.
        int[] left = hole.getLeftEdge();
        int lx = left[0];
        int ly = left[1];
        int[] right = hole.getRightEdge();
        return new int[] {lx, ly, right[0], right[1]};
    }

    public boolean holeAt(int x, int y) {
        for (int i = 0; i < holes.size(); i++) {
            int[] s = span((Hole) holes.elementAt(i));
            // y must equal a floor exactly; on one floor both ends count as inside.
            if (s[1] == s[3] ? y == s[1] && x >= s[0] && x <= s[2] : (y == s[1] && x >= s[0]) || (y == s[3] && x <= s[2])) {
                return true;
            }
        }
        return false;
    }

    public boolean canSelect(Element element, int eventType, int debugType) {
        // Only event 9 of the player's attribute marks a landing; every event is allowed.
        if (element == player && debugType == 9) {
            landed = true;
        }
        return true;
    }

    public boolean isStanding() {
        return spring.getParam(2) == 90800;
    }

    public int floorY() {
        return GameCanvas.fromFixed(spring.getParam(21100213));
    }

    public void fart() {
        // A fart needs a bean and a standing player, so it cannot be repeated mid-air.
        if (beans <= 0 || !isStanding()) {
            return;
        }
        beans--;
        fartFrom = fartTop = player.position[1];
        spring.setParam(2, 90803);
        // Negative speed sends the player up, since y grows downwards; jumpPower adds to half a
        // grid cell.
        spring.setParam(3, -(GameConfig.gridSize / 2 + game.jumpPower));
        decorate(player.position[0], player.position[1] + fireH, picture(fireX, fireY, fireW, fireH, 3, Graphics.BOTTOM | Graphics.HCENTER), 8);
        GameCanvas.sound.writeSamples(fartSound, fartSound.length);
    }

    //moves the player's floor by the given number of lanes, falling or rising to it
    private void moveFloor(int lanes) {
        // Positive lanes move the floor down, negative up; state 90803 lets the spring carry the
        // player to it.
        spring.setParam(21100213, spring.getParam(21100213) + GameCanvas.toFixed(lanes * LANE_OFFSET));
        spring.setParam(2, 90803);
    }

    public void usePowerup() {
        if (held.isEmpty()) {
            return;
        }
        int kind = ((Integer) held.lastElement()).intValue();
        held.removeElementAt(held.size() - 1);
        int floor = floorY();
        Element nearest = null;
        // The loop runs backwards because burn removes the enemy and appends a replacement, which
        // then lies beyond the indices still to visit.
        for (int i = enemies.size() - 1; i >= 0; i--) {
            ContainerNode enemy = (ContainerNode) enemies.elementAt(i);
            boolean inView = toScreenY(enemy.position[1]) > 0 && toScreenY(enemy.position[1]) < GameConfig.gameHeight + fartY;
            // Deathball burns every enemy in view, firestorm every enemy on the player's floor;
            // flametoss marks the enemy whose y is nearest the floor and burns it after the loop.
            if (kind == 2 && inView || kind == 6 && enemy.position[1] == floor) {
                burn(enemy);
            } else if (kind == 0 && (nearest == null || Math.abs(enemy.position[1] - floor) < Math.abs(nearest.position[1] - floor))) {
                nearest = enemy;
            }
        }
        if (nearest != null) {
            burn(nearest);
        }
        bubble |= kind == 1;
        frozen = kind == 3 ? 200 : frozen;
        invincible = kind == 4 ? 200 : invincible;
        beans = kind == 5 ? maxBeans : beans;
        // Jetboots lift the floor one lane and put the player on it at once.
        if (kind == 7) {
            moveFloor(-1);
            player.position[1] = floorY();
        }
    }

    //a picture that touches nothing: the fire for the given frames, a grave (0) for good
    private void decorate(int x, int y, FrameImage image, int frames) {
        // Collision is switched off, so updateGame only counts attrs[1] down; with 0 the countdown
        // never ends and the picture stays.
        ContainerNode picture = new ContainerNode(x, y, image);
        picture.setFlag(256, false);
        picture.setArg((short) frames);
        addItem(picture);
    }

    private void burn(Element enemy) {
        replaceEnemy(enemy);
        decorate(enemy.position[0], enemy.position[1], picture(fireX, fireY, fireW, fireH, 3, Graphics.BOTTOM | Graphics.HCENTER), 15);
        score += 25;
    }

    private void hit(Element enemy) {
        // The enemy is replaced before protection is checked, so it cannot hit twice.
        replaceEnemy(enemy);
        // Invincibility blocks the hit outright; otherwise a bubble takes it and is spent.
        if (invincible > 0) {
            return;
        }
        if (bubble) {
            bubble = false;
            return;
        }
        lives--;
        // 40 frames of protection after a lost life, and a grave is left on the floor.
        invincible = 40;
        decorate(player.position[0], floorY(), picture(deathX, deathY, deathW, deathH, 1, Graphics.BOTTOM | Graphics.HCENTER), 0);
        if (lives <= 0) {
            // Out of lives: the game-over count starts, the best score is raised if beaten, the
            // records written and the save deleted.
            over = 1;
            if (score > GameConfig.bestScores[0]) {
                GameConfig.bestScores[0] = score;
            }
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                out.writeInt(GameConfig.bestScores[0]);
                out.writeInt(highestY);
                out.writeInt(biggestFart);
                GameConfig.writeRecord("records", bytes.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            }
            GameConfig.deleteRecord("save");
        }
    }

    private void collect(ContainerNode item) {
        items.removeElement(item);
        item.dispose();
        // Life block: one life up to maxLives; powerup block: a random unlocked kind if there is
        // room; bean: one bean up to maxBeans and a new bean placed in view.
        if (item.attrs[0] == 1) {
            lives = Math.min(maxLives, lives + 1);
        } else if (item.attrs[0] == 2) {
            if (held.size() < maxPowerups) {
                held.addElement(new Integer(randomInt(powerupCount)));
            }
        } else {
            beans = Math.min(maxBeans, beans + 1);
            addBean(floorInView());
        }
        score += item.attrs[0] == 0 ? 5 : 20;
    }

    public boolean updateGame() {
        // After game over only the counter advances, and false is returned.
        if (over > 0) {
            over++;
            return false;
        }
        if (direction != 0) {
            player.mode = direction < 0 ? 2 : 3;
            // Walking moves a quarter grid cell a frame, at least one pixel.
            player.position[0] += direction * Math.max(1, GameConfig.gridSize / 4);
        }
        spring.update();
        player.update();
        int floor = floorY();
        if (landed) {
            landed = false;
            // The rise is measured and reset, and a y smaller than the record becomes the new
            // highest.
            biggestFart = Math.max(biggestFart, fartFrom - fartTop);
            fartFrom = fartTop = floor;
            if (floor < highestY) {
                highestY = floor;
            }
            // Reaching levelTop starts the next level and returns at once, since startLevel has
            // replaced every element.
            if (floor <= levelTop) {
                finishLevel();
                return true;
            }
        } else if (isStanding()) {
            // Standing over a hole drops the player one floor.
            if (holeAt(player.position[0], floor)) {
                moveFloor(1);
            }
        } else if (spring.getParam(10220220) < 0) {
            fartTop = Math.min(fartTop, player.position[1]);
            int ceiling = floor - LANE_OFFSET;
            if (player.position[1] - fartY <= ceiling) {
                if (holeAt(player.position[0], ceiling)) {
                    moveFloor(-1);
                    score += 10 * level;
                } else {
                    spring.setParam(10220220, 0);
                    player.position[1] = ceiling + fartY;
                }
            }
        }
        for (int i = holes.size() - 1; i >= 0; i--) {
            Hole hole = (Hole) holes.elementAt(i);
            hole.fixedX += hole.speed;
            // Holes wrap like the player: passing the right edge moves one floor down, passing the
            // left one floor up.
            if (hole.fixedX > hole.fixedScreenWidth) {
                hole.fixedX -= hole.fixedScreenWidth;
                hole.y += LANE_OFFSET;
            } else if (hole.fixedX < 0) {
                hole.fixedX += hole.fixedScreenWidth;
                hole.y -= LANE_OFFSET;
            }
            hole.x = (int) FixedPoint.roundToInt(hole.fixedX);
            // A hole more than two margins outside the view is removed and a new one made.
            if (hole.y < getTopY() - 2 * edgeMargin || hole.y > getBottomY() + 2 * edgeMargin) {
                holes.removeElementAt(i);
                new Hole(this, hole.speed, GameConfig.gridSize * 3, 0);
            }
        }
        for (int i = enemies.size() - 1; i >= 0; i--) {
            ContainerNode enemy = (ContainerNode) enemies.elementAt(i);
            // Frozen enemies stand still but still collide.
            if (frozen == 0) {
                enemy.position[0] += enemy.attrs[1];
                enemy.update();
            }
            if (outOfView(enemy.position[1])) {
                replaceEnemy(enemy);
            } else if (player.collidesWith(enemy)) {
                hit(enemy);
            }
        }
        for (int i = items.size() - 1; i >= 0; i--) {
            ContainerNode item = (ContainerNode) items.elementAt(i);
            item.update();
            if (item.attribute != null) {
                item.attribute.update();
            }
            // A bean left out of view is replaced by one in view.
            if (item.hasFlag(256) && item.attrs[0] == 0 && outOfView(item.position[1])) {
                items.removeElement(item);
                item.dispose();
                addBean(floorInView());
            } else if (item.hasFlag(256) ? player.collidesWith(item) && (item.attrs[0] == 0 || spring.getParam(10220220) < 0) : item.attrs[1] > 0 && --item.attrs[1] == 0) {
                if (item.hasFlag(256)) {
                    collect(item);
                } else {
                    items.removeElement(item);
                    item.dispose();
                }
            }
        }
        frozen = Math.max(0, frozen - 1);
        invincible = Math.max(0, invincible - 1);
        // The camera follows the player, keeping it two thirds down the area below the HUD.
        cameraY = player.position[1] - (GameConfig.gameHeight - hudHeight) * 2 / 3;
        showHud();
        return true;
    }

    private void showHud() {
        setHudValue("score", score);
        setHudValue("lives", lives);
        setHudValue("beans", beans);
        setHudValue("powerups", held.size());
    }

    public void keyPressed(int keyCode) {
        int action = game.getGameAction(keyCode);
        // Key code -7 pauses the game and opens the quit dialog.
        if (keyCode == -7) {
            game.setActive(false);
            showQuitDialog();
        } else if (action == Canvas.LEFT || action == Canvas.RIGHT) {
            direction = action == Canvas.LEFT ? -1 : 1;
        } else if (action == Canvas.UP || action == Canvas.FIRE) {
            fart();
        } else if (action == Canvas.DOWN) {
            usePowerup();
        }
    }

    public void keyReleased(int keyCode) {
        int action = game.getGameAction(keyCode);
        // Only releasing the key of the current direction stops walking, so switching to the other
        // direction before letting go is not cut off.
        if ((action == Canvas.LEFT && direction < 0) || (action == Canvas.RIGHT && direction > 0)) {
            direction = 0;
        }
    }

    public int getScore() {
        return score;
    }

    //once a minute one more hole joins the level
    public boolean update() {
        new Hole(this, holeSpeed(), GameConfig.gridSize * 3, 0);
        return true;
    }

    public boolean isGameOver() {
        // 40 frames after the last life, the shell's tick returns to the menu.
        return over > 40;
    }

    public Tileset createLevel() {
        return new GradientBackground(position[0], position[1], GameConfig.screenWidth, GameConfig.gameHeight);
    }

    //the game area only: the world's elements lie outside it
    public int[] getSize() {
        return new int[] {0, 0, GameConfig.screenWidth, GameConfig.gameHeight};
    }

    public boolean draw(int x, int y, Graphics g) {
        int left = x + position[0];
        int top = y + position[1];
        // Drawing is clipped to the area below the HUD.
        g.setClip(left, top + hudHeight, GameConfig.screenWidth, GameConfig.gameHeight - hudHeight);
        g.setColor(0x87c8f0);
        g.fillRect(left, top, GameConfig.screenWidth, GameConfig.gameHeight);
        g.setColor(0x6b4a2a);
        // A 3-pixel floor line for each floor from the view's top to one lane below its bottom.
        for (int floor = getTopY(); floor <= getBottomY() + LANE_OFFSET; floor += LANE_OFFSET) {
            g.fillRect(left, top + toScreenY(floor), GameConfig.screenWidth, 3);
        }
        g.setColor(0x87c8f0);
        // Holes are painted in the sky colour over the floor lines, a wrapped hole in two pieces.
        for (int i = 0; i < holes.size(); i++) {
            int[] s = span((Hole) holes.elementAt(i));
            if (s[1] == s[3]) {
                g.fillRect(left + s[0], top + toScreenY(s[1]), s[2] - s[0], 3);
            } else {
                g.fillRect(left + s[0], top + toScreenY(s[1]), GameConfig.screenWidth - s[0], 3);
                g.fillRect(left, top + toScreenY(s[3]), s[2], 3);
            }
        }
        super.draw(x, y, g);
        // In state 23010800 the level banner shows; after game over, the game-over text.
        String banner = state == 23010800 ? game.text("G_LEVEL", "Level") + " " + level : over > 0 ? game.text("G_GAME_OVER", "Game over") : null;
        if (banner != null) {
            g.setColor(0xffffff);
            game.font.drawString(g, banner, left + (GameConfig.screenWidth - game.font.stringWidth(banner)) / 2, top + GameConfig.gameHeight / 2);
        }
        // The clip is reset to the whole screen for whatever the canvas draws next.
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        return true;
    }
}
