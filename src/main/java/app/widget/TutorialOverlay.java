/*
 * A full-screen tutorial overlay that shows a dark rounded bubble holding either a centered text
 * or a list of exercise switches with a group button. When the state names a view, that view is
 * lifted out of its parent into the overlay, with a marker pointing at it. onData stores the
 * state, and initListeners attaches the overlay to the page container, builds and measures the
 * bubble, adds scrolling if it is too tall and places bubble and marker. show fades or grows it
 * in, and dismiss fades it out or calls setHidden. setHidden returns the view to its old parent
 * and child index. The static current tracks one overlay; showing a new one hides the previous
 * one.
 */
package app.widget;

import app.coach.ui.ExerciseDialog;
import app.coach.ui.ProxyRetentionSetter;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.dialog.MainNavigationView;
import app.training.UnitFormatter;
import app.ui.theme.ThemeResources;
import app.util.Strings;
import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerExercise;
import de.belrilia.android.valueObjects.DialogExercise;

import java.util.ArrayList;

public final class TutorialOverlay extends FramedView {
    /**
     * The state passed through onData; initListeners, show and dismiss all read it.
     */
    public BarState data;
    /**
     * The parent and child index of the highlighted view, recorded in initListeners so setHidden
     * can reinsert it at the same position.
     */
    public ViewGroup root;
    public ButtonView closeButton;
    public FramedView content;
    /**
     * Center of the highlighted view in its parent's coordinates, used again when it is put back.
     */
    public Point2 anchor;
    public int anchorIndex;
    /**
     * Null when there is no highlighted view or when the bubble did not fit beside it.
     */
    public ImageView marker;
    /**
     * The overlay last shown; show replaces it, and setHidden and dismiss clear it only when it is
     * this instance.
     */
    public static TutorialOverlay current;

    public static void hideActive(boolean animated) {
        TutorialOverlay overlay = current;
        if (overlay != null) overlay.dismiss(animated);
    }

    @Override
    public final void setHidden() {
        // The guard makes repeated hides a no-op, which matters because dismiss can end here and
        // hideActive can reach it again.
        if (!getIsVisible()) return;
        isVisible = false;
        if (current == this) {
            current = null;
        }
        FramedView.detachFromParent(this);
        if (data.view != null) {
            // Put the highlighted view back where it was taken from
            FramedView.detachFromParent(data.view);
            root.addView(data.view, anchorIndex);
            FrameParams.centerViewAtPoint(data.view, anchor);
        }
        // The state's callback runs after the overlay has been removed and the view restored.
        if (data.animation != null) {
            data.animation.run();
        }
    }

