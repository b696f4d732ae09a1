/*
 * Builds and positions a feed card: a header with avatar, name, date subtitle and a type badge
 * glyph, a body of up to three text lines plus either an attachment preview or a bundled
 * placeholder image, and two action rows (comments and likes), each holding an icon, a counter, a
 * thin separator and a label. initListeners creates the child views. onContainerChanged resets
 * them, fills them from the ContainerFeed held in container, registers this view as its listener
 * and lays everything out: a single stacked column when AppConfig.formFactor is 1, otherwise a
 * text column beside an image column. onUpdate refreshes the action icon colors and counters and
 * re-packs the rows; it runs inside onContainerChanged and on the four watched change
 * notifications. Taps on the header button and on the action icons and titles reach onViewClick,
 * which fires callbacks stored on the ContainerFeed.
 */
package app.coach.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerBaseFile;
import de.belrilia.android.valueObjects.ContainerFeed;

import app.model.Observable;
import app.model.TrainingSession;
import app.util.TextFormatter;
import app.training.AppConfig;
import app.ui.theme.IconName;
import app.ui.theme.IconTypefaces;
import app.widget.BadgeView;
import app.widget.ButtonView;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.Point2;
import app.widget.ShapeKind;
import app.widget.TextParams;
import app.widget.VideoPreviewView;
import app.widget.ViewSpec;

import java.util.ArrayList;

import static app.ui.theme.ThemeResources.*;

public final class FeedItemView2 extends FeedItemView {
    /**
     * At most one of attachmentImage and placeholderImage is shown at a time; onContainerChanged
     * picks the attachment when the container has a height and falls back to the placeholder
     * otherwise.
     */
    public VideoPreviewView avatar;
    public VideoPreviewView attachmentImage;
    public ImageView placeholderImage;

    public TextView nameText;
    public TextView subtitleText;
    public TextView badgeText;
    /**
     * Horizontal line between header and body, cornerRadiusG0 thick; its top edge also bounds the
     * header tap area.
     */
    public FramedView divider;
    public TextView commentText;
    public TextView likeText;
    public TextView linkText;
    /**
     * Invisible tap target stretched over the header area during layout; a click on it opens the
     * profile.
     */
    public ButtonView headerButton;

    /**
     * onUpdate reads each row's children by index 0 to 3, so the order in which createActionRow
     * adds icon, counter, separator and label must be kept.
     */
    public FramedView commentsGroup;
    public ButtonView commentsIcon;
    public BadgeView commentsCounter;
    public TextView commentsTitle;

    public FramedView likesGroup;
    public ButtonView likesIcon;
    public BadgeView likesCounter;
    public TextView likesTitle;

    public FeedItemView2(Context context, FrameParams frame, Object data) {
        super(context, frame, data);
    }

    @Override
    public final void onData(Object data) {
        super.onData(data);

        // Every layout branch insets by this field. setPadding is overridden to do nothing, so
        // calls to it do not change the inset.
        padding = margin;
    }

