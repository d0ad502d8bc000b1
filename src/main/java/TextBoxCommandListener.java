import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * Command listener for TextBox dialogs.
 * Updates the TextInput component with the entered value.
 *
 */
final class TextBoxCommandListener implements CommandListener {
	private TextInput textInput;
	private final TextBox textBox;

	TextBoxCommandListener(TextInput textInput, TextBox textBox) {
		this.textInput = textInput;
		this.textBox = textBox;
	}

	/**
	 * Handles command actions from the TextBox.
	 *
	 * @param command The command that was triggered
	 * @param displayable The displayable that generated the event
	 */
	public final void commandAction(Command command, Displayable displayable) {
		// Only a command whose label equals the English OK label copies the box text into the
		// input. Any other command leaves the input unchanged.
		if (command.getLabel().equals(ButtonLabels.getOk())) {
			textInput.setText(textBox.getString());
		}
		Display.getDisplay(Game.midlet).setCurrent(Game.getInstance());
		Game.getInstance().setFullScreenMode(true);
	}
}
