/*
 * Base for feed cards: it holds the displayed TrainingSession, first/last flags, padding values
 * and an optional separator, and sizes itself from its children. setContainer swaps the container,
 * makes calls on the old and the new container, lets the subclass lay out through
 * onContainerChanged, then runs layoutChildren and onUpdate when a container is present.
 * layoutChildren shifts the children down by the top padding and sets the height from
 * getLayoutViews plus the bottom padding and separator. Detaching from the window clears the
 * container, which gives subclasses their onContainerChanged cleanup.
 */
package app.coach.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.model.Observable;
import app.model.StateListener;
import app.model.TrainingSession;
import app.ui.theme.ThemeResources;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.Point2;

import java.util.ArrayList;

public class FeedItemView extends FramedView implements StateListener {
    /**
     * Top shift in layoutChildren when not first; paddingsMultiplyB is the added bottom space when
     * not last. onData sets both to spacing8.
     */
    public int paddingsMultiply;
    public int paddingsMultiplyB;
    public boolean first;
    public boolean last;

    public FramedView separatorView;
    public boolean separatorVisible;
    /**
     * Horizontal inset for subclass content; ChallengeItemView applies it on both sides of the
     * media.
     */
    public int padding;

    public ArrayList getLayoutViews() {
        // With no layout views the content height is 0, so the card is only its bottom padding
        // tall.
        return new ArrayList();
    }

    public void layoutChildren() {
        // Shift all children down by the top padding
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            FrameParams frame = FrameParams.frameOf(v);
            // The shift is added to each child's current frame rather than set absolutely, so
            // children are expected to be freshly placed by onContainerChanged; e.g. a child at y
            // 10 with paddingsMultiply 12 moves to 22.
            FrameParams.setViewFrame(v, frame.offset(0, first ? ThemeResources.spacing8 : paddingsMultiply));
        }

        // Find bottom-most cell view
        FrameParams frame = getFrame();
        frame.height = 0;
        for (View view : (ArrayList<View>) getLayoutViews()) {
            // Detached or hidden views don't count; the height is the lowest bottom among the
            // rest.
            if (view.getParent() == null || view.getVisibility() != View.VISIBLE) continue;
            frame.height = Math.max(frame.height, FrameParams.frameOf(view).bottom());
        }
        setFrame(frame);

        // Add bottom padding
        FrameParams frameD = getFrame();
        frameD.height += last ? ThemeResources.spacing8 : paddingsMultiplyB;
        setFrame(frameD);

        if (separatorView != null) {
            separatorView.setVisibility(separatorVisible ? View.VISIBLE : View.GONE);
            if (separatorView.getVisibility() == View.VISIBLE) {
                // The separator is centred horizontally with its top at the current bottom, and
                // the card then grows to the separator's bottom.
                separatorView.moveCenter(getBounds().centerX(), getBounds().height + separatorView.getFrame().height / 2);
                FrameParams frameC = getFrame();
                frameC.height = separatorView.getFrame().bottom();
                setFrame(frameC);
            }
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();
        setBackgroundColor(ThemeResources.colorBackgroundDark);
    }

    @Override
    public void onData(Object data) {
        paddingsMultiplyB = paddingsMultiply = ThemeResources.spacing8;
    }

    public TrainingSession container;

    public TrainingSession getContainer() {
        return container;
    }

    public void onContainerChanged(TrainingSession oldContainer) {
    }

    public void setContainer(TrainingSession container) {
        final TrainingSession oldValue = this.container;
        this.container = container;

        if (oldValue != null) {
            // Calls for the old container come before those for the new one; the old value is kept
            // so onContainerChanged can unregister from it.
            notifyCallback(oldValue.onChange, this);
            notifyCallback(oldValue.onNext, true);
            notifyCallback(oldValue.onBack, true);
            notifyCallback(oldValue.onResume, true);
        }

        if (this.container != null) {
            notifyCallback(this.container.onPause, true);
            notifyCallback(this.container.onSkip, true);
            notifyCallback(this.container.onFinish, true);
            notifyCallback(this.container.onCancel, this);
        }

        // Subclasses place their children here, so this must run before layoutChildren, which
        // offsets those children and measures the height; onUpdate then fills in data-driven text
        // after layout.
        onContainerChanged(oldValue);
        if (this.container != null) {
            layoutChildren();
            onUpdate();
        }
    }

    public FeedItemView(Context context, FrameParams frame, Object cellSpec) {
        super(context, frame, cellSpec);
    }

    @Override
    public void onStateChanged(Observable observable, String change, Object oldValue, Object newValue) {
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the container on detach runs onContainerChanged with the old value, so
        // subclasses drop their listeners.
        isSelected = true;
        setContainer(null);
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setSeparatorVisible(boolean separatorVisible) {
        this.separatorVisible = separatorVisible;
    }

    public static void setTextFitted(TextView textView, String text, int maxWidth) {
        // Sets the text, measures it within maxWidth and gives the view a frame of that size at
        // the origin, dropping any earlier position; callers then offset it into place.
        textView.setText(text);
        FrameParams frameText = new FrameParams(Point2.origin(), FramedView.measureSize(textView, maxWidth));
        textView.setLayoutParams(frameText);
    }
}
