/*
 * Drives a real game through Phone, from the menu into play, and checks climbing, falling, lives,
 * pickups and powerups on GameWorld's public state. Each test starts from an empty floor. The
 * assertions show that a smaller Y is higher, so the floor above is floorY() - LANE_OFFSET.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** The game's rules, through GameWorld as Play creates it. */
public class GameWorldTest {

    private GameWorld world;
    private int floor;

    @Before
    public void play() throws Exception {
        // The save is deleted before choosing Play so the game starts fresh, not from a saved
        // offer. Holes, enemies and items are then cleared so only what a test adds is on the
        // floor.
        Phone.start();
        GameConfig.deleteRecord("save");
        Phone.choose(1);
        world = (GameWorld) ContainerNode.camera;
        Phone.press(Canvas.FIRE);
        world.holes.removeAllElements();
        for (int i = 0; i < world.enemies.size(); i++) {
            ((Element) world.enemies.elementAt(i)).dispose();
        }
        world.enemies.removeAllElements();
        world.items.removeAllElements();
        floor = world.floorY();
    }

    /**
     * The i == 0 test forces at least one tick even if he already stands, so a jump or fall can
     * begin. After 200 ticks still airborne, the assertion fails.
     */
    private void untilStanding() {
        for (int i = 0; i < 200 && (i == 0 || !world.isStanding()); i++) {
            Phone.ticks(1);
        }
        assertTrue(world.isStanding());
    }

    /**
     * The hole is put at the player's own x so he lines up with it.
     */
    private void hole(int y) {
        new Hole(world, world.player.position[0], y, 0L, GameConfig.gridSize * 3);
    }

    @Test
    public void fartThroughAHoleLandsOnTheFloorAbove() {
        // With a hole one lane up, pressing UP should spend one bean, score, and record highestY
        // exactly one lane above the start.
        hole(floor - GameWorld.LANE_OFFSET);
        int beans = world.beans;
        Phone.press(Canvas.UP);
        untilStanding();
        assertEquals(floor - GameWorld.LANE_OFFSET, world.floorY());
        assertEquals(beans - 1, world.beans);
        assertTrue(world.score > 0);
        assertEquals(-GameWorld.LANE_OFFSET, GameWorld.highestY - floor);
    }

    @Test
    public void withoutAHoleHeBumpsAndDropsBack() {
        // Three ticks after UP he must be above the floor; once landed, floor, position and a zero
        // score show the bump changed nothing.
        Phone.press(Canvas.UP);
        Phone.ticks(3);
        assertTrue(world.player.position[1] < floor);
        untilStanding();
        assertEquals(floor, world.floorY());
        assertEquals(floor, world.player.position[1]);
        assertEquals(0, world.score);
    }

    @Test
    public void aHoleUnderHisFeetDropsHimAFloor() {
        // A hole at his own floor drops him one lane lower, to a larger Y.
        hole(floor);
        untilStanding();
        assertEquals(floor + GameWorld.LANE_OFFSET, world.floorY());
    }

    @Test
    public void anEnemyCostsALifeAndTheLastOneEndsTheGame() {
        int lives = world.lives;
        // The player's own image at his position makes the enemy overlap him on the next tick.
        ContainerNode enemy = new ContainerNode(world.player.position[0], floor, world.player.image);
        world.enemies.addElement(enemy);
        Phone.ticks(1);
        assertEquals(lives - 1, world.lives);
        assertFalse(world.enemies.contains(enemy));
        // invincible is zeroed and lives set to 1 so the next contact takes the last life; 45 more
        // ticks let the game return to menu state 0.
        world.invincible = 0;
        world.lives = 1;
        world.enemies.addElement(new ContainerNode(world.player.position[0], floor, world.player.image));
        Phone.ticks(1);
        assertEquals(0, world.lives);
        Phone.ticks(45);
        assertEquals("game over goes back to the menu", 0, Phone.menu.state);
    }

    @Test
    public void aHitEnemyAndAPickedUpBeanComeBack() {
        // After pickup the items list is back to one element, but a different object, so the bean
        // was replaced; a hit enemy likewise keeps the count at 1.
        world.beans = 0;
        ContainerNode bean = new ContainerNode(world.player.position[0], floor, world.player.image);
        world.items.addElement(bean);
        Phone.ticks(1);
        assertEquals(1, world.beans);
        assertEquals(1, world.items.size());
        assertNotSame(bean, world.items.elementAt(0));
        world.enemies.addElement(new ContainerNode(world.player.position[0], floor, world.player.image));
        Phone.ticks(1);
        assertEquals(1, world.enemies.size());
    }

    @Test
    public void powerupsDoWhatTheirNamesSay() {
        // The enemy sits 40 to the right and one lane up. Held powerups are used in the order
        // added, one per DOWN press: 5, then 2, then 7.
        ContainerNode enemy = new ContainerNode(world.player.position[0] + 40, floor - GameWorld.LANE_OFFSET, world.player.image);
        world.enemies.addElement(enemy);
        world.beans = 0;
        world.held.addElement(new Integer(5));
        world.held.addElement(new Integer(2));
        Phone.press(Canvas.DOWN);
        assertFalse("deathball burns the enemies in view", world.enemies.contains(enemy));
        Phone.press(Canvas.DOWN);
        assertEquals("beandrop fills the beans", GameWorld.maxBeans, world.beans);
        world.held.addElement(new Integer(7));
        Phone.press(Canvas.DOWN);
        assertEquals("jetboots lift to the floor above", floor - GameWorld.LANE_OFFSET, world.floorY());
    }
}
