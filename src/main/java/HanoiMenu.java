/*
 * Runs the main map screen: it creates the soft-key events, routes every one of them back to
 * itself, and turns menu choices into calls on the map canvas or into pushed form panels. handle
 * receives raw events and tests them in turn against the commands of the category list, the street
 * search panel and the place search panel, then builds the Menu and Select popups. The label
 * picked in a popup comes back through handleCommand, which matches it against localized strings
 * and stops at the first match. The category list created for a place search is kept afterwards,
 * because the place panel's search reads its cursor to know which category to search.
 */
import java.util.Vector;

// Main screen. Owns the MapCanvas, the search panels and the place category
// list, and shows the help screen (index 0 is Vietnamese, 1 is Tieng Viet
// without diacritics, 2 is English).
public final class HanoiMenu extends Screen implements ActionHandler {

    /**
     * Child widget filling the screen; nearly every command delegates to it, and its state,
     * routeSet and selectedIndices fields decide which menu entries appear.
     */
    MapCanvas map;
    private TextInput streetPanel = null;
    private TextLabel streetLabel;
    private TextInput placePanel = null;
    private TextLabel placeLabel;
    /**
     * Rebuilt on each place search and never cleared, so after the first one it stays non-null and
     * handle keeps testing events against its commands.
     */
    private OptionList loadList;
    /**
     * Built once in layoutPanels and pushed again by showHelp on every Help command, so the same
     * text view is reused.
     */
    final Mode helpScreen = new Mode();
    private TextView helpText = new TextView(0, 0, Screen.width, Screen.height);
    /**
     * Shared by all instances and indexed by UiStrings.language; layoutPanels reads one file per
     * language into it.
     */
    private static final String[] helpTexts = new String[3];

    public HanoiMenu() {
        Util.initTables();
        wrap = true;
        hasMenu = true;
        needsRedraw = true;
        map = new MapCanvas();
        map.setBounds(0, 0, Screen.width - 1, Screen.height - 1);
        add(map);
        map.setup();
        show(map);
        // Both soft keys are handled by this screen; handle rebuilds their popup menus each time
        // from the current map state.
        menuCommand = new Event("Menu");
        titleCommand = new Event(UiStrings.getSelect());
        menuCommand.setHandler(this);
        titleCommand.setHandler(this);
    }

    /**
     * Must run before the search-route or place commands, because handleCommand and handle use
     * streetPanel, placePanel and placeLabel without null checks.
     */
    public final void layoutPanels() {
        // Label and input share one row lineHeight + 4 tall at the bottom of the map; the input
        // starts where the label ends and takes the remaining width.
        streetLabel = new TextLabel(UiStrings.getName() + ":", 0,
                map.height + 2 - Game.lineHeight - 5, TextMetrics.getStringWidth(UiStrings.getName() + ":"),
                Game.lineHeight + 4);
        streetPanel = new TextInput();
        streetPanel.leftCommand = new Event(UiStrings.getBack());
        streetPanel.rightCommand = new Event(UiStrings.getSearch());
        streetPanel.leftCommand.setHandler(this);
        streetPanel.rightCommand.setHandler(this);
        // The top is map.y + map.height - lineHeight - 4, so adding the height lineHeight + 4 puts
        // the row's bottom exactly at map.y + map.height.
        streetPanel.setBounds(streetLabel.width, map.y + map.height + 1 - Game.lineHeight - 5, Screen.width - streetLabel.width, Game.lineHeight + 4);
        streetPanel.setSelected(0);
        streetPanel.padX = 10;
        streetPanel.padY = 10;
        // The panel shows the grid's names array, and the search branch in handle indexes that
        // same array with getSelected, so both must keep the same order.
        streetPanel.setItems(map.mapData.grid.names);
        streetPanel.setVisibleRows(19);

        placeLabel = new TextLabel(UiStrings.getName() + ":", 0,
                map.height + 2 - Game.lineHeight - 5, TextMetrics.getStringWidth("Ten: "), Game.lineHeight + 4);
        placePanel = new TextInput();
        placePanel.leftCommand = new Event(UiStrings.getBack());
        placePanel.rightCommand = new Event(UiStrings.getSearch());
        placePanel.leftCommand.setHandler(this);
        placePanel.rightCommand.setHandler(this);
        placePanel.setBounds(placeLabel.width, map.y + map.height + 1 - Game.lineHeight - 5, Screen.width - placeLabel.width, Game.lineHeight + 4);
        placePanel.setSelected(0);
        placePanel.padX = 10;
        placePanel.padY = 10;

        // Each language name builds a path of the form "/" + name + "_help.txt"; slot x must match
        // the language index used to pick the text below.
        for (int x = 0; x < 3; x++) {
            String lang = UiStrings.getLanguageName(x);
            helpTexts[x] = StringUtil.readText("/" + lang + "_help.txt");
        }

        helpScreen.fullScreen = true;
        helpScreen.setContent(helpText);
        helpScreen.leftCommand = new Event(UiStrings.getBack());
        helpScreen.leftCommand.setHandler(new MenuCommandHandler(this));
        helpText.setText(helpTexts[UiStrings.language]);
    }

