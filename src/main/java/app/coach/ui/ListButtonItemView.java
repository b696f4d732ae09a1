/*
 * Feed card holding one rounded badge button, centred horizontally. The button's title is the
 * container's subtitle, and a click runs the onClick action of the container, taken as a
 * ContainerListButton, when one is set.
 */
package app.coach.ui;

import android.content.Context;
import android.view.View;

import app.model.TrainingSession;
import app.ui.theme.ThemeResources;
import app.widget.ButtonView;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.ShapeKind;

import de.belrilia.android.valueObjects.ContainerListButton;

import java.util.ArrayList;

public final class ListButtonItemView extends FeedItemView {
    public ButtonView listButton;

    @Override
    public final void initListeners() {
        super.initListeners();
        listButton = FramedView.createBadge(getContext(), this, ShapeKind.rounded, null);
        listButton.setOnClickListener(this);
    }

    @Override
    public final ArrayList getLayoutViews() {
        // The button alone sets the card's height.
        final ArrayList views = new ArrayList();
        views.add(listButton);
        return views;
    }

    @Override
    public final void onContainerChanged(TrainingSession oldContainer) {
        listButton.setTitle(container != null ? container.subtitle : null);
        // The centre y is spacing40 minus paddingsMultiply because layoutChildren then shifts
        // children down by paddingsMultiply, which leaves the centre at spacing40 for a card that
        // isn't first.
        listButton.moveCenter(getBounds().centerX(), ThemeResources.spacing40 - paddingsMultiply);
    }

    @Override
    public final void onViewClick(View view) {
        if (view == listButton) {
            final ContainerListButton button = (ContainerListButton) container;
            // With no container or no onClick action, the click does nothing.
            if (button != null) {
                if (button.onClick != null)
                    button.onClick.execute();
            }
        }
    }

    public ListButtonItemView(Context context, FrameParams frame, Object cellSpec) {
        super(context, frame, cellSpec);
    }
}
