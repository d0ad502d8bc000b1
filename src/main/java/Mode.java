import javax.microedition.lcdui.Graphics;

/**
 * A form drawn over the map (or over the whole screen when fullScreen is set): its items go top
 * to bottom, and its soft keys are leftCommand (or actionCommand) and rightCommand.
 */
public final class Mode extends Screen {
    public boolean fullScreen;
    public int x;
    public int y;
    public int width;
    /** Where the next item goes, and how wide items are. */
    public int itemX;
    public int itemY;
    public int itemWidth;
    public Event leftCommand;
    public Event rightCommand;
    public Event actionCommand;

    public Mode() {
        hasMenu = true;
        x = 5;
        y = 5;
        width = Screen.width - 10;
        itemX = x + 15;
        itemY = y + 5;
        itemWidth = width - 20;
    }

    /** Adds w below the items before it. */
    public final void add(Widget w) {
        w.y = itemY;
        itemY += w.height;
        super.add(w);
    }

    /** Adds w where it stands; the next item goes below it. */
    public final void setContent(Widget w) {
        super.add(w);
        itemY = w.y + w.height;
    }

    public final void setFocus(Widget w) {
        show(w);
    }

    /** Up and down move the focus when the focused item does not use them. */
    final void handleKey(int keyCode) {
        if ((focus != null && focus.handleKey(keyCode)) || (keyCode != 12 && keyCode != 13))
            return;
        int step = keyCode == 12 ? -1 : 1;
        for (int j = widgets.indexOf(focus) + step; j >= 0 && j < widgets.size(); j += step) {
            Widget w = (Widget) widgets.elementAt(j);
            if (w.focusable) {
                focus = w;
                return;
            }
        }
    }

    final Event command(boolean left) {
        if (!left)
            return rightCommand;
        return leftCommand != null ? leftCommand : actionCommand;
    }

    final void paint(Graphics g) {
        g.setClip(0, 0, Screen.width, Screen.height);
        g.setColor(Palette.getBackColor());
        if (fullScreen) {
            g.fillRect(0, 0, Screen.width, Screen.height);
        } else {
            g.fillRect(x, y, width, itemY + 5 - y);
            g.setColor(Palette.getAccentColor());
            g.drawRect(x, y, width, itemY + 5 - y);
        }
        super.paint(g);
    }
}