    @Override
    public final void initListeners() {
        super.initListeners();

        // Strip along the top edge of the card, sized to full width and spacing high at the end of
        // onContainerChanged.
        addView(separatorView = new FramedView(getContext(), null, null));
        separatorView.setBackgroundColor(colorDark);

        // -- Title

        // View: Avatar
        addView(avatar = new VideoPreviewView(new ContainerBaseFile(), true, getContext()));
        // Square avatar, 50dp scaled by sizeScale and truncated to whole pixels. For example, 50dp
        // at 3 px per dp with a scale of 1.1 gives 165 px.
        avatar.setFrameBounds(0, 0, (int) (dpToPx(50) * sizeScale), (int) (dpToPx(50) * sizeScale));
        avatar.setPlaceholderImageResId(R.mipmap.head_male);

        // View: Title
        TextParams nameParams = new TextParams();
        nameParams.typeface = blackTypeface;
        nameParams.textSize = titleTextSize;
        nameParams.textColor = colorWhiteAlpha80;
        nameText = FramedView.addText(getContext(), this, nameParams);

        TextParams subtitleParams = new TextParams();
        subtitleParams.typeface = lightTypeface;
        subtitleParams.textSize = subtitleTextSize;
        subtitleParams.lineBreakMode = 5;
        subtitleParams.textColor = colorWhiteAlpha80;
        subtitleText = FramedView.addText(getContext(), this, subtitleParams);

        TextParams badgeParams = new TextParams();
        badgeParams.textColor = colorWhite;
        badgeText = FramedView.addText(getContext(), this, badgeParams);

        // -- Content

        // View: Divider
        addView(divider = new FramedView(getContext(), null, null));
        divider.setBackgroundColor(colorBlackAlpha25);

        // Button: Header
        headerButton = FramedView.createBadge(getContext(), this, ShapeKind.empty, null);
        // The button has an empty shape, so it only catches taps. Its frame is set during layout
        // to cover the avatar, name and badge area.
        headerButton.setOnClickListener(this);

        // View: Content
        TextParams commentParams = new TextParams();
        commentParams.textColor = colorWhite;
        commentText = FramedView.addText(getContext(), this, commentParams);

        TextParams likeParams = new TextParams();
        likeParams.typeface = lightTypeface;
        likeParams.textSize = bodyTextSize;
        likeParams.textColor = colorWhite;
        likeText = FramedView.addText(getContext(), this, likeParams);

        TextParams linkParams = new TextParams();
        linkParams.textSize = bodyTextSize;
        linkText = FramedView.addText(getContext(), this, linkParams);

        addView(attachmentImage = new VideoPreviewView(new ContainerBaseFile(), false, getContext()));
        addView(placeholderImage = new ImageView(getContext()));
        // CENTER keeps the bitmap at its own size. When the view is stretched to the content
        // width, the image sits in the middle instead of being scaled.
        placeholderImage.setScaleType(ImageView.ScaleType.CENTER);

        // -- Buttons

        View[] commentsViews = createActionRow(IconName.commentLines, R.string.feed_comments);
        commentsGroup = (FramedView) commentsViews[0];
        commentsIcon = (ButtonView) commentsViews[1];
        commentsCounter = (BadgeView) commentsViews[2];
        commentsTitle = (TextView) commentsViews[3];

        View[] likesViews = createActionRow(IconName.thumbsUp, R.string.feed_likes);
        likesGroup = (FramedView) likesViews[0];
        likesIcon = (ButtonView) likesViews[1];
        likesCounter = (BadgeView) likesViews[2];
        likesTitle = (TextView) likesViews[3];
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // A tap released on one of the action views is handled as a click on it
        boolean result = false;

        // Only the release is intercepted. Down and move events always go to the normal dispatch.
        // When the release lands on one of the four action views, super is skipped for that event,
        // so the child views never see it.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            final Point2 point = new Point2((int) event.getX(), (int) event.getY());
            View targetView = FramedView.findViewAt(this, point, new View[]{commentsIcon, commentsTitle, likesIcon, likesTitle});
            if (targetView != null) {
                onViewClick(targetView);
                result = true;
            }
        }

        if (!result) {
            result = super.dispatchTouchEvent(event);
        }

