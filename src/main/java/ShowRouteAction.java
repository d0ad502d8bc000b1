/**
 * Both inputs are read when the action fires, so the latest edits are used. searchRoute is called
 * before the screen switches.
 */
final class ShowRouteAction implements ActionHandler {
	/** Target menu to show */
	private HanoiMenu nextPanel;
	/** Start point input */
	private final TextInput fromInput;
	/** End point input */
	private final TextInput toInput;
	/** Target mode to set */
	private final Mode panel;

	ShowRouteAction(HanoiMenu nextPanel, TextInput fromInput, TextInput toInput, Mode panel) {
		this.nextPanel = nextPanel;
		this.fromInput = fromInput;
		this.toInput = toInput;
		this.panel = panel;
	}

	/** Searches and displays the route */
	public final void handle(Event event) {
		nextPanel.map.searchRoute(fromInput.getText(), toInput.getText());
		Game.getInstance().setMode(panel);
		Game.getInstance().setMenu(nextPanel);
	}
}
