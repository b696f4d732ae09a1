/*
 * Shows a single-tab list page whose one status has no rows: getCount returns 0 and createView
 * returns null, so the empty message is what appears. When markLoaded finds the empty message
 * visible, it adds a placeholder image. relayout keeps that image centered above the message and
 * pushes both down if the image would start too high. unload detaches the image and drops it.
 */
package app.coach.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.TrainingSession;
import app.training.ScreenId;
import app.training.StatusSource;
import app.ui.theme.ThemeResources;
import app.widget.FrameParams;
import app.widget.FramedView;

import app.util.Strings;

import de.belrilia.android.R;

public final class PinsPage extends ListContainerView implements StatusSource {
    public ImageView placeholderImage;

    @Override
    public final boolean isTabbed() {
        return true;
    }

    @Override
    public final Integer getEmptyMessageId() {
        return R.string.pins_nopins;
    }

    @Override
    public final void relayout() {
        super.relayout();
        ImageView brandPlaceholderImage = this.placeholderImage;
        if (brandPlaceholderImage != null) {
            // The image shares the message's horizontal center.
            int centerX = FrameParams.centerOf(this.emptyView).x;
            // The image bottom sits three grid units above the message top. Example: message top
            // 400, spacing8 8 and image height 120 give center y 316 and bottom 376.
            int offsetY = FrameParams.frameOf(this.emptyView).topMargin - ThemeResources.spacing8 * 3 - this.placeholderImage.getLayoutParams().height / 2;
            if (brandPlaceholderImage != null) {
                FrameParams.centerViewAt(brandPlaceholderImage, centerX, offsetY);
            }
            int imageTop = FrameParams.frameOf(this.placeholderImage).topMargin;
            int minTop = ThemeResources.spacing16;
            // keep the image below the minimum top offset by moving image and message down together
            if (imageTop < minTop) {
                // Example: image top 10 and spacing16 32 give dY 22, applied to both views.
                int dY = minTop - FrameParams.frameOf(this.placeholderImage).topMargin;
                ImageView brandPlaceholderImage2 = this.placeholderImage;
                FrameParams.setViewFrame(brandPlaceholderImage2, FrameParams.frameOf(brandPlaceholderImage2).offset(0, dY));
                TextView offsetEmptyView = this.emptyView;
                FrameParams.setViewFrame(offsetEmptyView, FrameParams.frameOf(offsetEmptyView).offset(0, dY));
            }
        }
    }

    @Override
    public final void markLoaded() {
        super.markLoaded();
        // 0 is View.VISIBLE, so the image is added only when the empty message shows; relayout
        // then places it.
        if (this.emptyView.getVisibility() == 0) {
            this.placeholderImage = FramedView.addImage(getContext(), this, R.mipmap.placeholder_notrophy);
            relayout();
        }
    }

    @Override
    public final int getCount(ScreenId status) {
        // Zero rows for the status, which leaves the list empty.
        return 0;
    }

    @Override
    public final View createView(ScreenId status) {
        return null;
    }

    @Override
    public final void unload() {
        super.unload();
        FramedView.detachFromParent(this.placeholderImage);
        // Clearing the field makes relayout skip image placement until markLoaded adds a new
        // image.
        this.placeholderImage = null;
    }

    @Override
    public final String getLabel(ScreenId status) {
        return Strings.get(R.string.pins_tutorial_first);
    }

    @Override
    public final ScreenId[] getStatuses() {
        // A single status, so getLabel supplies the only tab label.
        return new ScreenId[]{ScreenId.pins_1};
    }

    public PinsPage(TrainingSession ownerScreen, FrameParams bounds, Context context) {
        super(ownerScreen, bounds, context);
    }
}
