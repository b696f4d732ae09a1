package app.core;

/**
 * A width and height in pixels.
 */
public final class ImageSize {
    public int width;
    public int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
