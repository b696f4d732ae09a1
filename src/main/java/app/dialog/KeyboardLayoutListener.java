package app.dialog;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final MainNavigationView view;

    public final Rect visibleFrame;

    public int lastHeight;

    public final View root;

    /**
     * Offset last passed to onHeightChanged, handed to onWidthChanged on the next height change.
     */
    public int pendingOffset;

    /**
     * Constructs a new KeyboardLayoutListener.
     *
     * @param navigationView the view notified of offset changes
     * @param root             the root view to monitor for layout changes
     */
    public KeyboardLayoutListener(MainNavigationView navigationView, View root) {
        this.view = navigationView;
        this.root = root;
        this.visibleFrame = new Rect();
        lastHeight = 0;
        pendingOffset = 0;
    }

    @Override
    public final void onGlobalLayout() {
        root.getWindowVisibleDisplayFrame(visibleFrame);

        int currentVisibleHeight = visibleFrame.height();

        // Work happens only when the visible height changes.
        if (lastHeight != currentVisibleHeight) {
            int keyboardHeightDiff;

            // Apply the pending offset, if any
            if (pendingOffset != 0) {
                view.onWidthChanged(pendingOffset);
                keyboardHeightDiff = lastHeight + pendingOffset;
                lastHeight = keyboardHeightDiff;
                pendingOffset = 0;
            }

            keyboardHeightDiff = lastHeight;
            int keyboardOffsetThreshold = 150;
            // Only a shrink of more than 150 px counts. For example, 2000 to 1200 gives 800 > 150,
            // and the offset becomes root height minus visible bottom.
            if (keyboardHeightDiff > currentVisibleHeight + keyboardOffsetThreshold) {
                pendingOffset = root.getHeight() - visibleFrame.bottom;
                view.onHeightChanged(pendingOffset);
            }

            // Records the new height whether or not an offset was reported.
            lastHeight = currentVisibleHeight;
        }
    }
}
