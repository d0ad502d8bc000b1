/**
 * Stored coordinates are centred on the map. Width and height are static, so all instances share
 * one map size.
 */
public final class MapGeometry {
    /** X coordinates of points */
    public short[] xs;
    /** Y coordinates of points */
    public short[] ys;
    /** Number of points in the map */
    public short pointCount;
    /** Width of the map in coordinate units */
    public static short width;
    /** Height of the map in coordinate units */
    public static short height;
    public String mapName;
    public String placesFile;
    public int edgeCount;
    /** Path finding grid */
    public PathFinder grid;
    /** Place storage */
    public PlaceStore layer;
    /** Triangulator for the map's polygons */
    public Triangulator triangulator;

    /**
     * The helpers receive this object while xs, ys and layer are still null.
     */
    public MapGeometry() {
        grid = new PathFinder(this);
        triangulator = new Triangulator(this);
    }

    /**
     * Gets the scaled X coordinate for a point.
     * Converts world coordinates to screen coordinates using the mesh scale.
     *
     * @param pointIndex the index of the point
     * @param zoom the zoom level
     * @return scaled X coordinate in screen space
     */
    public final int getScaledX(int pointIndex, int zoom) {
        int x = getX(pointIndex);
        // This is a fixed-point scale by 2^(zoom - 7). zoom 7 keeps x and 8 doubles it;
        // x 300 at zoom 5 gives 300 * 32 / 128 = 75.
        return (x << zoom) >> 7;
    }

    /**
     * Gets the scaled Y coordinate for a point.
     * Converts world coordinates to screen coordinates using the mesh scale.
     *
     * @param pointIndex the index of the point
     * @param zoom the zoom level
     * @return scaled Y coordinate in screen space
     */
    public final int getScaledY(int pointIndex, int zoom) {
        int y = getY(pointIndex);
        return (y << zoom) >> 7;
    }

    /**
     * Gets the absolute X coordinate of a point.
     * Offsets the stored coordinate by half the map width.
     *
     * @param pointIndex the index of the point
     * @return absolute X coordinate in world space
     */
    public final int getX(int pointIndex) {
        // For example, width 1000 and stored x -200 give 300. An odd width loses half a unit to
        // integer division.
        return xs[pointIndex] + width / 2;
    }

    /**
     * Gets the absolute Y coordinate of a point.
     * Flips the stored coordinate and offsets it by half the map height.
     *
     * @param pointIndex the index of the point
     * @return absolute Y coordinate in world space
     */
    public final int getY(int pointIndex) {
        // Stored y grows upward while the result grows downward. For example, height 800 and
        // stored y 100 give 300.
        return height / 2 - ys[pointIndex];
    }
}