    @Override
    public final void onData(Object input) {
        this.data = (BarState) input;
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        // Without a page container the method returns early, content stays null, and show then
        // hides the overlay instead of showing it.
        ViewGroup pageContainer = MainNavigationView.fromContext(getContext());
        if (pageContainer == null) {
            return;
        }
        pageContainer.addView(this);
        setFrame(FrameParams.fromView(pageContainer));
        // Only states with showLabel dim the page; otherwise the overlay is transparent but still
        // covers it.
        setBackgroundColor(data.showLabel ? ThemeResources.colorBackgroundDarkOverlay : Color.TRANSPARENT);
        // An empty-shaped button; its clicks reach onViewClick, which dismisses with animation.
        closeButton = createButton(this, ShapeKind.empty, null);
        FramedView contentContainer = new FramedView(getContext(), null, null);
        addView(contentContainer);
        content = contentContainer;
        // The arguments are left, top, width and height. Example: overlay height 800, marginH 40
        // and a bottom inset of 16 give a starting height of (800 - 40 - 16) / 2 = 372.
        FrameParams contentFrame = new FrameParams(
                Math.max(defaultPadding(), ThemeResources.spacing40),
                ThemeResources.marginH, 0,
                (getBounds().height - ThemeResources.marginH - Math.max(ThemeResources.layoutModeG, ThemeResources.spacing16)) / 2);
        // Equal left and right gaps: a 400 px overlay with a 40 px left margin gives a 320 px wide
        // bubble.
        contentFrame.width = getBounds().width - (contentFrame.leftMargin * 2);
        content.setFrame(contentFrame);
        GradientDrawable contentBackground = new GradientDrawable();
        contentBackground.setCornerRadius(ThemeResources.cornerRadiusF0);
        contentBackground.setColor(ThemeResources.colorBlackAlpha90);
        content.setBackground(contentBackground);
        // The same spacing16 inset on every side; it is also added around the measured children
        // further down.
        ViewGroup.MarginLayoutParams margins = new ViewGroup.MarginLayoutParams(0, 0);
        margins.leftMargin = ThemeResources.spacing16;
        margins.rightMargin = ThemeResources.spacing16;
        margins.topMargin = ThemeResources.spacing16;
        margins.bottomMargin = ThemeResources.spacing16;
        if (data.name != null) {
            TextParams textParams = new TextParams();
            textParams.text = data.name;
            textParams.frame = content.getBounds();
            textParams.horizontalMargin = Math.max(margins.leftMargin, margins.rightMargin);
            textParams.textColor = ThemeResources.colorWhiteAlpha80;
            TextView textView = addTextView(content, textParams);
            // The text is moved down by the top margin so it keeps the inset.
            FrameParams.setViewFrame(textView, FrameParams.frameOf(textView).offset(0, margins.topMargin));
            textView.setGravity(Gravity.CENTER);
            content.setClickable(false);
        } else if (data.info != null) {
            // One row per exercise of the group with a switch, followed by the group button
            ProxyRetentionSetter info = data.info;
            FramedView container = content;
            ExerciseDialog dialog = (ExerciseDialog) info.context;
            // Any other open overlay is closed before the switch rows are built.
            hideActive(false);
            int rowTop = margins.topMargin;
            boolean blacklist = info.proxyRetentionEnabled;
            // The flag picks which exercises the dialog collects; the cast relies on the dialog
            // returning ContainerExercise items.
            for (ContainerExercise exercise : (ArrayList<ContainerExercise>) dialog.collectSelectedExercises(blacklist)) {
                SwitchCompat toggle = dialog.createSwitch(container);
                dialog.checkBoxes.add(toggle);
                // Right-aligned: the switch's x is the container width minus the switch width and
                // the right margin.
                FrameParams.setViewFrame(toggle, FrameParams.fromView(toggle)
                        .offset(container.getBounds().width - toggle.getLayoutParams().width - margins.rightMargin, 0));
                // Each switch carries its exercise's id as tag and is also registered in the
                // dialog's checkBoxes.
                toggle.setTag(exercise.exerciseId);
                DialogExercise dialogExercise = dialog.exercise;
                // Boolean equality: in blacklist mode, exercises listed in selected are on.
                // In whitelist mode, unlisted ones are on. The current exercise is always on.
                toggle.setChecked(exercise == dialogExercise.exercise
                        || blacklist == dialogExercise.selected.contains(exercise));
                if (exercise == dialog.exercise.exercise) {
                    // The current exercise's switch is forced on above and cannot be turned off
                    // here.
                    toggle.setEnabled(false);
                }
                // The label runs from the left margin to spacing8 short of the switch. A
                // height of 99999 leaves the frame effectively unbounded.
                FrameParams labelFrame = new FrameParams(margins.leftMargin, 0,
                        FrameParams.frameOf(toggle).leftMargin - ThemeResources.spacing8 - margins.leftMargin, 99999);
                TextParams nameParams = new TextParams();
                nameParams.text = exercise.title;
                nameParams.frame = labelFrame;
                int textColor = ThemeResources.colorWhite;
                nameParams.textColor = textColor;
                View nameView = dialog.addTextView(container, nameParams);
                String detail = exercise.subtitle;
                View detailView;
                if (detail != null) {
                    TextParams detailParams = new TextParams();
                    detailParams.text = UnitFormatter.replaceUnitTags(detail, dialog.exercise.unitSystem);
                    detailParams.frame = labelFrame;
                    detailParams.typeface = ThemeResources.fontDetail;
                    detailParams.textSize = ThemeResources.textSize12;
                    detailParams.textColor = textColor;
                    detailView = dialog.addTextView(container, detailParams);
                } else {
                    detailView = null;
                }
                int textHeight = nameView.getLayoutParams().height
                        + (detailView != null ? detailView.getLayoutParams().height : 0);
                // Example: a 30 px switch beside a 20 px name and a 16 px detail gives a 36 px
                // row; with rowTop 16 both are centered at y 34.
                int rowHeight = Math.max(toggle.getLayoutParams().height, textHeight);
                int toggleCenterX = FrameParams.centerOf(toggle).x;
                int rowCenterY = rowHeight / 2 + rowTop;
                FrameParams.centerViewAt(toggle, toggleCenterX, rowCenterY);
                FrameParams.centerViewAt(nameView, FrameParams.centerOf(nameView).x, rowCenterY);
                if (detailView != null) {
                    // Name and detail are stacked around the row center
                    FrameParams.setViewFrame(nameView,
                            FrameParams.frameOf(nameView).offset(0, -nameView.getLayoutParams().height / 2));
                    FrameParams.setViewFrame(detailView,
                            FrameParams.frameOf(detailView).offset(0, FrameParams.frameOf(nameView).bottom()));
                }
                int spacing = ThemeResources.spacing8;
                // One spacing8 separates consecutive rows.
                rowTop = rowTop + rowHeight + spacing;
                // After the current exercise's row, a blacklist or whitelist note is inserted. The
                // next row starts 2 × spacing8 below the note.
                if (exercise == dialog.exercise.exercise) {
                    // rowTop already includes one spacing8 after the row, so the note starts two
                    // spacing8 below the current exercise's row.
                    int noteTop = rowTop + spacing;
                    TextParams noteParams = new TextParams();
                    noteParams.text = Strings.get(
                            blacklist ? R.string.exercise_group_blacklist : R.string.exercise_group_whitelist);
                    noteParams.frame = new FrameParams(margins.leftMargin, 0,
                            container.getBounds().width - margins.leftMargin - margins.rightMargin, 99999);
                    noteParams.top = noteTop;
                    noteParams.textColor = textColor;
                    int noteBottom = FrameParams.frameOf(dialog.addTextView(container, noteParams)).bottom();
                    rowTop = ThemeResources.spacing8 * 2 + noteBottom;
                }
            }
            // The group button's top sits spacing8 below the last row, and it is centered across
            // the container.
            int buttonTop = rowTop + ThemeResources.spacing8;
            dialog.applyButton = dialog.createButton(container, ShapeKind.rounded,
                    blacklist ? R.string.exercise_button_blacklist_group : R.string.exercise_button_whitelist_group);
            dialog.applyButton.moveCenter(container.getBounds().centerX(),
                    dialog.applyButton.getFrame().height / 2 + buttonTop);
        }
        FramedView targetContainer = content;
        // The bubble size is the farthest right and bottom edge of any child plus the inset.
        // Example: children reaching 300 by 500 with 16 px insets give 316 by 516.
        int totalWidth = margins.leftMargin;
        int totalHeight = margins.topMargin;
        for (int index = 0; index < targetContainer.getChildCount(); ++index) {
            FrameParams childFrame = FrameParams.frameOf(targetContainer.getChildAt(index));
            totalWidth = Math.max(totalWidth, childFrame.right());
            totalHeight = Math.max(totalHeight, childFrame.bottom());
        }
        totalWidth += margins.rightMargin;
        totalHeight += margins.bottomMargin;
        FrameParams targetFrame = content.getFrame();
        targetFrame.width = totalWidth;
            // The comparison is against the height set from contentFrame above, so the measured
            // height only replaces it when it fits.
            if (totalHeight > content.getBounds().height) {
                // Content is too tall: move all children into a scroll view
                ScrollView scrollView = new ScrollView(getContext());
                FrameParams.setViewFrame(scrollView, content.getBounds());
                FramedView scrollContent = new FramedView(getContext(), null, null);
                scrollView.addView(scrollContent);
                scrollContent.setFrameBounds(0, 0, totalWidth, totalHeight);
                boolean scrollBoundsSet = false;
                // Child 0 is taken each time because detaching shifts the rest down; children keep
                // their frames inside the scroll content.
                while (content.getChildCount() > 0) {
                    View child = content.getChildAt(0);
                    FramedView.detachFromParent(child);
                    scrollContent.addView(child);
                    FrameParams childFrame = FrameParams.frameOf(child);
                    // The first child that lies partly outside the original bounds sets the
                    // visible height to its vertical center and resizes the scroll view to match.
                    // If none does, the scroll view keeps the original bounds.
                    if (!scrollBoundsSet) {
                        FrameParams containerBounds = content.getBounds();
                        if (childFrame.leftMargin < containerBounds.leftMargin || childFrame.leftMargin > containerBounds.right() || childFrame.topMargin < containerBounds.topMargin || childFrame.topMargin > containerBounds.bottom() ||
                                childFrame.right() < containerBounds.leftMargin || childFrame.right() > containerBounds.right() || childFrame.bottom() < containerBounds.topMargin || childFrame.bottom() > containerBounds.bottom()) {
                            targetFrame.height = childFrame.centerY();
                            FrameParams scrollFrame = new FrameParams(0, 0, targetFrame.width, targetFrame.height);
                            FrameParams.setViewFrame(scrollView, scrollFrame);
                            scrollBoundsSet = true;
                        }
                    }
                }
                content.addView(scrollView);
                content.setClickable(true);
            } else {
                targetFrame.height = totalHeight;
            }
        content.setFrame(targetFrame);
        if (data.view != null) {
            // Move the highlighted view into the overlay and point the marker at it
            FramedView contentView = content;
            // Center and index are read before the view is detached, since detaching loses both.
            anchor = FrameParams.centerOf(data.view);
            root = (ViewGroup) data.view.getParent();
            anchorIndex = root.indexOfChild(data.view);
            // The anchor is mapped from root's coordinates with toWindowPoint; the view is then
            // centered on that point inside the overlay.
            Point2 windowAnchor = FramedView.toWindowPoint(getContext(), anchor, root, null);
            FramedView.detachFromParent(data.view);
            addView(data.view);
            // Raising the close button and then the content keeps the bubble on top, the close
            // button under it and the highlighted view below both.
            bringChildToFront(closeButton);
            bringChildToFront(contentView);
            FrameParams.centerViewAtPoint(data.view, windowAnchor);
            FrameParams anchorBounds = FrameParams.frameOf(data.view);
            // The marker gap is measured from the view's frame inset by data.index on both axes.
            FrameParams insetBounds = anchorBounds.inset(data.index, data.index);
            marker = FramedView.addImage(getContext(), this, R.mipmap.tutorial_marker);
            // Anchor in the upper half, center included: the marker goes below the view and the
            // bubble below the marker. Otherwise both go above, with the marker rotated 180°. The
            // gap is 1 px plus spacing8.
            if (windowAnchor.y <= getBounds().centerY()) {
                FrameParams markerParams = FrameParams.fromView(marker);
                markerParams = markerParams.offset(0, insetBounds.bottom() + 1 + ThemeResources.spacing8);
                FrameParams.setViewFrame(marker, markerParams);
                FrameParams contentParams = contentView.getBounds();
                contentParams = contentParams.offset(0, FrameParams.frameOf(marker).bottom());
                contentView.setFrame(contentParams);
            } else {
                FrameParams markerParams = FrameParams.fromView(marker);
                markerParams = markerParams.offset(0, insetBounds.topMargin - marker.getLayoutParams().height - 1 - ThemeResources.spacing8);
                FrameParams.setViewFrame(marker, markerParams);
                marker.setRotation(180.0f);
                FrameParams contentParams = contentView.getBounds();
                contentParams = contentParams.offset(0, FrameParams.frameOf(marker).topMargin - content.getFrame().height);
                contentView.setFrame(contentParams);
            }
            int markerCenterY = FrameParams.centerOf(marker).y;
            if (marker != null) {
                // The marker's center is moved to the anchor's x while its y is kept.
                FrameParams.centerViewAt(marker, windowAnchor.x, markerCenterY);
            }
            // Center the bubble on the anchor, then clamp it to stay spacing16 from either
            // side.
            contentView.moveCenter(windowAnchor.x, contentView.getCenter().y);
            if (content.getFrame().leftMargin < ThemeResources.spacing16) {
                contentView.setFrame(contentView.getBounds().offset(ThemeResources.spacing16, content.getFrame().topMargin));
            } else if (content.getFrame().right() > getBounds().width - ThemeResources.spacing16) {
                contentView.setFrame(contentView.getBounds().offset(getBounds().width - ThemeResources.spacing16 - content.getFrame().width, content.getFrame().topMargin));
            }
            FrameParams markerParams = FrameParams.frameOf(marker);
            // The marker is kept inside the bubble's straight edge, cornerRadiusF0 from each end,
            // so it does not sit on a rounded corner.
            if (markerParams.leftMargin < content.getFrame().leftMargin + ThemeResources.cornerRadiusF0) {
                markerParams.leftMargin = content.getFrame().leftMargin + ThemeResources.cornerRadiusF0;
            } else if (markerParams.right() > content.getFrame().right() - ThemeResources.cornerRadiusF0) {
                markerParams.leftMargin = content.getFrame().right() - ThemeResources.cornerRadiusF0 - markerParams.width;
            }
            FrameParams.setViewFrame(marker, markerParams);
            // The layout is kept only when the bubble's top and bottom are both inside the insets,
            // each at least spacing16.
            if (content.getFrame().topMargin >= Math.max(ThemeResources.layoutModeF, ThemeResources.spacing16)
                    && content.getFrame().bottom() <= getBounds().height - Math.max(ThemeResources.layoutModeG, ThemeResources.spacing16)) {
                return;
            }
            // Content does not fit next to the anchor: drop the marker and center the content
            FramedView.detachFromParent(marker);
            marker = null;
            FramedView.detachFromParent(data.view);
        }
        // Both fallback paths end centered: states without a view, and bubbles that did not fit
        // beside one.
        content.moveCenter(getBounds().width / 2, getBounds().height / 2);
    }

