import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A page that Game shows: its widgets are painted in the order they were added, and the keys go
 * to the widget that has the focus.
 */
public class Screen {
    /** The canvas area that screens use, above the soft-key bar. Game.init sets it. */
    public static int width;
    public static int height;
    /** Whether the soft-key bar shows this screen's commands. */
    public boolean hasMenu;
    /** State flags that the screens and their widgets keep. */
    public boolean wrap;
    public boolean needsRedraw;
    public boolean busy;
    /** The left and right soft-key commands. */
    public Event menuCommand;
    public Event titleCommand;
    Widget focus;
    final Vector widgets = new Vector();

    public void add(Widget w) {
        w.owner = this;
        widgets.addElement(w);
    }

    public final void remove(Widget w) {
        widgets.removeElement(w);
        if (focus == w)
            focus = null;
    }

    /** Gives w the focus. */
    public final void show(Widget w) {
        focus = w;
    }

    /** The command of a soft key, left or right, when the focused widget has none. */
    Event command(boolean left) {
        return left ? menuCommand : titleCommand;
    }

    void paint(Graphics g) {
        for (int i = 0; i < widgets.size(); i++) {
            g.setClip(0, 0, width, height);
            ((Widget) widgets.elementAt(i)).paint(g);
        }
    }

    final void update() {
        for (int i = 0; i < widgets.size(); i++)
            ((Widget) widgets.elementAt(i)).update();
    }

    void handleKey(int keyCode) {
        if (focus != null)
            focus.handleKey(keyCode);
    }
}
