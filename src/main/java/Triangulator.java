/**
 * Triangulates polygons and keeps their bounding boxes.
 *
 */
public final class Triangulator {
    /** Reference to the map geometry */
    private MapGeometry map;
    /** Array of triangle vertices */
    public short[] triangles = new short[5000];
    /** Start index into triangles for each polygon */
    public short[] polygon = new short[301];
    /** Bounding boxes for each polygon (x1, y1, x2, y2 per polygon) */
    public int[] bounds = new int[400];
    /** Tags/IDs for each polygon */
    public int[] polygonTags = new int[100];
    /** Next free slot in triangles */
    private short triangleIndex = 0;
    /** Number of polygons added */
    public short polygonCount = 0;

    /**
     * The triangles array holds three point indices per triangle. Polygon i owns
     * triangles[polygon[i]] up to polygon[i + 1]. The bounds array holds minX, minY, maxX, maxY at
     * index 4 * i.
     */
    public Triangulator(MapGeometry map) {
        this.map = map;
    }

    /**
     * Adds a polygon to the triangulator.
     * Computes the bounding box and triangulates the polygon.
     *
     * @param pts array of point indices forming the polygon
     * @param tag the tag/ID for this polygon
     */
    public final void addPolygon(short[] pts, int tag) {
        // Polygons beyond polygonTags.length are dropped silently. pts must hold at least one
        // index, because pts[0] is read without a check.
        if (polygonCount >= polygonTags.length) {
            return;
        }

        int minX, maxX, minY, maxY;
        minX = maxX = map.getX(pts[0]);
        minY = maxY = map.getY(pts[0]);

        for (int i = 1; i < pts.length; i++) {
            if (minX > map.getX(pts[i])) {
                minX = map.getX(pts[i]);
            }
            if (maxX < map.getX(pts[i])) {
                maxX = map.getX(pts[i]);
            }
            if (minY > map.getY(pts[i])) {
                minY = map.getY(pts[i]);
            }
            if (maxY < map.getY(pts[i])) {
                maxY = map.getY(pts[i]);
            }
        }

        bounds[polygonCount << 2] = minX;
        bounds[(polygonCount << 2) + 1] = minY;
        bounds[(polygonCount << 2) + 2] = maxX;
        bounds[(polygonCount << 2) + 3] = maxY;
        polygonTags[polygonCount] = tag;
        polygon[polygonCount++] = triangleIndex;

        triangulate(pts);

        // Writing the end offset one slot past the new count keeps polygon[i + 1] valid for the
        // last polygon. For example, a first quadrilateral gives polygon[0] = 0 and polygon[1] =
        // 6.
        polygon[polygonCount] = triangleIndex;
    }