    @Override
    public final void show() {
        if (getIsVisible()) return;
            // content is null only when initListeners returned early, so the overlay is removed
            // instead of shown.
            if (content == null) {
                setHidden();
                return;
            }
        isVisible = true;
        // The previous overlay is hidden without animation before this one is registered as
        // current.
        hideActive(false);
        current = this;
        if (data.enabled) {
            // The background is the ColorDrawable set in initListeners; its color is saved and
            // faded in from transparent over 300 ms.
            ColorDrawable background = (ColorDrawable) getBackground();
            int backgroundColor = background.getColor();
            setBackgroundColor(Color.TRANSPARENT);
            ValueAnimator overlayAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), Color.TRANSPARENT, backgroundColor);
            overlayAnimation.setDuration(300L);
            overlayAnimation.addUpdateListener(new AnimationUpdater(1, this));
            overlayAnimation.setInterpolator(new DecelerateInterpolator());
            overlayAnimation.start();
            if (marker != null) {
                // Grow marker and content out of a zero-height frame
                FramedView contentView = content;
                Animation animation;
                // The names cross over: contentStart is the marker's final frame and markerEnd is
                // the bubble's. Both start at zero height, anchored at their bottom edge when the
                // marker lies below the bubble, otherwise at the top. The marker grows over 150
                // ms, and SlideAnimationListener receives the bubble's final frame.
                FrameParams contentStart = FrameParams.frameOf(marker);
                FrameParams contentEnd = contentView.getFrame();
                FrameParams markerStart = new FrameParams(contentStart);
                FrameParams markerEnd = new FrameParams(contentEnd);
                if (contentStart.topMargin > contentEnd.topMargin) {
                    markerStart.topMargin += markerStart.height;
                    markerEnd.topMargin += markerEnd.height;
                }
                markerStart.height = 0;
                markerEnd.height = 0;
                FrameParams.setViewFrame(marker, markerStart);
                contentView.setFrame(markerEnd);
                animation = new BoundsAnimation(marker, contentStart);
                animation.setDuration(150L);
                animation.setAnimationListener(new SlideAnimationListener(this, contentEnd));
                marker.startAnimation(animation);
            } else {
                // Without a marker, the bubble fades from alpha 0 to 1 over 300 ms.
                content.setAlpha(0);
                ViewPropertyAnimator animator = content.animate();
                animator.setDuration(300L);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.alpha(1).start();
            }
        }
    }

    public final void dismiss(boolean animated) {
        // Without animation, or when the state disables it, the overlay is removed at once through
        // setHidden.
        if (animated && data.enabled) {
            if (current == this) {
                // current is cleared right away, so a later hideActive does not dismiss this
                // overlay a second time while it fades.
                current = null;
            }
            // The dimmed color fades to transparent while the bubble and the marker fade to alpha
            // 0, all over 300 ms with acceleration.
            ColorDrawable background = (ColorDrawable) getBackground();
            ValueAnimator overlayAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), background.getColor(), Color.TRANSPARENT);
            overlayAnimation.setDuration(300L);
            overlayAnimation.addUpdateListener(new AnimationUpdater(0, this));
            overlayAnimation.setInterpolator(new AccelerateInterpolator());
            overlayAnimation.start();
            ViewPropertyAnimator animator = content.animate();
            animator.setDuration(300L);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.alpha(0).setListener(new AnimatorTaskListener(1, this)).start();
            if (marker != null) {
                animator = marker.animate();
                animator.setDuration(300L);
                animator.setInterpolator(new AccelerateInterpolator());
                animator.alpha(0).start();
            }
        } else {
            setHidden();
        }
    }

    @Override
    public final void onViewClick(View view) {
        // Only the close button dismisses the overlay.
        if (view == closeButton) {
            dismiss(true);
        }
    }

    public TutorialOverlay(Context context, FrameParams frame, Object input) {
        super(context, frame, input);
    }
}