        return result;
    }

    @Override
    public final void onUpdate() {
        // Without a ContainerFeed there is nothing to show, and the counters keep their previous
        // values.
        if (!(container instanceof ContainerFeed)) { return; }
        ContainerFeed data = (ContainerFeed) container;

        likesIcon.setTitleColor(data.feedVisible ? colorAccent : colorWhiteAlpha60);
        commentsIcon.setTitleColor(data.feedLoaded ? colorAccent : colorWhiteAlpha60);

        // The comparisons must run before setCount overwrites the stored counts. Each counter
        // starts at -1 from createActionRow, so the first update with any real count re-packs both
        // rows.
        final boolean isCommentsCountChanged = (commentsCounter.getCount() != data.feedPage);
        final boolean isLikesCountChanged = (likesCounter.getCount() != data.feedPosition);
        commentsCounter.setCount(data.feedPage);
        likesCounter.setCount(data.feedPosition);

        if (isCommentsCountChanged || isLikesCountChanged) {
            // If needed, layout the likes/comments counters and titles horizontally (one after the other)
            FramedView[] resultsRows = {commentsGroup, likesGroup};
            for (FramedView rowView : resultsRows) {
                FramedView icon = (FramedView) rowView.getChildAt(0);
                FramedView counter = (FramedView) rowView.getChildAt(1);
                FramedView badge = (FramedView) rowView.getChildAt(2);
                View title = rowView.getChildAt(3);

                // Packs each row left to right. The icon starts at x 0 and keeps its top margin.
                // The counter follows at half a spacing, the separator a full spacing after the
                // counter (or after the icon when the counter is hidden), and the title a spacing
                // after that. The row width becomes the title's right edge. Example: with icon
                // width 24, spacing 8, counter width 16 and separator width 2, the counter spans
                // 28..44, the separator 52..54 and the title starts at 62.
                icon.setFrame(icon.getBounds().offset(0, icon.getFrame().topMargin));
                counter.setFrame(counter.getBounds().offset(icon.getFrame().right() + spacing / 2, 0));
                badge.setFrame(badge.getBounds().offset(((counter.getVisibility() == View.VISIBLE) ? counter.getFrame() : icon.getFrame()).right() + spacing, badge.getFrame().topMargin));
                FrameParams.setViewFrame(title, FrameParams.fromView(title).offset(badge.getFrame().right() + spacing, FrameParams.frameOf(title).topMargin));
                FrameParams rowFrame = rowView.getFrame();
                rowFrame.width = FrameParams.frameOf(title).right();
                rowView.setFrame(rowFrame);
            }

            // Widens the narrower row to the larger icon width. The separator and label (index 2
            // onward) move right by the difference, and the row grows by the same amount. Example:
            // icon widths 30 and 24 give the second row a delta of 6.
            if (AppConfig.formFactor == 2) {
                // Widen the narrower action row so that both rows have the same width
                int maxWidth = Math.max(commentsIcon.getFrame().width, likesIcon.getFrame().width);

                FramedView[] widthRows = {commentsGroup, likesGroup};
                for (FramedView rowView : widthRows) {
                    int delta = maxWidth - rowView.getChildAt(0).getLayoutParams().width;
                    if (delta != 0) {
                        for (int childIndex = 2; childIndex < rowView.getChildCount(); childIndex++) {
                            FrameParams.setViewFrame(rowView.getChildAt(childIndex), FrameParams.frameOf(rowView.getChildAt(childIndex)).offset(delta, 0));
                        }
                        FrameParams frame = FrameParams.frameOf(rowView);
                        frame.width += delta;
                        FrameParams.setViewFrame(rowView, frame);
                    }
                }
            }
        }
    }

    @Override
    public final ArrayList getLayoutViews() {
        // Lists the content views used for layout. The top separator, divider, header button and
        // the views inside the two rows are left out; the rows are included only as whole groups.
        ArrayList<View> views = new ArrayList<>();

        views.add(avatar);
        views.add(nameText);
        views.add(subtitleText);
        views.add(badgeText);
        views.add(commentText);
        views.add(likeText);
        views.add(linkText);
        views.add(attachmentImage);
        views.add(placeholderImage);

        views.add(commentsGroup);
        views.add(likesGroup);

        return views;
    }

    @Override
    public final void onContainerChanged(TrainingSession oldContainer) {
        // Unregisters from the previous container before registering on the new one, so
        // onStateChanged only hears from the current container.
        if (oldContainer != null) {
            oldContainer.removeListener(this);
        }

        // Optional views are hidden and unloaded first. Each is shown again below only when the
        // new data has a value for it, so nothing from the previous container remains visible.
        avatar.unload();
        badgeText.setVisibility(View.GONE);
        commentText.setVisibility(View.GONE);
        likeText.setVisibility(View.GONE);
        linkText.setVisibility(View.GONE);
        attachmentImage.unload();
        attachmentImage.setVisibility(View.GONE);
        placeholderImage.setImageResource(android.R.color.transparent);
        placeholderImage.setVisibility(View.GONE);

        // For a non-feed container the view stays cleared, with no listener and no layout pass.
        if (!(container instanceof ContainerFeed)) { return; }
        final ContainerFeed data = (ContainerFeed) container;

        data.addListener(this);

        // A gender of 2 selects the female head. Any other value, or a missing feedState, selects
        // the male head.
        avatar.setPlaceholderImageResId(data.feedState != null && data.feedState.gender == 2 ? R.mipmap.head_female : R.mipmap.head_male);
        // A non-null height is the test for a file being present. Otherwise an empty
        // ContainerBaseFile is passed instead of the parent container.
        avatar.setFileContainer((data.parentContainer != null && data.parentContainer.height != null) ? data.parentContainer : new ContainerBaseFile());

        IconName badgeIcon = IconName.unknown;
        // Maps feedType to a badge glyph; for example, types 3, 4, 8 and 9 all use users. Types
        // not listed leave the icon unknown, so the badge stays hidden.
        switch (data.feedType) {
            case 1: badgeIcon = IconName.listCheck; break;
            case 2: badgeIcon = IconName.award; break;
            case 3:
            case 4:
            case 8:
            case 9: badgeIcon = IconName.users; break;
            case 5:
            case 6:
            case 7: badgeIcon = IconName.dumbbell; break;
            case 10:
            case 11: badgeIcon = IconName.rss; break;
        }
        if (badgeIcon != IconName.unknown) {
            badgeText.setTypeface(IconTypefaces.typefaceFor(badgeIcon));
            // The glyph is fitted to the card width minus both insets.
            setTextFitted(badgeText, IconTypefaces.glyphFor(badgeIcon), getBounds().width - padding * 2);
            badgeText.setVisibility(View.VISIBLE);
        }

        setTextFitted(subtitleText, TextFormatter.formatDate(getContext(), data.feedDate), getBounds().width);

        // feedText fills likeText and subtitle fills commentText. The typeface chosen for
        // commentText reads likeText's visibility, so this block must run before the subtitle
        // block.
        if (data.feedText != null) {
            likeText.setVisibility(View.VISIBLE);
            likeText.setText(data.feedText);
        }

        if (data.subtitle != null) {
            commentText.setVisibility(View.VISIBLE);
            commentText.setText(data.subtitle);
            commentText.setTypeface((likeText.getVisibility() == View.VISIBLE) ? regularTypeface : lightTypeface);
        }

        // Only type 11 gets the extra link line, drawn in the accent color.
        if (data.feedType == 11) {
            linkText.setVisibility(View.VISIBLE);
            linkText.setText(R.string.feed_link_version);
            linkText.setTextColor(colorAccent);
        }

        // The attachment wins whenever height is set. Otherwise feedCount is used as a drawable
        // resource id, which must resolve to a BitmapDrawable or the cast fails. The placeholder
        // takes the drawable's intrinsic size, and both layouts later reuse that height.
        if (data.height != null) {
            attachmentImage.setVisibility(View.VISIBLE);
            attachmentImage.setFileContainer(data);
        } else if (data.feedCount != null) {
            placeholderImage.setVisibility(View.VISIBLE);
            BitmapDrawable placeholderDrawable = (BitmapDrawable) getContext().getResources().getDrawable(data.feedCount);
            placeholderImage.setImageBitmap(placeholderDrawable.getBitmap());
            placeholderImage.setLayoutParams(new FrameParams(0, 0, placeholderDrawable.getIntrinsicWidth(), placeholderDrawable.getIntrinsicHeight()));
        }

        // Runs before layout so the action rows already have their packed widths and heights,
        // which both layouts read.
        onUpdate();

        if (AppConfig.formFactor == 1) {
            avatar.setFrame(FrameParams.fromView(avatar).offset(padding, 0));
            avatar.markLoaded();
            // Pins the badge's right edge at the inset from the card's right side, vertically
            // centered on the avatar.
            int badgeCenterX = getBounds().width - padding - badgeText.getLayoutParams().width / 2;
            int badgeCenterY = avatar.getCenter().y;
            if (badgeText != null) {
                FrameParams.centerViewAt(badgeText, badgeCenterX, badgeCenterY);
            }
            // The name is placed two spacings right of the avatar, so subtracting four spacings
            // leaves a gap of two spacings before the badge. Example: badge left 320, avatar right
            // 66 and spacing 8 give a width of 222, spanning 82..304.
            setTextFitted(nameText, (data.feedState != null) ? data.feedState.displayName : null, FrameParams.frameOf(badgeText).leftMargin - avatar.getFrame().right() - spacing * 4);
            // The name's bottom sits on the avatar's center line and the subtitle follows directly
            // below it, so the two lines straddle the avatar center.
            nameText.setLayoutParams(FrameParams.fromView(nameText).offset(avatar.getFrame().right() + spacing * 2, avatar.getCenter().y - nameText.getLayoutParams().height));
            subtitleText.setLayoutParams(FrameParams.fromView(subtitleText).offset(FrameParams.frameOf(nameText).leftMargin, FrameParams.frameOf(nameText).bottom()));

            divider.setFrameBounds(padding, avatar.getFrame().bottom() + spacing, getBounds().width - padding * 2, cornerRadiusG0);
            // offsetY is a running cursor. Each visible block adds one spacing, places itself at
            // the cursor, then moves the cursor to its own bottom. Hidden blocks take no space.
            int offsetY = divider.getFrame().bottom();

            if (commentText.getVisibility() == View.VISIBLE) {
                offsetY += spacing;
                setTextFitted(commentText, commentText.getText().toString(), getBounds().width - padding * 2);
                commentText.setLayoutParams(FrameParams.fromView(commentText).offset(padding, offsetY));
                offsetY = FrameParams.frameOf(commentText).bottom();
            }

            if (likeText.getVisibility() == View.VISIBLE) {
                offsetY += spacing;
                setTextFitted(likeText, likeText.getText().toString(), getBounds().width - padding * 2);
                likeText.setLayoutParams(FrameParams.fromView(likeText).offset(padding, offsetY));
                offsetY = FrameParams.frameOf(likeText).bottom();
            }

            if (linkText.getVisibility() == View.VISIBLE) {
                offsetY += spacing;
                setTextFitted(linkText, linkText.getText().toString(), getBounds().width - padding * 2);
                linkText.setLayoutParams(FrameParams.fromView(linkText).offset(padding, offsetY));
                offsetY = FrameParams.frameOf(linkText).bottom();
            }

            if (attachmentImage.getVisibility() == View.VISIBLE) {
                offsetY += spacing;
                // The attachment spans the inner width, with its height derived from the width.
                // Example: an inner width of 328 at a ratio of 0.5625 gives 184 after truncation.
                attachmentImage.setFrameBounds(padding, offsetY, getBounds().width - padding * 2, (int) ((getBounds().width - padding * 2) * aspectRatio16By9));
                attachmentImage.markLoaded();
                offsetY = attachmentImage.getFrame().bottom();
            }

            if (placeholderImage.getVisibility() == View.VISIBLE) {
                offsetY += spacing;
                // The placeholder is stretched to the inner width but keeps its intrinsic height.
                placeholderImage.setLayoutParams(new FrameParams(padding, offsetY, getBounds().width - padding * 2, placeholderImage.getLayoutParams().height));
                offsetY = FrameParams.frameOf(placeholderImage).bottom();
            }

            offsetY += spacing;
            int commentsHeight = commentsGroup.getFrame().height;
            int likesHeight = likesGroup.getFrame().height;

            // Both rows are centered on one line, comments at a quarter and likes at three
            // quarters of the width. Example: width 360 gives centers at 90 and 270.
            int actionsHeight = Math.max(commentsHeight, likesHeight);
            likesGroup.moveCenter(getBounds().width / 4 * 3, offsetY + actionsHeight / 2);
            commentsGroup.moveCenter(getBounds().width / 4, offsetY + actionsHeight / 2);

            // The header tap area covers the full width from the top down to the divider.
            headerButton.setFrameBounds(0, 0, getBounds().width, divider.getFrame().topMargin);
        } else {
            // The image column is half the inner width and sits left of the stacked action rows.
            // Its height is the 16:9-derived value unless only the placeholder is shown.
            final int attachmentWidth = (getBounds().width - padding * 2) / 2;
            int imageHeight = (int) (attachmentWidth * aspectRatio16By9);
            if (attachmentImage.getVisibility() != View.VISIBLE && placeholderImage.getVisibility() == View.VISIBLE) {
                imageHeight = placeholderImage.getLayoutParams().height;
            }
            int actionsWidth = Math.max(commentsGroup.getFrame().width, likesGroup.getFrame().width);

            // Both rows start at the same x, so they share a left edge. Their vertical centers are
            // the row height plus margin apart, symmetric about half the image height. Example:
            // image height 100, row height 20 and margin 10 give centers at 35 and 65, a gap of 10
            // between the rows.
            commentsGroup.moveCenter(getBounds().width - padding - actionsWidth + commentsGroup.getFrame().width / 2, (imageHeight - commentsGroup.getFrame().height - margin) / 2);
            likesGroup.moveCenter(getBounds().width - padding - actionsWidth + likesGroup.getFrame().width / 2, (imageHeight + likesGroup.getFrame().height + margin) / 2);

            // The image sits one margin left of the action column and starts at the top.
            FrameParams imageFrame = new FrameParams(getBounds().width - padding - actionsWidth - margin - attachmentWidth, 0, attachmentWidth, imageHeight);

            if (attachmentImage.getVisibility() == View.VISIBLE) {
                attachmentImage.setFrame(imageFrame);
                attachmentImage.markLoaded();
            } else if (placeholderImage.getVisibility() == View.VISIBLE) {
                placeholderImage.setLayoutParams(imageFrame);
            }

            avatar.setFrame(avatar.getBounds().offset(padding, 0));
            avatar.markLoaded();
            // The badge's right edge lands one margin left of the image, closing the text column.
            FrameParams.centerViewAt(badgeText, imageFrame.leftMargin - margin - badgeText.getLayoutParams().width / 2, avatar.getCenter().y);
            setTextFitted(nameText, (data.feedState != null) ? data.feedState.displayName : null, FrameParams.frameOf(badgeText).leftMargin - avatar.getFrame().right() - margin * 2);
            nameText.setLayoutParams(FrameParams.fromView(nameText).offset(avatar.getFrame().right() + margin, avatar.getCenter().y - nameText.getLayoutParams().height));
            subtitleText.setLayoutParams(FrameParams.fromView(subtitleText).offset(FrameParams.frameOf(nameText).leftMargin, FrameParams.frameOf(nameText).bottom()));

            divider.setFrameBounds(0, avatar.getFrame().bottom() + spacing, FrameParams.frameOf(badgeText).right(), cornerRadiusG0);
            int offsetY = divider.getFrame().bottom();

            if (commentText.getVisibility() == View.VISIBLE) {
                offsetY += spacing;
                // Text blocks are fitted to the badge's right edge minus the inset, so they stay
                // within the text column.
                setTextFitted(commentText, commentText.getText().toString(), FrameParams.frameOf(badgeText).right() - padding);
                commentText.setLayoutParams(FrameParams.fromView(commentText).offset(padding, offsetY));
                offsetY = FrameParams.frameOf(commentText).bottom();
            }

            if (likeText.getVisibility() == View.VISIBLE) {
                offsetY += spacing;
                setTextFitted(likeText, likeText.getText().toString(), FrameParams.frameOf(badgeText).right() - padding);
                likeText.setLayoutParams(FrameParams.fromView(likeText).offset(padding, offsetY));
                offsetY = FrameParams.frameOf(likeText).bottom();
            }

            if (linkText.getVisibility() == View.VISIBLE) {
                offsetY += spacing;
                setTextFitted(linkText, linkText.getText().toString(), FrameParams.frameOf(badgeText).right() - padding);
                linkText.setLayoutParams(FrameParams.fromView(linkText).offset(padding, offsetY));
                offsetY = FrameParams.frameOf(linkText).bottom();
            }

            // Vertically center the shorter of the two columns against the taller one
            final int leftOffset = Math.max(offsetY, imageHeight);
            // Example: a text column ending at 120 beside an image of height 100 gives leftOffset
            // 120, imageOffset 10 and labelOffset 0, so only the image column moves down 10.
            final int imageOffset = (leftOffset - imageHeight) / 2;
            final int labelOffset = (leftOffset - offsetY) / 2;
            if (labelOffset > 0) {
                final View[] labelElementViews = new View[]{
                        avatar,
                        nameText,
                        subtitleText,
                        badgeText,
                        divider,
                        commentText,
                        likeText,
                        linkText
                };
                for (final View view : labelElementViews) {
                    if (view.getVisibility() == View.VISIBLE) {
                        FrameParams.setViewFrame(view, FrameParams.frameOf(view).offset(0, labelOffset));
                    }
                }
            }

            if (imageOffset > 0) {
                // The action rows move with the image so they stay centered beside it. As above,
                // only visible views are shifted.
                final View[] imageElementViews = new View[]{
                        attachmentImage,
                        placeholderImage,
                        likesGroup,
                        commentsGroup
                };
                for (final View view : imageElementViews) {
                    if (view.getVisibility() == View.VISIBLE) {
                        FrameParams.setViewFrame(view, FrameParams.frameOf(view).offset(0, imageOffset));
                    }
                }
            }

            // Computed after the shift, so the tap area follows the moved avatar. It runs from the
            // avatar's top-left corner to the badge's right edge and down to the divider.
            headerButton.setFrameBounds(avatar.getFrame().leftMargin, avatar.getFrame().topMargin, FrameParams.frameOf(badgeText).right() - avatar.getFrame().leftMargin, divider.getFrame().topMargin - avatar.getFrame().topMargin);
        }

        // Drawn last in both branches: full width, spacing high, at the top.
        separatorView.setFrameBounds(0, 0, getBounds().width, spacing);
    }

    @Override
    public final void onStateChanged(Observable container, String property, Object oldValue, Object newValue) {
        // Only notifications from the current container count. The four count and flag properties
        // trigger a refresh, and every other property is ignored.
        if (container == this.container) {
            if (property.equals("likesCount") || property.equals("likesIsLiked")) {
                onUpdate();
            } else if (property.equals("commentsCount") || property.equals("commentsIsCommented")) {
                onUpdate();
            }
        }
    }

    @Override
    public final void onViewClick(View view) {
        // Each of the five tappable views fires its own callback on the container with a null
        // argument. Any other view does nothing.
        if (!(container instanceof ContainerFeed)) { return; }
        final ContainerFeed data = (ContainerFeed) container;

        if (view == headerButton) {
            FramedView.notifyCallback(data.onOpenProfile, null);
        } else if (view == commentsIcon) {
            FramedView.notifyCallback(data.onComment, null);
        } else if (view == commentsTitle) {
            FramedView.notifyCallback(data.onShowComments, null);
        } else if (view == likesIcon) {
            FramedView.notifyCallback(data.onLike, null);
        } else if (view == likesTitle) {
            FramedView.notifyCallback(data.onShowLikes, null);
        }
    }

    @Override
    public void setPadding(int value) {
    }

    /**
     * Builds one action row inside this view and returns its parts in the order the caller casts
     * them. The label's width limit is the parent's width, or 0 when there is no parent yet.
     * Horizontal positions are set later by onUpdate, and the row width starts at 0 until then.
     */
    public final View[] createActionRow(IconName iconName, int title) {
        final FramedView rowView = new FramedView(getContext(), null, null);
        addView(rowView);

        final ViewSpec iconSpec = new ViewSpec();
        iconSpec.parent = rowView;
        iconSpec.kind = ShapeKind.icon;
        iconSpec.icon = iconName;
        iconSpec.size = iconSize;
        iconSpec.color = colorWhiteAlpha60;
        FramedView iconView = addBadge(iconSpec);

        BadgeView counterView = new BadgeView(getContext(), null, false);
        rowView.addView(counterView);
        // -1 differs from any real count, so the first onUpdate always re-packs the row.
        counterView.setCount(-1);

        FramedView separatorView = new FramedView(getContext(), null, null);
        rowView.addView(separatorView);
        // The separator is cornerRadiusG0 wide and as tall as the icon.
        separatorView.setFrameBounds(0, 0, cornerRadiusG0, iconView.getFrame().height);
        separatorView.setBackgroundColor(colorBlackAlpha25);

        TextView textView = new TextView(getContext());
        rowView.addView(textView);
        textView.setText(title);
        textView.setTypeface(lightTypeface);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
        textView.setTextColor(colorWhite);
        textView.setLayoutParams(new FrameParams(Point2.origin(), FramedView.measureSize(textView, (getParent() != null) ? FrameParams.fromView((View) getParent()).width : 0)));
        textView.setClickable(true);
        textView.setOnClickListener(this);

        // The counter is centered on its own half height at the top. The icon, separator and label
        // share a center line one counter half lower, so the counter overlaps their upper part.
        // Example: counter height 16 and icon 24 with label 18 give a center line at 20 and a row
        // height of 32.
        int actionsHeight = Math.max(iconView.getFrame().height, textView.getLayoutParams().height);
        int counterCenterY = counterView.getFrame().height / 2;
        int rowCenterY = actionsHeight / 2 + counterCenterY;
        iconView.moveCenter(0, rowCenterY);
        counterView.moveCenter(0, counterCenterY);
        separatorView.moveCenter(0, rowCenterY);
        FrameParams.centerViewAt(textView, 0, rowCenterY);
        rowView.setFrameBounds(0, 0, 0, counterCenterY + actionsHeight);

        return new View[]{rowView, iconView, counterView, textView};
    }
}