    /**
     * Triangulates a polygon by clipping the corner at the leftmost vertex.
     * Splits the polygon in two when another vertex lies inside that corner.
     *
     * @param pts array of point indices forming the polygon
     */
    private void triangulate(short[] pts) {
        while (true) {
            // Base case: polygon with only 2 points cannot form triangles
            if (pts.length <= 2) {
                return;
            }

            // Find the point with minimum X coordinate
            int minX = 0;
            // The strict comparison keeps the first index when several vertices share the minimum
            // x.
            int minXValue = map.getX(pts[0]);
            for (int i = 1; i < pts.length; i++) {
                if (map.getX(pts[i]) < minXValue) {
                    minX = i;
                    minXValue = map.getX(pts[i]);
                }
            }

            int nextIndex = (minX + 1) % pts.length;
            int prevIndex = minX <= 0 ? pts.length - 1 : minX - 1;

            // Store triangle if polygon is triangle
            if (pts.length == 3) {
                // Triangles are stored as corner, successor, predecessor.
                triangles[triangleIndex++] = pts[minX];
                triangles[triangleIndex++] = pts[nextIndex];
                triangles[triangleIndex++] = pts[prevIndex];
                return;
            } else {
                int earIndex = -1;

                // Find a vertex lying inside the corner triangle
                for (int i = 0; i < pts.length; i++) {
                    if (i == minX || i == nextIndex || i == prevIndex) {
                        continue;
                    }

                    int x = map.getX(pts[i]);
                    int y = map.getY(pts[i]);
                    // prevX and prevY hold the corner vertex minX, currX its successor and nextX
                    // its predecessor.
                    int prevX = map.getX(pts[minX]);
                    int prevY = map.getY(pts[minX]);
                    int currX = map.getX(pts[nextIndex]);
                    int currY = map.getY(pts[nextIndex]);
                    int nextX = map.getX(pts[prevIndex]);
                    int nextY = map.getY(pts[prevIndex]);

                    // Check if point is inside the ear triangle bounding box
                    if (x >= minOf(prevX, currX, nextX) && x <= maxOf(prevX, currX, nextX) &&
                        y >= minOf(prevY, currY, nextY) && y <= maxOf(prevY, currY, nextY)) {

                        // Point is inside when it lies on the inner side of all three edges
                        boolean s1 = sameSide(x, y, prevX, prevY, currX, currY, nextX, nextY);
                        // Each test checks the point against one edge of the corner triangle, on
                        // the side of the opposite vertex. The bounding-box check above rejects
                        // most points before these tests run.
                        boolean s2 = sameSide(x, y, currX, currY, prevX, prevY, nextX, nextY);
                        boolean s3 = sameSide(x, y, nextX, nextY, prevX, prevY, currX, currY);

                        if (s1 && s2 && s3) {
                            // Choose the contained point with the smallest X
                            if (earIndex == -1 || map.getX(pts[i]) < map.getX(pts[earIndex])) {
                                // The leftmost contained vertex becomes the far end of the split
                                // diagonal from the corner.
                                earIndex = i;
                            }
                        }
                    }
                }

                if (earIndex == -1) {
                    // No vertex inside: clip the corner at minX
                    triangles[triangleIndex++] = pts[minX];
                    triangles[triangleIndex++] = pts[nextIndex];
                    triangles[triangleIndex++] = pts[prevIndex];

                    // Remove point at minX and continue with remaining polygon
                    short[] remaining = new short[pts.length - 1];
                    // The remaining vertices keep their order, so the winding does not change.
                    int idx = 0;
                    for (int i = 0; i < pts.length; i++) {
                        if (i != minX) {
                            remaining[idx++] = pts[i];
                        }
                    }
                    pts = remaining;
                } else {
                    // Split polygon into two parts at the inner vertex
                    int splitStart, splitEnd;
                    if (earIndex < minX) {
                        // splitStart counts the vertices from minX to earIndex inclusive, wrapping
                        // around. For example, 6 points with minX 4 and earIndex 1 give 4 (indices
                        // 4, 5, 0, 1).
                        splitStart = pts.length - minX + earIndex + 1;
                    } else {
                        splitStart = earIndex - minX + 1;
                    }
                    // Both parts include minX and earIndex, so their sizes sum to length + 2. For
                    // example, 6 points with minX 1 and earIndex 4 give part1 4 (indices 1 to 4)
                    // and part2 4 (indices 4, 5, 0, 1).
                    splitEnd = pts.length - splitStart + 2;

                    short[] part1 = new short[splitStart];
                    short[] part2 = new short[splitEnd];

                    // Copy part1 (from minX to earIndex)
                    for (int i = 0; i < splitStart; i++) {
                        part1[i] = pts[(minX + i) % pts.length];
                    }
                    // Copy part2 (from earIndex to minX)
                    for (int i = 0; i < splitEnd; i++) {
                        part2[i] = pts[(earIndex + i) % pts.length];
                    }

                    // earIndex is never the corner or one of its neighbours, so each part has
                    // between 3 and length - 1 points and the recursion ends. Both parts append to
                    // the same 5000-slot buffer.
                    triangulate(part1);
                    triangulate(part2);
                    return;
                }
            }
        }
    }

    /**
     * Determines if a point is on the same side of a line as a reference point.
     * The line runs through (x2, y2) and (refX, refY).
     * Uses cross product to compute orientation.
     *
     * @param px X coordinate of point to check
     * @param py Y coordinate of point to check
     * @param x1 X coordinate of the reference point
     * @param y1 Y coordinate of the reference point
     * @param x2 X coordinate of line point 1
     * @param y2 Y coordinate of line point 1
     * @param refX X coordinate of line point 2
     * @param refY Y coordinate of line point 2
     * @return true if point is on same side as reference, false otherwise
     */
    private static boolean sameSide(int px, int py, int x1, int y1, int x2, int y2, int refX, int refY) {
        long cross1 = (px - x2) * (refY - y2) - (refX - x2) * (py - y2);
        long cross2 = (x1 - x2) * (refY - y2) - (refX - x2) * (y1 - y2);
        // A zero cross product, meaning the point lies on the line, counts as the same side, so
        // points on an edge count as inside.
        return cross1 * cross2 >= 0;
    }

    /** Utility: minimum of three integers */
    private static int minOf(int a, int b, int c) {
        return Math.min(Math.min(a, b), c);
    }

    /** Utility: maximum of three integers */
    private static int maxOf(int a, int b, int c) {
        return Math.max(Math.max(a, b), c);
    }
}
