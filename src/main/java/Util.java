/**
 * Provides integer-only geometry and text helpers: distances, projecting a point onto a segment,
 * sorting a direction into buckets, and comparing names while ignoring case and diacritics.
 * initTables fills the static tables and must run before slopeBucket, whose thresholds are all
 * zero until then; HanoiMenu's constructor calls it. segmentPointDistance reports its foot point
 * through the shared static fields intersectX and intersectY rather than through its return value.
 */
public final class Util {
    /**
     * Set only when segmentPointDistance finds the projection on the segment; after an
     * Integer.MAX_VALUE return they still hold an earlier point.
     */
    public static int intersectX;
    public static int intersectY;
    /**
     * Filled sparsely by initTables, so indices it does not set stay zero; lowerBounds holds the
     * same values as upperBounds over the same indices, in reverse order.
     */
    public static short[] upperBounds = new short[115];
    public static short[] lowerBounds = new short[115];

    static String accentedChars =
            "\u00e1\u00e0\u1ea3\u00e3\u1ea1\u0103\u1eaf\u1eb1\u1eb3\u1eb5\u1eb7\u00e2\u1ea5\u1ea7\u1ea9\u1eab\u1ead\u00e9\u00e8\u1ebb\u1ebd\u1eb9\u00ea\u1ebf\u1ec1\u1ec3\u1ec5\u1ec7\u00ed\u00ec\u1ec9\u0129\u1ecb\u00f3\u00f2\u1ecf\u00f5\u1ecd\u00f4\u1ed1\u1ed3\u1ed5\u1ed7\u1ed9\u01a1\u1edb\u1edd\u1edf\u1ee1\u1ee3\u00fa\u00f9\u1ee7\u0169\u1ee5\u01b0\u1ee9\u1eeb\u1eed\u1eef\u1ef1\u00fd\u1ef3\u1ef7\u1ef9\u1ef5\u0111\u00c1\u00c0\u1ea2\u00c3\u1ea0\u0102\u1eae\u1eb0\u1eb2\u1eb4\u1eb6\u00c2\u1ea4\u1ea6\u1ea8\u1eaa\u1eac\u00c9\u00c8\u1eba\u1ebc\u1eb8\u00ca\u1ebe\u1ec0\u1ec2\u1ec4\u1ec6\u00cd\u00cc\u1ec8\u0128\u1eca\u00d3\u00d2\u1ece\u00d5\u1ecc\u00d4\u1ed0\u1ed2\u1ed4\u1ed6\u1ed8\u01a0\u1eda\u1edc\u1ede\u1ee0\u1ee2\u00da\u00d9\u1ee6\u0168\u1ee4\u01af\u1ee8\u1eea\u1eec\u1eee\u1ef0\u00dd\u1ef2\u1ef6\u1ef8\u1ef4\u0110";

    /**
     * Each char here replaces the char at the same index in accentedChars, so the two strings must
     * stay aligned position by position.
     */
    static String plainChars =
            "aaaaaaaaaaaaaaaaaeeeeeeeeeeeiiiiiooooooooooooooooouuuuuuuuuuuyyyyydaaaaaaaaaaaaaaaaaeeeeeeeeeeeiiiiiooooooooooooooooouuuuuuuuuuuyyyyyd";

    private static int[] distanceBreaks = new int[9];

