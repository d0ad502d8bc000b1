import javax.microedition.lcdui.Graphics;

/**
 * A choice among options: left and right change it.
 */
public final class Setting extends Widget {
    /** The top of the area that lists may draw their text in. */
    public static int topLimit;
    /** The index of the chosen option. */
    public int value;
    private final String[] options;

    public Setting(String[] options, int x, int y, int width, int height) {
        this.options = options;
        setBounds(x, y, width, height);
    }

    public final boolean handleKey(int keyCode) {
        if (keyCode == 14)
            value = (value + options.length - 1) % options.length;
        else if (keyCode == 15)
            value = (value + 1) % options.length;
        return keyCode == 14 || keyCode == 15;
    }

    public final void paint(Graphics g) {
        g.setColor(hasFocus() ? Palette.getFillColor() : Palette.getWhiteColor());
        g.fillRect(x + 2, y + 1, width - 4, height - 3);
        g.setColor(hasFocus() ? Palette.getFocusColor() : Palette.getAccentColor());
        g.drawRect(x + 2, y + 1, width - 4, height - 3);
        int textY = y + (height - TextMetrics.getFontHeight()) / 2;
        g.setColor(0);
        TextMetrics.drawText(g, "<", x + 5, textY, 0);
        TextMetrics.drawText(g, options[value], x + width / 2, textY, 1);
        TextMetrics.drawText(g, ">", x + width - 5, textY, 2);
    }
}
