/*
 * Base page for wizard steps that read a ContainerBaseWizard stored by onData. Unless phase is 4,
 * initListeners builds an optional step counter and the hint and subtitle texts from overridable
 * hooks, then a circular next badge and an icon back badge, and places them at once.
 * fitScrollToAction runs again on every width or height change. It pins the buttons to the bottom
 * corners, lifts next above an open keyboard and shortens the scroll view so it ends above them.
 * onUpdate shows back and enables next according to their callbacks' perform results, and clicks
 * execute those callbacks.
 */
package app.coach.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.training.AppConfig;
import app.ui.theme.IconName;
import app.ui.theme.ThemeResources;
import app.util.Strings;
import app.widget.ButtonView;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.Point2;
import app.widget.ShapeKind;
import app.widget.TextParams;
import app.widget.ViewSpec;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerBaseWizard;

import java.util.Locale;

public abstract class WizardScreen extends FormPageView {
    public ContainerBaseWizard container3;

    public ButtonView backButton2;
    public ButtonView nextButton;
    public TextView hintLabel;
    public TextView stepsLabel;
    public TextView subtitleLabel;

    /**
     * These hooks default to null. A non-null hint or subtitle adds a text, and a non-null label
     * replaces the next arrow on the last step.
     */
    public Integer getExtraButtonLabel() {
        return null;
    }

    public String getSubtitleText() {
        return null;
    }

    public String getHintText() {
        return null;
    }

    public boolean showSteps() {
        // Steps are shown on every page except instances of AuthenticatePage.
        return !(this instanceof AuthenticatePage);
    }

    public WizardScreen(Context context, FrameParams frame, Object obj) {
        super(context, frame, obj);
    }

    @Override
    public final void onWidthChanged(int width) {
        super.onWidthChanged(width);
        fitScrollToAction();
    }

    @Override
    public final void onHeightChanged(int height) {
        super.onHeightChanged(height);
        fitScrollToAction();
    }

    @Override
    public final void fitScrollToAction() {
        super.fitScrollToAction();
        if (nextButton != null) {
            // Next is centred so its right edge stays spacing16 from the page's right edge and its
            // bottom sits layoutModeG plus spacing16 above the page bottom.
            nextButton.setCenter(new Point2(getBounds().width - nextButton.getBounds().centerX() - ThemeResources.spacing16,
                    getBounds().height - nextButton.getBounds().height / 2 - ThemeResources.layoutModeG - ThemeResources.spacing16));
        }
        if (backButton2 != null) {
            // Back sits spacing16 from the left edge and shares next's centre y. Without a next
            // button it computes the same bottom offset on its own.
            backButton2.moveCenter(backButton2.getBounds().width / 2 + ThemeResources.spacing16,
                    nextButton != null ? nextButton.getCenter().y
                            : getBounds().height - backButton2.getBounds().height / 2 - ThemeResources.layoutModeG - ThemeResources.spacing16);
        }
        // With the keyboard open the next button rises to sit spacing16 above it. The back
        // button keeps the y set above, so the two are no longer level.
        if (nextButton != null && keyboardHeight > 0) {
            nextButton.moveCenter(nextButton.getCenter().x, getBounds().height - keyboardHeight - ThemeResources.spacing16 - nextButton.getFrame().height / 2);
        }
        if (backButton2 != null || nextButton != null) {
            // Only shrink the scroll view when the next button would overlap it horizontally
            if (AppConfig.formFactor != 1) {
                // On any form factor other than 1, the scroll view is shortened only when next and
                // scrollView both exist and next's left edge lies left of the scroll view's right
                // edge minus defaultPadding(). On form factor 1 it is always shortened.
                if (nextButton == null || scrollView == null || nextButton.getFrame().leftMargin >= FrameParams.frameOf(scrollView).right() - defaultPadding()) {
                    return;
                }
            }
            // The scroll view ends spacing8 above the higher top edge of the two buttons; a
            // missing button counts as the page height. Example: back top 900, next top 880,
            // spacing8 16, scroll top 100 gives height 880 - 16 - 100 = 764.
            FrameParams p2 = FrameParams.frameOf(scrollView);
            p2.height = Math.min(backButton2 != null ? backButton2.getFrame().topMargin : getBounds().height,
                    nextButton != null ? nextButton.getFrame().topMargin : getBounds().height) - ThemeResources.spacing8 - p2.topMargin;
            scrollView.setLayoutParams(p2);
        }
    }

