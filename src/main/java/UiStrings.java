/**
 * Every string array holds three entries in the order of the language index. This order is the
 * reverse of ButtonLabels. Adding a language means extending every array at the same position, or
 * that array's getter throws.
 */
public final class UiStrings {
	public static int routeMode = 0;
	public static int zoomLevel = 2;
	/** Current language index (0 = Vietnamese, 1 = Vietnamese without accents, 2 = English) */
	public static int language = 0;
	/** The language (English) in which a place reads "name category"; the others read "category name". */
	public static final int defaultLanguage = 2;

	// UI Labels
	private static final String[] selectStrings = new String[] {"Chọn", "Chon", "Select"};
	private static final String[] searchRouteStrings = new String[] {"Tìm đường", "Tim duong", "Search Street"};
	private static final String[] searchPlaceStrings = new String[] {"Tìm địa điểm", "Tim dia diem", "Search Place"};
	private static final String[] settingsStrings = new String[] {"Cấu hình", "Cau hinh", "Settings"};
	private static final String[] setStartStrings = new String[] {"Đặt điểm đầu", "Dat diem dau", "Set Start Point"};
	private static final String[] setEndStrings = new String[] {"Đặt điểm cuối", "Dat diem cuoi", "Set End Point"};
	private static final String[] deleteResultStrings = new String[] {"Xóa kết quả", "Xoa ket qua", "Delete result"};
	private static final String[] nameStrings = new String[] {"Tên", "Ten", "Name"};
	private static final String[] backStrings = new String[] {"Trở về", "Tro ve", "Back"};
	private static final String[] searchStrings = new String[] {"Tìm", "Tim", "Search"};
	private static final String[] exitStrings = new String[] {"Thoát", "Thoat", "Exit"};
	private static final String[] savePlaceStrings = new String[] {"Lưu vị trí", "Luu vi tri", "Save place"};
	private static final String[] moveStrings = new String[] {"Di chuyển", "Di chuyen", "Move"};
	private static final String[] saveStrings = new String[] {"Lưu", "Luu", "Save"};
	private static final String[] descriptionStrings = new String[] {"Chú thích", "Chu thich", "Description"};
	private static final String[] detailsStrings = new String[] {"Chi tiết", "Chi tiet", "Details"};
	private static final String[] showStrings = new String[] {"Bật", "Bat", "Show"};
	private static final String[] hideStrings = new String[] {"Tắt", "Tat", "Hide"};
	private static final String[] languageStrings = new String[] {"Ngôn ngữ", "Ngon ngu", "Language"};
	private static final String[] showBackgroundStrings = new String[] {"Hiển thị nền", "Hien thi nen", "Show Background"};
	private static final String[] downloadMapStrings = new String[] {"Tải bản đồ mới", "Tai ban do moi", "Download new map"};
	private static final String[] helpStrings = new String[] {"Hướng dẫn", "Huong dan", "Help"};
	private static final String[] languageNameStrings = new String[] {"VIET", "VIETKD", "ENG"};
	private static final String[] goStraightStrings = new String[] {"Đi thẳng", "Di thang", "Go straight"};
	private static final String[] turnLeftStrings = new String[] {"Rẽ trái", "Re trai", "Turn left"};
	private static final String[] turnRightStrings = new String[] {"Rẽ phải", "Re phai", "Turn right"};
	private static final String[] totalLengthStrings = new String[] {"Tổng độ dài là", "Tong do dai la", "Total length is"};
	private static final String[] viewRouteStrings = new String[] {"Xem lộ trình", "Xem lo trinh", "View Details"};
	private static final String[] chooseThemeStrings = new String[] {"Chọn màu theme", "Chon mau theme", "Choose Theme Color"};

	// Theme color names
	private static final String[] greenStrings = new String[] {"Xanh lá", "Xanh la", "Green"};
	private static final String[] blueStrings = new String[] {"Xanh ngọc", "Xanh ngoc", "Blue"};
	private static final String[] pinkStrings = new String[] {"Hồng", "Hong", "Pink"};
	private static final String[] grayStrings = new String[] {"Xám", "Xam", "Gray"};
	private static final String[] orangeStrings = new String[] {"Cam", "Cam", "Orange"};

	// Map selection
	private static final String[] chooseMapColorStrings = new String[] {"Chọn màu bản đồ", "Chon mau ban do", "Choose map color"};
	private static final String[] chooseMapStrings = new String[] {"Chọn bản đồ", "Chon ban do", "Choose Map"};

	// City names
	private static final String[] hoChiMinhStrings = new String[] {"Hồ Chí Minh", "Ho Chi Minh", "Ho Chi Minh"};
	private static final String[] haNoiStrings = new String[] {"Hà Nội", "Ha Noi", "Ha Noi"};
	private static final String[] daNangStrings = new String[] {"Đà Nẵng", "Da Nang", "Da Nang"};
	private static final String[] vungTauStrings = new String[] {"Vũng Tàu", "Vung Tau", "Vung Tau"};
	private static final String[] nhaTrangStrings = new String[] {"Nha Trang", "Nha Trang", "Nha Trang"};
	private static final String[] daLatStrings = new String[] {"Đà Lạt", "Da Lat", "Da Lat"};

