/*
 * Draws map overlay graphics onto a MIDP Graphics: thick segments, arrows spaced along a segment,
 * category marker icons, small dotted labels with a white halo, and tooltip boxes with a pointer
 * tail. Every method is static. Shared state is limited to the colors and the two sprite sheets
 * loaded when the class initializes. drawThickLine and drawMarker draw with whatever color the
 * caller set, while the other drawing methods set their own colors. drawTooltip narrows the clip
 * for its text and restores it afterwards. intersectsClip tests a segment's bounding box against
 * the current clip and draws nothing.
 */
import javax.microedition.lcdui.Graphics;

public final class MapOverlay {

    /**
     * Maps a marker type to a frame of placeIcon; drawMarker indexes it directly, so valid types
     * are 0 to 18, and several types share a frame (types 3, 4 and 5 all use frame 4).
     */
    private static int frameByType[] = {
        0, 1, 2, 4, 4, 4, 5, 6, 6, 6,
        7, 8, 9, 10, 12, 13, 14, 16, 15
    };
    /**
     * Marker types 17 and 18, the last two entries of frameByType, which select frames 16 and 15.
     */
    public static int startMarker = 17;
    public static int endMarker = 18;
    /**
     * borderColor, fillColor and shadowColor are used only by drawTooltip: for the outline and
     * tail edges, for the box and tail fill, and for the offset shadow.
     */
    private static int borderColor = 0x78879b;
    private static int fillColor = 0xf6f6c5;
    private static int baseOffset = 0;
    private static int shadowColor = 0xA0B699;
    /**
     * Sprite sheets built once at class initialization: marker icons in 22 by 22 frames, arrows in
     * 16 by 16 frames.
     */
    private static SpriteSheet placeIcon = new SpriteSheet(StringUtil.loadImage("/placeicon.png"), 22, 22);
    private static SpriteSheet arrowIcon = new SpriteSheet(StringUtil.loadImage("/arrow.png"), 16, 16);

    /**
     * Chooses one of three ways by width: a single line for 1 or less, parallel one-pixel lines
     * for 2 to 4, and above 4 a filled quadrilateral with round end caps, all in the current
     * color.
     */
    public static void drawThickLine(int x1, int y1, int x2, int y2, int width,
			   Graphics g) {
        if (width <= 1) {
            g.drawLine(x1, y1, x2, y2);
            return;
        }
        if (width > 4) {
            int dx = x2 - x1;
            int dy = y2 - y1;
            int offsetX = 0;
            int offsetY = 0;
            int leftX1 = 0;
            int rightX1 = 0;
            int leftX2 = 0;
            int rightX2 = 0;
            int leftY1 = 0;
            int rightY1 = 0;
            int leftY2 = 0;
            int rightY2 = 0;
            if (dx != 0) {
                int slope;
                // Slope in tenths, truncated: dy 7 over dx 20 gives 3. Its sign decides which way
                // the y offsets go below.
                int absSlope = Util.abs(slope = 10 * dy / dx);
                int slopeSteps[] = {
                    0, 1, 2, 3, 4, 5, 7, 8, 10, 11,
                    14, 17, 21, 27, 37, 56, 114
                };
                // Snap the slope to the nearest tabulated step
                int low = 0;
                int high = slopeSteps.length - 1;
                int half = 0;
                int angleIndex = 0;
                // Each round halves the range between low and high. An exact hit takes that step;
                // otherwise the loop ends when low and high are adjacent and takes the upper step.
                // Tracing absSlope 6, the range narrows to steps 5 and 7, so 7 is used; values
                // past 114 end on 114, and 0 ends on 1.
                do {
                    half = high - low >> 1;
                    if (absSlope == slopeSteps[low + half]) {
                        angleIndex = slopeSteps[low + half];
                        break;
                    }
                    if (absSlope < slopeSteps[low + half]) {
                        high = low + half;
                    } else {
                        low += half;
                    }
                    if (low == high - 1) {
                        angleIndex = slopeSteps[high];
                        break;
                    }
                } while (true);
                // The step value itself, not its position, indexes Util.upperBounds and
                // Util.lowerBounds; each product with the width is halved and divided by 1024,
                // giving how far the two long edges sit from the center line.
                offsetX = width * Util.upperBounds[angleIndex] >> 1 >> 10;
                offsetY = width * Util.lowerBounds[angleIndex] >> 1 >> 10;
                leftX1 = x1 + offsetX;
                rightX1 = x1 - offsetX;
                leftX2 = x2 + offsetX;
                rightX2 = x2 - offsetX;
                // A positive slope pairs +offsetX with -offsetY for the left edge; a zero or
                // negative slope pairs it with +offsetY, and the right edge takes the opposite
                // signs.
                if (slope > 0) {
                    leftY1 = y1 - offsetY;
                    rightY1 = y1 + offsetY;
                    leftY2 = y2 - offsetY;
                    rightY2 = y2 + offsetY;
                } else {
                    leftY1 = y1 + offsetY;
                    rightY1 = y1 - offsetY;
                    leftY2 = y2 + offsetY;
                    rightY2 = y2 - offsetY;
                }
            } else {
                // A vertical segment uses the steepest step, 114, with the same sign pairing as a
                // positive slope.
                offsetX = width * Util.upperBounds[114] >> 1 >> 10;
                offsetY = width * Util.lowerBounds[114] >> 1 >> 10;
                leftX1 = x1 + offsetX;
                rightX1 = x1 - offsetX;
                leftX2 = x2 + offsetX;
                rightX2 = x2 - offsetX;
                leftY1 = y1 - offsetY;
                rightY1 = y1 + offsetY;
                leftY2 = y2 - offsetY;
                rightY2 = y2 + offsetY;
            }
            // The two triangles share the edge from right1 to left2 and together cover the band
            // between the edges; the arcs cap both ends with circles of diameter width - 1 around
            // the endpoints.
            g.fillTriangle(leftX1, leftY1, rightX1, rightY1, leftX2, leftY2);
            g.fillTriangle(rightX1, rightY1, leftX2, leftY2, rightX2, rightY2);
            g.fillArc(x1 - (width >> 1), y1 - (width >> 1), width - 1, width - 1, 0, 360);
            g.fillArc(x2 - (width >> 1), y2 - (width >> 1), width - 1, width - 1, 0, 360);
            return;
        }
        // Widths 2 to 4: draws width copies of the segment, one pixel apart, starting width / 2
        // before it, so width 3 covers offsets -1, 0 and 1 and width 4 covers -2 to 1. When
        // dominantAxis returns 0 the copies are shifted vertically, otherwise horizontally.
        int axis = Util.dominantAxis(x1, y1, x2, y2);
        if (axis == 0) {
            int startY = y1 - (width >> 1);
            int endY = y2 - (width >> 1);
            for (int n = 0; n < width; n++) {
                g.drawLine(x1, startY + n, x2, endY + n);
            }

        } else {
            int startX = x1 - (width >> 1);
            int endX = x2 - (width >> 1);
            for (int n = 0; n < width; n++) {
                g.drawLine(startX + n, y1, endX + n, y2);
            }

        }
    }

