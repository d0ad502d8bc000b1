/**
 * Serves the colors of the current theme: each getter reads its own array at index theme, so theme
 * must stay between 0 and 3, the length of every array, or the getters throw
 * ArrayIndexOutOfBoundsException. Nothing is cached, so assigning theme changes every later getter
 * result at once.
 */
public final class Palette {

    // Each array holds one color per theme, packed as 0xRRGGBB.
    // Theme order: Blue, Green, Pink, Gray.
    public static int theme = 3;

    private static int[] fillColors = new int[] { 0xA4D1E3, 0xAAEEB9, 0xEFA9DF,
            0xC4CAD3 };

    private static int[] textColors = new int[] { 0xD7EAF1, 0xDDFFED, 0xFFDDEF,
            0xEAEBF1 };
    
    private static int[] frameColors = new int[] { 0xEEEEFF, 0xEEFFFF, 0xFFE8F4,
            0xEAEBF1 };

    private static int[] selectColors = new int[] { 0x8297FF, 0x95D5A3, 0xD068A5,
            0xC4CAD3 };
    
    private static int[] hoverColors = new int[] { 0xD7EAF1, 0xDDFFED, 0xFFDDEF,
        0xEAEBF1 };

    private static int[] focusColors = new int[] { 0x8297FF, 0x6ACF94, 0xD068A5,
            0x9196A7 };

    /**
     * The back, border, shadow, light and highlight arrays hold the same value in every slot, so
     * those colors do not change with the theme.
     */
    private static int[] backColors = new int[] { 0xFDF3B1, 0xFDF3B1, 0xFDF3B1,
            0xFDF3B1 };
    
    private static int[] borderColors = new int[] { 0xFCFFEC, 0xFCFFEC, 0xFCFFEC,
            0xFCFFEC }; 

    private static int[] shadowColors = new int[] { 0xE9BD00, 0xE9BD00, 0xE9BD00,
            0xE9BD00 };

    private static int[] lightColors = new int[] { 0xFFFFA2, 0xFFFFA2, 0xFFFFA2,
            0xFFFFA2 };

    private static int[] highlightColors = new int[] { 0xFFFFFF, 0xFFFFFF,
            0xFFFFFF, 0xFFFFFF };

    private static int[] accentColors = new int[] { 0x8297FF, 0x006633, 0xD068A5,
            0x7D8399 };

    private static int[] menuColors = new int[] { 0x3C7FB1, 0x51986F, 0xB0396C,
            0x686A81 };

    public static int getMenuColor() {
        return menuColors[theme];
    }

    public static int getFrameColor() {
        return frameColors[theme];
    }

    public static int getSelectColor() {
        return selectColors[theme];
    }

    public static int getBackColor() {
        return backColors[theme];
    }

    public static int getBorderColor() {
        return borderColors[theme];
    }
    
    public static int getFocusColor() {
        return focusColors[theme];
    }

    public static int getShadowColor() {
        return shadowColors[theme];
    }

    /**
     * Despite its name, reads the highlight array.
     */
    public static int getWhiteColor() {
        return highlightColors[theme];
    }

    public static int getAccentColor() {
    	return accentColors[theme];
    }
    
    public static int getTextColor() {
        return textColors[theme];
    }

    public static int getFillColor() {
        return fillColors[theme];
    }

    public static int getHoverColor() {
        return hoverColors[theme]; 
    }
}
