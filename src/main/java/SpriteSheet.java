import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
    /** Width of each frame in pixels */
    private int frameWidth;
    /** Height of each frame in pixels */
    private int frameHeight;
    /** Number of frames in the sprite sheet */
    private int frameCount;
    /** Source images; only the first one is used */
    private Image[] frames = new Image[4];
    /** X offsets of each frame in the image */
    private int[] frameOffsets;
    /** Total width of the image */
    private int imageWidth;

    public SpriteSheet(Image image, int frameWidth, int frameHeight) {
        frames[0] = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        imageWidth = image.getWidth();
        // Frames are laid out left to right and leftover pixels are ignored. For example, an image
        // 100 pixels wide with frameWidth 24 gives 4 frames at 0, 24, 48 and 72.
        frameCount = imageWidth / frameWidth;

        frameOffsets = new int[frameCount];
        for (int i = 0; i < frameCount; i++) {
            frameOffsets[i] = i * frameWidth;
        }
    }

    /**
     * frame indexes frameOffsets and must be below frameCount. The transform argument is
     * passed as drawRegion's transform.
     */
    public final void paintFrame(int frame, int x, int y, int transform, Graphics graphics) {
        graphics.drawRegion(
            frames[0],
            frameOffsets[frame],
            0,
            frameWidth,
            frameHeight,
            transform,
            x,
            y,
            Graphics.TOP | Graphics.LEFT
        );
    }

    public final void paintFrameRotated(int frame, int x, int y, int transform, Graphics graphics) {
        // Centres the frame on x, y, so a transformed frame turns about that point.
        graphics.drawRegion(
            frames[0],
            frameOffsets[frame],
            0,
            frameWidth,
            frameHeight,
            transform,
            x,
            y,
            Graphics.HCENTER | Graphics.VCENTER
        );
    }
}
