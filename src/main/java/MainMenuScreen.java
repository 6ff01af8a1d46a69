/*
 * Drives the game's main menu screen. The constructor sets default settings, picks arrow tile
 * sizes and jump power from `unit`, and loads a bitmap font. `buildMenu` lays out the animated
 * menu graphics, and `createSprite` builds tagged sprite elements from one shared sheet. The stats
 * option that `addMenuItems` adds is opened by `activateOption`, which builds text lines in
 * `statsGroup` and paints them into an off-screen buffer through `drawStatsPanel`. `handleKey`
 * then pages through five stats pages, repeating that build-and-paint pair on each page, and
 * closes the view on any other key.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenuScreen extends GameConfig {
    private FrameImage bgImage;
    
    // Stats screen
    private Panel statsGroup;
    private Panel panelGroup;
    private Panel menuGroup;
    /**
     * Running y position for the next stats line, reset to 0 by `buildStats` before each page is
     * laid out.
     */
    private int textY;
    /**
     * Extra vertical gap added by `advanceLine`; it stays 0 until the first `addStatLine` call
     * sets it to half a unit.
     */
    private int lineGap;
    /**
     * Current stats page, kept within 0 to 4 by the wrapping in `handleKey`.
     */
    private int menuIndex;
    /**
     * Off-screen buffer the stats panel is painted into; it exists only while the stats view is
     * open and is dropped when it closes.
     */
    private Image canvasImage;
    private Graphics canvasGraphics;
    
    // Shared sprite sheet for fartypants and objects
    private Image spriteSheet;
    // Background enemies
    private int enemyOffset;
    private Panel enemyGroup;
    
    /**
     * Size of one arrow tile, chosen from the unit size.
     */
    private static int tileWidth;
    /**
     * These are static, so each construction overwrites them for all instances; a `unit` not
     * listed in the constructor's switch leaves them at their previous values.
     */
    private static int tileHeight;
    
    public MainMenuScreen() {
        super(GameCanvas.getMIDlet(), -1, -1);
        playerCount = 3;
        soundEnabled = true;
        volume = 100;
        difficulty = 2;
        debugMode = false;
        fontSizes = new int[] {8, 26, 40};
        fastInput = true;
        autoPlay = true;
        // Arrow tiles and jump power are scaled per supported unit size; for example, unit 24
        // gives 21 by 21 pixel arrow tiles and jump power 6.
        switch (unit) {
            case 8: {
				tileWidth = 9;
				tileHeight = 9;
            	jumpPower = 1;
				break;
			}
            case 12: {
				tileWidth = 13;
				tileHeight = 13;
            	jumpPower = 3;
				break;
			}
            case 18: {
				tileWidth = 17;
				tileHeight = 17;
            	jumpPower = 3;
				break;
			}
            case 24: {
				tileWidth = 21;
				tileHeight = 21;
            	jumpPower = 6;
				break;
			}
            case 36: {
				tileWidth = 34;
				tileHeight = 34;
            	jumpPower = 10;
				break;
			}
            case 48: {
				tileWidth = 42;
				tileHeight = 42;
            	jumpPower = 12;
				break;
			}
        }
        GameCanvas.sound.setVolume(volume);
        try {
        	String str = "/MaxxiBold20px.gfnt";
        	if (str.equals("")) {
        		String fontFile = "/MaxxiBold40px.gfnt";
        		switch (unit) {
                	case 24: {
                		fontFile = "/MaxxiBold20px.gfnt";
                		break;
                	}
                	case 18: {
                		fontFile = "/TeachersPetBold8px.gfnt";
                		break;
                	}
                	case 36: {
                		fontFile = "/TeachersPetBold16px.gfnt";
                		break;
                	}
                }
        		font = new BitmapFont(fontFile);
        	} else {
        		font = new BitmapFont(str);
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The splash image is set after the font is loaded, so a font failure is only printed and
		// does not stop it from being set.
		splashImage = "splash_2.jpg";
    }
    
	public final void onShow() {
		super.onShow();
	}
    
    public final void flushSpriteSheet() {
        super.flushSpriteSheet();
        System.out.println("Flushing instructions");
        // Dropping the reference makes the next `createSprite` call reload the sheet or take
        // `GameWorld`'s cached one.
        spriteSheet = null;
    }
    
    /**
     * Builds the element for the given sprite tag from the shared sprite
     * sheet, or returns null for an unknown tag.
     */
    public final Element createSprite(String sprite) {
        // Every call loads the sheet if needed and builds all frame images before choosing one by
        // tag, so each returned element gets its own frame image objects.
        Element e;
        Panel c = null;
        // When `GameWorld` already holds a cached sheet it is reused instead of decoding the image
        // again; a load failure is swallowed and leaves the sheet null.
        if (this.spriteSheet == null) {
            try {
                if (GameWorld.cachedSheet == null) {
                    this.spriteSheet = GameCanvas.createImage("fartypants.png");
                } else {
                    this.spriteSheet = GameWorld.cachedSheet;
                }
            } catch (Exception e2) {
            }
        }
        FrameImage[] img = new FrameImage[8];
        img[0] = new FrameImage(this.spriteSheet, 0, 0, GameWorld.fartX, GameWorld.fartY, 3);
        img[0].setAnchor(2);
        img[0].setMode(1);
        img[1] = new FrameImage(this.spriteSheet, 0, GameWorld.beansX, GameWorld.beansY, GameWorld.beansW, 3);
        img[1].setMode(1);
        img[1].setAnchor(2);
        img[2] = new FrameImage(this.spriteSheet, GameWorld.fireX, GameWorld.fireY, GameWorld.fireW, GameWorld.fireH, 3);
        img[2].setMode(1);
        img[2].setAnchor(2);
        img[3] = new FrameImage(this.spriteSheet, GameWorld.powerX, GameWorld.powerY, GameWorld.powerW, GameWorld.powerH, 1);
        img[4] = new FrameImage(this.spriteSheet, 0, GameWorld.bubbleY, GameWorld.bubbleW, GameWorld.bubbleH, 9, 15, 8);
        img[4].setAnchor(24);
        img[5] = new FrameImage(this.spriteSheet, GameWorld.extraX, GameWorld.extraY, GameWorld.extraW, GameWorld.extraH, 1);
        img[6] = new FrameImage(this.spriteSheet, GameWorld.deathX, GameWorld.deathY, GameWorld.deathW, GameWorld.deathH, 1);
        img[7] = new FrameImage(this.spriteSheet, 0, GameWorld.enemyY, GameWorld.enemyW, GameWorld.enemyH, 3);
        img[7].setAnchor(2);
        img[7].setMode(1);
        FrameImage[] enemyImg = new FrameImage[8];
        enemyImg[0] = new FrameImage(this.spriteSheet, GameWorld.enemy2X, GameWorld.enemy2Y, GameWorld.enemy2W, GameWorld.enemy2H, 3);
        enemyImg[0].setAnchor(2);
        enemyImg[0].setMode(1);
        enemyImg[1] = new FrameImage(this.spriteSheet, 0, GameWorld.enemy3Y, GameWorld.enemy3W, GameWorld.enemy3H, 3);
        enemyImg[1].setAnchor(2);
        enemyImg[1].setMode(1);
        enemyImg[2] = new FrameImage(this.spriteSheet, GameWorld.enemy4X, GameWorld.enemy4Y, GameWorld.enemy4W, GameWorld.enemy4H, 3);
        enemyImg[2].setAnchor(2);
        enemyImg[2].setMode(1);
        enemyImg[3] = new FrameImage(this.spriteSheet, GameWorld.enemy5X + (GameWorld.enemy5W << 2), GameWorld.enemy5Y, GameWorld.enemy5W, GameWorld.enemy5H, 3);
        enemyImg[3].setAnchor(1);
        enemyImg[3].setMode(1);
        enemyImg[4] = new FrameImage(this.spriteSheet, GameWorld.enemy6X, GameWorld.enemy6Y, GameWorld.enemy6W, GameWorld.enemy6H, 3);
        enemyImg[4].setAnchor(2);
        enemyImg[4].setMode(1);
        enemyImg[6] = new FrameImage(this.spriteSheet, 0, GameWorld.lastY, GameWorld.lastW, GameWorld.lastH, 3);
        enemyImg[6].setAnchor(2);
        enemyImg[6].setMode(1);
        enemyImg[7] = new FrameImage(this.spriteSheet, GameWorld.jumperX, GameWorld.jumperY, GameWorld.jumperW, GameWorld.jumperH, 3);
        enemyImg[7].setAnchor(2);
        enemyImg[7].setMode(1);
        if (sprite.equals("<fartypants>")) {
            e = new Element(img[0]);
        } else if (sprite.equals("<beans>")) {
            e = new Element(img[1]);
        } else if (sprite.equals("<fire>")) {
            e = new Element(img[2]);
        } else if (sprite.equals("<powerup_block>")) {
            // Block tags return a panel in which the block frame `img[3]` is drawn first and its
            // content frame is drawn on top of it.
            c = new Panel();
            c.add(new Element(img[3]));
            c.add(new Element(img[4]));
            e = c;
        } else if (sprite.equals("<extra_life_block>")) {
            c = new Panel();
            c.add(new Element(img[3]));
            c.add(new Element(img[5]));
            e = c;
        } else if (sprite.equals("<grave>")) {
            e = new Element(img[6]);
        } else if (sprite.equals("<enemies>")) {
            c = new Panel();
            // The enemy row is rebuilt from scratch for each request; the group must exist before
            // the `addEnemy` calls, because they add to it and reposition it.
            this.enemyOffset = 0;
            this.enemyGroup = new Panel();
            addEnemy(new Element(img[7]));
            addEnemy(new Element(enemyImg[0]));
            addEnemy(new Element(enemyImg[1]));
            addEnemy(new Element(enemyImg[7]));
            this.enemyGroup.setBottom(0);
            c.add(this.enemyGroup);
            e = c;
        } else if (sprite.equals("<flametoss>")) {
            // Each single powerup tag takes one sub-frame of the `img[4]` strip, from index 0 for
            // flametoss up to 7 for jetboots.
            e = new Element(new FrameImage(img[4].subFrame(0)));
        } else if (sprite.equals("<bubble>")) {
            e = new Element(new FrameImage(img[4].subFrame(1)));
        } else if (sprite.equals("<deathball>")) {
            e = new Element(new FrameImage(img[4].subFrame(2)));
        } else if (sprite.equals("<freeze>")) {
            e = new Element(new FrameImage(img[4].subFrame(3)));
        } else if (sprite.equals("<invincibility>")) {
            e = new Element(new FrameImage(img[4].subFrame(4)));
        } else if (sprite.equals("<beandrop>")) {
            e = new Element(new FrameImage(img[4].subFrame(5)));
        } else if (sprite.equals("<firestorm>")) {
            e = new Element(new FrameImage(img[4].subFrame(6)));
        } else if (sprite.equals("<jetboots>")) {
            e = new Element(new FrameImage(img[4].subFrame(7)));
        } else {
            // An unknown tag yields null, so callers must check the result before using it.
            e = null;
        }
        return e;
    }
    
    /**
     * Places each enemy a quarter unit to the right of `enemyOffset`, then stores this element's
     * height as the next offset and shifts the group left by half of it. For example, with unit 24
     * the first enemy lands at x 6, and if it is 30 high the next lands at 36 and the group shifts
     * by -15.
     */
    private final void addEnemy(Element e) {
        this.enemyGroup.add(e);
        e.setX(this.enemyOffset + (unit / 4));
        this.enemyOffset = e.getHeight();
        this.enemyGroup.offsets[0] = 0 - (this.enemyOffset / 2);
    }
    
    /**
     * The game screen gets this menu screen as its argument.
     */
    public final BaseScreen createGameScreen() {
        return new GameWorld(this);
    }
    
    /**
     * Applies the stored theme and lays out the animated main menu graphics.
     */
    public final void buildMenu() {
    	String bgFile = "menubg.jpg";
		// The stored theme is applied before any graphics are built.
		applyTheme(getSetting("theme"), 0);
        Image image;
        try {
            image = GameCanvas.createImage(bgFile);
            ImageSprite bgSprite = new ImageSprite(image);
            this.bgImage = new FrameImage(bgSprite);
            Element menuBg = new Element(this.bgImage);
            // Inserted at index 0 of `rootGroup` so it draws behind everything else, centered
            // horizontally and top-aligned.
            menuBg.offsets[0] = GameCanvas.width / 2;
            menuBg.setY(0);
            this.rootGroup.addAt(menuBg, 0);
    		// Four units; used below, negated, as a slide-effect parameter for all three elements.
    		int panelThickness = unit << 2;
    		int panelHeight = GameCanvas.height / 4;
            FrameImage background = new FrameImage(GameCanvas.createImage("fp_menu.png"));
            Element e = new Element(background);
            e.offsets[0] = GameCanvas.width / 2;
            // `top` and `bottom` are always half a screen apart. For example, with a screen 320
            // high and a frame 100 high, panelHeight is 80, top is 30 and bottom is 190.
            int top = panelHeight - background.getFrameSize()[3] / 2;
            int bottom = panelHeight + GameCanvas.height / 2 - background.getFrameSize()[3] / 2;
            e.setY(top);
            this.rootGroup.add(e);
            // The spring gets `bottom` and unit-based values in fixed point; the jumper and
            // dropper below get the same settings except for parameter 3.
            SpringController spring = new SpringController(e);
			spring.setParam(3, 0);
			spring.setParam(21100213, GameCanvas.toFixed(bottom));
			spring.setParam(21100210, GameCanvas.toFixed(unit) / 36);
			spring.setParam(21100212, GameCanvas.toFixed(unit));
			spring.setParam(21100214, 127);
			spring.setParam(21100211, 0);
			e.addAttribute(spring);
			// The same slide settings are repeated for the jumper and the dropper, so the three
			// elements move in step.
			SlideEffect slide = new SlideEffect(e, 15);
			slide.setParam(3, 0 - unit / 4);
	        slide.setParam(1, 0 - panelThickness);
			slide.setParam(0, GameCanvas.width + e.getSize()[2] / 2);
			slide.setParam(4, 7);
			slide.setParam(10220222, 0);
			e.attachEffect(slide);
			// The jumper's x is taken from the logo element's height plus one unit.
			int jumperX = e.getHeight();
			FrameImage jumper = new FrameImage(GameCanvas.createImage("menu_jumper.png"));
			e = new Element(jumper);
			e.setX(jumperX + unit);
			// Starts halfway between `top` and `bottom`, which is 110 in the 320-high example
			// above.
			e.setY(top + (bottom - top) / 2);
			// Inserted at index 100 of `rootGroup`, as is the dropper below.
			this.rootGroup.addAt(e, 100);
			spring = new SpringController(e);
			spring.setParam(3, unit / 2);
			spring.setParam(21100213, GameCanvas.toFixed(bottom));
			spring.setParam(21100210, GameCanvas.toFixed(unit) / 36);
			spring.setParam(21100212, GameCanvas.toFixed(unit));
			spring.setParam(21100214, 127);
			spring.setParam(21100211, 0);
			e.addAttribute(spring);
			slide = new SlideEffect(e, 15);
			slide.setParam(3, 0 - unit / 4);
	        slide.setParam(1, 0 - panelThickness);
			slide.setParam(0, GameCanvas.width + e.getSize()[2] / 2);
			slide.setParam(4, 7);
			slide.setParam(10220222, 0);
			e.attachEffect(slide);
			// The dropper's x is taken from the jumper's height plus half a unit.
			int dropperX = e.getHeight();
			FrameImage dropper = new FrameImage(GameCanvas.createImage("menu_dropper.png"));
			e = new Element(dropper);
			e.setX(dropperX + unit / 2);
			// Only the dropper's vertical offset is set directly, placing it at `bottom`.
			e.offsets[1] = bottom;
			this.rootGroup.addAt(e, 100);
			spring = new SpringController(e);
			spring.setParam(3, 0 - unit / 2);
			spring.setParam(21100213, GameCanvas.toFixed(bottom));
			spring.setParam(21100210, GameCanvas.toFixed(unit) / 36);
			spring.setParam(21100212, GameCanvas.toFixed(unit));
			spring.setParam(21100214, 127);
			spring.setParam(21100211, 0);
			e.addAttribute(spring);
			slide = new SlideEffect(e, 15);
			slide.setParam(3, 0 - unit / 4);
	        slide.setParam(1, 0 - panelThickness);
			slide.setParam(0, GameCanvas.width + e.getSize()[2] / 2);
			slide.setParam(4, 7);
			slide.setParam(10220222, 0);
			e.attachEffect(slide);
        } catch (Exception e2) {
        	// A failed image load is only printed; elements added before the failure stay in
        	// `rootGroup`.
        	e2.printStackTrace();
        }
    }
    
    public final void releaseBackground() {
    	// After the first call `bgImage` is null, so repeated calls do nothing.
    	if (this.bgImage != null) {
        	this.bgImage.clear();
        	this.bgImage = null;
    	}
    }
    
    public final String getTitle() {
        return "Fartypants";
    }
    
    public final void onResume() {
        // Resuming resets the sound and reapplies the stored theme, as `buildMenu` does.
        GameCanvas.sound.reset();
        applyTheme(getSetting("theme"), 0);
    }
    
    public final void loadImages() {
    	// `arrowSprites` is always filled with four entries, so `activateOption` can build
    	// elements from indices 1 and 3 even when loading fails.
    	this.arrowSprites = new FrameImage[4];
    	Image image = null;
    	try {
    		image = GameCanvas.createImage("arrows.png");
    		this.menuIcon = new FrameImage(GameCanvas.createImage("menu_icon.png"));
    	} catch (Exception e0) {
    		// If either image fails to load, empty frames replace all four arrows and the menu
    		// icon is not set.
    		this.arrowSprites[3] = new FrameImage();
    		this.arrowSprites[1] = new FrameImage();
    		this.arrowSprites[0] = new FrameImage();
    		this.arrowSprites[2] = new FrameImage();
    		return;
    	}
		// `arrows.png` is read as a 2 by 2 grid: index 1 is top-left, 3 is top-right, 0 is
		// bottom-left and 2 is bottom-right. With unit 24, `arrowSprites[3]` starts at x 21, y 0.
		this.arrowSprites[1] = new FrameImage(image, 0, 0, tileWidth, tileHeight, 1);
		this.arrowSprites[3] = new FrameImage(image, tileWidth, 0, tileWidth, tileHeight, 1);
		this.arrowSprites[0] = new FrameImage(image, 0, tileHeight, tileWidth, tileHeight, 1);
		this.arrowSprites[2] = new FrameImage(image, tileWidth, tileHeight, tileWidth, tileHeight, 1);
    }
    
    public final void addMenuItems(MenuList menu) {
        // The stats item is offered only at top level, when no other menu is active. Its id, 1024,
        // is the value `activateOption` matches.
        if (this.activeMenu == null) {
            menu.addItem(getProperty("M_STATS"), null, 1024);
        }
    }
    
    public final boolean activateOption(int option) {
        System.out.println("Activating additional option: " + option);
        switch (option) {
            case 1024:
                // This state value is the one `handleKey` matches to route keys to the stats view.
                this.state = 11102802;
                GameWorld.prepare();
                this.statsGroup = new Panel();
                this.panelGroup = new Panel();
                this.menuGroup = new Panel();
                this.textY = 0;
                this.menuIndex = 0;
                // Stats must be built before the buffer is created, because the buffer's height is
                // the stats text height plus two units.
                buildStats();
                this.canvasImage = GameCanvas.createBuffer(GameCanvas.width, this.statsGroup.getSize()[3] + (unit << 1), 0);
                // The graphics context must exist before `drawStatsPanel` paints into it.
                this.canvasGraphics = this.canvasImage.getGraphics();
                drawStatsPanel();
                Element e = new Element(new FrameImage(this.canvasImage));
                this.panelGroup.add(e);
                // The panel is placed one unit above the bottom of the screen and centered
                // horizontally.
                this.panelGroup.setBottom(GameCanvas.height - unit);
                this.panelGroup.offsets[0] = GameCanvas.width / 2;
                this.menuGroup.add(this.panelGroup);
                e = buildHud();
                this.menuGroup.add(e);
                Panel buttons = new Panel();
                // The left and right arrow sprites sit half a unit in from each screen edge, at
                // the same vertical offset as the panel, as paging hints.
                e = new Element(this.arrowSprites[1]);
                e.setX(unit / 2);
                e.offsets[1] = this.panelGroup.offsets[1];
                buttons.add(e);
                e = new Element(this.arrowSprites[3]);
                e.setRight(GameCanvas.width - unit / 2);
                e.offsets[1] = this.panelGroup.offsets[1];
                buttons.add(e);
                buttons.setAlign(hudAlign);
                this.menuGroup.add(buttons);
                this.rootGroup.add(this.menuGroup);
                // Returning true marks the option as handled; any other option id returns false.
                return true;
            default:
                return false;
        }
    }
    
    public final void handleKey(int keycode) {
        // Keys are mapped to game actions, where 2 is left and 5 is right in the `Canvas`
        // constants.
        int action = getGameAction(keycode);
        switch (this.state) {
            case 11102802:
                // Left and right page through the stats; any other key closes them
                if (action == 2) {
                    this.menuIndex--;
                    if (this.menuIndex < 0) {
                        // Pages wrap, so pressing left on page 0 goes to page 4, and pressing
                        // right on page 4 goes to page 0.
                        this.menuIndex = 4;
                    }
                    // Repainting reuses the buffer made in `activateOption`; only its contents are
                    // redrawn.
                    buildStats();
                    drawStatsPanel();
                    return;
                } else if (action == 5) {
                    this.menuIndex++;
                    if (this.menuIndex > 4) {
                        this.menuIndex = 0;
                    }
                    buildStats();
                    drawStatsPanel();
                    return;
                }
                // Closing the view resets the state, releases the panel and buffer, ends the round
                // and shows the menu again.
                clearState();
                this.panelGroup.flush();
                this.canvasImage = null;
                this.canvasGraphics = null;
                endRound();
                showMenu();
                return;
            default:
                return;
        }
    }
    
    private final void buildStats() {
        // Clearing and resetting `textY` makes each page lay out from the top without old lines.
        this.statsGroup.clear();
        this.textY = 0;
        switch (this.menuIndex) {
            case 0:
                addStatLine(getProperty("M_BEST_SCORE") + ":", this.bestScores[0] + getProperty("M_POINTS_ABBREVIATED"));
                advanceLine();
                // Heights are stored as pixels and shown as whole feet; for example, a `highestY`
                // of -4800 with 16 pixels per foot shows as 300.
                addStatLine(getProperty("M_HIGHEST_POINT") + ":", (Math.abs(GameWorld.highestY) / GameWorld.pixelsPerFoot) + getProperty("M_FEET_ABBREVIATED"));
                advanceLine();
                addStatLine(getProperty("M_BIGGEST_FART") + ":", (Math.abs(GameWorld.biggestFart) / GameWorld.pixelsPerFoot) + getProperty("M_FEET_ABBREVIATED"));
                return;
            case 1:
                addStatLine(getProperty("M_POWERUPS_UNLOCKED") + ":", String.valueOf(GameWorld.powerupCount));
                // Once the unlocked count reaches 8, the next threshold is replaced by a maxed-out
                // line; pages 2 to 4 do the same at 9.
                if (GameWorld.powerupCount < 8) {
                    addStatLine(getProperty("M_NEXT_AT") + ":", GameWorld.nextPowerupPoints + getProperty("M_POINTS_ABBREVIATED"));
                    return;
                } else {
                    addStatLine(getProperty("M_MAXXED_OUT"), null);
                    return;
                }
            case 2:
                addStatLine(getProperty("M_MAX_POWERUPS") + ":", String.valueOf(GameWorld.maxPowerups));
                if (GameWorld.maxPowerups < 9) {
                    addStatLine(getProperty("M_NEXT_AT") + ":", GameWorld.nextPowerupFeet + getProperty("M_FEET_ABBREVIATED"));
                    return;
                } else {
                    addStatLine(getProperty("M_MAXXED_OUT"), null);
                    return;
                }
            case 3:
                addStatLine(getProperty("M_MAX_LIVES") + ":", String.valueOf(GameWorld.maxLives));
                if (GameWorld.maxLives < 9) {
                    addStatLine(getProperty("M_NEXT_AT") + ":", GameWorld.nextLivePoints + getProperty("M_POINTS_ABBREVIATED"));
                    return;
                } else {
                    addStatLine(getProperty("M_MAXXED_OUT"), null);
                    return;
                }
            case 4:
                addStatLine(getProperty("M_MAX_BEANS") + ":", String.valueOf(GameWorld.maxBeans));
                if (GameWorld.maxBeans < 9) {
                    addStatLine(getProperty("M_NEXT_AT") + ":", GameWorld.nextBeanFeet + getProperty("M_FEET_ABBREVIATED"));
                    return;
                } else {
                    addStatLine(getProperty("M_MAXXED_OUT"), null);
                    return;
                }
            default:
                return;
        }
    }
    
    private final void drawStatsPanel() {
        // The panel is sized around the text: width is the text width plus one and a half units,
        // and height is the text height plus two units, centered on the origin.
        this.panelGroup.setBounds(0 - this.statsGroup.getSize()[2] / 2 - unit / 2, 0 - this.statsGroup.getSize()[3] / 2 - unit, this.statsGroup.getSize()[2] + unit + unit / 2, this.statsGroup.getSize()[3] + (unit << 1));
        int x = (0 - this.statsGroup.getSize()[2] / 2) - unit / 2;
        int y = (0 - this.statsGroup.getSize()[3] / 2) - unit;
        int width = this.statsGroup.getSize()[2] + unit + unit / 2;
        int height = this.statsGroup.getSize()[3] + (unit << 1);
        // Shifting by half the buffer size centers the panel in the buffer. Because the buffer is
        // exactly as tall as the panel, y comes out at 0; for example, with unit 24 and text 60
        // high, y is -30 - 24 + 54 = 0.
        x += this.canvasImage.getWidth() / 2;
        y += this.canvasImage.getHeight() / 2;
        int[] color0 = new int[] {15, 67, 105};
        int[] color1 = new int[] {31, 88, 137};
        int[] color2 = new int[] {15, 11, 159};
        int[] color3 = new int[] {67, 48, 191};
        int[] color4 = new int[] {73, 48, 210};
        int[] color5 = new int[] {84, 61, 213};
        int[] color6 = new int[] {100, 82, 220};
        int[] color7 = new int[] {3, 2, 106};
        this.canvasGraphics.setClip(0, 0, this.canvasImage.getWidth(), this.canvasImage.getHeight());
        this.canvasGraphics.setColor(0);
        // The whole buffer is cleared to black first, so nothing from the previous page shows
        // through.
        this.canvasGraphics.fillRect(0, 0, this.canvasImage.getWidth(), this.canvasImage.getHeight());
        this.canvasGraphics.setColor(color4[0], color4[1], color4[2]);
        this.canvasGraphics.fillRect(x, y, width, height);
        this.canvasGraphics.setColor(color0[0], color0[1], color0[2]);
        // Two dark lines along the bottom edge, a light top line and edge lines on each side give
        // the panel a bevelled look, before the outer border is drawn.
        this.canvasGraphics.drawLine(x, (y + height) - 2, x + width, (y + height) - 2);
        this.canvasGraphics.setColor(color1[0], color1[1], color1[2]);
        this.canvasGraphics.drawLine(x, (y + height) - 1, x + width, (y + height) - 1);
        this.canvasGraphics.setColor(color6[0], color6[1], color6[2]);
        this.canvasGraphics.drawLine(x + 2, y + 1, (x + width) - 3, y + 1);
        this.canvasGraphics.setColor(color5[0], color5[1], color5[2]);
        this.canvasGraphics.drawLine(x + 1, y + 2, x + 1, (y + height) - 5);
        this.canvasGraphics.setColor(color2[0], color2[1], color2[2]);
        this.canvasGraphics.drawLine(x + 2, (y + height) - 4, (x + width) - 3, (y + height) - 4);
        this.canvasGraphics.setColor(color3[0], color3[1], color3[2]);
        this.canvasGraphics.drawLine((x + width) - 2, y + 2, (x + width) - 2, (y + height) - 5);
        this.canvasGraphics.setColor(color7[0], color7[1], color7[2]);
        this.canvasGraphics.drawRect(x, y, width - 1, height - 3);
        this.canvasGraphics.setColor(color5[0], color5[1], color5[2]);
        // Horizontal lines on every second row between the bevel lines give the panel a striped
        // fill.
        for (int line = y + 3; line < (y + height) - 4; line += 2) {
            this.canvasGraphics.drawLine(x + 2, line, (x + width) - 3, line);
        }
        // Stats text is drawn one unit right of the buffer's horizontal center and centered
        // vertically in the buffer.
        this.statsGroup.draw((GameCanvas.width / 2) + unit, (this.canvasImage.getHeight() - this.statsGroup.getSize()[3]) / 2, this.canvasGraphics);
    }
    
    /**
     * Used only after an `addStatLine` call, which has set `lineGap` to half a unit.
     */
    private final void advanceLine() {
        this.textY += this.lineGap;
    }
    
    private final void addStatLine(String attr, String value) {
        // A null value shows only the label, as in the maxed-out lines.
        String str = value == null ? attr : attr + value;
        TextLabel text = new TextLabel(this.font, getTheme(), str, null);
        Element e = new Element(new FrameImage(text));
        e.offsets[0] = 0 - unit;
        e.setY(this.textY);
        this.statsGroup.add(e);
        // The next line starts below this label plus a sixth of a unit; for example, a 20-pixel
        // label with unit 24 moves `textY` down by 24.
        this.textY += e.getSize()[3] + (unit / 6);
        this.lineGap = unit / 2;
    }
    
    protected final void layoutScreen() {
        // The play area height is chosen per unit size and then reduced by the top border; for
        // example, unit 24 gives 600 minus `topBorder`. A unit not listed keeps the previous
        // `areaHeight` before that subtraction.
        switch (unit) {
            case 8:
                areaHeight = 220;
                break;
            case 12:
                areaHeight = 320;
                break;
            case 18:
                areaHeight = 480;
                break;
            case 24:
                areaHeight = 600;
                break;
            case 36:
                areaHeight = 854;
                break;
            case 48:
                areaHeight = 1280;
                break;
        }
        areaHeight -= topBorder;
    }
}
