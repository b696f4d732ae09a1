/*
 * Builds a paged teaser screen: a page indicator sits above a horizontal pager, and each page
 * shows an image with a text block under it. onData stores the teaser and fresh button lists, and
 * it must run before initListeners, which reads teaser.dismissed to choose 8 or 7 pages and
 * creates the indicator and pager. markLoaded and unload both call layoutPages(0), which rebuilds
 * every page and retries with smaller text while a non-final page overflows. The last page lists
 * products in single and partner groups. onViewClick sends clicks to teaser callbacks or to other
 * pages, depending on which list holds the clicked view.
 */
package app.coach.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.core.ImageSize;
import androidx.core.graphics.ColorUtils;
import app.media.ImageDecoder;
import app.pager.PageChangeListener;
import app.pager.PagerView;
import app.util.Strings;
import app.training.AppConfig;
import app.ui.theme.ThemeResources;
import app.fitness.codes.WorkoutCodes;
import app.widget.ButtonView;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.PageIndicator;
import app.widget.ShapeKind;
import app.widget.TextParams;
import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerCoachTeaser;
import de.belrilia.android.valueObjects.ContainerProduct;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

public final class CoachTeaserTab extends FormPageView implements PageChangeListener {
    public PagerView pager;

    /**
     * Returns false because layoutPages deals with overflow itself, by shrinking the text or by
     * wrapping the last page's content in its own ScrollView.
     */
    @Override
    public boolean hasScrollContent() {
        return false;
    }

    public ContainerCoachTeaser teaser;
    /**
     * Holds the text button made on each non-final page; onViewClick treats the last entry (from
     * the highlighted page before the last) differently from the rest.
     */
    public ArrayList headerButtons;
    /**
     * Holds the selected "choose" pill made on each non-final page; a click on any of them jumps
     * to the last page.
     */
    public ArrayList chooseButtons;
    /**
     * Holds the product pills of the last page; each pill's tag is the product's index in
     * teaser.items3.
     */
    public ArrayList productViews;
    public ButtonView termsButton;
    public ButtonView restoreButton;
    /**
     * The first fine-print text view on the last page, which is the test text when shown and
     * otherwise the renew text; its position sets the height of the ScrollView used when the last
     * page overflows.
     */
    public TextView testTextView;
    public PageIndicator pageIndicator;

    /**
     * Adds a pill-shaped button centred in aButtonContainer, with a title and an optional smaller
     * price line under it. Its width is (container width − 4·MARGIN)·aScopeFactor; for example a
     * 1000 px container, MARGIN 20 and factor 0.8 give 736 px, with a left margin of (1000 −
     * 736)/2 = 132. Top and bottom padding is a full MARGIN without a price and half a MARGIN with
     * one.
     */
    public FramedView addChoiceButton(FramedView aButtonContainer, String aTitleString, String aPriceString, boolean aSelected, int aTopMargin, float aScopeFactor) {
        final int MARGIN = ThemeResources.margin;
        int aHalfMargin = MARGIN;
        if (aPriceString != null) {
            aHalfMargin /= 2;
        }
        FramedView aChoiceButton = new FramedView(getContext(), null, null);
        aButtonContainer.addView(aChoiceButton);
        // Height starts at 0 and is set further down, once the text views exist and their bottoms
        // are known.
        aChoiceButton.setFrameBounds(0, aTopMargin, (int) ((aButtonContainer.getLayoutParams().width - MARGIN * 4) * aScopeFactor), 0);
        // Clicks go to this tab's onViewClick, which looks the view up in its button lists.
        aChoiceButton.setOnClickListener(this);
        TextParams TP = new TextParams();
        TP.text = aTitleString;
        TP.top = aHalfMargin;
        TP.horizontalMargin = 0;
        TP.textSize = ThemeResources.textSizeNormal * aScopeFactor;
        TP.gravity = Gravity.CENTER;
        TP.textColor = aSelected ? ThemeResources.colorTextInverse : ThemeResources.colorText;
        TextView aTitleTextView = createTextView(aChoiceButton, TP);
        if (aPriceString != null) {
            TextParams priceTP = new TextParams();
            priceTP.text = aPriceString;
            priceTP.top = FrameParams.frameOf(aTitleTextView).bottom();
            priceTP.horizontalMargin = 0;
            priceTP.textSize = ThemeResources.textSizeSmall * aScopeFactor;
            priceTP.gravity = Gravity.CENTER;
            priceTP.textColor = aSelected ? ThemeResources.colorTextInverse : ThemeResources.colorText;
            createTextView(aChoiceButton, priceTP);
        }
        FrameParams aChoiceFrame = aChoiceButton.getFrame();
        aChoiceFrame.leftMargin = (aButtonContainer.getLayoutParams().width - aChoiceButton.getFrame().width) / 2;
        // The last child is the price line when there is one and the title otherwise, so the pill
        // ends half or full padding below the lowest text.
        aChoiceFrame.height = FrameParams.frameOf(aChoiceButton.getChildAt(aChoiceButton.getChildCount() - 1)).bottom() + aHalfMargin;
        aChoiceButton.setFrame(aChoiceFrame);
        GradientDrawable aChoiceButtonBG = new GradientDrawable();
        aChoiceButtonBG.setColor(aSelected ? ThemeResources.colorAccent : ThemeResources.colorBackground);
        aChoiceButtonBG.setStroke(
                ThemeResources.dpToPx(1), ThemeResources.colorAccent);
        // Runs after setFrame, so the radius is half of the final height and the ends are round.
        aChoiceButtonBG.setCornerRadius(aChoiceButton.getBounds().height / 2f);
        aChoiceButton.setBackground(aChoiceButtonBG);
        return aChoiceButton;
    }

