/**
 * Static utility class providing button labels and messages.
 * Each array holds English, Vietnamese without diacritics and
 * Vietnamese with diacritics; the getters return the English entry.
 *
 */
public final class ButtonLabels {
    /**
     * English comes first here, the reverse of UiStrings, where English is index 2. Do not index
     * these arrays with UiStrings.language.
     */
    private static final String[] okLabels = new String[] {"OK", "Dong y", "Đồng ý"};
    private static final String[] cancelLabels = new String[] {"Cancel", "Dong", "Đóng"};
    private static final String[] yesLabels = new String[] {"Yes", "Co", "Có"};
    private static final String[] noLabels = new String[] {"No", "Khong", "Không"};
    private static final String[] clearLabels = new String[] {"Clear", "Xoa", "Xóa"};
    private static final String[] selectLabels = new String[] {"Select", "Chon", "Chọn"};
    private static final String[] editLabels = new String[] {"Edit", "Thay doi", "Thay Đổi"};
    private static final String[] menuLabels = new String[] {"Menu", "Menu", "Menu"};
    private static final String[] nothingLabels = new String[] {"Nothing", "Trong", "Trống"};

    /**
     * Gets the OK button label.
     *
     * @return OK label in English
     */
    public static String getOk() {
        // Always index 0, so button labels stay English whatever language is selected.
        // TextBoxCommandListener compares command labels with this value.
        return okLabels[0];
    }

    /**
     * Gets the Cancel button label.
     *
     * @return Cancel label in English
     */
    public static String getCancel() {
        return cancelLabels[0];
    }

    /**
     * Gets the Clear button label.
     *
     * @return Clear label in English
     */
    public static String getClear() {
        return clearLabels[0];
    }

    /**
     * Gets the Select button label.
     *
     * @return Select label in English
     */
    public static String getSelect() {
        return selectLabels[0];
    }

    /**
     * Gets the "Nothing" label.
     *
     * @return Nothing label in English
     */
    public static String getNothing() {
        return nothingLabels[0];
    }
}
