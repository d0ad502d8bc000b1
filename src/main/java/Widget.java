import javax.microedition.lcdui.Graphics;

/**
 * A part of a Screen: it has a box, may take the focus and may bring its own soft-key commands,
 * which Game shows instead of the screen's while it has the focus.
 */
public abstract class Widget {
    public int x;
    public int y;
    public int width;
    public int height;
    /** Only focusable widgets get the focus when it moves up or down a form. */
    public boolean focusable = true;
    /** The Screen this widget was added to. */
    public Screen owner;
    public Event leftCommand;
    public Event rightCommand;
    /** Run by the clear key while this widget has the focus. */
    public Event backCommand;

    public final void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** Resizes the widget; its top-left corner stays. */
    public final void setPosition(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Called before painting; a widget needs nothing by default. */
    public void prepare() {
    }

    public abstract void paint(Graphics g);

    /** Returns whether the key was used. */
    public boolean handleKey(int keyCode) {
        return false;
    }

    public void handleKeyRepeat(int keyCode) {
        handleKey(keyCode);
    }

    public void handleKeyReleased(int keyCode) {
    }

    /** Called on each tick while the widget's screen is shown. */
    public void update() {
    }

    /** Whether this widget has its screen's focus. */
    final boolean hasFocus() {
        return owner != null && owner.focus == this;
    }
}