    /**
     * Rebuilds all pages. aStep 0, 1 or 2 scales title and body text by 1, 0.88 or 0.66. The lists
     * and testTextView are cleared before anything else, because a retry at a higher step starts
     * from scratch and must not keep views from the abandoned pass. When the view is not loaded,
     * the pager is left with no pages.
     */
    public void layoutPages(int aStep) {
        StatisticsPagerAdapter anAdapter = (StatisticsPagerAdapter) pager.getAdapter();
        anAdapter.setPages(new ArrayList<>());
        headerButtons.clear();
        chooseButtons.clear();
        productViews.clear();
        testTextView = null;
        if (!getIsLoaded())
            return;
        final int MARGIN = ThemeResources.margin;
        float textFactor = 1;
        switch (aStep) {
            case 1:
                textFactor = 0.88f;
                break;
            case 2:
                textFactor = 0.66f;
                break;
        }
        // The indicator sits 2·MARGIN from the top, and the pager starts 2·MARGIN below it and
        // fills the rest of the height.
        pageIndicator.setFrameBounds(0, MARGIN * 2, getBounds().width, pageIndicator.getFrame().height);
        int aCurrentBottomLevel = pageIndicator.getFrame().bottom();
        FrameParams aPagerFrame = new FrameParams(0, aCurrentBottomLevel + MARGIN * 2, getBounds().width, 0);
        aPagerFrame.height = getBounds().height - aPagerFrame.topMargin;
        pager.setLayoutParams(aPagerFrame);
        pager.setPadding(defaultPadding(), 0, defaultPadding(), 0);
        ImageSize aPagerImageSize = aPagerFrame.toSize();
        // coach_teaser_0 is decoded once to get the image size shared by every page; the scale
        // fits its width into the pager's inner width less one MARGIN.
        Bitmap anImage = ImageDecoder.decode(null, R.mipmap.coach_teaser_0, aPagerImageSize);
        float aScale =  (float) (pager.getLayoutParams().width - pager.getPaddingLeft() - pager.getPaddingRight() - MARGIN) / anImage.getWidth();
        // For form factor 2 the scale is capped at 1, so the image is never enlarged; an inner
        // width of 960 px, MARGIN 20 and a 600 px image give 940/600 ≈ 1.57 elsewhere but 1 here.
        if (AppConfig.formFactor == 2){
            aScale = Math.min(aScale, 1);
        }
        int anImageWidth = (int) (aScale * anImage.getWidth());
        int anImageHeight = (int) (aScale * anImage.getHeight());
        ArrayList aPageList = new ArrayList<>();
        for (int stepIndex = 0; stepIndex < pageIndicator.getPagesCount(); stepIndex++) {
            int anImageIndex = stepIndex;
            // Content indices start at 1 when the teaser is not dismissed (7 pages, indices 1–7)
            // and at 0 when it is (8 pages, indices 0–7).
            if (!teaser.dismissed) {
                anImageIndex++;
            }
            FramedView aPageView = new FramedView(getContext(), null, null);
            aPageList.add(aPageView);
            // Pages are laid side by side at stepIndex times the pager width, and each is as wide
            // as the pager's inner width.
            aPageView.setFrameBounds(stepIndex * aPagerFrame.width, 0, aPagerFrame.width - pager.getPaddingLeft() - pager.getPaddingRight(), 0);
            ImageView anImageView = new ImageView(getContext());
            aPageView.addView(anImageView);
            FrameParams.setViewFrame(anImageView, new FrameParams((aPageView.getBounds().width - anImageWidth) / 2, 0, anImageWidth, anImageHeight));
            // The last page always uses coach_teaser_6. Other pages reuse the bitmap decoded above
            // for index 0 or above 5, and otherwise load the mipmap named by
            // WorkoutCodes.appendInt from the index and prefix.
            if (stepIndex == pageIndicator.getPagesCount() - 1) {
                int aResourceId = getContext().getResources().getIdentifier("coach_teaser_6", "mipmap", getContext().getPackageName());
                ImageSize anImageSize = FrameParams.fromView(anImageView).toSize();
                anImageView.setImageBitmap(ImageDecoder.decode(null, aResourceId, anImageSize));
            } else if (anImageIndex == 0 || anImageIndex > 5) {
                anImageView.setImageBitmap(anImage);
            }
            else {
                int aResourceId = getContext().getResources().getIdentifier(WorkoutCodes.appendInt(anImageIndex, "coach_teaser_"), "mipmap", getContext().getPackageName());
                ImageSize anImageSize = FrameParams.fromView(anImageView).toSize();
                anImageView.setImageBitmap(ImageDecoder.decode(null, aResourceId, anImageSize));
            }
            String textIdentifier = WorkoutCodes.appendInt(anImageIndex, "coach_teaser_title_");
            // The last page's title depends on the teaser state instead of the index: the expired
            // product title when dismissed, the normal one otherwise.
            if (stepIndex == pageIndicator.getPagesCount() - 1) {
                textIdentifier = teaser.dismissed ? "coach_teaser_product_title_expired" : "coach_teaser_product_title";
            }
            int aTitleResourceId = getContext().getResources().getIdentifier(textIdentifier, "string", getContext().getPackageName());
            FramedView aContentView = new FramedView(getContext(), null, null);
            aContentView.setFrameBounds(0, 0,
                    pager.getLayoutParams().width - pager.getPaddingLeft() - pager.getPaddingRight(),
                    0);
            // aCurrentBottom is the running y within the content view, and each element below is
            // placed at it and then moves it past itself.
            int aCurrentBottom = MARGIN;
            TextParams TP = new TextParams();
            TP.text = Strings.get(aTitleResourceId);
            TP.top = aCurrentBottom;
            TP.horizontalMargin = MARGIN;
            TP.typeface = ThemeResources.titleTypeface;
            TP.textSize = ThemeResources.textSizeTitle * textFactor;
            TP.gravity = Gravity.CENTER;
            TP.textColor = ThemeResources.colorText;
            TextView aTitleTextView = createTextView(aContentView, TP);
            aCurrentBottom = FrameParams.frameOf(aTitleTextView).bottom();
            aCurrentBottom += ThemeResources.margin;
            if (stepIndex != pageIndicator.getPagesCount() - 1) {
                // Bullet strings coach_teaser_text_<index>_<n> are looked up for n = 1 upward
                // until getIdentifier finds none and returns 0, with at most 100 bullets.
                for (int anElementIndex = 1; anElementIndex <= 100; anElementIndex++) {
                    String elementIdentifier = String.format(Locale.US, "coach_teaser_text_%1$d_%2$d", anImageIndex, anElementIndex);
                    int anElementResourceId = getContext().getResources().getIdentifier(elementIdentifier, "string", getContext().getPackageName());
                    if (anElementResourceId <= 0) {
                        break;
                    }
                    aCurrentBottom += ThemeResources.margin;
                    FramedView aBulletView = new FramedView(getContext(), null, null);
                    aContentView.addView(aBulletView);
                    // The bullet is a MARGIN-sized accent square, MARGIN in from the left edge.
                    aBulletView.setFrameBounds(MARGIN, aCurrentBottom, MARGIN, MARGIN);
                    aBulletView.setBackgroundColor(ThemeResources.colorAccent);
                    TextParams textParams = new TextParams();
                    textParams.text = Strings.get(anElementResourceId);
                    // The text starts a margin and a MARGIN to the right of the square and reaches
                    // to MARGIN from the right edge.
                    textParams.frame = new FrameParams(aBulletView.getFrame().right() + ThemeResources.margin + MARGIN, 0,
                                    aContentView.getBounds().width - aBulletView.getFrame().right() - ThemeResources.margin - MARGIN * 2, 0);
                    textParams.top = aCurrentBottom;
                    textParams.textSize = ThemeResources.textSizeNormal * textFactor;
                    textParams.textColor = ThemeResources.colorText;
                    TextView anElementTextView = createTextView(aContentView, textParams);
                    // Moves the square down by ascent − top + descent of the text's font metrics,
                    // placing it against the first text line instead of the view's top edge.
                    aBulletView.setFrame(aBulletView.getFrame().offset(0, (int) (anElementTextView.getPaint().getFontMetrics().ascent - anElementTextView.getPaint().getFontMetrics().top + anElementTextView.getPaint().getFontMetrics().descent)));
                    // The next bullet starts below whichever of the square and the text ends
                    // lower.
                    aCurrentBottom = Math.max(aBulletView.getFrame().bottom(), FrameParams.frameOf(anElementTextView).bottom());
                }
                /* buttons begin here */
                boolean aHighlighted = anImageIndex == 6;
                aCurrentBottom += 2 * MARGIN;
                // This pill is always drawn as selected and has no price line.
                FramedView aChooseButton = addChoiceButton(aContentView, Strings.get(R.string.coach_teaser_button_choose), null,
                        true, aCurrentBottom, textFactor);
                chooseButtons.add(aChooseButton);
                aCurrentBottom = (int) (1.5 * MARGIN + aChooseButton.getFrame().bottom());
                ButtonView aButton = createButton(aContentView, ShapeKind.text, null);
                headerButtons.add(aButton);
                aButton.labelTitle.setTypeface(ThemeResources.titleTypeface);
                aButton.labelTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeResources.textSizeButton * textFactor);
                aButton.setTitle(aHighlighted ? R.string.coach_teaser_button_test_start : R.string.coach_teaser_button_test);
                aButton.moveCenter(aContentView.getBounds().width / 2, aCurrentBottom + aButton.getFrame().height / 2);
                aCurrentBottom = aButton.getFrame().bottom();
                // On the highlighted page the two buttons swap: the text button takes the choose
                // pill's old top, and the pill moves 2·MARGIN below it.
                if (aHighlighted) {
                    aButton.moveCenter(aButton.getCenter().x, aChooseButton.getFrame().topMargin + aButton.getFrame().height / 2);
                    aChooseButton.moveCenter(aChooseButton.getCenter().x, aButton.getFrame().bottom() + 2 * MARGIN + aChooseButton.getFrame().height / 2);
                }
                FrameParams aButtonFrame = aButton.getFrame();
                // The negative inset widens the button's frame by MARGIN around its label.
                aButton.setFrame(aButtonFrame.inset(-MARGIN, -MARGIN));
            } else {
                // One currency formatter in the default locale serves every product, and its
                // currency is only replaced when a product has a currencyCode; a product without
                // one is shown in the previous product's currency.
                NumberFormat aNumberFormat = NumberFormat.getCurrencyInstance();
                // Single products are laid out first, then partner products.
                boolean[] aPartnerOptions = { false, true };
                for (boolean aPartnerOption : aPartnerOptions) {
                    // The running bottom and the option's top advance by one margin together; the
                    // partner group gets one more margin to set it off from the single group.
                    int anOptionMargin = aCurrentBottom += ThemeResources.margin;
                    if (aPartnerOption) {
                        anOptionMargin += ThemeResources.margin;
                    }
                    TextParams TP1 = new TextParams();
                    TP1.text = Strings.get(aPartnerOption ? R.string.coach_teaser_product_partner_title
                            : R.string.coach_teaser_product_single_title);
                    TP1.top = anOptionMargin;
                    TP1.horizontalMargin = MARGIN;
                    TP1.typeface = ThemeResources.titleTypeface;
                    TP1.textSize = ThemeResources.textSizeTitle * textFactor;
                    TP1.gravity = Gravity.CENTER;
                    TP1.textColor = ThemeResources.colorText;
                    TextView anOptionTitleTextView = createTextView(aContentView, TP1);
                    aCurrentBottom = FrameParams.frameOf(anOptionTitleTextView).bottom();
                    aCurrentBottom += ThemeResources.margin;
                    if (aPartnerOption) {
                        TextParams TP2 = new TextParams();
                        TP2.text = Strings.get(R.string.coach_teaser_product_partner_text);
                        TP2.top = aCurrentBottom;
                        TP2.horizontalMargin = MARGIN;
                        TP2.textSize = ThemeResources.textSizeSmall * textFactor;
                        TP2.gravity = Gravity.CENTER;
                        TP2.textColor = ThemeResources.colorText;
                        TextView anOptionTitleTextView2 = createTextView(aContentView, TP2);
                        aCurrentBottom = FrameParams.frameOf(anOptionTitleTextView2).bottom();
                        aCurrentBottom += ThemeResources.margin;
                    }
                    ArrayList aProductsList = new ArrayList<>();
                    // Keeps the order of teaser.items3 inside each group.
                    for (ContainerProduct aProduct : (ArrayList<ContainerProduct>) teaser.items3) {
                        if (aProduct.isPartner == aPartnerOption) {
                            aProductsList.add(aProduct);
                        }
                    }
                    for (int aProductIndex = 0; aProductIndex < aProductsList.size(); aProductIndex++) {
                        ContainerProduct aProduct = (ContainerProduct) aProductsList.get(aProductIndex);
                        if (aProduct.currencyCode != null) {
                            aNumberFormat.setCurrency(Currency.getInstance(aProduct.currencyCode));
                        }
                        // The last product of each group is drawn as the selected pill.
                        boolean anIsLatterOption = aProductIndex == aProductsList.size() - 1;
                        // A missing duration counts as 0 months.
                        int aDurationMonths = aProduct.duration != null ? aProduct.duration : 0;
                        String aTotalPriceString = aProduct.price != null ? aNumberFormat.format(aProduct.price) : Strings.get(R.string.coach_teaser_product_price_na);
                        String aWeeklyPriceString;
                        if (aProduct.price != null) {
                            // Yearly cost is price·12/months, divided over 53 weeks and halved for
                            // partner products; 60 for 6 months gives 120/53 ≈ 2.26 a week, or ≈
                            // 1.13 for a partner. A duration of 0 gives 0 and avoids dividing by
                            // zero.
                            double aWeeklyPrice = aDurationMonths > 0 ? aProduct.price * (12d / aDurationMonths) / 53 / (aPartnerOption ? 2 : 1) : 0;
                            aWeeklyPriceString = aNumberFormat.format(aWeeklyPrice);
                        } else {
                            aWeeklyPriceString = Strings.get(R.string.coach_teaser_product_price_na);
                        }
                        // Adds a gap between products but not before the first one of a group.
                        if (aProductIndex > 0) {
                            aCurrentBottom += ThemeResources.margin;
                        }
                        FramedView aChoiceButton = addChoiceButton(
                                aContentView,
                                String.format(Locale.getDefault(), Strings.get(R.string.coach_teaser_product_months), aDurationMonths, aTotalPriceString),
                                String.format(Locale.getDefault(), Strings.get(aPartnerOption ? R.string.coach_teaser_product_week_partner
                                        : R.string.coach_teaser_product_week_single), aWeeklyPriceString),
                                anIsLatterOption,
                                aCurrentBottom,
                                Math.max(textFactor, 0.8f));
                        productViews.add(aChoiceButton);
                        // The tag stores the product's index in teaser.items3, which onViewClick
                        // uses to fetch the product again.
                        aChoiceButton.setTag(teaser.items3.indexOf(aProduct));
                        aCurrentBottom = aChoiceButton.getFrame().bottom();
                        // When not dismissed, a badge is centred on the bottom-right corner of the
                        // group's selected pill, padded by the negative inset and moved back
                        // inside when its right edge passes MARGIN from the content's edge.
                        if (anIsLatterOption && !teaser.dismissed) {
                            TextParams TP2 = new TextParams();
                            TP2.text = Strings.get(R.string.coach_teaser_product_test);
                            TP2.horizontalMargin = 0;
                            TP2.textSize = ThemeResources.textSizeSmall * textFactor;
                            TP2.gravity = Gravity.CENTER;
                            TP2.textColor = ThemeResources.colorText;
                            TextView aTestTextView = createTextView(aContentView, TP2);
                            FrameParams aTestTextViewFrame = FrameParams.frameOf(aTestTextView);
                            FrameParams.setViewFrame(aTestTextView, aTestTextViewFrame.inset(-2 * ThemeResources.margin, -ThemeResources.margin / 2));
                            FrameParams.centerViewAt(aTestTextView, aChoiceButton.getFrame().right(), aChoiceButton.getFrame().bottom());
                            if (FrameParams.frameOf(aTestTextView).right() > aContentView.getBounds().width - MARGIN)
                                FrameParams.setViewFrame(aTestTextView, FrameParams.fromView(aTestTextView).offset(aContentView.getBounds().width - MARGIN - aTestTextView.getLayoutParams().width, FrameParams.frameOf(aTestTextView).topMargin));
                            GradientDrawable aTestTextViewBG = new GradientDrawable();
                            aTestTextViewBG.setColor(ThemeResources.colorBackground);
                            aTestTextViewBG.setStroke(
                                    ThemeResources.dpToPx(1), ThemeResources.colorAccent);
                            // The radius is half the badge's width, which gives it rounded ends.
                            aTestTextViewBG.setCornerRadius(aTestTextView.getLayoutParams().width / 2f);
                            aTestTextView.setBackground(aTestTextViewBG);
                            // The running bottom moves to the badge's bottom, since the badge
                            // reaches below the pill.
                            aCurrentBottom = FrameParams.frameOf(aTestTextView).bottom();
                        }
                    }
                }
                aCurrentBottom += ThemeResources.margin;
                // The test fine print appears only when the teaser is not dismissed and at least
                // one product pill exists.
                if (!productViews.isEmpty() && !teaser.dismissed) {
                    aCurrentBottom += ThemeResources.margin;
                    TextParams TP1 = new TextParams();
                    TP1.text = Strings.get(R.string.coach_teaser_product_test_text);
                    TP1.top = aCurrentBottom;
                    TP1.horizontalMargin = MARGIN;
                    TP1.textSize = ThemeResources.textSizeTiny;
                    TP1.gravity = Gravity.CENTER;
                    TP1.textColor = ThemeResources.colorText;
                    TextView aTextView = createTextView(aContentView, TP1);
                    // Only the first fine-print view sets testTextView, because the field is
                    // cleared at the start of each layout pass.
                    testTextView = testTextView != null ? testTextView : aTextView;
                    aCurrentBottom = FrameParams.frameOf(aTextView).bottom();
                }
                aCurrentBottom += ThemeResources.margin;
                TextParams TP1 = new TextParams();
                TP1.text = Strings.get(R.string.coach_teaser_product_renew);
                TP1.top = aCurrentBottom;
                TP1.horizontalMargin = MARGIN;
                TP1.textSize = ThemeResources.textSizeTiny;
                TP1.gravity = Gravity.CENTER;
                TP1.textColor = ThemeResources.colorText;
                TextView aTextView = createTextView(aContentView, TP1);
                testTextView = testTextView != null ? testTextView : aTextView;
                aCurrentBottom = FrameParams.frameOf(aTextView).bottom();
                aCurrentBottom += ThemeResources.margin;
                TextParams TP2 = new TextParams();
                TP2.text = Strings.get(R.string.coach_teaser_product_agb);
                TP2.top = aCurrentBottom;
                TP2.horizontalMargin = MARGIN;
                TP2.textSize = ThemeResources.textSizeTiny;
                TP2.gravity = Gravity.CENTER;
                TP2.textColor = ThemeResources.colorText;
                TextView anAGBTextView = createTextView(aContentView, TP2);
                aCurrentBottom = FrameParams.frameOf(anAGBTextView).bottom();
                // Colours the part of the terms text that matches the terms-button string in the
                // accent colour.
                String anAGBButtonText = Strings.get(R.string.coach_teaser_product_agb_button);
                String anAGBText = anAGBTextView.getText().toString();
                SpannableString aButtonSpan = new SpannableString(anAGBText);
                ForegroundColorSpan fcsBlue = new ForegroundColorSpan(ThemeResources.colorAccent);
                aButtonSpan.setSpan(fcsBlue, anAGBText.indexOf(anAGBButtonText), anAGBText.indexOf(anAGBButtonText) + anAGBButtonText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                anAGBTextView.setText(aButtonSpan);
                // The empty-shaped button covers the whole terms text plus MARGIN on each side, so
                // a tap anywhere on it reaches onViewClick.
                termsButton = createButton(aContentView, ShapeKind.empty, null);
                termsButton.setFrame(FrameParams.frameOf(anAGBTextView).inset(-MARGIN, -MARGIN));
                aCurrentBottom += 2 * ThemeResources.margin;
                restoreButton = createButton(aContentView, ShapeKind.text, R.string.coach_teaser_product_restore);
                restoreButton.moveCenter(aContentView.getBounds().centerX(), aCurrentBottom + restoreButton.getFrame().height / 2);
                restoreButton.getLabelTitle().setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeResources.textSizeTiny);
                aCurrentBottom = restoreButton.getFrame().bottom();
            }
            // The content's height is the running bottom plus one margin, and the view is then
            // placed just below the image; step 0 adds one more margin of space.
            FrameParams aContentFrame = aContentView.getFrame();
            aContentFrame.height = aCurrentBottom;
            aContentFrame.height += ThemeResources.margin;
            aContentView.setFrame(aContentFrame);
            aPageView.addView(aContentView);
            aContentView.setFrame(aContentView.getFrame().offset(0, FrameParams.frameOf(anImageView).bottom()));
            if (aStep == 0) {
                aContentView.setFrame(aContentView.getFrame().offset(0, ThemeResources.margin));
            }
            // Checks whether the content's bottom, below the image, reaches past the pager's
            // height.
            if (aContentView.getFrame().bottom() > aPagerFrame.height) {
                // Content does not fit: retry with smaller text before falling back to scrolling
                if (aStep < 2 && stepIndex < pageIndicator.getPagesCount() - 1) {
                    layoutPages(aStep + 1);
                    return;
                }
                // Keeps the content's top from below the image for the ScrollView sizing further
                // down.
                int aMidMargin = aContentView.getFrame().topMargin;
                // Anchors the content to the pager's bottom so that it overlaps the image, on a
                // background with alpha 204 of 255, about 80 % opaque.
                aContentView.setFrame(
                        aContentView.getBounds().offset(aContentView.getFrame().leftMargin,
                                aPagerFrame.height - aContentView.getFrame().height));
                aContentView.setBackgroundColor(ColorUtils.setAlphaComponent(ThemeResources.colorBackground, 204));
                // On the last page, when the content would start above the image's centre, it goes
                // into a ScrollView instead.
                if (stepIndex == pageIndicator.getPagesCount() - 1 && aContentView.getFrame().topMargin < FrameParams.centerOf(anImageView).y) {
                    FrameParams aScrollViewFrame = aContentView.getFrame();
                    // The ScrollView shows the content down to testTextView's top plus 1.5 times
                    // its font ascent, and is anchored to the pager's bottom.
                    int aScrollViewHeight = (int) (-testTextView.getPaint().getFontMetrics().ascent * 1.5);
                    aScrollViewHeight += FrameParams.frameOf(testTextView).topMargin;
                    aScrollViewFrame.height = aScrollViewHeight;
                    aScrollViewFrame.topMargin = aPagerFrame.height - aScrollViewHeight;
                    // When that leaves the ScrollView starting lower than the content's top below
                    // the image, it is extended upward to that top.
                    if (aScrollViewFrame.topMargin > aMidMargin) {
                        int aDelta = aScrollViewFrame.topMargin - aMidMargin;
                        aScrollViewFrame.topMargin -= aDelta;
                        aScrollViewFrame.height += aDelta;
                    }
                    ScrollView aScrollView = new ScrollView(getContext());
                    aPageView.addView(aScrollView);
                    FrameParams.setViewFrame(aScrollView, aScrollViewFrame);
                    aScrollView.setClipChildren(false);
                    // The content is moved out of the page and into the ScrollView at its own
                    // origin.
                    FramedView.detachFromParent(aContentView);
                    aScrollView.addView(aContentView);
                    aContentView.setFrame(aContentView.getBounds());
                }
            }
        }
        // Pages reach the adapter only after a full pass; a retry returns before this line, so the
        // deeper call's pages are the ones that stay.
        anAdapter.setPages(aPageList);
    }

    @Override
    public void onData(Object aData) {
        // New lists are created on each data delivery, and layoutPages clears them again on every
        // pass.
        super.onData(aData);
        teaser = (ContainerCoachTeaser) aData;
        headerButtons = new ArrayList();
        chooseButtons = new ArrayList();
        productViews = new ArrayList();
    }

    @Override
    public void markLoaded() {
        // Pages are built only after the base class has marked the view loaded; layoutPages checks
        // getIsLoaded.
        super.markLoaded();
        layoutPages(0);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // The indicator and pager are created here, and both must exist before layoutPages runs.
        addView(pageIndicator = new PageIndicator(getContext(), null, null));
        pageIndicator.setClickable(false);
        // A dismissed teaser gets 8 pages and starts its content at index 0; otherwise there are 7
        // pages starting at index 1.
        pageIndicator.setPagesCount(teaser.dismissed ? 8 : 7);
        addView(pager = new PagerView(getContext()));
        // The listener list may not exist yet, so it is created before this tab registers for page
        // changes.
        if (pager.pageChangeListeners == null) {
            pager.pageChangeListeners = new ArrayList<>();
        }
        pager.pageChangeListeners.add(this);
        pager.setAdapter(new StatisticsPagerAdapter(new ArrayList<>()));
        pager.setOffscreenPageLimit(2);
        // With clipping to padding off, parts of the neighbouring pages can be drawn in the side
        // padding set by layoutPages.
        pager.setClipToPadding(false);
    }

    @Override
    public void unload() {
        super.unload();
        // Rebuilds the pages after the base unload; when the view is no longer loaded, this leaves
        // the pager with no pages.
        layoutPages(0);
    }

    @Override
    public void onScroll2(int aPosition) {
        // Keeps the indicator's current page in step with the pager's position.
        pageIndicator.setPagesCurrent(aPosition);
    }

    @Override
    public String getDescription() {
        return Strings.get(R.string.tab_button_coach);
    }

    @Override
    public void onViewClick(View aView) {
        super.onViewClick(aView);
        // The last text button, the one on the highlighted page, calls teaser.onJoin; the others
        // jump to the highlighted page, which is second from the end.
        if (headerButtons.contains(aView)) {
            if (headerButtons.indexOf(aView) == headerButtons.size() - 1) {
                FramedView.notifyCallback(teaser.onJoin, null);
            } else {
                pager.setCurrentItem(pageIndicator.getPagesCount() - 2);
            }
        } else
        if (chooseButtons.contains(aView)) {
            pager.setCurrentItem(pageIndicator.getPagesCount() - 1);
        } else
        if (productViews.contains(aView)) {
            // The tag set during layout gives the index into teaser.items3 for the tapped product,
            // which goes to onLater with false.
            ContainerProduct aProduct = (ContainerProduct) teaser.items3.get((Integer) aView.getTag());
            teaser.onLater.perform(aProduct, false);
        } else
        if (aView == termsButton) {
            teaser.onInfo.execute();
        } else
        if (aView == restoreButton) {
            teaser.onDismiss.execute();
        }
    }

    public CoachTeaserTab(Context context, FrameParams someParams, Object aData) {
        super(context, someParams, aData);
    }
}
