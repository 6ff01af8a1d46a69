/*
 * Checks that the started menu animates its logo and wraps its list selection, and that the sine
 * tables and SlideEffect bounds behave as motion expects.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest {

    @Test
    public void startShowsTheAnimatedMenu() throws Exception {
        MainMenuScreen menu = Phone.start();
        Element logo = null;
        // The logo is taken as the first root child with a SpringController attribute and an
        // effect; three ticks must then move it on both axes.
        for (int i = 0; i < menu.rootGroup.children.size(); i++) {
            Element e = (Element) menu.rootGroup.children.elementAt(i);
            if (e.attribute instanceof SpringController && e.effect != null && logo == null) {
                logo = e;
            }
        }
        assertNotNull("the logo bounces and slides", logo);
        int x = logo.position[0];
        int y = logo.position[1];
        Phone.ticks(3);
        assertTrue(x != logo.position[0]);
        assertTrue(y != logo.position[1]);
        // The list starts on id 1, and UP from the top wraps to id 4.
        assertEquals(1, Phone.menuList().getSelectedId());
        Phone.press(Canvas.UP);
        assertEquals("up wraps to the last item", 4, Phone.menuList().getSelectedId());
    }

    @Test
    public void motionRestsOnTheSineAndOpenBounds() {
        assertEquals(0L, FixedPoint.sin(0L));
        // sin(0) is checked before initTables; cosOf needs the tables and returns 4096 times the
        // cosine of degrees, within 8.
        GameCanvas.initTables();
        assertEquals(4096, GameCanvas.cosOf(0), 8);
        assertEquals(0, GameCanvas.cosOf(90), 8);
        assertEquals(-4096, GameCanvas.cosOf(180), 8);
        // With an argument of 0, parameter 0 must still be below parameter 1.
        SlideEffect free = new SlideEffect(new Element(), 0);
        assertTrue("min below max", free.getParam(0) < free.getParam(1));
    }
}
