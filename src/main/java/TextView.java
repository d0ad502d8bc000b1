/*
 * setText splits the text into lines once, and painting and scrolling both work on that array
 * through firstLine, the first line shown.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped to the view's width (TextMetrics.wrapText); up and down scroll it by a line.
 */
public final class TextView extends Widget {
    private String[] lines = new String[0];
    private int firstLine;

    public TextView(int x, int y, int width, int height) {
        setBounds(x, y, width, height);
    }

    public final void setText(String text) {
        // Wrapping to width - 8 matches the 4-pixel left inset paint uses, plus the same on the
        // right; scrolling restarts at the top.
        lines = TextMetrics.wrapText(text, width - 8);
        firstLine = 0;
    }

    public final boolean handleKey(int keyCode) {
        // For example, height 68 with a 16-pixel font gives 4 rows; down stops once the last line
        // is shown.
        int rows = (height - 4) / TextMetrics.getFontHeight();
        if (keyCode == 12 && firstLine > 0)
            firstLine--;
        else if (keyCode == 13 && firstLine + rows < lines.length)
            firstLine++;
        // Up and down count as used even at either end, so a form never moves the focus off this
        // view with them.
        return keyCode == 12 || keyCode == 13;
    }

    public final void paint(Graphics g) {
        g.setClip(x, y, width, height);
        g.setColor(0);
        for (int i = firstLine; i < lines.length; i++)
            TextMetrics.drawText(g, lines[i], x + 4, y + 2 + (i - firstLine) * TextMetrics.getFontHeight(), 0);
    }
}
