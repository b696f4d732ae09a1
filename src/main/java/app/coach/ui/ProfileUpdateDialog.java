/*
 * Builds one of two popup dialogs chosen by kind: a user profile card backed by DialogProfile when
 * kind is 0, or an app update prompt backed by DialogUpdate otherwise. Every lifecycle override
 * switches on kind and calls the parent first, then adds its own steps. In the profile branch,
 * initListeners stacks a video preview, a name line, a creation or private note, a grid of stat
 * cells and follow buttons. It shrinks the preview if the content overflows, then animates the
 * height to fit. In the update branch, initListeners rebuilds its whole layout at falling scales
 * until it fits, then centers it vertically. onUpdate and onViewClick later read the same actions
 * to show buttons and to run them.
 */
package app.coach.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.core.Action;
import app.model.Observable;
import app.util.Strings;
import app.util.TextFormatter;
import app.ui.theme.IconName;
import app.ui.theme.IconTypefaces;
import app.ui.theme.ThemeResources;
import app.widget.ButtonView;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.Point2;
import app.widget.ShapeKind;
import app.widget.TextParams;
import app.widget.TypefaceStyleSpan;
import app.widget.VideoPreviewView;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.DialogBase;
import de.belrilia.android.valueObjects.DialogProfile;
import de.belrilia.android.valueObjects.DialogUpdate;

import java.util.ArrayList;

public final class ProfileUpdateDialog extends DialogPopupView {
  /**
   * In the profile branch this holds the VideoPreviewView. In the update branch it holds the
   * "later" button, which is left unset when that button is not built.
   */
  public FramedView mainView;
  public ButtonView primaryButton;
  public ButtonView secondaryButton;

  /** Data **/
  public DialogBase dialog;

  /**
   * 0 selects the profile dialog. Any other value takes the update path in onData, initListeners
   * and onViewClick, but only 1 changes hasScrollContent and isAlternate.
   */
  public final int kind;

  public ProfileUpdateDialog(Context context, FrameParams frame, Object data, int kind) {
    // kind is stored before the superclass constructor runs, so it is already set if that
    // constructor reaches any of the kind-dependent overrides.
    this.kind = kind;
    super(context, frame, data);
  }

  @Override
  public boolean hasScrollContent() {
    switch (kind) {
      case 0: return super.hasScrollContent();
      // The update dialog never scrolls; kind 0 and any unlisted value defer to the parent.
      case 1: return false;
    }
    return super.hasScrollContent();
  }

  @Override
  public boolean isAlternate() {
    switch (kind) {
      case 0: return super.isAlternate();
      // Only kind 1 forces the alternate style.
      case 1: return true;
    }
    return super.isAlternate();
  }

  /**
   * Adds to contentView a cell with an icon glyph on top and centered text 3dp below it, and
   * returns it unpositioned so the caller can place it. The text may hold a newline, giving a
   * count line and a caption line.
   */
  public FramedView infoRow(IconName iconEnum, String text) {
    FramedView infoRow = new FramedView(getContext(), null, null);
    contentView.addView(infoRow);

    TextParams textParams = new TextParams();
    textParams.text = IconTypefaces.glyphFor(iconEnum);
    textParams.typeface = IconTypefaces.typefaceFor(iconEnum);
    textParams.textSize = ThemeResources.textSize18;
    textParams.color = ThemeResources.colorWhite;
    View icon = addTextView(infoRow, textParams);
    FrameParams.setViewFrame(icon, new FrameParams(0, 0,
      icon.getLayoutParams().width, ThemeResources.dpToPx(20)));

    TextParams textParams2 = new TextParams();
    textParams2.text = text;
    textParams2.x = 0;
    textParams2.y = FrameParams.frameOf(icon).bottom() + ThemeResources.dpToPx(3);
    textParams2.typeface = ThemeResources.lightTypeface;
    textParams2.textSize = ThemeResources.textSize14;
    textParams2.gravity = Gravity.CENTER;
    textParams2.color = ThemeResources.colorWhite;
    TextView value = createTextView(infoRow, textParams2);

    // resize info row to fit children
    FrameParams frame = infoRow.getFrame();
    // The cell is as wide as its wider child and ends at the text's bottom. Example: icon width 20
    // and text width 60 give a row width of 60.
    frame.width = Math.max(FrameParams.frameOf(icon).width, FrameParams.frameOf(value).width);
    frame.height = FrameParams.frameOf(value).bottom();
    infoRow.setFrame(frame);

    // center icon and label
    FrameLayout.LayoutParams iconFrame = FrameParams.frameOf(icon);
    // Each child is centered inside the row. With the widths above, the icon's left margin becomes
    // (60 − 20) / 2 = 20 and the text's becomes 0.
    iconFrame.leftMargin = (infoRow.getBounds().width - iconFrame.width) / 2;
    icon.setLayoutParams(iconFrame);

    FrameLayout.LayoutParams valueFrame = FrameParams.frameOf(value);
    valueFrame.leftMargin = (infoRow.getBounds().width - valueFrame.width) / 2;
    value.setLayoutParams(valueFrame);

    return infoRow;
  }