    public final void handleCommand(String cmd) {
        if (cmd.equals("Load map")) {
            map.openMap("hanoi.map");
            return;
        }

        if (cmd.equals(UiStrings.getSearchRoute())) {
            streetPanel.addItem("");
            add(streetLabel);
            add(streetPanel);
            show(streetPanel);
            // Passes map.height reduced by lineHeight + 5; every exit path of the street and place
            // panels in handle passes map.height + lineHeight + 5, undoing this.
            map.setPosition(map.width, map.height - Game.lineHeight - 5);
            return;
        }

        if (cmd.equals(UiStrings.getSearchPlace())) {
            // Mode 2 draws a check box on each row; the list fills the bottom 3 * lineHeight + 4
            // pixels across the full width and shows the category names in the current language.
            loadList = new OptionList(
                    PlaceStore.placeNamesFull[UiStrings.language], 0,
                    Screen.height - Game.lineHeight * 3 - 4, Screen.width,
                    Game.lineHeight * 3 + 4, 2);
            // Check marks start from PlaceStore.categoryLoaded, so the list opens showing the
            // categories that are loaded now.
            for (int i = 0; i < PlaceStore.categoryCount - 1; i++) {
                loadList.setChecked(i, PlaceStore.categoryLoaded[i]);
            }
            // The constructor leaves the cursor on the last item; this moves it and the visible
            // window back to the first.
            loadList.resetCursor(0);
            loadList.leftCommand = new Event(UiStrings.getDetails());
            loadList.rightCommand =
                    new Event(UiStrings.getShow() + "/"
                            + UiStrings.getHide());
            loadList.backCommand = new Event(UiStrings.getBack());
            loadList.leftCommand.setHandler(this);
            loadList.rightCommand.setHandler(this);
            loadList.backCommand.setHandler(this);
            add(loadList);
            show(loadList);
            return;
        }

        if (cmd.equals(UiStrings.getExit())) {
            map.saveConfig();
            Game.getInstance().exit();
            return;
        }

        if (cmd.equals(UiStrings.getSetStart())) {
            map.setStart();
            return;
        }

        if (cmd.equals(UiStrings.getSetEnd())) {
            map.setEnd();
            return;
        }

        if (cmd.equals(UiStrings.getSavePlace())) {
            final Mode savePanel = new Mode();
            final TextInput nameField = FormItems.addTextField(savePanel, UiStrings.getName(), null, -1, 0);
            final TextInput descField = FormItems.addTextField(savePanel, UiStrings.getDescription(), null, -1, 0);
            savePanel.actionCommand = new Event(UiStrings.getSave());
            // Save receives both text fields and the panel so it can read the entered name and
            // description; Back receives only the panel.
            savePanel.actionCommand.setHandler(new ShowRouteAction(this, nameField, descField, savePanel));
            savePanel.rightCommand = new Event(UiStrings.getBack());
            savePanel.rightCommand.setHandler(new ReturnScreenAction(this, savePanel));
            savePanel.setFocus(nameField);
            Game.getInstance().push(savePanel);
            Game.getInstance().show(savePanel);
            return;
        }

        if (cmd.equals(UiStrings.getDeleteResult())) {
            map.clearRoute();
            return;
        }

        if (cmd.equals(UiStrings.getMove())) {
            map.startAnimation();
            return;
        }

        if (cmd.equals(UiStrings.getSettings())) {
            // Settings as they were before the form opened; they go to the Back handler, while
            // Save gets the choice widgets that hold the edited values.
            final int oldLanguage = UiStrings.language;
            final boolean oldShowMap = map.showMesh;
            final int oldTheme = Palette.theme;

            final Mode settingsPanel = new Mode();
            final Setting languageChoice = FormItems.addChoice(settingsPanel, UiStrings.getLanguage(),
                    new String[] {"Ti\u1ebfng Vi\u1ec7t", "Tieng Viet", "English"}, -1);
            final Setting backgroundChoice = FormItems.addChoice(settingsPanel, UiStrings.getShowBackground(),
                    new String[] {UiStrings.getShow(), UiStrings.getHide()}, -1);
            final Setting themeChoice = FormItems.addChoice(settingsPanel, UiStrings.getChooseTheme(),
                    new String[] {UiStrings.getBlue(), UiStrings.getGreen(),
                            UiStrings.getPink(), UiStrings.getGray()}, -1);
            final Setting mapColorChoice = FormItems.addChoice(settingsPanel, UiStrings.getChooseMapColor(),
                    new String[] {UiStrings.getOrange(), UiStrings.getGreen(),
                            UiStrings.getBlue()}, -1);
            // Choices start on the active theme and map color, so each choice's option order must
            // match the index that Palette.theme and MapCanvas.themeIndex use.
            themeChoice.value = Palette.theme;
            mapColorChoice.value = MapCanvas.themeIndex;

            UrlOpenAction urlAction = new UrlOpenAction(this);
            FormItems.addSpacer(settingsPanel, -1);
            String downloadLabel = UiStrings.getDownloadMap();
            // The button is as wide as its label, but never wider than the form
            int labelWidth = TextMetrics.getStringWidth(downloadLabel);
            int buttonWidth = settingsPanel.itemWidth;
            if (labelWidth < buttonWidth) {
                buttonWidth = labelWidth;
            }
            // Placed at the form's current item position; instead of a soft key, its listener is
            // the UrlOpenAction bound to this screen.
            TextField downloadField = new TextField(downloadLabel, settingsPanel.itemX, settingsPanel.itemY,
                    buttonWidth, Game.lineHeight + 4);
            downloadField.listener = urlAction;
            settingsPanel.setContent(downloadField);
            FormItems.addSpacer(settingsPanel, -1);

            languageChoice.value = UiStrings.language;
            // Option 0 is Show and 1 is Hide, so showMesh true selects 0.
            backgroundChoice.value = map.showMesh ? 0 : 1;

            settingsPanel.leftCommand = new Event(UiStrings.getSave());
            settingsPanel.leftCommand.setHandler(new ResumeAction(this, backgroundChoice, languageChoice, themeChoice, mapColorChoice, settingsPanel));
            settingsPanel.rightCommand = new Event(UiStrings.getBack());
            settingsPanel.rightCommand.setHandler(new ApplySettingsAction(this, oldLanguage, oldShowMap, oldTheme, settingsPanel));
            settingsPanel.setFocus(languageChoice);
            Game.getInstance().push(settingsPanel);
            Game.getInstance().show(settingsPanel);
            return;
        }

        if (cmd.equals(UiStrings.getHelp())) {
            showHelp();
            return;
        }

        if (cmd.equals(UiStrings.getViewRoute())) {
            String routeInfo = map.describeRoute();
            final Mode viewPanel = new Mode();
            final TextView routeView = new TextView(0, 0, Screen.width, Screen.height);
            viewPanel.fullScreen = true;
            viewPanel.setContent(routeView);
            viewPanel.leftCommand = new Event(UiStrings.getBack());
            viewPanel.leftCommand.setHandler(new SwitchScreenAction(this, viewPanel));
            routeView.setText(routeInfo);
            Game.getInstance().push(viewPanel);
            Game.getInstance().show(viewPanel);
            viewPanel.setFocus(routeView);
            return;
        }
    }

