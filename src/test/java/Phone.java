import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.microemu.app.Headless;

/**
 * Starts the real VimapMidlet in headless MicroEmulator (once a JVM) and uses it as a user would:
 * the host's key codes, the menus, the TextBox.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, CLEAR = -8;

    /** Starts the MIDlet and waits until its map screen has a loaded map. */
    static HanoiMenu start() throws Exception {
        if (Game.midlet == null)
            Headless.main(new String[] {"--appclassloader", "system", "VimapMidlet"});
        long end = System.currentTimeMillis() + 20000;
        while (!(Game.getInstance().current instanceof HanoiMenu && menu().map.state != 0)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("the map screen did not load");
            Thread.sleep(20);
        }
        return menu();
    }

    static HanoiMenu menu() {
        return (HanoiMenu) Game.getInstance().current;
    }

    /** Runs r on the display's thread, as the host runs key and command events, and waits. */
    static void onDisplayThread(final Runnable r) throws Exception {
        final boolean[] done = {false};
        Display.getDisplay(Game.midlet).callSerially(new Runnable() {
            public void run() {
                try {
                    r.run();
                } finally {
                    done[0] = true;
                }
            }
        });
        waitFor("the display's thread", new Condition() {
            public boolean holds() {
                return done[0];
            }
        });
    }

    static void press(final int key) throws Exception {
        onDisplayThread(new Runnable() {
            public void run() {
                Game.getInstance().keyPressed(key);
                Game.getInstance().keyReleased(key);
            }
        });
    }

    static void press(int key, int times) throws Exception {
        for (int i = 0; i < times; i++)
            press(key);
    }

    /** Search Place: ticks or unticks ATM (the third row), then Show/Hide. */
    static void toggleAtmAndShow() throws Exception {
        choose(SOFT_LEFT, UiStrings.getSearchPlace());
        press(DOWN, 2);
        press(FIRE);
        press(SOFT_RIGHT);
    }

    /** Opens the menu of that soft key and chooses the item. */
    static void choose(int softKey, String item) throws Exception {
        press(softKey);
        Vector items = Game.getInstance().menuItems;
        if (items == null || !items.contains(item))
            throw new AssertionError(item + " is not in the menu " + items);
        press(DOWN, items.indexOf(item));
        press(FIRE);
    }

    /**
     * Types into the TextBox that is shown, presses the command with that label and waits for the
     * display to come back to Game.
     */
    static void type(String text, String command) throws Exception {
        waitFor("the TextBox", new Condition() {
            public boolean holds() {
                return Display.getDisplay(Game.midlet).getCurrent() instanceof TextBox;
            }
        });
        Displayable box = Display.getDisplay(Game.midlet).getCurrent();
        ((TextBox) box).setString(text);
        Vector commands = (Vector) call(box, Displayable.class, "getCommands");
        final CommandListener listener = (CommandListener) call(box, Displayable.class, "getCommandListener");
        for (int i = 0; i < commands.size(); i++) {
            final Command c = (Command) commands.elementAt(i);
            final Displayable shown = box;
            if (c.getLabel().equals(command)) {
                onDisplayThread(new Runnable() {
                    public void run() {
                        listener.commandAction(c, shown);
                    }
                });
            }
        }
        waitFor("the display back on Game", new Condition() {
            public boolean holds() {
                return Display.getDisplay(Game.midlet).getCurrent() == Game.getInstance();
            }
        });
    }

    /** Moves the cursor onto that world point: the map with 2, 4, 6, 8, then the cursor with the arrows. */
    static void moveCursorTo(MapCanvas map, int worldX, int worldY) throws Exception {
        int zoom = intField(map, "zoom");
        int[] target = {worldX << zoom >> 7, worldY << zoom >> 7};
        String[] offsets = {"offsetX", "offsetY"};
        String[] cursors = {"cursorX", "cursorY"};
        int[][] keys = {{'4', '6', LEFT, RIGHT}, {'2', '8', UP, DOWN}};
        for (int axis = 0; axis < 2; axis++) {
            for (int n = 0; n < 1000; n++) {
                int away = target[axis] - intField(map, offsets[axis]) - intField(map, cursors[axis]);
                if (away == 0)
                    break;
                press(keys[axis][(away > 0 ? 1 : 0) + (Math.abs(away) < 16 ? 2 : 0)]);
            }
        }
    }

    /** The world point at percent of the edge-th edge of the street of that name. */
    static int[] streetPoint(MapCanvas map, String name, int edge, int percent) {
        PathFinder grid = map.mapData.grid;
        for (int i = 0; i < grid.idCount; i++) {
            if (grid.names[i].equals(name)) {
                int e = grid.sortedIds[i] + edge;
                int ax = map.mapData.getX(grid.nodeA[e]);
                int ay = map.mapData.getY(grid.nodeA[e]);
                return new int[] {ax + (map.mapData.getX(grid.nodeB[e]) - ax) * percent / 100,
                        ay + (map.mapData.getY(grid.nodeB[e]) - ay) * percent / 100};
            }
        }
        throw new AssertionError("no street " + name);
    }

    static int intField(Object o, String name) throws Exception {
        return ((Number) get(o, name)).intValue();
    }

    /** Whether Game paints a pixel of that colour. */
    static boolean painted(int rgb) {
        Image image = Image.createImage(Screen.width, Screen.height);
        Game.getInstance().paint(image.getGraphics());
        int[] pixels = new int[Screen.width * Screen.height];
        image.getRGB(pixels, 0, Screen.width, 0, 0, Screen.width, Screen.height);
        for (int i = 0; i < pixels.length; i++)
            if ((pixels[i] & 0xffffff) == rgb)
                return true;
        return false;
    }

    static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(1);
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** A private field of the program's classes. */
    static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static Object call(Object o, Class c, String name) throws Exception {
        Method m = c.getDeclaredMethod(name, new Class[0]);
        m.setAccessible(true);
        return m.invoke(o, new Object[0]);
    }
}