  @Override public final void onData(Object data) {
    switch (kind) {
      case 0:
        super.onData(data);
        // The cast fails with a ClassCastException when the data does not match kind 0's
        // DialogProfile type.
        dialog = (DialogProfile)data;
        return;
      default:
        super.onData(data);
        // Every kind other than 0 expects DialogUpdate data.
        dialog = (DialogUpdate)data;
        return;
    }
  }

  @Override public void markLoaded() {
    switch (kind) {
      case 0:
        super.markLoaded();
        // The preview is loaded only if it is not loaded yet, which relies on initListeners having
        // already made mainView a VideoPreviewView.
        if (!((VideoPreviewView)mainView).getIsLoaded())
          ((VideoPreviewView)mainView).markLoaded();
        return;
      case 1:
        super.markLoaded();
        return;
    }
    super.markLoaded();
  }

  @Override public final void initListeners() {
    switch (kind) {
      case 0: {
        super.initListeners();
        // currentY is the running top edge of the next element, starting below the top button
        // margin.
        int currentY = buttonMargin;

        mainView = new VideoPreviewView((DialogProfile)dialog, true, getContext());
        // The preview is a square 200dp side scaled by sizeScale, centered horizontally. Gender 2
        // gets the female placeholder and every other value the male one.
        contentView.addView(mainView);
        ((VideoPreviewView)mainView).setFrameBounds(0, currentY,
          (int)(ThemeResources.dpToPx(200) * ThemeResources.sizeScale),
          (int)(ThemeResources.dpToPx(200) * ThemeResources.sizeScale));
        ((VideoPreviewView)mainView).moveCenter(contentView.getBounds().centerX(), ((VideoPreviewView)mainView).getCenter().y);
        ((VideoPreviewView)mainView).setBackgroundColor(ThemeResources.colorGrey);
        ((VideoPreviewView)mainView).setPlaceholderImageResId(((DialogProfile)dialog).gender == 2 ?
          R.mipmap.head_female : R.mipmap.head_male);

        currentY = ((VideoPreviewView)mainView).getFrame().bottom() + ThemeResources.spacing8;
        // The label is created with fixed text that is replaced at the setText call below, after
        // which it is measured again.
        TextView name = createLabel(contentView, "MEASURE", currentY);
        ArrayList<SpannableString> textList = new ArrayList();
        textList.add(new SpannableString(((DialogProfile)dialog).name != null ? ((DialogProfile)dialog).name : ""));

        // The name line reads "name, lastSport, gender icon". Missing parts are left out, and a
        // null name becomes empty text.
        if (((DialogProfile)dialog).lastSport != null)
          textList.add(new SpannableString(", " + ((DialogProfile)dialog).lastSport.toString()));

        if (((DialogProfile)dialog).gender != 0) {
          // Gender 0 shows no icon, gender 1 the male glyph, and any other non-zero value the
          // female glyph.
          IconName genderIcon = ((DialogProfile)dialog).gender == 1 ? IconName.male : IconName.female;
          SpannableString icon = new SpannableString(IconTypefaces.glyphFor(genderIcon));
          icon.setSpan(new TypefaceStyleSpan(IconTypefaces.typefaceFor(genderIcon)), 0, icon.length(), 0);
          // The glyph gets the icon typeface and 90% of the label's text size, so it sits in line
          // with the name text.
          icon.setSpan(new AbsoluteSizeSpan((int) (name.getTextSize() * 0.9)), 0, icon.length(), 0);
          textList.add(new SpannableString(", "));
          textList.add(icon);
        }
        CharSequence nameStr = "";
        // TextUtils.concat keeps each piece's spans, which plain string joining would drop.
        for (SpannableString str : textList)
          nameStr = TextUtils.concat(nameStr, str);
        name.setText(nameStr);
        FrameParams frame = new FrameParams(new Point2(0, FrameParams.centerOf(name).y), FramedView.measureSize(name, 0));
        // The measured label is centered horizontally in contentView.
        frame.leftMargin = (contentView.getBounds().width - frame.width) / 2;
        name.setLayoutParams(frame);
        name.setGravity(Gravity.CENTER);

        currentY = frame.bottom();

        // Breaking out of this block skips the follow buttons but keeps everything above them. A
        // private profile shows only the private note.
        createdText: {
          if (((DialogProfile)dialog).isPrivate) {
            TextParams privateParams = new TextParams();
            privateParams.text = Strings.get(R.string.profile_dialog_private);
            privateParams.y = currentY;
            privateParams.typeface = ThemeResources.lightTypeface;
            privateParams.textSize = ThemeResources.textSize14;
            privateParams.gravity = Gravity.CENTER;
            privateParams.color = ThemeResources.colorWhite;
            currentY = FrameParams.frameOf(createTextView(contentView, privateParams)).bottom();
          }
          else {
            TextParams createdParams = new TextParams();
            createdParams.text = String.format(Strings.get(R.string.profile_dialog_createdon),
              TextFormatter.formatDate(getContext(), ((DialogProfile) dialog).createdAt));
            createdParams.y = currentY;
            createdParams.typeface = ThemeResources.lightTypeface;
            createdParams.textSize = ThemeResources.textSize14;
            createdParams.gravity = Gravity.CENTER;
            createdParams.color = ThemeResources.colorWhite;
            currentY = FrameParams.frameOf(createTextView(contentView, createdParams)).bottom();

            String subtitle = ((DialogProfile) dialog).subtitle;
            if (subtitle != null) {
              TextParams subtitleParams = new TextParams();
              subtitleParams.text = subtitle;
              subtitleParams.y = currentY;
              subtitleParams.typeface = ThemeResources.lightTypeface;
              subtitleParams.textSize = ThemeResources.textSize14;
              subtitleParams.gravity = Gravity.CENTER;
              subtitleParams.color = ThemeResources.colorWhite;
              currentY = FrameParams.frameOf(createTextView(contentView, subtitleParams)).bottom();
            }

            // The stat grid is built only when tests, pins or challenges are present. The follower
            // and training cells are added only within that case.
            if (((DialogProfile) dialog).countTests != null || ((DialogProfile) dialog).countPins != null ||
              ((DialogProfile) dialog).countChallenges != null) {
              ArrayList<FramedView> rowsList = new ArrayList();

              if (((DialogProfile) dialog).countTests != null) {
                // The test cell's caption is the stage text when lastStage is set, and empty
                // otherwise.
                rowsList.add(infoRow(IconName.circleDot,
                  ((DialogProfile) dialog).countTests.toString() + "\n" +
                    (((DialogProfile) dialog).lastStage != null ? String.format(Strings.get(R.string.profile_dialog_stage),
                      ((DialogProfile) dialog).lastStage) : "")));
              }
              if (((DialogProfile) dialog).countPins != null) {
                rowsList.add(infoRow(IconName.award,
                  ((DialogProfile) dialog).countPins.toString() + "\n" + Strings.get(R.string.profile_dialog_pins)));
              }
              if (((DialogProfile) dialog).countFollowers != null) {
                rowsList.add(infoRow(IconName.user,
                  ((DialogProfile) dialog).countFollowers.toString() + "\n" + Strings.get(R.string.profile_dialog_followers)));
              }
              if (((DialogProfile) dialog).countTrainings != null) {
                rowsList.add(infoRow(IconName.dumbbell,
                  ((DialogProfile) dialog).countTrainings.toString() + "\n" + Strings.get(R.string.profile_dialog_trainings)));
              }
              if (((DialogProfile) dialog).countChallenges != null) {
                rowsList.add(infoRow(IconName.users,
                  ((DialogProfile) dialog).countChallenges.toString() + "\n" + Strings.get(R.string.profile_dialog_challenges)));
              }

              // lay out the info rows in lines of up to three
              for (int i = 0; i < rowsList.size(); i += 3) {
                int j_max = Math.min(i + 2, rowsList.size() - 1);
                int rowHeight = 0;
                for (int k = i; k <= j_max; k += 1) {
                  rowHeight = Math.max(rowHeight, rowsList.get(k).getFrame().height);
                }
                // Each line starts 2×spacing8 below the previous one and is as tall as its
                // tallest cell.
                currentY += ThemeResources.spacing8 * 2;
                int rowY = currentY;
                currentY += rowHeight;

                int marginH = ThemeResources.spacing16;
                // A full line of three splits the width, minus marginH on each side, into equal
                // slots. marginH then serves as the running left edge of each slot. Example: width
                // 300 and spacing16 15 give itemWidth 90, with slots at 15, 105 and 195.
                int itemWidth = (getBounds().width - marginH * 2) / (j_max - i + 1);
                for (int j = i; j <= j_max; j += 1) {
                  FramedView row = rowsList.get(j);
                  if (j_max - i < 2) {
                    // A short line spreads its centers evenly over the dialog width. Example:
                    // width 300 with two cells puts centers at 100 and 200, and a single cell sits
                    // at 150.
                    row.moveCenter(getBounds().width / (j_max - i + 2) * (j - i + 1), rowY + row.getFrame().height / 2);
                  } else {
                    // Each cell is centered within its slot: its left edge is the slot start plus
                    // half the spare slot width.
                    row.setFrame(row.getBounds().offset((itemWidth - row.getFrame().width) / 2 + marginH, rowY));
                  }
                  marginH += itemWidth;
                }
              }
            }


            Action followAction = ((DialogProfile) dialog).followAction;
            Action unfollowAction = ((DialogProfile) dialog).unfollowAction;

            // The buttons are built only if at least one of the follow or unfollow actions returns
            // true from perform(null, true).
            if ((followAction == null || !followAction.perform(null, true)) &&
              (unfollowAction == null || !unfollowAction.perform(null, true))) {
              break createdText;
            }

            currentY += ThemeResources.spacing8 * 2;

            // Both buttons are placed at the same y. onUpdate then shows only those whose action
            // still returns true, using INVISIBLE so the layout keeps their space.
            primaryButton = createButton(contentView, ShapeKind.rounded,
              R.string.profile_dialog_follow_add);
            primaryButton.setFrame(primaryButton.getFrame().offset(0, currentY));
            secondaryButton = createButton(contentView, ShapeKind.rounded,
              R.string.profile_dialog_follow_remove);
            secondaryButton.setFrame(secondaryButton.getFrame().offset(0, currentY));

            currentY = primaryButton.getFrame().bottom();
          }

        }

        // shrink the preview image when the content does not fit
        if (currentY + buttonMargin > getBounds().height - ThemeResources.spacing16 * 2) {
          // dy is the overflow past the usable height, which is the bounds minus 2×spacing16.
          // Example: bounds 800, spacing16 20, currentY 750 and buttonMargin 30 give dy 20.
          int dy = currentY + buttonMargin - (getBounds().height - ThemeResources.spacing16 * 2);

          // The preview loses dy in both width and height but keeps its top. It is then
          // re-centered, and every other visible child moves up by dy to close the gap.
          mainView.setFrameBounds(0, mainView.getFrame().topMargin,
            ((VideoPreviewView)mainView).getFrame().width - dy, ((VideoPreviewView)mainView).getFrame().height - dy);
          ((VideoPreviewView)mainView).moveCenter(contentView.getBounds().width / 2,
            ((VideoPreviewView)mainView).getCenter().y);
          for (View view : FramedView.visibleChildren(contentView)) {
            if (view == mainView) continue;
            FrameParams.setViewFrame(view, FrameParams.frameOf(view).offset(0, -dy));
          }
          currentY -= dy;
        }

        ((VideoPreviewView)mainView).markLoaded();
        // The dialog height is the content's bottom plus the same margin that was used above the
        // preview.
        animateHeight(currentY + buttonMargin);
        return;
      }
      default: {
        super.initListeners();
        float ySizeMul = 1.0f;
        // compact true means the update icon is drawn; it turns false once the scale has dropped
        // too far.
        boolean compact = true;
        // rebuild the layout with a smaller scale until it fits; drop the icon once the scale gets too small
        while (true) {
          // i never increments and the child count falls with each removal, so this clears every
          // child and each attempt starts from an empty dialog.
          for (int i = 0; i < getChildCount(); )
            removeViewAt(0);

          // version 2 selects the outdated strings; any other version selects the regular update
          // strings.
          TextView title = createLabel(this, Strings.get(((DialogUpdate)dialog).version == 2 ?
            R.string.outdated_title : R.string.update_title), ThemeResources.spacing8);
          int marginH = ThemeResources.marginH;
          int currentY = marginH + ThemeResources.spacing8;
          FrameParams.centerViewAt(title, getFrame().width / 2, currentY + title.getLayoutParams().height / 2);
          title.setGravity(Gravity.CENTER);
          // The gaps below the title, the icon size and the body text size all scale with
          // ySizeMul, so each retry packs the content tighter.
          currentY = (int)(ThemeResources.spacing8 * 2 * ySizeMul + FrameParams.frameOf(title).bottom());

          if (compact) {
            View image = FramedView.addImage(getContext(), this, R.mipmap.update_icon);
            FrameParams.setViewFrame(image, new FrameParams(0, 0, (int)(image.getLayoutParams().width * ySizeMul),
              (int)(image.getLayoutParams().height * ySizeMul)));
            FrameParams.centerViewAt(image, getFrame().width / 2, currentY + image.getLayoutParams().height / 2);
            currentY = FrameParams.frameOf(image).bottom() + (int)(ThemeResources.spacing8 * 2 * ySizeMul);
          }


          TextParams textParams = new TextParams();
          textParams.text = Strings.get(((DialogUpdate)dialog).version == 2 ?
            R.string.outdated_text : R.string.update_text);
          textParams.y = currentY;
          textParams.typeface = ThemeResources.lightTypeface;
          textParams.textSize = ThemeResources.textSize18 * ySizeMul;
          textParams.gravity = Gravity.CENTER;
          textParams.color = ThemeResources.colorWhiteAlpha80;
          currentY = FrameParams.frameOf(createTextView(this, textParams)).bottom();
          Action updateAction = ((DialogUpdate)dialog).onUpdate;
          Action offlineAction = ((DialogUpdate)dialog).onLater;
          Action laterAction = ((DialogUpdate)dialog).onCancel;

          // The update button is added only when its action returns true from perform(null, true).
          if (updateAction != null && updateAction.perform(null, true)) {
            currentY += (int) (ThemeResources.spacing8 * 3 * ySizeMul);

            primaryButton = createButton(this, ShapeKind.rounded, R.string.update_update);
            primaryButton.setFrame(primaryButton.getFrame().offset(0, currentY));

            currentY = primaryButton.getFrame().bottom();
          }
          // The offline button and its note take precedence. The later button is built only when
          // the offline action is missing or returns false.
          if (offlineAction != null && offlineAction.perform(null, true)) {
            currentY += (int) (ThemeResources.spacing8 * 3 * ySizeMul);

            secondaryButton = createButton(this, ShapeKind.textDefault, R.string.update_offline_button);
            secondaryButton.moveCenter(getBounds().width / 2, currentY + secondaryButton.getFrame().height / 2);

            TextParams offlineParams = new TextParams();
            offlineParams.text = Strings.get(R.string.update_offline_text);
            // Only the gap above the note scales; its text size textDefaultN stays fixed across
            // retries.
            offlineParams.y = secondaryButton.getFrame().bottom() + (int)(ThemeResources.spacing8 / 2 * ySizeMul);
            offlineParams.typeface = ThemeResources.lightTypeface;
            offlineParams.textSize = ThemeResources.textDefaultN;
            offlineParams.gravity = Gravity.CENTER;
            offlineParams.color = ThemeResources.colorWhiteAlpha80;
            currentY = FrameParams.frameOf(createTextView(this, offlineParams)).bottom();
          } else if (laterAction != null && laterAction.perform(null, true)) {
            currentY += (int) (ThemeResources.spacing8 * 3 * ySizeMul);

            // The later button is kept in mainView so that onViewClick can route its clicks to
            // onCancel.
            mainView = createButton(this, ShapeKind.textDefault, R.string.update_later_button);
            mainView.moveCenter(getBounds().width / 2, currentY + ((ButtonView)mainView).getFrame().height / 2);

            currentY = ((ButtonView)mainView).getFrame().bottom();
          }

          // The content fits when spacing8 of space is left at the bottom.
          if (ThemeResources.spacing8 + currentY <= getBounds().height) {
            // height spans from the title's top to the bottom of the last element.
            int height = currentY - FrameParams.frameOf(title).topMargin;
            // The block is centered in the space left after marginH and layoutModeG, with the
            // title's existing distance from marginH subtracted. Example: bounds 600, marginH 20,
            // layoutModeG 0, height 400 and title top 28 give 180 / 2 − 8 = 82, so every child
            // moves down 82.
            int offset = (int)((getBounds().height - marginH - ThemeResources.layoutModeG - height) / 2 -
              (FrameParams.frameOf(title).topMargin - marginH));

            for (int i = 0; i < getChildCount(); i += 1) {
              View child = getChildAt(i);
              FrameParams.setViewFrame(child, FrameParams.frameOf(child).offset(0, offset));
            }

            return;
          } else {
            // Each failed attempt lowers the scale by 0.1, and the next pass rebuilds everything.
            ySizeMul -= 0.1;

            // Once the scale falls below 0.8 with the icon still shown, the icon is dropped and
            // the scale restarts at 1. After that the scale keeps falling until the content fits.
            if (ySizeMul < 0.8 && compact) {
              ySizeMul = 1;
              compact = false;
            }
          }
        }
      }
    }
  }

