/*
 * Builds a read-only detail page for one ContainerChallenge2. onData stores the challenge and
 * initListeners reads it, so onData must run first. initListeners stacks rows from the top of
 * contentView and carries a running y from each row's frame bottom to the next row. The completion
 * block, result row, participant rows, video preview and the two extra buttons each appear only
 * under their own condition. When progressView is built, it follows the page through markLoaded
 * and unload, and clicks on the two buttons run the challenge's onSelect or onDismiss callback.
 */
package app.coach.ui;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;

import app.training.UnitFormatter;
import app.ui.theme.IconName;
import app.ui.theme.IconTypefaces;
import app.ui.theme.ThemeResources;
import app.util.Strings;
import app.widget.ButtonView;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.ShapeKind;
import app.widget.TextParams;
import app.widget.VideoPreviewView;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerChallenge2;

import java.util.Date;

public final class ChallengeScreen extends ProfileFormBase {
    /**
     * Set by onData and read without a null check by initListeners and onViewClick, so it must be
     * set before either of them runs.
     */
    public ContainerChallenge2 challenge;
    /**
     * Built only when the preview condition in initListeners holds and null otherwise, which is
     * why markLoaded and unload test it first.
     */
    public VideoPreviewView progressView;

    /**
     * Each button exists only when its callback passed perform(null, true) in initListeners;
     * onViewClick matches the clicked view against them by identity.
     */
    public ButtonView activeMoveButton;
    public ButtonView pastMoveButton;

    public ChallengeScreen(Context context, FrameParams frame, Object obj) {
        super(context, frame, obj);
    }

    @Override
    public final void onData(Object obj) {
        super.onData(obj);
        challenge = (ContainerChallenge2) obj;
    }