    /**
     * Places a box of font height + 6 by text width + 8, capped at screenWidth - 10, above the
     * point unless it would come within 5 pixels of top, in which case it goes 9 pixels below. It
     * is centered on x but kept 5 pixels inside the edges: for screenWidth 240, a 100-wide box at
     * x 230 would end at 280, so boxX becomes 135.
     */
    public static void drawTooltip(String text, int x, int y, int top, int screenWidth,
			    int textOffset, Graphics g) {
        int boxHeight = TextMetrics.getFontHeight() + 6;
        int boxWidth = TextMetrics.getStringWidth(text) + 8;
        if (boxWidth > screenWidth - 10) {
            boxWidth = screenWidth - 10;
        }
        int boxY = 0;
        if (y - boxHeight - 5 - 9 <= top) {
            boxY = y + 9;
        } else {
            boxY = y - boxHeight - 9;
        }
        int boxX = 0;
        if (x - boxWidth / 2 <= 0) {
            boxX = 5;
        } else if (x + boxWidth / 2 >= screenWidth - 5) {
            boxX = screenWidth - boxWidth - 5;
        } else {
            boxX = x - boxWidth / 2;
        }
        g.setColor(shadowColor);
        g.fillRect(boxX + 2, boxY + 2, boxWidth, boxHeight);
        g.setColor(fillColor);
        g.fillRect(boxX, boxY, boxWidth, boxHeight);
        g.setColor(borderColor);
        g.drawRect(boxX, boxY, boxWidth, boxHeight);
        g.setColor(0);
        // The text is clipped to the box interior, 4 pixels in from the sides and 3 from top and
        // bottom. textOffset shifts the text inside that clip, so text wider than the box is cut
        // off and a negative offset brings its later part into view; the caller's clip is saved
        // here and restored after drawing.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.setClip(boxX + 4, boxY + 3, boxWidth - 8, boxHeight - 6);
        TextMetrics.drawText(g, text, (boxX + 4) + textOffset, boxY + 3, 0);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        // y > boxY holds exactly when the box went above the point, so the tail hangs from the
        // box's bottom edge down to the point; otherwise it rises from the top edge. Only the
        // tail's two slanted sides are outlined.
        if (y > boxY) {
            g.setColor(fillColor);
            g.fillTriangle(x - 3, y - 9, x + 3, y - 9, x, y);
            g.setColor(borderColor);
            g.drawLine(x - 3, y - 9, x, y);
            g.drawLine(x + 3, y - 9, x, y);
        } else {
            g.setColor(fillColor);
            g.fillTriangle(x - 3, y + 9, x + 3, y + 9, x, y);
            g.setColor(borderColor);
            g.drawLine(x - 3, y + 9, x, y);
            g.drawLine(x + 3, y + 9, x, y);
        }
    }

    /**
     * Paints frameByType[type] offset by (-10, -22) from the point, the vertical offset matching
     * the 22-pixel frame; a type outside 0 to 18 throws ArrayIndexOutOfBoundsException.
     */
    public static void drawMarker(int x, int y, int type, Graphics g) {
        placeIcon.paintFrame(frameByType[type], x - 10, y - 22, 0, g);
    }

