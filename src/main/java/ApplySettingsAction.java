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
	private final boolean enabled;
	/** New theme index */
	private final int colorIndex;
	/** Target mode to set */
	private final Mode panel;

	ApplySettingsAction(HanoiMenu nextPanel, int language, boolean enabled, int colorIndex, Mode panel) {
		this.nextPanel = nextPanel;
		this.language = language;
		this.enabled = enabled;
		this.colorIndex = colorIndex;
		this.panel = panel;
	}

	/** Applies new settings and sets the next panel */
	public final void handle(Event event) {
		UiStrings.language = this.language;
		nextPanel.map.showMesh = this.enabled;
		Palette.theme = this.colorIndex;
		Game.getInstance().setMode(panel);
		Game.getInstance().setMenu(nextPanel);
	}
}
