/*
 * A button widget that runs its listener when it gets the fire key (16), and draws its label in a
 * box that takes the focus colour while focused.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A button: fire runs its listener.
 */
public final class TextField extends Widget {
    /**
     * Must be set before fire is pressed, since handleKey calls it with no null check.
     */
    public Task listener;
    private final String label;

    public TextField(String label, int x, int y, int width, int height) {
        this.label = label;
        setBounds(x, y, width, height);
    }

    public final boolean handleKey(int keyCode) {
        // Other keys return false, so a form can move the focus on up and down.
        if (keyCode != 16)
            return false;
        listener.execute();
        return true;
    }

    public final void paint(Graphics g) {
        g.setColor(hasFocus() ? Palette.getFocusColor() : Palette.getFillColor());
        g.fillRect(x, y, width, height);
        g.setColor(Palette.getAccentColor());
        g.drawRect(x, y, width, height);
        g.setColor(hasFocus() ? 0xffffff : 0);
        TextMetrics.drawText(g, label, x + width / 2, y + (height - TextMetrics.getFontHeight()) / 2, 1);
    }
}
