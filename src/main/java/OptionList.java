/*
 * Draws a scrolling list with a cursor and one check flag per item, showing three rows at a time.
 * handleKey moves the cursor and keeps the visible window around it, or flips the flag under the
 * cursor; updateText then rebuilds the one-line summary. In mode 1 the summary is the item under
 * the cursor, and in other modes it joins the checked items; mode 2 also draws a check box in
 * front of each row. Callers read getCursor and getChecked to act on the choice.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OptionList extends Widget {

    /**
     * Summary line drawn in paint; rebuilt by updateText and, in mode 1, by cursor moves.
     */
    private String text;
    /**
     * 1 selects a single item and 2 draws check boxes; any other value draws plain rows with the
     * checked-item summary.
     */
    private final int mode;
    private int visibleRows;
    private String[] items;
    private boolean[] checked;
    private int cursor;
    /**
     * Index of the first visible row; handleKey keeps scrollTop <= cursor < scrollTop +
     * visibleRows.
     */
    private int scrollTop;
    /**
     * Loaded once for all lists; an IOException is printed and leaves it unset.
     */
    private static Image checkImage;

    static {
        try {
            Image.createImage("/up.png");
            checkImage = Image.createImage("/a3.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public OptionList(String[] items, int x, int y, int width,
            int height, int mode) {
        this.visibleRows = 3;
        this.x = x;
        this.y = y;
        this.mode = mode;
        this.text = "";
        this.width = width;
        this.height = height;
        this.items = items;
        this.checked = new boolean[items.length];
        // Starts on the last item with the window showing the last three; for example, 8 items
        // give cursor 7 and scrollTop 5.
        this.cursor = items.length - 1;
        this.scrollTop = items.length - this.visibleRows;
    }

    /**
     * Returns the cursor and window to the first item and rebuilds the summary.
     */
    public final void resetCursor(int pos) {
        this.cursor = 0;
        this.scrollTop = 0;
        updateText();
    }

    /**
     * Example in mode 2: items A, B, C with A and C checked build "A, C, ", and the substring
     * drops the last two characters to give "A, C"; with nothing checked the text is empty.
     */
    private void updateText() {
        if (this.mode == 1) {
            if (this.cursor >= 0 && this.cursor < this.items.length) {
                this.text = this.items[this.cursor];
            } else {
                this.text = "";
            }
        } else {
            String result = "";
            for (int i = 0; i < this.items.length; i++) {
                if (this.checked[i]) {
                    result = result + this.items[i] + ", ";
                }
            }
            if (result.equals("")) {
                this.text = "";
            } else {
                this.text = result.substring(0, result.length() - 2);
            }
        }
    }

    public final boolean handleKey(int keyCode) {
        // Moving back clamps at 0 and scrolls the window up when the cursor passes its top.
        if (keyCode == 12) {
            this.cursor--;
            if (this.cursor < 0) {
                this.cursor = 0;
            }
            if (this.cursor < this.scrollTop) {
                this.scrollTop = this.cursor;
            }
            if (this.mode == 1) {
                this.text = this.items[this.cursor];
            }
        }
        if (keyCode == 13) {
            this.cursor++;
            if (this.cursor >= this.items.length) {
                this.cursor = this.items.length - 1;
            }
            // Example: with 3 visible rows and scrollTop 0, moving the cursor to 3 makes scrollTop
            // 3 - 3 + 1 = 1, so rows 1 to 3 show.
            if (this.cursor >= this.scrollTop + this.visibleRows) {
                this.scrollTop = (this.cursor - this.visibleRows) + 1;
            }
            if (this.mode == 1) {
                this.text = this.items[this.cursor];
            }
        }
        // Flips the flag under the cursor and returns at once after rebuilding the summary.
        if (keyCode == 16) {
            this.checked[this.cursor] = !this.checked[this.cursor];
            updateText();
            return true;
        }
        // 17 and 18 are consumed with no effect; 12 and 13 move the cursor but still return false,
        // as does any other key.
        if (keyCode == 17 || keyCode == 18 || keyCode == 16) {
            return true;
        }
        return false;
    }

    public final void paintBackground(Graphics g) {
    }

    public final void paint(Graphics g) {
        prepare();

        int row;
        // The clip's top edge never goes above Setting.topLimit.
        g.setClip(this.x + 3, (this.y + 1 > Setting.topLimit) ? this.y + 1
                : Setting.topLimit, this.width - 8, this.height - 2);
        g.setColor(0);

        TextMetrics.drawText(g, this.text, 4 + this.x, this.y
                + ((this.height - TextMetrics.getFontHeight()) / 2), 0);

        g.setClip(this.x, this.y, this.width + 1, this.height + 1);
        g.setColor(Palette.getBorderColor());
        g.fillRect(this.x, this.y, this.width, this.height);
        g.setColor(Palette.getAccentColor());
        g.drawRect(this.x, this.y, this.width, this.height);

        g.setColor(0);

        if (this.mode == 2) {
            for (row = 0; row < this.visibleRows; row++) {
                // Row r shows item r + scrollTop; the cursor row gets a menu-colored bar and white
                // text.
                if (row + this.scrollTop == this.cursor) {
                    g.setColor(Palette.getMenuColor());
                    g.fillRect((this.x + 18), (this.y
                            + (row * TextMetrics.getFontHeight()) + 2),
                            (this.width - 19), TextMetrics.getFontHeight());
                    g.setColor(16777215);
                } else {
                    g.setColor(0);
                }

                TextMetrics.drawText(g, this.items[row + this.scrollTop],
                        (this.x + 24),
                        (this.y + (row * TextMetrics.getFontHeight()) + 2), 0);

                // Check box: a white square fontHeight - 3 wide at x + 3 with a black frame;
                // checked rows add the image centered on (x + 9, row middle) via anchor 3, which
                // is HCENTER | VCENTER.
                g.setColor(16777215);
                g.fillRect((this.x + 3),
                        (this.y + (row * TextMetrics.getFontHeight()) + 3),
                        (TextMetrics.getFontHeight() - 3),
                        (TextMetrics.getFontHeight() - 3));
                g.setColor(0);
                g.drawRect((this.x + 3),
                        (this.y + (row * TextMetrics.getFontHeight()) + 3),
                        (TextMetrics.getFontHeight() - 3),
                        (TextMetrics.getFontHeight() - 3));

                if (this.checked[row + this.scrollTop]) {
                    g.drawImage(checkImage, this.x + 9,
                            this.y + (row * TextMetrics.getFontHeight()) + 2
                                    + (TextMetrics.getFontHeight() >> 1), 3);
                }
            }
        } else {
            // Plain rows: the highlight starts at x + 2 and there is no check box.
            for (row = 0; row < this.visibleRows; row++) {
                if (row + this.scrollTop == this.cursor) {
                    g.setColor(Palette.getMenuColor());
                    g.fillRect((this.x + 2),
                            (this.y + (row * TextMetrics.getFontHeight()) + 2),
                            (this.width - 3), TextMetrics.getFontHeight());
                    g.setColor(16777215);
                } else {
                    g.setColor(0);
                }

                TextMetrics.drawText(g, this.items[row + this.scrollTop],
                        (this.x + 3),
                        (this.y + (row * TextMetrics.getFontHeight()) + 2), 0);
            }
        }
    }

    public final void onEnter() {
    }

    public final int getCursor() {
        return this.cursor;
    }

    /**
     * Returns the internal array, not a copy; HanoiMenu stores it as PlaceStore.categoryLoaded.
     */
    public final boolean[] getChecked() {
        return this.checked;
    }

    /**
     * Does not rebuild the summary text; the text changes only at the next updateText call.
     */
    public final void setChecked(int index, boolean value) {
        this.checked[index] = value;
    }
}