  @Override public void unload() {
    switch (kind) {
      case 0:
        super.unload();
        // The preview is unloaded only if it was loaded; the update kinds have no preview to
        // release.
        if (((VideoPreviewView)mainView).getIsLoaded()) {
          ((VideoPreviewView)mainView).unload();
        }
        return;
      case 1:
        super.unload();
        return;
    }
    super.unload();
  }

  @Override public void onUpdate() {
    switch (kind) {
      case 0:
        super.onUpdate();
        if (primaryButton != null) {
          Action followAction = ((DialogProfile)dialog).followAction;
          // Each button's visibility is re-checked from its action on every update, so follow and
          // unfollow can swap after a state change.
          primaryButton.setVisibility(followAction != null && followAction.perform(null, true) ?
            View.VISIBLE : View.INVISIBLE);
        }
        if (secondaryButton != null) {
          Action unfollowAction = ((DialogProfile)dialog).unfollowAction;
          secondaryButton.setVisibility(unfollowAction != null && unfollowAction.perform(null, true) ?
            View.VISIBLE : View.INVISIBLE);
        }
        return;
      case 1:
        super.onUpdate();
        return;
    }
    super.onUpdate();
  }

  @Override public void onStateChanged(Observable obj, String key, Object prevValue, Object newValue) {
    switch (kind) {
      case 0:
        super.onStateChanged(obj, key, prevValue, newValue);
        // Only a "connectedOn" change on this dialog's own DialogProfile refreshes the button
        // visibility.
        if (obj == (DialogProfile)dialog && key.equals("connectedOn"))
          onUpdate();
        return;
      case 1:
        super.onStateChanged(obj, key, prevValue, newValue);
        return;
    }
    super.onStateChanged(obj, key, prevValue, newValue);
  }

  @Override public final void onViewClick(View view) {
    switch (kind) {
      case 0:
        super.onViewClick(view);
        // Clicks go to the action behind the button that was pressed. Those actions are not
        // null-checked here, because a button exists only when its action passed the check in
        // initListeners.
        if (view == primaryButton)
          ((DialogProfile)dialog).followAction.execute();
        else if (view == secondaryButton)
          ((DialogProfile)dialog).unfollowAction.execute();
        return;
      default:
        super.onViewClick(view);
        if (view == primaryButton)
          ((DialogUpdate)dialog).onUpdate.execute();
        else if (view == secondaryButton)
          ((DialogUpdate)dialog).onLater.execute();
        else if (view == mainView)
          ((DialogUpdate)dialog).onCancel.execute();
        return;
    }
  }

}
