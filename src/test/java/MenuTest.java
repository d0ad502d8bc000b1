/*
 * Exercises the soft-key menus, the help screen with its text wrapping, and Load Map when no map
 * is loaded, pressing keys through Phone on the shared running MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class MenuTest {

    @Test
    public void softKeysOpenMoveAndCloseTheirMenus() throws Exception {
        HanoiMenu menu = Phone.start();
        // SOFT_LEFT opens a five-item menu with the highlight at index 0; DOWN moves menuIndex to
        // 1, and SOFT_RIGHT closes the open menu, leaving menuItems null.
        Phone.press(Phone.SOFT_LEFT);
        Vector items = Game.getInstance().menuItems;
        assertEquals(5, items.size());
        assertEquals(UiStrings.getSearchRoute(), items.elementAt(0));
        assertEquals(UiStrings.getExit(), items.elementAt(4));
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.intField(Game.getInstance(), "menuIndex"));
        Phone.press(Phone.SOFT_RIGHT);
        assertNull(Game.getInstance().menuItems);

        // With no menu open, SOFT_RIGHT opens the other menu, on menuSide 2, and CLEAR shuts it
        // without leaving the map screen.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(UiStrings.getSetStart(), Game.getInstance().menuItems.elementAt(0));
        assertEquals(2, Phone.intField(Game.getInstance(), "menuSide"));
        Phone.press(Phone.CLEAR);
        assertNull(Game.getInstance().menuItems);
        assertSame(menu, Game.getInstance().current);
    }

    @Test
    public void helpShowsScrollsAndGoesBackInOnePress() throws Exception {
        HanoiMenu menu = Phone.start();
        Phone.choose(Phone.SOFT_LEFT, UiStrings.getHelp());
        Mode help = (Mode) Game.getInstance().current;
        assertTrue(help.fullScreen);
        TextView text = (TextView) help.focus;
        String[] lines = (String[]) Phone.get(text, "lines");
        assertEquals("Vimap - bản đồ đường phố", lines[0]);
        // DOWN scrolls the help text by one line, and a single SOFT_LEFT both returns to the map
        // screen and drops help from the screen list.
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.intField(text, "firstLine"));
        Phone.press(Phone.SOFT_LEFT);
        assertSame(menu, Game.getInstance().current);
        assertFalse(Game.getInstance().screens.contains(help));

        // A word wider than a line is cut where the line is full and goes on in the next one.
        int width = TextMetrics.getStringWidth("Vimap");
        // With the width of "Vimap", the ten-letter word splits after five letters, and "map" fits
        // alone on a third line.
        lines = TextMetrics.wrapText("Vimapvimap map", width);
        assertEquals("Vimap", lines[0]);
        assertEquals("vimap", lines[1]);
        assertEquals("map", lines[2]);
    }

    @Test
    public void loadMapOpensHanoiWhenNoMapIsLoaded() throws Exception {
        final HanoiMenu menu = Phone.start();
        // A missing file leaves state at 0, and with no map loaded the left menu holds only two
        // items; FIRE then chooses the first, and the test waits for hanoi.map to load.
        menu.map.openMap("missing.map");
        Thread.sleep(300);
        assertEquals(0, menu.map.state);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(2, Game.getInstance().menuItems.size());
        Phone.press(Phone.FIRE);
        Phone.waitFor("hanoi.map", new Phone.Condition() {
            public boolean holds() {
                return menu.map.state != 0;
            }
        });
        assertEquals("hanoi.map", menu.map.mapData.mapName);
        assertEquals("Tràng Tiền", menu.map.mapData.grid.names[1]);

        // Phố Huế, one way and nearly upright, shows its arrows at zoom 5.
        assertFalse(Phone.painted(0x3030c0));
        // Four '1' presses raise the zoom by four before the cursor goes to the middle of the
        // street's second edge, where the arrow colour must now appear.
        Phone.press('1', 4);
        int[] street = Phone.streetPoint(menu.map, "Phố Huế", 1, 50);
        Phone.moveCursorTo(menu.map, street[0], street[1]);
        assertTrue(Phone.painted(0x3030c0));
    }
}