	/** Vietnamese: Chọn / No accents: Chon / English: Select */
	public static String getSelect() {
		// Each getter reads language when called, with no range check. A string fetched earlier
		// keeps its old text after the language changes, so callers must fetch it again to show
		// the new language. A language value outside 0 to 2 makes every getter throw
		// ArrayIndexOutOfBoundsException.
		return selectStrings[language];
	}

	/** Vietnamese: Tìm đường / No accents: Tim duong / English: Search Street */
	public static String getSearchRoute() {
		return searchRouteStrings[language];
	}

	/** Vietnamese: Tìm địa điểm / No accents: Tim dia diem / English: Search Place */
	public static String getSearchPlace() {
		return searchPlaceStrings[language];
	}

	/** Vietnamese: Cấu hình / No accents: Cau hinh / English: Settings */
	public static String getSettings() {
		return settingsStrings[language];
	}

	/** Vietnamese: Đặt điểm đầu / No accents: Dat diem dau / English: Set Start Point */
	public static String getSetStart() {
		return setStartStrings[language];
	}

	/** Vietnamese: Đặt điểm cuối / No accents: Dat diem cuoi / English: Set End Point */
	public static String getSetEnd() {
		return setEndStrings[language];
	}

	/** Vietnamese: Xóa kết quả / No accents: Xoa ket qua / English: Delete result */
	public static String getDeleteResult() {
		return deleteResultStrings[language];
	}

	/** Vietnamese: Tên / No accents: Ten / English: Name */
	public static String getName() {
		return nameStrings[language];
	}

	/** Vietnamese: Trở về / No accents: Tro ve / English: Back */
	public static String getBack() {
		return backStrings[language];
	}

	/** Vietnamese: Tìm / No accents: Tim / English: Search */
	public static String getSearch() {
		return searchStrings[language];
	}

	/** Vietnamese: Thoát / No accents: Thoat / English: Exit */
	public static String getExit() {
		return exitStrings[language];
	}

	/** Vietnamese: Lưu vị trí / No accents: Luu vi tri / English: Save place */
	public static String getSavePlace() {
		return savePlaceStrings[language];
	}

	/** Vietnamese: Di chuyển / No accents: Di chuyen / English: Move */
	public static String getMove() {
		return moveStrings[language];
	}

	/** Vietnamese: Lưu / No accents: Luu / English: Save */
	public static String getSave() {
		return saveStrings[language];
	}

	/** Vietnamese: Chú thích / No accents: Chu thich / English: Description */
	public static String getDescription() {
		return descriptionStrings[language];
	}

	/** Vietnamese: Chi tiết / No accents: Chi tiet / English: Details */
	public static String getDetails() {
		return detailsStrings[language];
	}

	/** Vietnamese: Bật / No accents: Bat / English: Show */
	public static String getShow() {
		return showStrings[language];
	}

	/** Vietnamese: Tắt / No accents: Tat / English: Hide */
	public static String getHide() {
		return hideStrings[language];
	}

	/** Vietnamese: Ngôn ngữ / No accents: Ngon ngu / English: Language */
	public static String getLanguage() {
		return languageStrings[language];
	}

	/** Vietnamese: Hiển thị nền / No accents: Hien thi nen / English: Show Background */
	public static String getShowBackground() {
		return showBackgroundStrings[language];
	}

	/** Vietnamese: Tải bản đồ mới / No accents: Tai ban do moi / English: Download new map */
	public static String getDownloadMap() {
		return downloadMapStrings[language];
	}

	/** Vietnamese: Hướng dẫn / No accents: Huong dan / English: Help */
	public static String getHelp() {
		return helpStrings[language];
	}

	/** Language name display */
	public static String getLanguageName(int index) {
		// Short name of the language of that index, in the same index order as every other array.
		return languageNameStrings[index];
	}

	/** Vietnamese: Đi thẳng / No accents: Di thang / English: Go straight */
	public static String getGoStraight() {
		return goStraightStrings[language];
	}

	/** Vietnamese: Rẽ trái / No accents: Re trai / English: Turn left */
	public static String getTurnLeft() {
		return turnLeftStrings[language];
	}

	/** Vietnamese: Rẽ phải / No accents: Re phai / English: Turn right */
	public static String getTurnRight() {
		return turnRightStrings[language];
	}

	/** Vietnamese: Tổng độ dài là / No accents: Tong do dai la / English: Total length is */
	public static String getTotalLength() {
		return totalLengthStrings[language];
	}

	/** View route details */
	public static String getViewRoute() {
		return viewRouteStrings[language];
	}

	/** Vietnamese: Chọn màu theme / No accents: Chon mau theme / English: Choose Theme Color */
	public static String getChooseTheme() {
		return chooseThemeStrings[language];
	}

	/** Theme color names */
	public static String getGreen() { return greenStrings[language]; }
	/**
	 * The color name getters follow the same index rule as the other labels.
	 */
	public static String getBlue() { return blueStrings[language]; }
	public static String getPink() { return pinkStrings[language]; }
	public static String getGray() { return grayStrings[language]; }
	public static String getOrange() { return orangeStrings[language]; }

	/** Vietnamese: Chọn màu bản đồ / No accents: Chon mau ban do / English: Choose map color */
	public static String getChooseMapColor() { return chooseMapColorStrings[language]; }
}
