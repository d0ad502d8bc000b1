/*
 * Runs the user interface on one full-screen canvas. A single, lazily created instance paints its
 * stack of screens from the bottom up, then any popup menu, then the soft-key bar. Keys go to the
 * open popup, to the soft-key commands or to the current screen. After init, a background thread
 * asks the display every TICK milliseconds to call run serially, so ticks are handled on the
 * display's thread the same way keys are. init must come first because it sets lineHeight and the
 * Screen sizes that painting and the popup layout read.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The full-screen canvas that holds the screens: it paints them with the popup menu and the
 * soft-key bar, gives them the keys and runs the tick.
 */
public final class Game extends Canvas implements Runnable {
    /**
     * Used for the tick's callSerially and for exit; the tick thread skips scheduling while it is
     * null.
     */
    static MIDlet midlet;
    /** The height of a line of text, and of a form item. */
    static int lineHeight;
    static int itemHeight;
    /** Ticks since the start, one every TICK milliseconds. */
    static int tickCount;
    /**
     * At 50 ms the tick aims at about twenty updates a second; the sleep follows each request, so
     * the real rate is lower.
     */
    private static final int TICK = 50;
    private static Game instance;
    /** Screens painted from the bottom up; current gets the keys. */
    final Vector screens = new Vector();
    /**
     * The screen that gets keys and supplies soft-key commands; show sets it without adding it to
     * screens, so it is painted only if it was also pushed.
     */
    Screen current;
    /**
     * Non-null while a popup is open; every key then goes to menuKey, and setting it back to null
     * closes the popup.
     */
    Vector menuItems;
    private int menuIndex;
    /**
     * 0 puts the popup against the left edge and makes the left soft key choose; any other value
     * uses the right edge and right soft key.
     */
    private int menuSide;
    private HanoiMenu menuOwner;
    private boolean running;

    static Game getInstance() {
        if (instance == null)
            instance = new Game();
        return instance;
    }

