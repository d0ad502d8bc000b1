/*
 * Checks the search panels opened from the left soft-key menu. Search Route picks a street by
 * moving the selection, typing into a TextBox or setText, then centres it. Search Place lists the
 * places of the ticked categories and centres the one chosen. Each test ends with focus back on
 * the map.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SearchTest {

    @Test
    public void searchStreetCentresTheStreetChosenByTyping() throws Exception {
        HanoiMenu menu = Phone.start();
        int height = menu.map.height;
        Phone.choose(Phone.SOFT_LEFT, UiStrings.getSearchRoute());
        TextInput panel = (TextInput) menu.focus;
        // While the panel shows, the map is shorter by one text line plus 5 pixels, and closing
        // the panel restores the height.
        assertEquals(height - Game.lineHeight - 5, menu.map.height);
        int selected = panel.getSelected();
        Phone.press(Phone.DOWN);
        assertEquals(selected + 1, panel.getSelected());
        Phone.press(Phone.FIRE);
        // FIRE opened the TextBox; "lach" with OK selects index 4, and SOFT_RIGHT then centres
        // that street at zoom 5 and names it in hoverLabel.
        Phone.type("lach", ButtonLabels.getOk());
        assertEquals(4, panel.getSelected());
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(5, Phone.intField(menu.map, "zoom"));
        assertEquals("Lạch Tray", Phone.get(menu.map, "hoverLabel"));
        assertEquals(height, menu.map.height);
        assertSame(menu.map, menu.focus);
    }

    @Test
    public void typedTextSelectsTheFirstStreetThatBeginsWithIt() throws Exception {
        HanoiMenu menu = Phone.start();
        Phone.choose(Phone.SOFT_LEFT, UiStrings.getSearchRoute());
        TextInput panel = (TextInput) menu.focus;
        // setText moves the selection at once. "xyz" matches nothing and a cancelled TextBox
        // changes nothing, so index 2 stays selected.
        panel.setText("tran h");
        assertEquals(7, panel.getSelected());
        panel.setText("ĐIỆN");
        assertEquals(2, panel.getSelected());
        panel.setText("xyz");
        assertEquals(2, panel.getSelected());
        Phone.press(Phone.FIRE);
        Phone.type("minh", ButtonLabels.getCancel());
        assertEquals(2, panel.getSelected());
        Phone.press(Phone.SOFT_LEFT);
        assertSame(menu.map, menu.focus);
    }

    @Test
    public void searchPlaceShowsTheCheckedCategoriesAndFindsAPlace() throws Exception {
        HanoiMenu menu = Phone.start();
        // Ticking ATM loads category 2 and adds its three places to the three already shown.
        Phone.toggleAtmAndShow();
        assertTrue(PlaceStore.categoryLoaded[2]);
        assertEquals(3 + 3, menu.map.mapData.layer.placeCount);

        Phone.press(Phone.SOFT_LEFT);
        TextInput panel = (TextInput) menu.focus;
        // The place list ends with an empty item. DOWN then SOFT_RIGHT centres the second place,
        // and both marked indices name Vietcombank.
        assertArrayEquals(new String[] {"Agribank", "Vietcombank", ""}, (String[]) Phone.get(panel, "items"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals("ATM Vietcombank", Phone.get(menu.map, "hoverLabel"));
        assertEquals(5, Phone.intField(menu.map, "zoom"));
        int[] marked = menu.map.selectedIndices;
        assertEquals(2, marked.length);
        assertEquals("Vietcombank", menu.map.mapData.layer.placeNames[marked[0]]);
        assertEquals("Vietcombank", menu.map.mapData.layer.placeNames[marked[1]]);

        // A second toggle unticks ATM, unloading the category and bringing the count back to 3.
        Phone.toggleAtmAndShow();
        assertFalse(PlaceStore.categoryLoaded[2]);
        assertEquals(3, menu.map.mapData.layer.placeCount);
        Phone.press(Phone.CLEAR);
        assertSame(menu.map, menu.focus);
    }

    @Test
    public void aCategoryWithNoPlacesGivesAnEmptyPanel() throws Exception {
        HanoiMenu menu = Phone.start();
        Phone.choose(Phone.SOFT_LEFT, UiStrings.getSearchPlace());
        // DOWN moves to the second row, whose category gives a panel holding only the empty item.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT_LEFT);
        TextInput panel = (TextInput) menu.focus;
        assertArrayEquals(new String[] {""}, (String[]) Phone.get(panel, "items"));
        Phone.press(Phone.SOFT_LEFT);
        assertSame(menu.map, menu.focus);
    }
}
