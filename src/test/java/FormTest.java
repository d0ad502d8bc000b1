/*
 * Drives Phone through the save-place and Settings forms. Each test checks the visible result, and
 * then what a reloaded PlaceStore or the config record holds. Every test starts from Phone.start,
 * and the settings helper walks the four choices from top to bottom.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FormTest {

    /**
     * Returns -1 when the name is absent, which the ">= 0" checks rely on.
     */
    private static int indexOf(String[] names, String name) {
        for (int i = 0; i < names.length; i++)
            if (name.equals(names[i]))
                return i;
        return -1;
    }

    /** Opens Settings and moves its four choices by these steps to the right. */
    private static void settings(int language, int background, int theme, int mapColor) throws Exception {
        Phone.choose(Phone.SOFT_LEFT, UiStrings.getSettings());
        int[] steps = {language, background, theme, mapColor};
        for (int i = 0; i < steps.length; i++) {
            // The DOWN after each choice moves on to the next one, including after the last.
            Phone.press(Phone.RIGHT, steps[i]);
            Phone.press(Phone.DOWN);
        }
    }

    @Test
    public void savePlaceKeepsTheTypedPlaceAtTheCursor() throws Exception {
        HanoiMenu menu = Phone.start();
        PlaceStore places = menu.map.mapData.layer;
        Phone.choose(Phone.SOFT_RIGHT, UiStrings.getSavePlace());
        Phone.press(Phone.FIRE);
        Phone.type("Nhà tôi", ButtonLabels.getOk());
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // The cancelled text is dropped; the later OK with "so 5" sets the address.
        Phone.type("số 5", ButtonLabels.getCancel());
        Phone.press(Phone.FIRE);
        Phone.type("so 5", ButtonLabels.getOk());
        Phone.press(Phone.SOFT_LEFT);
        assertSame(menu, Game.getInstance().current);
        int index = indexOf(places.getPlaceNames(0), "Nhà tôi");
        assertEquals("so 5", places.userPlaceAddresses[index]);

        // Moving away and back brings up the hover label, name and address joined by " - ".
        Phone.press(Phone.UP);
        Phone.press(Phone.DOWN);
        assertEquals("Nhà tôi - so 5", Phone.get(menu.map, "hoverLabel"));
        // A new PlaceStore read from the same record proves the place was written.
        PlaceStore restarted = new PlaceStore(menu.map.mapData, "haiphong.map.pl");
        assertTrue(indexOf(restarted.userPlaceNames, "Nhà tôi") >= 0);
    }

    @Test
    public void userPlacesAreKeptInOrderIgnoringAccentsAndCase() throws Exception {
        MapGeometry geometry = Phone.start().map.mapData;
        PlaceStore places = new PlaceStore(geometry, "haiphong.map.pl");
        // Added out of order; on reload, Ánh comes before bé and bé before Zoo, as A, B, Z
        // ignoring accents and case.
        places.addUserPlace("Zoo", "", (short) 0, (short) 0);
        places.addUserPlace("bé", "", (short) 0, (short) 0);
        places.addUserPlace("Ánh", "", (short) 0, (short) 0);
        String[] names = new PlaceStore(geometry, "haiphong.map.pl").userPlaceNames;
        assertTrue(indexOf(names, "Ánh") < indexOf(names, "bé"));
        assertTrue(indexOf(names, "bé") < indexOf(names, "Zoo"));

        // More than the ten spare slots in one session
        int count = places.userPlaceCount;
        // Eleven additions, more than the ten spare slots; all of them must survive a reload.
        for (int i = 0; i < 11; i++)
            places.addUserPlace("Nhà " + i, "", (short) 0, (short) 0);
        assertEquals(count + 11, new PlaceStore(geometry, "haiphong.map.pl").userPlaceCount);
    }

    @Test
    public void backOnSavePlaceAddsNothing() throws Exception {
        HanoiMenu menu = Phone.start();
        int count = menu.map.mapData.layer.userPlaceCount;
        Phone.choose(Phone.SOFT_RIGHT, UiStrings.getSavePlace());
        Phone.press(Phone.FIRE);
        Phone.type("Chợ", ButtonLabels.getOk());
        Phone.press(Phone.SOFT_RIGHT);
        assertSame(menu, Game.getInstance().current);
        assertEquals(count, menu.map.mapData.layer.userPlaceCount);
    }

    @Test
    public void settingsApplyAndAreSaved() throws Exception {
        HanoiMenu menu = Phone.start();
        // Each step count lands on a fixed target with wrapping. Language: (2 - language + 3) % 3
        // steps reach index 2, so from 0 it takes 2. Theme: (4 - theme) % 4 steps reach 0.
        // Background: one step when showMesh is set.
        settings((2 - UiStrings.language + 3) % 3, menu.map.showMesh ? 1 : 0, (4 - Palette.theme) % 4, 1);
        Phone.press(Phone.SOFT_LEFT);
        assertSame(menu, Game.getInstance().current);
        assertEquals(2, UiStrings.language);
        assertEquals("Select", menu.titleCommand.text);
        assertFalse(menu.map.showMesh);
        assertEquals(0, Palette.theme);
        assertTrue(menu.map.state != 0);
        assertEquals("Lach Tray", menu.map.mapData.grid.names[4]);
        // Byte 10 of the config record holds the language and byte 12 the theme index.
        byte[] config = StringUtil.readFileBytes("haiphong.map.config");
        assertEquals(2, config[10]);
        assertEquals(MapCanvas.themeIndex, config[12]);
    }

    @Test
    public void aLanguageChangeReachesTheStreetNamesAndKeepsTheShownPlaces() throws Exception {
        HanoiMenu menu = Phone.start();
        Phone.toggleAtmAndShow();
        // Clear leaves the shown places, which must still count 3 + 3 after the language change.
        Phone.press(Phone.CLEAR);
        settings((1 - UiStrings.language + 3) % 3, 0, 0, 0);
        Phone.press(Phone.SOFT_LEFT);
        assertTrue(menu.map.state != 0);
        assertEquals("Dien Bien Phu", menu.map.mapData.grid.names[2]);
        assertTrue(PlaceStore.categoryLoaded[2]);
        assertEquals(3 + 3, menu.map.mapData.layer.placeCount);
        // From language 1, two steps right wrap around to index 0.
        settings(2, 0, 0, 0);
        Phone.press(Phone.SOFT_LEFT);
        assertTrue(menu.map.state != 0);
        assertEquals("Điện Biên Phủ", menu.map.mapData.grid.names[2]);
        assertEquals("Chọn", menu.titleCommand.text);
    }

    @Test
    public void backOnSettingsKeepsTheOldValues() throws Exception {
        HanoiMenu menu = Phone.start();
        int language = UiStrings.language;
        boolean background = menu.map.showMesh;
        settings(1, 1, 1, 1);
        // The right soft key leaves Settings without applying the choices.
        Phone.press(Phone.SOFT_RIGHT);
        assertSame(menu, Game.getInstance().current);
        assertEquals(language, UiStrings.language);
        assertEquals(background, menu.map.showMesh);
        assertTrue(menu.map.state != 0);
    }
}