    @Override
    public final void markLoaded() {
        super.markLoaded();
        if (progressView != null) {
            progressView.markLoaded();
        }
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        Date currentDate = new Date();
        int padding = defaultPadding();

        // In every row below, gravity receives the running top position. Here it is 0, and this
        // row's frame bottom seeds y.
        FieldStyle nameStyle = ProfileFormBase.createCompactRow(true);
        nameStyle.label = challenge.title;
        nameStyle.typeface = ThemeResources.blackTypeface;
        nameStyle.textSize = ThemeResources.textSize24;
        nameStyle.gravity = 0;
        nameStyle.enabled = false;
        int y = buildRowContainer(nameStyle).getFrame().bottom();
        // A score of 1.0 or more adds a completion block: a large white checkmark at the right
        // edge, with a title and a text to its left, framed by two accent dividers.
        if (challenge.score >= 1.0d) {
            TextParams checkParams = new TextParams();
            checkParams.text = IconTypefaces.glyphFor(IconName.check);
            checkParams.typeface = IconTypefaces.typefaceFor(IconName.check);
            checkParams.textSize = ThemeResources.textSize80;
            checkParams.color = ThemeResources.colorWhite;
            View checkmark = FramedView.addText(getContext(), contentView, checkParams);
            // The checkmark is shifted so that its right edge sits defaultPadding() inside the
            // right edge of contentView.
            FrameParams.setViewFrame(checkmark, FrameParams.fromView(checkmark).offset(contentView.getBounds().width - checkmark.getLayoutParams().width - defaultPadding(), 0));
            // leftPadding is the distance from the checkmark's left edge to the right edge plus
            // spacing8. It becomes the left margin of both texts and of the dividers. Example:
            // width 400, checkmark left 340, spacing8 16 gives 76, and the dividers are 400 -
            // 152 = 248 wide.
            int leftPadding = contentView.getBounds().width - FrameParams.frameOf(checkmark).leftMargin + ThemeResources.spacing8;
            FieldStyle completedTitleStyle = new FieldStyle();
            completedTitleStyle.typeface = ThemeResources.boldTypeface;
            completedTitleStyle.label = Strings.get(R.string.challenge_completed_title);
            completedTitleStyle.leftMargin = leftPadding;
            completedTitleStyle.enabled = false;
            FramedView completedLabel = buildRowContainer(completedTitleStyle);
            FieldStyle completedTextStyle = new FieldStyle();
            completedTextStyle.label = Strings.get(R.string.challenge_completed_text);
            completedTextStyle.padding = 0;
            completedTextStyle.leftMargin = leftPadding;
            FramedView completedText = buildRowContainer(completedTextStyle);
            // completedHeight is the taller of the checkmark and the two stacked texts, and both
            // sides are centred in it. Example: a checkmark 120 high, a title of 40 and a text of
            // 60 give 100 for the texts and a block of 120; the checkmark is centred at y + 60 and
            // the title starts at y + 10.
            int completedContentHeight = completedLabel.getFrame().height + completedText.getFrame().height;
            int completedHeight = Math.max(checkmark.getLayoutParams().height, completedContentHeight);
            FrameParams.centerViewAt(checkmark, FrameParams.centerOf(checkmark).x, completedHeight / 2 + y);
            completedLabel.setFrame(completedLabel.getBounds().offset(completedLabel.getFrame().leftMargin, ((completedHeight - completedContentHeight) / 2) + y));
            // The text goes directly under the title and keeps its own left margin.
            completedText.setFrame(completedText.getBounds().offset(completedText.getFrame().leftMargin, completedLabel.getFrame().bottom()));
            FramedView.addDividers(getContext(), contentView, true, true);
            // Align the two dividers just added with the completion texts
            for (int i = 1; i <= 2; i++) {
                // addDividers appends the two dividers last. So i = 1 is the newest child and is
                // aligned to the title's top, and i = 2 is the child before it and is aligned to
                // the text's bottom.
                FramedView vi = (FramedView) contentView.getChildAt(contentView.getChildCount() - i);
                vi.setBackgroundColor(ThemeResources.colorAccent);
                FrameParams fp = vi.getFrame();
                fp.topMargin = (i == 1 ? completedLabel.getFrame().topMargin : completedText.getFrame().bottom());
                fp.leftMargin = completedLabel.getFrame().leftMargin;
                fp.width = contentView.getBounds().width - (fp.leftMargin * 2);
                vi.setFrame(fp);
            }
            // The next row starts below the whole completion block.
            y += completedHeight;
        } else {
            // Without the block, y moves up by two spacing8 steps (32 for a spacing8 of 16), so
            // the next row begins above the title row's bottom.
            y -= ThemeResources.spacing8 * 2;
        }
        // The result row needs a passed startDate and an imageUrl. It is labelled as progress while
        // endDate is still ahead.
        if (challenge.startDate.before(currentDate) && challenge.imageUrl != null) {
            FieldStyle resultStyle = new FieldStyle();
            resultStyle.label = Strings.get(challenge.endDate.after(currentDate) ? R.string.challenge_progress : R.string.challenge_result);
            // Both imageUrl here and description in the task row pass through
            // UnitFormatter.replaceUnitTags with status before they are shown.
            resultStyle.hint = UnitFormatter.replaceUnitTags(challenge.imageUrl, challenge.status);
            // Each row takes the running y as its top, and its frame bottom becomes the next y.
            resultStyle.gravity = y;
            resultStyle.enabled = false;
            y = buildRowContainer(resultStyle).getFrame().bottom();
        }
        FieldStyle titleStyle = ProfileFormBase.createSeparatorRow(null);
        titleStyle.label = challenge.text;
        titleStyle.gravity = y;
        titleStyle.enabled = false;
        y = buildRowContainer(titleStyle).getFrame().bottom();
        FieldStyle taskStyle = new FieldStyle();
        taskStyle.label = Strings.get(R.string.challenge_task);
        taskStyle.hint = UnitFormatter.replaceUnitTags(challenge.description, challenge.status);
        taskStyle.gravity = y;
        y = buildRowContainer(taskStyle).getFrame().bottom();
        FieldStyle periodStyle = new FieldStyle();
        periodStyle.label = Strings.get(R.string.challenge_period);
        // The period is shown as one locale-formatted range from startDate to endDate, with date
        // and year.
        periodStyle.hint = DateUtils.formatDateRange(getContext(), challenge.startDate.getTime(), challenge.endDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        periodStyle.gravity = y;
        y = buildRowContainer(periodStyle).getFrame().bottom();
        // Participant counts appear only once startDate has passed.
        if (challenge.startDate.before(currentDate)) {
            FieldStyle usersStyle = new FieldStyle();
            usersStyle.label = Strings.get(R.string.challenge_users);
            // countUsers and rank are shown as plain decimal integers in these two rows.
            usersStyle.hint = Integer.valueOf(challenge.countUsers).toString();
            usersStyle.gravity = y;
            y = buildRowContainer(usersStyle).getFrame().bottom();
            FieldStyle usersCompletedStyle = new FieldStyle();
            usersCompletedStyle.label = Strings.get(R.string.challenge_users_completed);
            usersCompletedStyle.hint = Integer.valueOf(challenge.rank).toString();
            usersCompletedStyle.gravity = y;
            y = buildRowContainer(usersCompletedStyle).getFrame().bottom();
        }
        // The preview appears only when a video is set and endDate is null or still in the
        // future.
        if (challenge.height != null && (challenge.endDate == null || challenge.endDate.after(new Date()))) {
            // The preview starts two spacing8 steps below the last row and is inset by padding on
            // both sides. Its height is its width times aspectRatio16By9, so content 400 wide with
            // padding 16 gives a preview 368 wide.
            y += ThemeResources.spacing8 * 2;
            progressView = new VideoPreviewView(challenge, false, getContext());
            contentView.addView(progressView);
            progressView.setFrame(new FrameParams(padding, y, contentView.getBounds().width - (padding * 2), (int) ((contentView.getBounds().width - (padding * 2)) * ThemeResources.aspectRatio16By9)));
            y = progressView.getFrame().bottom();
        }

        // perform(null, true) serves as a test of whether the callback is available, and only a
        // true result adds the button. The button is centred horizontally with its top at y.
        if (challenge.onSelect != null && challenge.onSelect.perform(null, true)) {
            y += ThemeResources.spacing8 * 2;
            activeMoveButton = addButton(contentView, ShapeKind.rounded, null);
            activeMoveButton.setTitle("DEV: Move Active");
            activeMoveButton.moveCenter(contentView.getBounds().width / 2, y + activeMoveButton.getFrame().height / 2);
            y = activeMoveButton.getFrame().bottom();
        }
        // The second button follows the same rule below the first. It is the last element, so y is
        // not advanced after it.
        if (challenge.onDismiss != null && challenge.onDismiss.perform(null, true)) {
            y += ThemeResources.spacing8 * 2;
            pastMoveButton = addButton(contentView, ShapeKind.rounded, null);
            pastMoveButton.setTitle("DEV: Move Past");
            pastMoveButton.moveCenter(contentView.getBounds().width / 2, y + pastMoveButton.getFrame().height / 2);
        }
    }

    @Override
    public final void unload() {
        super.unload();
        if (progressView != null) {
            progressView.unload();
        }
    }

    @Override
    public final String getDescription() {
        return Strings.get(R.string.tab_button_challenges);
    }

    @Override
    public final void onViewClick(View v) {
        super.onViewClick(v);
        // Only buttons created in initListeners can match here, so each callback executed was
        // found non-null there.
        if (v == activeMoveButton) {
            challenge.onSelect.execute();
        } else if (v == pastMoveButton) {
            challenge.onDismiss.execute();
        }
    }
}
