/*
 * Checks that the started MIDlet shows the map screen, listed among Game's screens, owning its map
 * and focused on it.
 */
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void theMidletStartsOnTheMapScreen() throws Exception {
        HanoiMenu menu = Phone.start();
        assertTrue(Game.getInstance().screens.contains(menu));
        assertSame(menu, menu.map.owner);
        assertSame(menu.map, menu.focus);
    }
}