    public static void initTables() {
        Util.upperBounds[0] = 89;
        Util.upperBounds[1] = 177;
        Util.upperBounds[2] = 265;
        Util.upperBounds[3] = 350;
        Util.upperBounds[4] = 432;
        Util.upperBounds[5] = 512;
        Util.upperBounds[7] = 587;
        Util.upperBounds[8] = 658;
        Util.upperBounds[10] = 724;
        Util.upperBounds[11] = 784;
        Util.upperBounds[14] = 838;
        Util.upperBounds[17] = 886;
        Util.upperBounds[21] = 928;
        Util.upperBounds[27] = 962;
        Util.upperBounds[37] = 989;
        Util.upperBounds[56] = 1008;
        Util.upperBounds[114] = 1020;
        Util.lowerBounds[0] = 1020;
        Util.lowerBounds[1] = 1008;
        Util.lowerBounds[2] = 989;
        Util.lowerBounds[3] = 962;
        Util.lowerBounds[4] = 928;
        Util.lowerBounds[5] = 886;
        Util.lowerBounds[7] = 838;
        Util.lowerBounds[8] = 784;
        Util.lowerBounds[10] = 724;
        Util.lowerBounds[11] = 658;
        Util.lowerBounds[14] = 587;
        Util.lowerBounds[17] = 512;
        Util.lowerBounds[21] = 432;
        Util.lowerBounds[27] = 350;
        Util.lowerBounds[37] = 265;
        Util.lowerBounds[56] = 177;
        Util.lowerBounds[114] = 89;

        // Slope thresholds for slopeBucket, scaled by 100000
        distanceBreaks[0] = 0;
        distanceBreaks[1] = 17632;
        distanceBreaks[2] = 36397;
        distanceBreaks[3] = 57735;
        distanceBreaks[4] = 83901;
        distanceBreaks[5] = 119175;
        distanceBreaks[6] = 173205;
        distanceBreaks[7] = 274748;
        distanceBreaks[8] = 567128;
    }

    /**
     * Uses dx/dy when the signs match and -dy/dx otherwise, so the ratio compared is never
     * negative. Example: dx = 1 and dy = 2 give 100000 / 2 = 50000, which lies between 36397 and
     * 57735, so the bucket is 2. The products use int, so |dx| and |dy| must stay below about
     * 21474.
     */
    public static int slopeBucket(int dx, int dy) {
        int slope;
        if (dx * dy > 0) {
            slope = (dx * 100000) / dy;
        } else {
            slope = (-dy * 100000) / dx;
        }
        if (slope < distanceBreaks[1]) return 0;
        if (slope < distanceBreaks[2]) return 1;
        if (slope < distanceBreaks[3]) return 2;
        if (slope < distanceBreaks[4]) return 3;
        if (slope < distanceBreaks[5]) return 4;
        if (slope < distanceBreaks[6]) return 5;
        if (slope < distanceBreaks[7]) return 6;
        if (slope < distanceBreaks[8]) return 7;
        return 8;
    }

    /**
     * Integer Newton iteration for the square root, stopping when two estimates differ by at most
     * 1. Example: sq = 25 starts at 13, then 6 + 0 = 6, then 3 + 2 = 5; 6 and 5 differ by 1, so 5
     * is returned.
     */
    public static int distance(int x1, int y1, int x2, int y2) {
        int result;
        int sq = Util.squaredDistance(x1, y1, x2, y2);
        if (sq <= 0) {
            result = 0;
        } else {
            int estimate = (sq + 1) / 2;
            int prev;
            do {
                prev = estimate;
                estimate = estimate / 2 + sq / (estimate * 2);
            } while (Util.abs(prev - estimate) > 1);
            result = estimate;
        }
        return result;
    }

    public static int squaredDistance(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        return dx * dx + dy * dy;
    }

    public static int abs(int v) {
        return v < 0 ? -v : v;
    }

