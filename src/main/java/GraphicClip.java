final class GraphicClip {

    /**
     * The clip (width, height, x, y) is discarded; nothing is stored.
     */
    GraphicClip(int width, int height, int x, int y) {
    }
}
