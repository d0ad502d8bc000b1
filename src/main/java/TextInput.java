import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

/**
 * A text field that may also hold a list of items. Fire opens a TextBox for the text; with
 * items, up and down move the selection, typed text selects the first item that begins with it,
 * and while focused the selection shows with up to visibleRows items above the field.
 */
public final class TextInput extends Widget {
    /** The list's margins: from the screen's sides, and from its top. */
    public int padX;
    public int padY;
    private String text = "";
    private String[] items;
    private int selected;
    private int visibleRows = 5;
    private int constraints;

    public final void setConstraints(int constraints) {
        this.constraints = constraints;
    }

    /**
     * Sets the text and selects the first item that begins with it, ignoring accents and case.
     */
    public final void setText(String text) {
        this.text = text;
        for (int i = 0; items != null && i < items.length; i++) {
            if (items[i].length() >= text.length()
                    && Util.compareIgnoreAccent(items[i].substring(0, text.length()), text) == 0) {
                selected = i;
                return;
            }
        }
    }

    public final String getText() {
        return text;
    }

    public final void setItems(String[] items) {
        this.items = items;
        selected = 0;
    }

    public final void addItem(String item) {
        String[] more = new String[items == null ? 1 : items.length + 1];
        if (items != null)
            System.arraycopy(items, 0, more, 0, items.length);
        more[more.length - 1] = item;
        items = more;
    }

    public final void setSelected(int index) {
        selected = index;
    }

    public final int getSelected() {
        return selected;
    }

    public final void setVisibleRows(int rows) {
        visibleRows = rows;
    }

    public final boolean handleKey(int keyCode) {
        if (keyCode == 16) {
            TextBox box = new TextBox(null, text, 255, constraints);
            box.addCommand(new Command(ButtonLabels.getOk(), Command.OK, 1));
            box.addCommand(new Command(ButtonLabels.getCancel(), Command.CANCEL, 1));
            box.setCommandListener(new TextBoxCommandListener(this, box));
            Display.getDisplay(Game.midlet).setCurrent(box);
            return true;
        }
        if (items == null || items.length == 0 || (keyCode != 12 && keyCode != 13))
            return false;
        if (keyCode == 12 && selected > 0)
            selected--;
        if (keyCode == 13 && selected < items.length - 1)
            selected++;
        return true;
    }

    public final void paint(Graphics g) {
        boolean hasItems = items != null && items.length > 0;
        g.setColor(hasFocus() ? Palette.getFillColor() : Palette.getWhiteColor());
        g.fillRect(x, y, width - 1, height - 1);
        g.setColor(hasFocus() ? Palette.getFocusColor() : Palette.getAccentColor());
        g.drawRect(x, y, width - 1, height - 1);
        g.setColor(0);
        g.setClip(x + 2, y, width - 4, height);
        TextMetrics.drawText(g, hasItems ? items[selected] : text, x + 3,
                y + (height - TextMetrics.getFontHeight()) / 2, 0);
        if (!hasItems || !hasFocus())
            return;
        // The list opens upwards, as many rows as fit below padY, scrolled to show the selection.
        int rows = Math.min(Math.min(visibleRows, items.length), (y - padY) / Game.lineHeight);
        int first = Math.max(0, Math.min(selected - rows + 1, items.length - rows));
        g.setClip(0, 0, Screen.width, Screen.height);
        Game.paintList(g, items, first, rows, selected, padX, y - rows * Game.lineHeight - 4, Screen.width - 2 * padX);
    }
}
