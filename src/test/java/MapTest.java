/*
 * Drives the running map screen through Phone to check a Haiphong start: its names, polygons and
 * painted colours, panning and zooming by keys, saved views, rejected map files, GZIP and plain
 * loading, and accent stripping. Phone starts the MIDlet only once per JVM, so every test shares
 * one map screen and whatever state earlier tests leave behind.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Test;

public class MapTest {

    @Test
    public void theStartLoadsAndDrawsHaiphong() throws Exception {
        MapCanvas map = Phone.start().map;
        assertEquals("haiphong.map", map.mapData.mapName);
        assertEquals("Lạch Tray", map.mapData.grid.names[4]);
        assertEquals(3, map.mapData.triangulator.polygonCount);
        // A map may hold as many polygons as there are tags for
        Triangulator polygons = new Triangulator(map.mapData);
        // addPolygon is called once per tag with the same three-point shape, so the count must end
        // exactly at polygonTags.length.
        for (int i = 0; i < polygons.polygonTags.length; i++)
            polygons.addPolygon(new short[] {0, 1, 5}, 0);
        assertEquals(polygons.polygonTags.length, polygons.polygonCount);
        assertTrue("district names", map.mapData.layer.placeCount >= 3);
        // painted renders Game into an image and looks for an exact RGB match, ignoring alpha; the
        // messages name what each colour is checked for.
        assertTrue("a main street", Phone.painted(0xfbffcb));
        assertTrue("the lake", Phone.painted(0x9cc8f0));
    }

    @Test
    public void keysPanZoomAndNameTheStreetUnderTheCursor() throws Exception {
        MapCanvas map = Phone.start().map;
        int zoom = Phone.intField(map, "zoom");
        Phone.press('1');
        assertEquals(zoom + 1, Phone.intField(map, "zoom"));
        int offsetX = Phone.intField(map, "offsetX");
        Phone.press('6');
        assertEquals(offsetX + 16, Phone.intField(map, "offsetX"));
        // The cursor goes to the middle of the street's first edge, which must make hoverLabel
        // name that street before '3' takes the zoom back down.
        int[] street = Phone.streetPoint(map, "Điện Biên Phủ", 0, 50);
        Phone.moveCursorTo(map, street[0], street[1]);
        assertEquals("Điện Biên Phủ", Phone.get(map, "hoverLabel"));
        Phone.press('3');
        assertEquals(zoom, Phone.intField(map, "zoom"));
    }

    @Test
    public void aSavedViewIsWhereTheNextStartOpens() throws Exception {
        MapCanvas map = Phone.start().map;
        Phone.press('1');
        Phone.press('6', 3);
        Phone.press(Phone.DOWN, 5);
        // The zoom, the offset moved by three '6' presses and the cursor moved five rows down are
        // written out, and a fresh HanoiMenu must read all five back.
        map.saveConfig();
        MapCanvas next = new HanoiMenu().map;
        String[] view = {"zoom", "offsetX", "offsetY", "cursorX", "cursorY"};
        for (int i = 0; i < view.length; i++)
            assertEquals(view[i], Phone.get(map, view[i]), Phone.get(next, view[i]));

        // A 31-byte file of zeros replaces the saved view, and the next screen must then open at
        // zoom 1 with the cursor at the horizontal centre.
        StringUtil.writeFile(new byte[31], "haiphong.map.config");
        next = new HanoiMenu().map;
        assertEquals(1, Phone.intField(next, "zoom"));
        assertEquals(next.width / 2, Phone.intField(next, "cursorX"));
    }

    @Test
    public void aMapWithAWrongMarkerStaysUnloaded() throws Exception {
        MapCanvas map = Phone.start().map;
        String[] bad = {"bad8405.map", "bad1234.map"};
        for (int i = 0; i < bad.length; i++) {
            map.openMap(bad[i]);
            // openMap returns before loading ends, so each file gets 300 ms before state is
            // checked to still be 0.
            Thread.sleep(300);
            assertEquals(bad[i], 0, map.state);
        }
        map.openMap("hanoi.map");
        // The wait reads the map of whatever screen is current through Phone.menu rather than the
        // local map.
        Phone.waitFor("hanoi.map", new Phone.Condition() {
            public boolean holds() {
                return Phone.menu().map.state != 0;
            }
        });
    }

    @Test
    public void gzipAndPlainFilesBothLoad() throws Exception {
        MapGeometry geometry = Phone.start().map.mapData;
        String[] files = {"hanoi.map.pl", "haiphong.map.pl"};
        for (int i = 0; i < files.length; i++) {
            PlaceStore store = new PlaceStore(geometry, files[i]);
            store.loadAllCategories();
            assertTrue(files[i], store.placeCount > 0);
        }
        // Decompressor must throw IOException on hanoi.map, which is stored plain, and must return
        // data for haiphong.map.
        try {
            Decompressor.decompress(StringUtil.readResource("/hanoi.map"));
            assertTrue("plain bytes are not GZIP", false);
        } catch (IOException expected) {
        }
        assertNotNull(Decompressor.decompress(StringUtil.readResource("/haiphong.map")));
    }

    @Test
    public void convertStripsTheAccentsOfTheTable() {
        char[] name = "Trần Hưng Đạo ĐƯỜNG".toCharArray();
        // convert rewrites the array in place, so the same chars are read back, and capitals stay
        // capitals, as DUONG shows.
        StringUtil.convert(name);
        assertEquals("Tran Hung Dao DUONG", new String(name));
        assertFalse(new String(name).equals("Trần Hưng Đạo"));
    }
}
