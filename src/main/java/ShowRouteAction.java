/**
 * Both inputs are read when the action fires, so the latest edits are used. savePlace is called
 * before the screen switches.
 */
final class ShowRouteAction implements ActionHandler {
	/** Target menu to show */
	private HanoiMenu nextPanel;
	/** Name input */
	private final TextInput nameInput;
	/** Description input */
	private final TextInput descriptionInput;
	/** Target mode to set */
	private final Mode panel;

	ShowRouteAction(HanoiMenu nextPanel, TextInput nameInput, TextInput descriptionInput, Mode panel) {
		this.nextPanel = nextPanel;
		this.nameInput = nameInput;
		this.descriptionInput = descriptionInput;
		this.panel = panel;
	}

	/** Saves the place at the cursor and shows the map */
	public final void handle(Event event) {
		nextPanel.map.savePlace(nameInput.getText(), descriptionInput.getText());
		Game.getInstance().setMode(panel);
		Game.getInstance().setMenu(nextPanel);
	}
}