    final void init() {
        setFullScreenMode(true);
        lineHeight = TextMetrics.getFontHeight();
        itemHeight = lineHeight + 2;
        Screen.width = getWidth();
        // The soft-key bar takes lineHeight + 4 pixels at the bottom: a 320-pixel canvas with
        // 16-pixel lines leaves 300 for screens.
        Screen.height = getHeight() - lineHeight - 4;
        running = true;
        // The tick runs on the display's thread, as the keys do.
        new Thread() {
            public void run() {
                while (running) {
                    if (midlet != null)
                        Display.getDisplay(midlet).callSerially(Game.this);
                    try {
                        Thread.sleep(TICK);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }.start();
    }

    final synchronized void push(Screen s) {
        // Pushing a screen already present does nothing, so its place in the paint order stays.
        if (!screens.contains(s))
            screens.addElement(s);
    }

    final synchronized void show(Screen s) {
        current = s;
    }

    /** Takes the mode off the screens. */
    final synchronized void setMode(Mode m) {
        // current is left unchanged, so the caller shows another screen itself.
        screens.removeElement(m);
    }

    /** Makes the menu screen current again. */
    final void setMenu(HanoiMenu s) {
        show(s);
    }

    /**
     * Opens a popup menu of strings above the soft key of that side (0 left, 2 right); choosing an
     * item calls owner.handleCommand(item).
     */
    final synchronized void showMenu(Vector items, int side, HanoiMenu owner) {
        menuItems = items;
        menuIndex = 0;
        menuSide = side;
        menuOwner = owner;
    }

    final void exit() {
        // The tick thread sees this on its next pass and stops.
        running = false;
        midlet.notifyDestroyed();
    }

    /** One tick: update the current screen's widgets and repaint. */
    public final synchronized void run() {
        tickCount++;
        if (current != null)
            current.update();
        repaint();
    }

    /** The host's key codes as the widgets test them. */
    private static int translate(int keyCode) {
        // Codes -1 to -5 become 12 to 16, which forms read as up (12), down (13) and fire (16).
        // The digits 2, 4, 6 and 8 become their values, so '8' gives 8. Any other code passes
        // through unchanged.
        switch (keyCode) {
        case -1:
            return 12;
        case -2:
            return 13;
        case -3:
            return 14;
        case -4:
            return 15;
        case -5:
            return 16;
        case '2':
        case '4':
        case '6':
        case '8':
            return keyCode - '0';
        }
        return keyCode;
    }

    /** The focused widget's command for that soft key, else the screen's. */
    private Event command(boolean left) {
        Widget f = current.focus;
        Event e = f == null ? null : left ? f.leftCommand : f.rightCommand;
        return e != null ? e : current.command(left);
    }

    private static void fire(Event e) {
        // A missing event or handler is ignored, and a handler's exception is printed instead of
        // leaving the key event.
        if (e == null || e.handler == null)
            return;
        try {
            e.handler.handle(e);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected final void keyPressed(int keyCode) {
        synchronized (this) {
            if (current == null)
                return;
            // While the popup is open, no key reaches the screen.
            if (menuItems != null)
                menuKey(keyCode);
            else if (keyCode == -6 || keyCode == -7) {
                if (current.hasMenu)
                    fire(command(keyCode == -6));
            } else if (keyCode == -8) {
                if (current.focus != null)
                    fire(current.focus.backCommand);
            } else
                current.handleKey(translate(keyCode));
        }
        repaint();
    }

    private void menuKey(int keyCode) {
        int n = menuItems.size();
        int key = translate(keyCode);
        // Up and down wrap: with three items, up from index 0 gives (0 + 3 - 1) % 3 = 2.
        if (key == 12)
            menuIndex = (menuIndex + n - 1) % n;
        else if (key == 13)
            menuIndex = (menuIndex + 1) % n;
        else if (key == 16 || keyCode == (menuSide == 0 ? -6 : -7)) {
            String item = (String) menuItems.elementAt(menuIndex);
            // The popup is closed before the owner runs, so handleCommand may open a new one with
            // showMenu and it stays open.
            menuItems = null;
            try {
                menuOwner.handleCommand(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == -6 || keyCode == -7 || keyCode == -8)
            menuItems = null;
    }

    protected final void keyRepeated(int keyCode) {
        synchronized (this) {
            // Repeats reach only the focused widget, with no popup open; keyCode >= -5 leaves out
            // the soft keys and clear.
            if (current != null && current.focus != null && menuItems == null && keyCode >= -5)
                current.focus.handleKeyRepeat(translate(keyCode));
        }
        repaint();
    }

    protected final void keyReleased(int keyCode) {
        synchronized (this) {
            if (current != null && current.focus != null && menuItems == null && keyCode >= -5)
                current.focus.handleKeyReleased(translate(keyCode));
        }
        repaint();
    }

    protected final synchronized void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        g.setClip(0, 0, w, h);
        g.setColor(0xffffff);
        g.fillRect(0, 0, w, h);
        for (int i = 0; i < screens.size(); i++)
            ((Screen) screens.elementAt(i)).paint(g);
        // Screens set their own clips, so the full clip is restored before the popup and bar.
        g.setClip(0, 0, w, h);
        if (menuItems != null)
            paintMenu(g);
        if (current == null || !current.hasMenu)
            return;
        g.setColor(Palette.getMenuColor());
        g.fillRect(0, Screen.height, w, h - Screen.height);
        g.setColor(0xffffff);
        // The labels come from the same lookup keyPressed uses, so the bar shows what the soft
        // keys will run.
        Event left = command(true);
        Event right = command(false);
        if (left != null)
            TextMetrics.drawText(g, left.text, 3, Screen.height + 2, 0);
        if (right != null)
            TextMetrics.drawText(g, right.text, w - 3, Screen.height + 2, 2);
    }

    private void paintMenu(Graphics g) {
        String[] items = new String[menuItems.size()];
        menuItems.copyInto(items);
        int menuWidth = 0;
        for (int i = 0; i < items.length; i++)
            menuWidth = Math.max(menuWidth, TextMetrics.getStringWidth(items[i]) + 10);
        // The popup is its widest item plus 10 pixels wide. With 3 items and 16-pixel lines, y is
        // Screen.height - 52 and the box is 51 high, so it ends at Screen.height - 1, just above
        // the bar.
        paintList(g, items, 0, items.length, menuIndex, menuSide == 0 ? 0 : Screen.width - menuWidth - 1,
                Screen.height - items.length * lineHeight - 4, menuWidth);
    }

    /** A box at x, y of the rows items[first] on, the selected one highlighted. */
    static void paintList(Graphics g, String[] items, int first, int rows, int selected, int x, int y, int width) {
        g.setColor(Palette.getBorderColor());
        g.fillRect(x, y, width, rows * lineHeight + 3);
        g.setColor(Palette.getAccentColor());
        g.drawRect(x, y, width, rows * lineHeight + 3);
        for (int i = 0; i < rows; i++) {
            // selected indexes the whole array, so it is highlighted only when it falls between
            // first and first + rows - 1.
            if (first + i == selected) {
                g.setColor(Palette.getMenuColor());
                g.fillRect(x + 1, y + 2 + i * lineHeight, width - 1, lineHeight);
                g.setColor(0xffffff);
            } else {
                g.setColor(0);
            }
            TextMetrics.drawText(g, items[first + i], x + 4, y + 2 + i * lineHeight, 0);
        }
    }
}
