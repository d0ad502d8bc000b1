/*
 * Checks route search end to end: route puts the cursor on two streets and chooses Set Start and
 * Set End, and the tests compare the found path, its painting, the View Details text, Move, Delete
 * Result, and the one-way and no-route cases. Phone keeps a single MIDlet per JVM, so route first
 * deletes any earlier result and raises the zoom to at least 5.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RouteTest {

    /**
     * At zoom 5, puts the cursor at percent of an edge of the start street, Set Start Point, the
     * same for the end, and waits for the search.
     */
    private static HanoiMenu route(String from, int fromEdge, int fromPercent, String to, int toEdge, int toPercent)
            throws Exception {
        final HanoiMenu menu = Phone.start();
        final MapCanvas map = menu.map;
        if (map.routeSet)
            Phone.choose(Phone.SOFT_RIGHT, UiStrings.getDeleteResult());
        while (Phone.intField(map, "zoom") < 5)
            Phone.press('1');
        int[] p = Phone.streetPoint(map, from, fromEdge, fromPercent);
        Phone.moveCursorTo(map, p[0], p[1]);
        Phone.choose(Phone.SOFT_RIGHT, UiStrings.getSetStart());
        // The path array is captured after Set Start, so the wait below ends only once Set End's
        // search has replaced it.
        final short[] old = map.mapData.grid.path;
        p = Phone.streetPoint(map, to, toEdge, toPercent);
        Phone.moveCursorTo(map, p[0], p[1]);
        Phone.choose(Phone.SOFT_RIGHT, UiStrings.getSetEnd());
        Phone.waitFor("the search", new Phone.Condition() {
            public boolean holds() {
                return map.mapData.grid.path != old;
            }
        });
        // A short pause after the path reference changes, before callers read routeSet, pathLength
        // or paint.
        Thread.sleep(200);
        return menu;
    }

    /** The points of the found path, from the end back to the start. */
    private static short[] points(MapCanvas map, int[][] rowsAndColumns) {
        // Each row and column pair becomes row * 5 + column, so {3, 2} gives 17 and {2, 3} gives
        // 13, the short values compared with the path.
        short[] points = new short[rowsAndColumns.length];
        for (int i = 0; i < points.length; i++)
            points[i] = (short) (rowsAndColumns[i][0] * 5 + rowsAndColumns[i][1]);
        return points;
    }

    @Test
    public void startAndEndFindARouteThatKeepsToOneWayStreets() throws Exception {
        MapCanvas map = route("Quang Trung", 1, 50, "Điện Biên Phủ", 2, 50).map;
        assertTrue(map.routeSet);
        // Điện Biên Phủ runs west to east only, so the route comes round by Nguyễn Đức Cảnh and
        // Trần Hưng Đạo.
        short[] path = map.mapData.grid.path;
        // Only the first pathLength entries of the path array count, so they are copied out before
        // comparing.
        short[] found = new short[map.mapData.grid.pathLength];
        System.arraycopy(path, 0, found, 0, found.length);
        assertArrayEquals(points(map, new int[][] {{2, 2}, {3, 2}, {3, 3}, {2, 3}}), found);
        assertTrue(Phone.painted(0xf03d3d));

        // On a map whose streets cost 500 / 40 times as much, the sums pass 32767 and the route
        // is still the shortest: along Bạch Đằng and down Quang Trung.
        int edgeCount = map.mapData.edgeCount;
        // Lowering edgeCount to 40 raises every street's cost. edgeCost is cleared here and in
        // finally so that costs built under one edgeCount are not kept under the other, and the
        // real count is restored even when the assertion fails.
        map.mapData.edgeCount = 40;
        map.mapData.grid.edgeCost = null;
        try {
            // found keeps the length of the first route, so the second path is compared over its
            // first four entries.
            path = route("Bạch Đằng", 0, 50, "Trần Phú", 3, 50).map.mapData.grid.path;
            System.arraycopy(path, 0, found, 0, found.length);
            assertArrayEquals(points(map, new int[][] {{1, 3}, {0, 3}, {0, 2}, {0, 1}}), found);
        } finally {
            map.mapData.edgeCount = edgeCount;
            map.mapData.grid.edgeCost = null;
        }
    }

    @Test
    public void viewDetailsGivesTheTotalTheStreetsAndTheTurns() throws Exception {
        // The route runs from the middle of Minh Khai's first edge to 40% along Lạch Tray's first
        // edge. Its details give a total line and then one line per street, each led by its turn.
        HanoiMenu menu = route("Minh Khai", 0, 50, "Lạch Tray", 0, 40);
        Phone.choose(Phone.SOFT_RIGHT, UiStrings.getViewRoute());
        Mode details = (Mode) Game.getInstance().current;
        String[] lines = (String[]) Phone.get(details.focus, "lines");
        assertEquals("Tổng độ dài là 5.3 Km :", lines[0].trim());
        assertTrue(lines[1], lines[1].startsWith("[Đi thẳng] Minh Khai ("));
        assertTrue(lines[2], lines[2].startsWith("[Rẽ trái] Lạch Tray "));
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(menu, Game.getInstance().current);

        // describeRoute gives the same text as one string; going round the one-way street takes
        // three right turns.
        String right = route("Quang Trung", 1, 50, "Điện Biên Phủ", 2, 50).map.describeRoute();
        assertTrue(right, right.indexOf("[Rẽ phải] Nguyễn Đức Cảnh") > 0);
        assertTrue(right, right.indexOf("[Rẽ phải] Trần Hưng Đạo") > 0);
        assertTrue(right, right.indexOf("[Rẽ phải] Điện Biên Phủ") > 0);
    }

    @Test
    public void moveWalksTheRouteToTheEnd() throws Exception {
        HanoiMenu menu = route("Minh Khai", 0, 50, "Lạch Tray", 0, 40);
        final MapCanvas map = menu.map;
        // Four '3' presses step the zoom down by four before Move starts walking the route.
        Phone.press('3', 4);
        Phone.choose(Phone.SOFT_RIGHT, UiStrings.getMove());
        assertTrue(((Boolean) Phone.get(map, "routeActive")).booleanValue());
        // routeActive turns false by itself once the walk ends, and the wait relies on that.
        Phone.waitFor("the end of the route", new Phone.Condition() {
            public boolean holds() throws Exception {
                return !((Boolean) Phone.get(map, "routeActive")).booleanValue();
            }
        });
        assertEquals("Lạch Tray", Phone.get(map, "hoverLabel"));
        // endX is scaled as moveCursorTo scales world points, shifted left by 1 as at zoom 1 and
        // then right by 7, so 6400 gives 100. The screen centre, offsetX plus half the width, must
        // be within 2 of it.
        int endX = Phone.intField(map, "endX") << 1 >> 7;
        assertTrue(Math.abs(Phone.intField(map, "offsetX") + map.width / 2 - endX) <= 2);
    }

    @Test
    public void deleteResultClearsTheRoute() throws Exception {
        HanoiMenu menu = route("Minh Khai", 0, 50, "Lạch Tray", 0, 40);
        // Delete Result clears routeSet and the route colour, and the right menu then offers
        // neither Move nor View Details; CLEAR closes that menu.
        Phone.choose(Phone.SOFT_RIGHT, UiStrings.getDeleteResult());
        assertFalse(menu.map.routeSet);
        assertFalse(Phone.painted(0xf03d3d));
        Phone.press(Phone.SOFT_RIGHT);
        assertFalse(Game.getInstance().menuItems.contains(UiStrings.getMove()));
        assertFalse(Game.getInstance().menuItems.contains(UiStrings.getViewRoute()));
        Phone.press(Phone.CLEAR);
    }

    @Test
    public void aOneWayStreetIsFollowedOnlyItsWay() throws Exception {
        // Following the street's own way from 25% to 75% of one edge needs no path points, while
        // the reverse needs four because the route must come round.
        MapCanvas map = route("Điện Biên Phủ", 2, 25, "Điện Biên Phủ", 2, 75).map;
        assertEquals(0, map.mapData.grid.pathLength);
        String description = map.describeRoute();
        assertTrue(description, description.startsWith("[Đi thẳng] Điện Biên Phủ ("));

        map = route("Điện Biên Phủ", 2, 75, "Điện Biên Phủ", 2, 25).map;
        assertEquals(4, map.mapData.grid.pathLength);

        // From a two-way street onto the start of a one-way one, the route goes by their corner.
        map = route("Trần Hưng Đạo", 1, 5, "Điện Biên Phủ", 2, 90).map;
        // The single path point is {2, 2}, the value 12.
        assertEquals(1, map.mapData.grid.pathLength);
        assertEquals(points(map, new int[][] {{2, 2}})[0], map.mapData.grid.path[0]);
    }

    @Test
    public void noRouteBetweenStreetsThatDoNotMeet() throws Exception {
        // With no link between the two streets the path stays null, the search has ended, nothing
        // is painted in the route colour, and Move does not start.
        MapCanvas map = route("Không Tên", 0, 50, "Văn Cao", 3, 50).map;
        assertNull(map.mapData.grid.path);
        assertFalse("still searching", map.mapData.grid.searching);
        assertFalse(Phone.painted(0xf03d3d));
        Phone.choose(Phone.SOFT_RIGHT, UiStrings.getMove());
        assertFalse(((Boolean) Phone.get(map, "routeActive")).booleanValue());
    }
}
