/**
 * Fires whatever the event: sets the fixed mode first, then the fixed menu.
 */
final class SwitchScreenAction implements ActionHandler {
	/** Target menu to switch to */
	private HanoiMenu nextPanel;
	/** Target mode to set */
	private final Mode panel;

	SwitchScreenAction(HanoiMenu nextPanel, Mode panel) {
		this.nextPanel = nextPanel;
		this.panel = panel;
	}

	/** Sets the target mode and menu */
	public final void handle(Event event) {
		Game.getInstance().setMode(panel);
		Game.getInstance().setMenu(nextPanel);
	}
}
