/*
 * Shows a ContainerListText as one line of text whose font, size and vertical shift depend on the
 * item's style. The adapter creates the row with lastTextStyle 0. onContainerChanged applies font
 * settings only when the style differs from the one last applied, then fits and positions the text
 * on every bind.
 */
package app.coach.ui;

import android.content.Context;
import android.widget.TextView;

import androidx.fragment.app.M_2;

import app.model.TrainingSession;
import app.ui.theme.ThemeResources;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.TextParams;

import de.belrilia.android.valueObjects.ContainerListText;

import java.util.ArrayList;

public final class ListTextView extends FeedItemView {

    /**
     * The style whose font settings the text view currently has. 0 means none has been applied
     * yet.
     */
    public int lastTextStyle;
    public TextView textView;

    public ListTextView(Context context, FrameParams frame, Object data) {
        super(context, frame, data);
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        TextParams textParams = new TextParams();
        textParams.textColor = ThemeResources.colorWhite;
        this.textView = FramedView.addText(this.getContext(), this, textParams);
    }

    @Override
    public final void onContainerChanged(TrainingSession data) {
        TrainingSession trainingSession = this.container;
        // Any other container, including null when a row is detached, leaves the text as it was.
        if (!(trainingSession instanceof ContainerListText)) {
            return;
        }
        ContainerListText listText = (ContainerListText) trainingSession;
        int lastStyle = this.lastTextStyle;
        // Font settings are only applied when the style changes
        if (lastStyle == 0 || lastStyle != listText.style) {
            int style = this.lastTextStyle = listText.style;
            // paddingsMultiplyB starts at one spacing, and cases 1 and 0 clear it. The default
            // case leaves the current font in place.
            this.paddingsMultiplyB = ThemeResources.spacing;
            // The cases match on the value M_2.b returns, not on the raw style.
            switch (M_2.b(style)) {
                default: {
                    break;
                }
                case 2: {
                    this.textView.setTypeface(ThemeResources.regularTypeface);
                    this.textView.setTextSize(0, ThemeResources.scaledTextSizeA);
                    this.textView.setTextColor(ThemeResources.colorWhiteAlpha80);
                    break;
                }
                case 1: {
                    this.paddingsMultiplyB = 0;
                    this.textView.setTypeface(ThemeResources.boldTypeface);
                    this.textView.setTextSize(0, ThemeResources.textSize20);
                    this.textView.setTextColor(ThemeResources.colorWhiteAlpha80);
                    break;
                }
                case 0: {
                    this.paddingsMultiplyB = 0;
                    this.textView.setTypeface(ThemeResources.blackTypeface);
                    this.textView.setTextSize(0, ThemeResources.textSize24);
                    this.textView.setTextColor(ThemeResources.colorWhiteAlpha80);
                }
            }
        }
        // The text is fitted to the row width less the padding on both sides, then moved right by
        // the padding. Example: a width of 360 with padding 16 leaves 328 for the text.
        FeedItemView.setTextFitted(this.textView, listText.text, this.getBounds().width - this.padding * 2);
        this.textView.setLayoutParams(FrameParams.fromView(this.textView).offset(this.padding, 0));
        // The first row keeps its place. Later rows shift by style, using the raw style value
        // rather than M_2.b. Style 2 shifts by twice spacing, style 1 by spacing40, each less
        // normalSpacing, and other styles are not shifted.
        if (!this.first) {
            // Example: with spacing 8 and paddingsMultiply 4, a style 2 row below the first shifts
            // down by 12.
            switch (listText.style) {
                default: {
                    return;
                }
                case 2: {
                    FrameParams.setViewFrame(this.textView, FrameParams.frameOf(this.textView).offset(0, ThemeResources.spacing * 2 - this.paddingsMultiply));
                    return;
                }
                // Case 1 has no body and leaves the switch, so it alone reaches the spacing40
                // shift below. The other cases return.
                case 1:
            }
            FrameParams.setViewFrame(this.textView, FrameParams.frameOf(this.textView).offset(0, ThemeResources.spacing40 - this.paddingsMultiply));
        }
    }

    @Override
    public final ArrayList getLayoutViews() {
        ArrayList arrayList = new ArrayList();
        arrayList.add(this.textView);
        return arrayList;
    }
}
