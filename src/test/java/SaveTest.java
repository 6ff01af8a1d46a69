/*
 * Covers the quit prompt, continuing a saved game, erasing the save, and how GameWorld.prepare
 * turns the stored records into unlocked limits. Tests go through Phone and key codes, and each
 * one cleans up the records it writes.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The saved game, the quit prompt and the records behind the stats. */
public class SaveTest {

    /**
     * The camera becomes the GameWorld once Play is chosen.
     */
    private static GameWorld play() throws Exception {
        Phone.choose(1);
        return (GameWorld) ContainerNode.camera;
    }

    @Test
    public void aQuitGameIsContinuedAtItsLevel() throws Exception {
        MainMenuScreen menu = Phone.start();
        GameConfig.deleteRecord("save");
        GameWorld world = play();
        world.score = 70;
        world.finishLevel();
        Phone.press(Canvas.FIRE);
        Phone.key(-7);
        assertEquals(23010805, world.state);
        Phone.key(Canvas.KEY_STAR);
        assertEquals("no: the game goes on", 23010804, world.state);
        Phone.key(-7);
        Phone.key(Canvas.KEY_POUND);
        assertEquals(0, menu.state);
        world = play();
        assertEquals("the saved game is offered", 23010806, world.state);
        Phone.key(Canvas.KEY_STAR);
        assertEquals(2, world.level);
        assertEquals(170, world.score);
    }

    @Test
    public void startNewErasesTheSave() throws Exception {
        MainMenuScreen menu = Phone.start();
        GameConfig.deleteRecord("save");
        play();
        Phone.press(Canvas.FIRE);
        Phone.key(-7);
        Phone.key(Canvas.KEY_POUND);
        play();
        Phone.key(Canvas.KEY_POUND);
        assertEquals(0, menu.state);
        try {
            menu.openSave();
            fail("the save is gone");
        } catch (Exception expected) {
        }
    }

    @Test
    public void prepareWorksOutTheUnlockedFigures() throws Exception {
        Phone.start();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(1200);
        out.writeInt(-65 * GameConfig.gridSize);
        out.writeInt(7 * GameConfig.gridSize);
        GameConfig.writeRecord("records", bytes.toByteArray());
        GameWorld.prepare();
        assertEquals(1200, GameConfig.bestScores[0]);
        assertEquals(3, GameWorld.powerupCount);
        assertEquals(1500, GameWorld.nextPowerupPoints);
        assertEquals(4, GameWorld.maxLives);
        assertEquals(2000, GameWorld.nextLivePoints);
        assertEquals(2, GameWorld.maxPowerups);
        assertEquals(100, GameWorld.nextPowerupFeet);
        assertEquals(5, GameWorld.maxBeans);
        assertEquals(90, GameWorld.nextBeanFeet);
        // The record and the static figures are reset so later tests start from no records.
        GameConfig.deleteRecord("records");
        GameConfig.bestScores[0] = 0;
        GameWorld.highestY = GameWorld.biggestFart = 0;
    }
}
