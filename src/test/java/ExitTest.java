/*
 * Presses '1', then '8' twice, exits through the left soft key and checks that the MIDlet ended.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitSavesTheViewAndEndsTheMidlet() throws Exception {
        HanoiMenu menu = Phone.start();
        Phone.press('1');
        Phone.press('8', 2);
        Phone.choose(Phone.SOFT_LEFT, UiStrings.getExit());
        assertNull(MIDletBridge.getMIDletContext(Game.midlet));
        // A fresh HanoiMenu must come back with zoom 2 and the same vertical offset, so both were
        // kept across the exit.
        MapCanvas next = new HanoiMenu().map;
        assertEquals(2, Phone.intField(next, "zoom"));
        assertEquals(Phone.get(menu.map, "offsetY"), Phone.get(next, "offsetY"));
    }
}
