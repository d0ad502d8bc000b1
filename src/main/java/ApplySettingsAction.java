/**
 * The settings are captured when the action is built, not read when it fires. The language value
 * must be 0 to 2, or every UiStrings getter throws.
 */
final class ApplySettingsAction implements ActionHandler {
	/** Target menu to set */
	private HanoiMenu nextPanel;
	/** New language index */
	private final int language;
	/** New background visibility flag */
	private final boolean showMesh;
	/** New theme index */
	private final int theme;
	/** Target mode to set */
	private final Mode panel;

	ApplySettingsAction(HanoiMenu nextPanel, int language, boolean showMesh, int theme, Mode panel) {
		this.nextPanel = nextPanel;
		this.language = language;
		this.showMesh = showMesh;
		this.theme = theme;
		this.panel = panel;
	}

	/** Applies new settings and sets the next panel */
	public final void handle(Event event) {
		UiStrings.language = this.language;
		nextPanel.map.showMesh = this.showMesh;
		Palette.theme = this.theme;
		Game.getInstance().setMode(panel);
		Game.getInstance().setMenu(nextPanel);
	}
}
