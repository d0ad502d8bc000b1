/**
 * Factory class for creating form items (text fields, choice groups)
 * with labels.
 */
public final class FormItems {

	/**
	 * Creates a text field with label.
	 *
	 * @param mode the form to add the field to
	 * @param fieldLabel the label for the field
	 * @param hint unused
	 * @param inputMode unused
	 * @param maxLength unused
	 * @return the created TextInput item
	 */
	public static TextInput addTextField(Mode mode, String fieldLabel, String[] hint, int inputMode, int maxLength) {
		// Create label for the field
		TextLabel lbl = new TextLabel(fieldLabel, mode.x + 15, mode.y, mode.width, Game.itemHeight + 2);
		// Label and input share the same x and y. The input is 2 pixels taller and 20 pixels
		// narrower, so it ends 5 pixels before the form's right edge.
		mode.add(lbl);

		// Create the text input
		TextInput txt = new TextInput();
		txt.setBounds(mode.x + 15, mode.y, mode.width - 20, Game.itemHeight + 4);
		txt.setConstraints(0);
		mode.add(txt);

		return txt;
	}

	/**
	 * Creates a choice/dropdown selector with label.
	 *
	 * @param mode the form to add the choice to
	 * @param choiceLabel the label for the choice
	 * @param options the items of the selector
	 * @param itemCount unused
	 * @return the created Setting item
	 */
	public static Setting addChoice(Mode mode, String choiceLabel, String[] options, int itemCount) {
		// Create label for the choice
		TextLabel lbl = new TextLabel(choiceLabel, mode.x, mode.y, mode.width, Game.itemHeight + 2);
		// Unlike the text field, the choice label and selector start at mode.x with no inset and
		// span the full mode.width.
		mode.add(lbl);

		// Create the setting selector
		Setting selector = new Setting(options, mode.x, mode.y, mode.width, Game.itemHeight + 4);
		mode.add(selector);

		return selector;
	}

	/**
	 * Adds a spacing element of fixed height for layout.
	 *
	 * @param mode the form to add spacing to
	 * @param height unused
	 */
	public static void addSpacer(Mode mode, int height) {
		// The spacer always takes 10 pixels, whatever height is passed.
		TextLabel spacer = new TextLabel("", mode.x, mode.y, mode.width, 10);
		mode.add(spacer);
	}
}
