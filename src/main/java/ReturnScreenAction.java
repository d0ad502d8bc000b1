/**
 * Ignores the event and sets the mode given at construction, then its menu.
 */
final class ReturnScreenAction implements ActionHandler {
	/** Target menu to return to */
	private HanoiMenu nextPanel;
	/** Target mode to set */
	private final Mode panel;

	ReturnScreenAction(HanoiMenu nextPanel, Mode panel) {
		this.nextPanel = nextPanel;
		this.panel = panel;
	}

	/** Sets the target mode and menu */
	public final void handle(Event event) {
		Game.getInstance().setMode(panel);
		Game.getInstance().setMenu(nextPanel);
	}
}