    @Override
    public void onData(Object obj) {
        super.onData(obj);
        this.container3 = (ContainerBaseWizard) obj;
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // Phase 4 (a step embedded in a settings page) builds no texts and no buttons;
        // fitScrollToAction and onUpdate then skip the buttons because they stay null.
        if (this.container3.phase != 4) {
            // Texts start two spacing8 steps down, plus marginH in phase 2. currentTop2 then
            // tracks the bottom of the last text added.
            int currentTop = ThemeResources.spacing8 * 2;
            if (this.container3.phase == 2) {
                currentTop += ThemeResources.marginH;
            }
            int currentTop2 = currentTop;
            if (showSteps()) {
                TextParams stepsParams = new TextParams();
                // When currentStep is 0 or less, the label gets a single space, so it is still
                // created and its bottom still advances currentTop2. Step 2 of 5 fills
                // wizard_steps with 2 and 5.
                stepsParams.text = container3.currentStep > 0 ? String.format(Locale.getDefault(), Strings.get(R.string.wizard_steps), container3.currentStep, container3.totalSteps) : " ";
                stepsParams.top = currentTop2;
                stepsParams.typeface = ThemeResources.lightTypeface;
                stepsParams.textSize = ThemeResources.textSize13;
                stepsParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                stepsParams.color = ThemeResources.colorWhite;
                stepsLabel = createTextView(contentView, stepsParams);
                currentTop2 = FrameParams.frameOf(stepsLabel).bottom();
            }
            if (getHintText() != null) {
                int currentTop3 = currentTop2 + (ThemeResources.spacing8 * 2);
                TextParams hintParams = new TextParams();
                hintParams.text = getHintText();
                hintParams.top = currentTop3;
                hintParams.textSize = ThemeResources.textSize24;
                hintParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                hintParams.color = ThemeResources.colorWhite;
                // The hint text goes into subtitleLabel, and the subtitle text below it goes into
                // hintLabel. The subtitle's bottom is not tracked, because the buttons are
                // positioned by fitScrollToAction and not from currentTop2.
                subtitleLabel = createTextView(contentView, hintParams);
                currentTop2 = FrameParams.frameOf(subtitleLabel).bottom();
            }
            if (getSubtitleText() != null) {
                int currentTop4 = currentTop2 + (ThemeResources.spacing8 * 2);
                TextParams subtitleParams = new TextParams();
                subtitleParams.text = getSubtitleText();
                subtitleParams.top = currentTop4;
                subtitleParams.typeface = ThemeResources.lightTypeface;
                subtitleParams.gravity = 17;
                subtitleParams.color = ThemeResources.colorWhiteAlpha80;
                hintLabel = createTextView(contentView, subtitleParams);
            }

            ViewSpec nextSpec = new ViewSpec();
            nextSpec.parent = this;
            nextSpec.shape = ShapeKind.circle;
            nextSpec.alignment = IconName.arrowRight;
            // Both badges are added to the page itself rather than to contentView.
            nextButton = addBadge(nextSpec);
            ViewSpec backSpec = new ViewSpec();
            backSpec.parent = this;
            backSpec.shape = ShapeKind.icon;
            backSpec.alignment = IconName.arrowLeft;
            backSpec.cornerRadius = ThemeResources.textSize28;
            backSpec.marginTop = backSpec.marginStart = ThemeResources.spacing8;
            backSpec.fillColor = ThemeResources.colorAccent;
            this.backButton2 = addBadge(backSpec);
            // On the last step the next arrow may be replaced by a labelled button
            if (this.container3.currentStep == this.container3.totalSteps) {
                Integer extraButtonText = getExtraButtonLabel();
                if (extraButtonText != null) {
                    // The arrow badge is detached before the labelled button takes over the field.
                    // That leaves one next control, and onUpdate, onViewClick and
                    // fitScrollToAction all act on the new one.
                    FramedView.detachFromParent(nextButton);
                    nextButton = addButton(this, ShapeKind.rounded, extraButtonText);
                }
            }
            // The buttons take their places at the bottom as soon as they exist.
            fitScrollToAction();
        }
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        if (this.backButton2 != null) {
            // Back is GONE when backCallback is null or perform(null, true) returns false, so a
            // click can only reach onViewClick while the callback is non-null.
            this.backButton2.setVisibility(this.container3.backCallback != null && this.container3.backCallback.perform(null, true) ? View.VISIBLE : View.GONE);
        }
        if (this.nextButton != null) {
            // Next stays visible but is disabled unless completionCallback is non-null and its
            // perform(null, true) returns true.
            this.nextButton.setEnabled(this.container3.completionCallback != null && this.container3.completionCallback.perform(null, true));
        }
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        if (v == this.backButton2) {
            this.container3.backCallback.execute();
        } else if (v == this.nextButton) {
            this.container3.completionCallback.execute();
        }
    }
}
