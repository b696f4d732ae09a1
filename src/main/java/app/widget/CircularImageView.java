/*
 * Clips every draw to a circle rebuilt from the current size, so the circle follows resizing. The
 * canvas is saved before the clip and restored after, so the clip stays within this view's
 * drawing.
 */
package app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.widget.ImageView;

/**
 * ImageView clipped to the largest circle centred in its bounds.
 */
public final class CircularImageView extends ImageView {
    private final Path clipPath = new Path();

    public CircularImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.clipPath.reset();
        // For a 200x100 view, the centre is (100, 50) and the radius is 50.
        this.clipPath.addCircle(getWidth() / 2.0f, getHeight() / 2.0f, Math.min(getWidth(), getHeight()) / 2.0f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(this.clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