    /**
     * Projects (px, py) onto the segment's line in fixed point with 8 fraction bits: slopeA is the
     * segment slope times 256, slopeB is the perpendicular slope, and the branch solves along the
     * longer axis. Example: for segment (0,0)-(10,10) and point (0,10), slopeA is 256 and slopeB
     * is -256, so projX = 2560 / 512 = 5, projY = 5, and the result is 25 + 25 = 50.
     */
    public static int segmentPointDistance(int x1, int y1, int x2, int y2, int px, int py) {
        int projX = 0;
        int projY = 0;
        int dx = x2 - x1;
        int dy = y2 - y1;
        // Vertical and horizontal segments are projected directly, avoiding the divisions by dx
        // and dy below.
        if (dx == 0) {
            projX = x1;
            projY = py;
        } else if (dy == 0) {
            projX = px;
            projY = y1;
        } else {
            int slopeA = ((dy << 8) / dx);
            int slopeB = ((-(dx << 8) / dy));
            if (Util.abs(dx) >= Util.abs(dy)) {
                if (slopeA == 0) {
                    projX = px;
                } else {
                    projX = (slopeA * x1 - slopeB * px + (py - y1 << 8)) / (slopeA - slopeB);
                }
                projY = (slopeA * (projX - x1) >> 8) + y1;
            } else {
                if (slopeB == 0) {
                    projY = py;
                } else {
                    projY = (slopeA * py - slopeB * y1 + (px - x1 << 8)) / (slopeA - slopeB);
                }
                projX = (slopeB * (y1 - projY) >> 8) + x1;
            }
        }
        // The projection counts only inside the segment's bounding box; a point past either end
        // gets Integer.MAX_VALUE, not the distance to the nearer endpoint.
        boolean onSegment = projX >= Math.min(x1, x2) && projX <= Math.max(x1, x2)
                && projY >= Math.min(y1, y2) && projY <= Math.max(y1, y2);
        if (onSegment) {
            Util.intersectX = projX;
            Util.intersectY = projY;
            return Util.squaredDistance(px, py, projX, projY);
        } else {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * dy is y1 - y2, so a move toward smaller y counts as positive; the slope is scaled by 1024
     * and sorted into directions 0 to 7. Example: (0,0) to (10,0) gives 0, (0,0) to (-10,0) gives
     * 4, and any step with dx = 0 and y2 < y1 gives 2.
     */
    public static int directionIndex(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y1 - y2;
        if (dx != 0) {
            int slope = (dy << 10) / dx;
            if (slope >= -421 && slope < 421) {
                return dx > 0 ? 0 : 4;
            }
            if (slope >= -2472 && slope < -421) {
                return dx > 0 ? 7 : 3;
            }
            if (slope >= 421 && slope < 2472) {
                return dx > 0 ? 1 : 5;
            }
        }
        return dy > 0 ? 2 : 6;
    }

    /**
     * Returns 0 when the horizontal distance is strictly larger and 2 otherwise, so ties give 2.
     */
    public static int dominantAxis(int x1, int y1, int x2, int y2) {
        int dx = Util.abs(x2 - x1);
        int dy = Util.abs(y2 - y1);
        return dx > dy ? 0 : 2;
    }

    /**
     * '/', digits and lower-case letters pass through, upper case is lowered by adding 32,
     * accented letters map through the paired strings, and everything else becomes a space.
     */
    private static char normalizeChar(char ch) {
        if ((ch >= '/' && ch <= '9') || (ch >= 'a' && ch <= 'z')) {
            return ch;
        }
        if (ch >= 'A' && ch <= 'Z') {
            return (char) (ch + ' ');
        }
        int idx = accentedChars.indexOf(ch);
        if (idx > -1) {
            return plainChars.charAt(idx);
        }
        return ' ';
    }

    /**
     * Compares normalized chars up to the shorter length, then sorts the shorter string first.
     * Example: "Ha" against "ha noi" matches on both chars and returns -1, while "a-b" equals "a
     * b" because '-' normalizes to a space.
     */
    public static int compareIgnoreAccent(String a, String b) {
        int lenA = a.length();
        int lenB = b.length();
        for (int i = 0; i < lenA && i < lenB; i++) {
            char ca = Util.normalizeChar(a.charAt(i));
            char cb = Util.normalizeChar(b.charAt(i));
            if (ca > cb) return 1;
            if (ca < cb) return -1;
        }
        if (lenA > lenB) return 1;
        if (lenA < lenB) return -1;
        return 0;
    }
}
