/*
 * Renders one user row in a feed: an avatar on the left, a name beside it, and a right-aligned
 * subtitle formatted from the user's since value, over a thin separator at the top. initListeners
 * creates the child views once. onContainerChanged fills and lays them out for the bound
 * container, while onUpdate only recolours the name. A row bound to anything other than a
 * ContainerUser unloads its old avatar and then stops, leaving the views as they were.
 */
package app.coach.ui;

import android.content.Context;
import android.widget.TextView;

import app.model.TrainingSession;
import app.util.TextFormatter;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.TextParams;
import app.widget.VideoPreviewView;
import app.ui.theme.ThemeResources;
import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerBaseFile;
import de.belrilia.android.valueObjects.ContainerUser;

import java.util.ArrayList;

public class UserItemView extends FeedItemView {

    public VideoPreviewView avatar;
    public TextView nameView;
    public TextView subtitleView;

    public UserItemView(Context context, FrameParams frameParams, Object container) {
        super(context, frameParams, container);
    }

    @Override
    public void initListeners() {
        super.initListeners();

        // getLayoutViews leaves the separator out; onContainerChanged sizes it itself.
        addView(separatorView = new FramedView(getContext(), null, null));
        separatorView.setBackgroundColor(ThemeResources.colorBlackAlpha25);

        addView(avatar = new VideoPreviewView(null, true, getContext()));

        // Square avatar: 50dp scaled by sizeScale on both sides.
        avatar.setFrameBounds(0, 0, (int)(ThemeResources.dpToPx(50.0F) * ThemeResources.sizeScale), (int)(ThemeResources.dpToPx(50.0F) * ThemeResources.sizeScale));
        avatar.setBackgroundColor(ThemeResources.colorBackgroundDark);

        TextParams textParams = new TextParams();

        textParams.typeface = ThemeResources.blackTypeface;

        nameView = FramedView.addText(getContext(), this, textParams);

        textParams = new TextParams();
        textParams.color = ThemeResources.colorWhiteAlpha80;

        subtitleView = FramedView.addText(getContext(), this, textParams);

    }

    @Override
    public final void onUpdate() {
        // A trainer's name gets the accent colour; any other user, or a container that is not a
        // user, gets 80% white.
        boolean isTrainer = container instanceof ContainerUser && ((ContainerUser)container).isTrainer;

        nameView.setTextColor(isTrainer ? ThemeResources.colorAccent : ThemeResources.colorWhiteAlpha80);
    }

    @Override
    public ArrayList getLayoutViews() {
        ArrayList viewList = new ArrayList();

        viewList.add(avatar);
        viewList.add(nameView);
        viewList.add(subtitleView);

        return viewList;
    }

    @Override
    public void onContainerChanged(TrainingSession container) {
        // The previous avatar is unloaded before the type check, so even a container that is not a
        // user clears it.
        if (avatar.getIsLoaded()) {
            avatar.unload();
        }

        if (!(this.container instanceof ContainerUser))
            return;

        ContainerUser user = (ContainerUser)this.container;

        avatar.setFileContainer(user != null ? user : new ContainerBaseFile());
        // Gender 2 selects the female placeholder head; any other value selects the male one.
        avatar.setPlaceholderImageResId(user != null && user.gender == 2 ? R.mipmap.head_female : R.mipmap.head_male);

        avatar.setFrame(avatar.getBounds().offset(padding, 0));

        avatar.markLoaded();

        // The subtitle is fitted to the row width minus padding on both sides, then moved so its
        // right edge sits padding from the right: with width 400, padding 16 and a fitted width of
        // 80, it is offset by 304.
        FeedItemView.setTextFitted(subtitleView, TextFormatter.format(getContext(), user != null ? user.since : null), getBounds().width - padding * 2);

        subtitleView.setLayoutParams(FrameParams.fromView(subtitleView).offset(getBounds().width - padding - subtitleView.getLayoutParams().width, 0));

        // The name gets the space between the avatar's right edge and the subtitle's left edge,
        // minus two spacing units; a user with no sessionId is shown with the deleted-user text.
        FeedItemView.setTextFitted(nameView, user != null && user.sessionId != null ? user.name : getContext().getResources().getString(R.string.user_name_deleted), FrameParams.frameOf(subtitleView).leftMargin - avatar.getFrame().right() - ThemeResources.spacing8 * 2);

        // Row height is the taller of the avatar and the subtitle; all three views are then
        // centred vertically on half of it.
        int height = Math.max(avatar.getFrame().height, subtitleView.getLayoutParams().height);

        avatar.moveCenter(avatar.getCenter().x, height / 2);

        FrameParams.centerViewAt(subtitleView, FrameParams.centerOf(subtitleView).x, height / 2);
        FrameParams.centerViewAt(nameView, avatar.getFrame().right() + ThemeResources.spacing8 + nameView.getLayoutParams().width / 2, height / 2);

        // The separator spans the row inside the padding at the top, cornerRadiusG0 pixels tall.
        separatorView.setFrameBounds(padding, 0, getBounds().width - padding * 2, ThemeResources.cornerRadiusG0);
    }

}