    /**
     * Pushes the help screen built by layoutPanels, shows it and gives focus to its text view.
     */
    private void showHelp() {
        Game.getInstance().push(helpScreen);
        Game.getInstance().show(helpScreen);
        helpScreen.setFocus(helpText);
    }

    /**
     * The three panel blocks and the menu block are tested one after another, not as alternatives;
     * each compares evt with specific Event objects, and the null checks cover panels not created
     * yet.
     */
    public final void handle(Event evt) {
        // Handle place category list
        if (loadList != null) {
            if (evt.equals(loadList.leftCommand)) {
                remove(loadList);
                // The cursor is the category index; it is read again from loadList when the place
                // search fires.
                int selected = loadList.getCursor();
                map.mapData.layer.loadCategory(selected);
                placeLabel.text = PlaceStore.placeNamesShort[UiStrings.language][selected];
                String[] names = map.mapData.layer.getPlaceNames(selected);
                // A category without names becomes an empty array, so setItems and the trailing
                // empty item still work.
                if (names == null) {
                    names = new String[0];
                }
                System.out.println("placeName len : " + names.length);
                placePanel.setItems(names);
                placePanel.addItem("");
                add(placeLabel);
                add(placePanel);
                show(placePanel);
                map.setPosition(map.width, map.height - Game.lineHeight - 5);
            } else if (evt.equals(loadList.rightCommand)) {
                // Any exception while reloading is printed and swallowed; the map is redrawn
                // afterwards either way.
                try {
                    map.selectedIndices = null;
                    // getChecked hands over the list's own array, so PlaceStore.categoryLoaded and
                    // the list share it and later toggles change both.
                    PlaceStore.categoryLoaded = loadList.getChecked();
                    map.mapData.layer.loadAllCategories();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                map.needsRedraw = true;
                map.renderBuffer(true);
            } else if (evt.equals(loadList.backCommand)) {
                remove(loadList);
                show(map);
            }
        }

        // Handle name search panel
        if (streetPanel != null) {
            if (evt.equals(streetPanel.leftCommand)) {
                map.setPosition(map.width, map.height + Game.lineHeight + 5);
                remove(streetLabel);
                remove(streetPanel);
                show(map);
            } else if (evt.equals(streetPanel.rightCommand)) {
                int idx = streetPanel.getSelected();
                // getSelected indexes the same names array that layoutPanels gave to the panel.
                map.selectByName(map.mapData.grid.names[idx]);
                map.setPosition(map.width, map.height + Game.lineHeight + 5);
                remove(streetLabel);
                remove(streetPanel);
                show(map);
            }
        }

        // Handle place search panel
        if (placePanel != null) {
            if (evt.equals(placePanel.leftCommand)) {
                map.setPosition(map.width, map.height + Game.lineHeight + 5);
                remove(placeLabel);
                remove(placePanel);
                show(map);
                // Leaving the place panel reloads all categories, whereas Details loaded only the
                // chosen one.
                map.mapData.layer.loadAllCategories();
            } else if (evt.equals(placePanel.rightCommand)) {
                // The category comes from loadList's cursor, still the one chosen when Details
                // opened this panel; the name is looked up in that category's list by the panel's
                // selected index.
                map.selectByType(map.mapData.layer.getPlaceNames(loadList.getCursor())[placePanel.getSelected()], loadList.getCursor());
                remove(placeLabel);
                remove(placePanel);
                show(map);
                map.setPosition(map.width, map.height + Game.lineHeight + 5);
            }
        }

        // Handle menu / select commands
        if (evt.equals(menuCommand)) {
            Vector items = new Vector();
            if (map.state != MapCanvas.STATE_IDLE) {
                items.addElement(UiStrings.getSearchRoute());
                items.addElement(UiStrings.getSearchPlace());
                items.addElement(UiStrings.getSettings());
                items.addElement(UiStrings.getHelp());
                items.addElement(UiStrings.getExit());
            } else {
                items.addElement("Load map");
                items.addElement(UiStrings.getExit());
            }
            Game.getInstance().showMenu(items, 0, this);
        } else if (evt.equals(titleCommand)) {
            Vector items = new Vector();
            if (map.state != MapCanvas.STATE_IDLE) {
                items.addElement(UiStrings.getSetStart());
                items.addElement(UiStrings.getSetEnd());
                items.addElement(UiStrings.getSavePlace());
                // Delete result appears when there is a route or a selection; Move and View route
                // need a route.
                if (map.routeSet || map.selectedIndices != null) {
                    items.addElement(UiStrings.getDeleteResult());
                }
                if (map.routeSet) {
                    items.addElement(UiStrings.getMove());
                    items.addElement(UiStrings.getViewRoute());
                }
                Game.getInstance().showMenu(items, 2, this);
            }
        }
    }

    /**
     * Re-reads the Select label so the title soft key follows the current language; the null check
     * covers a menu whose title command was never set.
     */
    static void refreshTitle(HanoiMenu menu) {
        if (menu.titleCommand != null) {
            menu.titleCommand.text = UiStrings.getSelect();
        }
    }
}