    /**
     * True when the segment's bounding box touches or overlaps the clip rectangle, edges
     * inclusive; a diagonal segment can pass while the line itself misses the clip, so a false
     * result is the only definite one.
     */
    public static boolean intersectsClip(int x1, int y1, int x2, int y2,
				  Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        return Math.max(x1, x2) >= clipX && Math.max(y1, y2) >= clipY
                && Math.min(x1, x2) <= clipX + clipWidth
                && Math.min(y1, y2) <= clipY + clipHeight;
    }

    /**
     * Draws a 6-pixel dot on the point and centers the text horizontally above it, fontHeight + 6
     * higher. White copies shifted one pixel right, down, left and up are drawn first, then the
     * dark text on top, leaving a one-pixel white outline; the dark pass must come last or the
     * white copies would cover it.
     */
    public static void drawLabel(int x, int y, String text, Graphics g) {
        g.setColor(0xC1C86B);
        g.fillArc(x - 3, y - 3, 6, 6, 0, 360);
        g.setColor(0x616440);
        g.drawArc(x - 3, y - 3, 6, 6, 0, 360);
        int textX = x - TextMetrics.getStringWidth(text) / 2;
        int textY = y - TextMetrics.getFontHeight() - 6;
        g.setColor(0xffffff);
        TextMetrics.drawText(g, text, textX + 1, textY, 0);
        TextMetrics.drawText(g, text, textX, textY + 1, 0);
        TextMetrics.drawText(g, text, textX - 1, textY, 0);
        TextMetrics.drawText(g, text, textX, textY - 1, 0);
        g.setColor(0x616440);
        TextMetrics.drawText(g, text, textX, textY, 0);
    }

    /**
     * Draws one arrow every 32 pixels along the longer of the line's two spans, starting half a
     * step in. A line whose spans are both shorter than 32 gets no arrows.
     */
    public static void drawArrows(int x1, int y1, int x2, int y2, Graphics g) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        int step = 32;
        // A vertical line uses sprite transform 0 going up and 3 going down; step takes the sign
        // of dy so count is positive. For dy -100: step is -32, count is 3, and arrows go at y1 -
        // 16, y1 - 48 and y1 - 80.
        if (dx == 0) {
            int transform;
            if (y2 < y1) {
                step = -32;
                transform = 0;
            } else {
                transform = 3;
            }
            int arrowX = x1;
            int arrowY = y1 + (step >> 1);
            int count = dy / step;
            for (int n = 0; n < count; n++) {
                arrowIcon.paintFrame(0, arrowX, arrowY, transform, g);
                arrowY += step;
            }

        } else {
            if (x2 < x1) {
                step = -32;
            }
            // The longer span, signed as dx, so a steep line is stepped 32 pixels along y
            int span = Math.max(Math.abs(dx), Math.abs(dy)) * step / 32;
            int along = step >> 1;
            // dx is nonzero here, so span never is. Example, dx -40 and dy 100: step is -32 and
            // span -100, the first arrow lands at x1 - 6, y1 + 16, and count is 3; the sign of
            // span cancels that of along.
            int arrowX = x1 + along * dx / span;
            int arrowY = y1 + along * dy / span;
            int count = span / step;
            for (int n = 0; n < count; n++) {
                int direction = -1;
                // Always true in this branch, so direction is always set. 9 - slopeBucket(dx, dy)
                // is added to a quadrant base chosen by sign: 0 when dx > 0 and dy > 0, 27 when dx
                // > 0 and dy < 0, 18 when both are negative, and 9 otherwise, covering dx < 0 with
                // dy >= 0 and dy == 0 with dx > 0.
                if (dx != 0) {
                    direction = 9 - Util.slopeBucket(dx, dy);
                    if (dx >= 0 && dy > 0) {
                        direction += 0;
                    } else if (dx >= 0 && dy < 0) {
                        direction += 27;
                    } else if (dx >= 0 || dy >= 0) {
                        direction += 9;
                    } else {
                        direction += 18;
                    }
                }
                // Dividing by 9 recovers the quadrant, which picks the transform handed to
                // paintFrameRotated (0, 5, 3 or 6); the remainder picks the frame.
                int quadrant = direction / 9;
                int frame = direction % 9;
                g.setColor(0xff);
                switch (quadrant) {
                    case 0:
                        arrowIcon.paintFrameRotated(frame, arrowX, arrowY, 0, g);
                        break;

                    case 1:
                        arrowIcon.paintFrameRotated(frame, arrowX, arrowY, 5, g);
                        break;

                    case 2:
                        arrowIcon.paintFrameRotated(frame, arrowX, arrowY, 3, g);
                        break;

                    case 3:
                        arrowIcon.paintFrameRotated(frame, arrowX, arrowY, 6, g);
                        break;
                }
                along += step;
                // x and y are recomputed from the line equation, not accumulated, so rounding does
                // not build up.
                arrowX = x1 + along * dx / span;
                arrowY = y1 + along * dy / span;
            }

        }
    }
}
