import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextMetrics {
    // Small system font used for all text
    public static Font font = Font.getFont(0, 0, Font.SIZE_SMALL);

    /**
     * Gets the width of a string in pixels using the current font.
     *
     * @param s the string to measure
     * @return width in pixels
     */
    public static int getStringWidth(String s) {
        return font.stringWidth(s);
    }

    /**
     * Calculates the total width of text as the sum of its character widths.
     *
     * @param text the text to measure
     * @return total width in pixels
     */
    private static int getTextWidth(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += getCharWidth(text.charAt(i));
        }
        return width;
    }

    /**
     * Gets the width of a single character.
     *
     * @param c the character to measure
     * @return width in pixels
     */
    private static int getCharWidth(char c) {
        // Characters at or above this code point get a fixed 20 pixels instead of the font width.
        // For such text, wrapText and truncate measure differently from getStringWidth.
        if (c >= '\u7530') {
            return 20; // fixed width for CJK characters
        }
        return font.charWidth(c);
    }

    /**
     * Gets the standard font height in pixels.
     *
     * @return font height in pixels
     */
    public static int getFontHeight() {
        return font.getHeight();
    }

    /**
     * Truncates text to fit within a maximum width.
     * Appends ".." if truncation occurs.
     *
     * @param text the text to truncate
     * @param maxWidth the maximum allowed width
     * @return truncated text string
     */
    public static String truncate(String text, int maxWidth) {
        String result = "";
        // Reserves the width of "..M" so the appended ".." still fits with a margin. For example,
        // maxWidth 60 with "..M" at 14 pixels leaves a 46-pixel budget.
        int charWidth = font.stringWidth("..M");
        int currentWidth = maxWidth - charWidth;
        int accumulatedWidth = 0;

        for (int i = 0; i < text.length(); i++) {
            result = result + text.charAt(i);

            accumulatedWidth += getCharWidth(text.charAt(i));
            // The character that crosses the budget is kept before the "..". Text that never
            // crosses it is returned whole, and empty text gives "".
            if (accumulatedWidth > currentWidth) {
                result = result + "..";
                break;
            }
        }
        return result;
    }

    /**
     * Draws text with the specified alignment.
     *
     * @param graphics the graphics context to draw on
     * @param text the text string to draw
     * @param x x-coordinate for text position
     * @param y y-coordinate for text position
     * @param alignment 0 = left, 1 = center, 2 = right
     */
    public static void drawText(Graphics graphics, String text, int x, int y, int alignment) {
        graphics.setFont(font);

        // Alignment values other than 0, 1 or 2 leave the anchor at 0, which MIDP treats as TOP |
        // LEFT.
        int anchor = 0;
        if (alignment == 0) {
            anchor = Graphics.TOP | Graphics.LEFT;
        } else if (alignment == 1) {
            anchor = Graphics.TOP | Graphics.HCENTER;
        } else if (alignment == 2) {
            anchor = Graphics.TOP | Graphics.RIGHT;
        }

        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Wraps text to fit within a maximum width, splitting at word boundaries.
     *
     * @param text the text to wrap
     * @param maxWidth the maximum width for each line
     * @return array of wrapped text lines
     */
    public static String[] wrapText(String text, int maxWidth) {
        Vector vector = new Vector();
        int totalLength = text.length();

        // Empty or one-character text is returned as a single line without being measured, even if
        // it is wider than maxWidth.
        if (totalLength <= 1) {
            return new String[] {text};
        }

        int lastBreakPoint = 0;
        int currentPosition = 0;
        String currentLine = "";

        while (true) {
            // Once the accumulated line is wider than maxWidth, the position steps back before the
            // character that overflowed (unless it is the line's only one), then a break point is
            // chosen.
            if (getTextWidth(currentLine) > maxWidth) {
                // Current line is too wide, backtrack
                if (currentPosition > 0) {
                    currentPosition -= currentLine.length() > 1 ? 2 : 1;
                }
            } else {
                // Add current character to line
                currentLine = currentLine + text.charAt(currentPosition);
                currentPosition++;

                // Check for newline or continue
                if (text.charAt(currentPosition) != '\n') {
                    if (currentPosition < totalLength - 1) {
                        continue;
                    }
                    currentPosition = totalLength - 1;
                }
            }

            // Find word boundary for breaking
            if (currentPosition != totalLength - 1 &&
                text.charAt(currentPosition + 1) != ' ') {
                int savedPosition = currentPosition;

                // Search backwards for word boundary
                while (text.charAt(currentPosition + 1) != '\n' &&
                       (text.charAt(currentPosition + 1) != ' ' ||
                        text.charAt(currentPosition) == ' ') &&
                       currentPosition != lastBreakPoint) {
                    currentPosition--;
                }

                // If no good break point found, keep current position
                if (currentPosition == lastBreakPoint) {
                    currentPosition = savedPosition;
                }
            }

            // Add line to vector
            vector.addElement(text.substring(lastBreakPoint, currentPosition + 1));

            if (currentPosition == totalLength - 1) {
                break;
            }

            // Skip the newline and whitespace for next line; a word cut for want of a break point
            // goes on with its next character
            lastBreakPoint = currentPosition + 1;
            if (text.charAt(lastBreakPoint) == '\n') {
                lastBreakPoint++;
            }
            while (lastBreakPoint != totalLength - 1 &&
                   text.charAt(lastBreakPoint) == ' ') {
                lastBreakPoint++;
            }

            if (lastBreakPoint == totalLength - 1) {
                break;
            }

            currentPosition = lastBreakPoint;
            currentLine = "";
        }

        // Convert vector to String array
        String[] lines = new String[vector.size()];
        for (int i = 0; i < vector.size(); i++) {
            lines[i] = (String) vector.elementAt(i);
        }
        return lines;
    }
}
