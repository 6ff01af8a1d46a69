/*
 * Opens each main menu choice through Phone as a player would, by id, and checks the menu's state
 * and private fields afterwards. Private fields are read through reflection. Settings are checked
 * by building a second MainMenuScreen that reads back what the first stored.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The main menu's choices, each picked from the menu as a player does. */
public class MenuChoicesTest {

    /**
     * getDeclaredField looks only at the runtime class itself, so a field declared in a superclass
     * throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void statsPageRoundBothWaysAndClose() throws Exception {
        MainMenuScreen menu = Phone.start();
        Phone.choose(1024);
        assertEquals(11102802, menu.state);
        Phone.press(Canvas.LEFT);
        assertEquals("left from the first page wraps to the last", 4, field(menu, "menuIndex"));
        Phone.press(Canvas.RIGHT);
        assertEquals(0, field(menu, "menuIndex"));
        Phone.press(Canvas.UP);
        assertEquals(0, menu.state);
        assertNotNull(Phone.menuList());
    }

    @Test
    public void instructionsShowTheirPicturesAndFlushThemOnLeaving() throws Exception {
        MainMenuScreen menu = Phone.start();
        Phone.choose(2);
        assertNotNull("the sprite sheet was loaded for the pictures", field(menu, "spriteSheet"));
        assertNotNull(menu.createSprite("<jetboots>"));
        assertNull(menu.createSprite("<nothing>"));
        Phone.press(Canvas.FIRE);
        assertNull(field(menu, "spriteSheet"));
        assertEquals(0, menu.state);
    }

    @Test
    public void optionsAreStoredAndReadBackAtTheNextStart() throws Exception {
        MainMenuScreen menu = Phone.start();
        Phone.choose(3);
        assertNotNull(menu.activeMenu);
        int theme = menu.getSetting("theme");
        int colour = iconColour();
        Phone.choose(5);
        Phone.choose(6);
        int recoloured = iconColour();
        assertTrue("the theme recolours the PNGs", recoloured != colour);
        assertEquals(menu.getTheme(), recoloured);
        assertFalse(menu.soundEnabled);
        assertEquals(0, GameConfig.volume);
        // The new screen is stopped and frames is set back to the menu that Phone drives, and only
        // then does onShow read back the stored settings.
        MainMenuScreen restarted = new MainMenuScreen();
        restarted.stop();
        GameCanvas.frames = menu;
        restarted.onShow();
        assertFalse(restarted.soundEnabled);
        assertEquals((theme + 1) % 3, restarted.getSetting("theme"));
        Phone.choose(5);
        assertTrue(menu.soundEnabled);
        // Id 7 leaves the options, so activeMenu is null again.
        Phone.choose(7);
        assertNull(menu.activeMenu);
    }

    /**
     * Reads the icon's top-left pixel and masks off alpha so only the RGB colour is compared.
     */
    private static int iconColour() throws Exception {
        int[] pixel = new int[1];
        GameCanvas.createImage("menu_icon.png").getRGB(pixel, 0, 1, 0, 0, 1, 1);
        return pixel[0] & 0xffffff;
    }

    @Test
    public void playStartsTheGameAndPauseSuspendsIt() throws Exception {
        MainMenuScreen menu = Phone.start();
        GameConfig.deleteRecord("save");
        Phone.choose(1);
        assertTrue(ContainerNode.camera.isPlaying());
        assertEquals(23010800, ContainerNode.camera.state);
        // Hiding the screen changes the HUD flags and showing it restores DEFAULT_FLAGS. Then 65
        // ticks move the game to its next state without any key press.
        menu.hideNotify();
        assertEquals(804001, hud().flags);
        menu.showNotify();
        assertEquals(Panel.DEFAULT_FLAGS, hud().flags);
        Phone.ticks(65);
        assertEquals("the level banner goes by itself", 23010804, ContainerNode.camera.state);
    }

    /**
     * The field is looked up on GameScreen, where it is declared, because the camera's runtime
     * class may be a subclass.
     */
    private static Panel hud() throws Exception {
        Field f = GameScreen.class.getDeclaredField("hudPanel");
        f.setAccessible(true);
        return (Panel) f.get(ContainerNode.camera);
    }
}
