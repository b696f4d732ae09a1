package app.widget;

/**
 * An integer point in a parent's coordinates: x from the left edge, y from the top edge.
 */
public final class Point2 {
    public int x;
    public int y;

    public Point2(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static Point2 origin() {
        return new Point2(0, 0);
    }
}
