/*
 * Builds and lays out a tabbed status screen with a header panel for total points and current
 * level, a fitness bar and range bar, and a grid of cards, one per component, each showing test
 * progress, pin progress, a percent slider and an upgrade button. onData stores the ContainerState
 * and makes empty per-component lists. initListeners creates the views and appends them to those
 * lists in component order. markLoaded then fills and positions the views from state, indexing
 * every list by the same component index. onCreated merges the tests button into the navigation
 * item, onUpdate refreshes that button and the badge, and click and state-change callbacks route
 * to actions held on the state.
 */
package app.coach.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.ImageSize;
import app.util.Strings;
import app.model.Observable;
import app.model.ProfileDraft;
import app.model.TimedEntry;
import app.training.ScreenId;
import app.training.AppConfig;
import app.training.StatusSource;
import app.ui.theme.ThemeResources;
import app.ui.theme.IconName;
import app.widget.BadgeView;
import app.widget.ButtonView;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.ProgressBar2;
import app.widget.RangeBar;
import app.widget.TextParams;
import app.widget.ViewSpec;
import app.widget.ShapeKind;
import app.widget.Point2;
import app.widget.TypefaceStyleSpan;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerComponent;
import de.belrilia.android.valueObjects.ContainerState;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Screen to show the current state of the user.
 */
public final class StateScreen extends FormPageView implements StatusSource {

    /**
     * Runs the tests action. Unlike the tests button, which onUpdate hides when resetCallback is
     * null, this path runs the action with no visibility check.
     */
    private void openTests() {
        state.resetCallback.execute();
    }

    /**
     * Reached through the onCancel lambda set in createDefaultParams, and runs the same
     * stateAction that a click on coachButton runs in onViewClick.
     */
    private void openCoach() {
        state.stateAction.execute();
    }

    /**
     * 2 columns when AppConfig.formFactor is exactly 2, otherwise 1. Set in onData; the grid
     * layout in initListeners and markLoaded reads it.
     */
    public int columns;
    /**
     * Card holding headerText, fitnessBar, fitnessSlider and fitnessText. markLoaded sets its
     * height to fitnessText's bottom, and the first component row starts below it.
     */
    public FramedView panel;
    /**
     * Shows state.averagePercent, with end titles built from the fitness value string for 1 and
     * 99.
     */
    public RangeBar fitnessSlider;
    /**
     * Created with state.maxPoints as its maximum and filled with state.totalPoints in markLoaded.
     */
    public ProgressBar2 fitnessBar;
    /**
     * Shown only when averagePercent is above 0.
     */
    public TextView fitnessText;
    /**
     * Set in onData. Almost every other method reads it, so onData has to run before them.
     */
    public ContainerState state;
    /**
     * Component cards in the order of state.components. A card's index here picks its component on
     * click and its entries in each parallel list below.
     */
    public ArrayList<FramedView> componentViews;
    public ArrayList<ImageView> componentIcons;
    public ArrayList<TextView> componentPoints;

    /**
     * Right-aligned "points / tests" labels, one per component, under each test bar.
     */
    public ArrayList<TextView> testsLabels;
    /**
     * Right-aligned "completed / pins" labels, one per component, under each pin bar.
     */
    public ArrayList<TextView> pinsLabels;
    public ArrayList<ProgressBar2> testBars;
    /**
     * Each bar's maximum is the pinCounts entry for the component id, or 0 when the id is missing.
     */
    public ArrayList<ProgressBar2> pinBars;
    public ArrayList<RangeBar> componentSliders;
    /**
     * Added to contentView, not to the card. Shown only for unselected components.
     */
    public ArrayList<ButtonView> upgradeButtons;
    /**
     * Created only for components at index columns or above, so the list holds components.size() -
     * columns entries when that is positive.
     */
    public ArrayList<FramedView> rowSpacers;
    public TextView titleText;
    public ButtonView infoButton;
    /**
     * Child of coachButton. onUpdate sets it from state.badge.
     */
    public BadgeView badge;
    public ButtonView coachButton;
    /**
     * Single-line text joining total points and the current level label. markLoaded shrinks its
     * font until it fits the panel width.
     */
    public TextView headerText;
    /**
     * Created in onCreated and placed into navigationItem.container.
     */
    public ButtonView testsButton;

    public StateScreen(Context context, FrameParams rect, Object params) {
        super(context, rect, params);
    }

    @Override
    public final boolean isTabbed() {
        return true;
    }

    /**
     * Fills a ProfileDraft for the tab header from state, so onData must have run first. The
     * title, total points and level text go into title, address and phone, and the two tab buttons
     * go into country/onFailed and zip/onCancel.
     */
    @Override
    public final ProfileDraft createDefaultParams() {
        ProfileDraft out = new ProfileDraft();
        out.mode = 3;

        out.title = Strings.get(R.string.state_title);
        // Example: totalPoints 120 gives "120 " followed by the state_points string.
        out.address = String.format(Locale.getDefault(), "%d %s",
                                    state.totalPoints,
                                    Strings.get(R.string.state_points));
        TimedEntry stage = state.currentLevel;
        // Level text is set only when currentLevel and its label are both non-null. Otherwise
        // phone stays unset.
        if ((stage != null) && (stage.label != null)) {
            out.phone = String.format(Locale.getDefault(),
                                      "%s %s",
                                      state.currentLevel.label,
                                      Strings.get(R.string.state_stage));
        }

        // The tests tab label runs openTests through onFailed, and the coach tab label runs
        // openCoach through onCancel.
        out.country = Strings.get(R.string.tab_button_tests);
        out.onFailed = () -> openTests();
        out.zip = Strings.get(R.string.tab_button_coach);
        out.onCancel = () -> openCoach();

        return out;
    }

    @Override
    public final void onData(Object data) {
        super.onData(data);

        // data must be a ContainerState. Any other type makes the cast throw ClassCastException.
        state = (ContainerState) data;
        // Fresh empty lists on each call. initListeners appends to them and markLoaded reads them
        // by component index, so they must be filled before markLoaded runs.
        componentViews = new ArrayList<>();
        componentIcons = new ArrayList<>();
        componentPoints = new ArrayList<>();

        testsLabels = new ArrayList<>();
        pinsLabels = new ArrayList<>();
        testBars = new ArrayList<>();
        pinBars = new ArrayList<>();
        componentSliders = new ArrayList<>();
        upgradeButtons = new ArrayList<>();
        rowSpacers = new ArrayList<>();

        columns = (AppConfig.formFactor == 2) ? 2 : 1;
    }

    /**
     * Positions and fills the views from state in this order: the panel below the title, the
     * header shrunk to fit, the fitness bar, slider and text stacked below it, then each component
     * card row by row with spacers between rows, ending with layoutContent. Depends on
     * initListeners having created the views and filled the per-component lists in the order of
     * state.components.
     */
    @Override
    public final void markLoaded() {
        super.markLoaded();

        FrameParams frame = panel.getFrame();

        int topMargin = ThemeResources.spacing8;
        // The panel's top is the title's bottom plus spacing8.
        topMargin += FrameParams.frameOf(titleText).bottom();

        // Keeps the panel's left margin and size and moves only its top.
        frame = panel.getBounds().offset(frame.leftMargin, topMargin);
        panel.setFrame(frame);

        String total;
        int labelOffset;
        // Subtracted from both font sizes and raised by one after each pass, so pass n uses sizes
        // smaller by n.
        int exp = 0;
        // shrink the header text until it fits into the panel
        do {
            // Every span is rebuilt each pass so the sizes match the current exp.
            total = String.valueOf(state.totalPoints);
            SpannableString totalSpan = new SpannableString(total);

            String totalPointsLabel = getContext().getResources().getString(
                    R.string.state_points);
            SpannableString labelSpan = new SpannableString(totalPointsLabel);

            // With no currentLevel the stage number part is empty, but the stage label from
            // resources is still appended.
            String stageTitle = String.valueOf(state.currentLevel != null ? state.currentLevel.label : "");
            SpannableString stageTitleSpan = new SpannableString(stageTitle);

            String stageLabel = getContext().getResources().getString(
                    R.string.state_stage);
            SpannableString stageLabelSpan = new SpannableString(stageLabel);

            // Numbers and labels are styled in two groups, so each group gets its own typeface,
            // size and color.
            SpannableString[] numbers = new SpannableString[]
                    {
                            totalSpan,
                            stageTitleSpan
                    };
            SpannableString[] labels = new SpannableString[]
                    {
                            labelSpan,
                            stageLabelSpan
                    };

            for (SpannableString span : numbers) {
                span.setSpan(
                        new TypefaceStyleSpan(ThemeResources.regularTypeface),
                        0,
                        span.length(),
                        0);

                // Size in px for the numbers. Example: with textSize55 40 the sizes are 40, 39,
                // 38... on successive passes.
                labelOffset = (int) ThemeResources.textSize55 - exp;
                span.setSpan(
                        new AbsoluteSizeSpan(labelOffset),
                        0,
                        span.length(),
                        0);

                // Numbers take currentLevel.count as their color when it is present, otherwise
                // colorWhite.
                span.setSpan(
                        new ForegroundColorSpan(
                                (state.currentLevel != null) && (state.currentLevel.count != null) ?
                                        state.currentLevel.count :
                                        ThemeResources.colorWhite),
                        0,
                        span.length(),
                        0);
            }

            for (SpannableString span : labels) {
                span.setSpan(
                        new TypefaceStyleSpan(ThemeResources.blackTypeface),
                        0,
                        span.length(),
                        0);

                // Labels shrink by the same exp as the numbers, so the size gap between them stays
                // fixed. Example: textSize14 of 14 gives 14, 13, 12 on successive passes.
                labelOffset = (int) ThemeResources.textSize14 - exp;
                span.setSpan(
                        new AbsoluteSizeSpan(labelOffset),
                        0,
                        span.length(),
                        0);

                span.setSpan(
                        new ForegroundColorSpan(
                                ThemeResources.colorWhiteAlpha80),
                        0,
                        span.length(),
                        0);

            }

            // Reads as total, points label, five spaces, level label, stage label.
            CharSequence headerTextCs = TextUtils.concat(
                    totalSpan,
                    labelSpan,
                    new SpannableString("     "),
                    stageTitleSpan,
                    stageLabelSpan);

            headerText.setText(headerTextCs);
            // Moves the header to the panel's top-left and sizes it to its measured content, so
            // its right edge equals its measured width for the loop test.
            frame = FrameParams.frameOf(headerText);
            frame.leftMargin = 0;
            frame.topMargin = 0;
            ImageSize size = FramedView.measureSize(headerText, 0);
            frame.width = size.width;
            frame.height = size.height;
            headerText.setLayoutParams(frame);

            // The first pass always runs. The loop stops once the header's right edge is no longer
            // past the panel width.
            exp ++;
        } while (FrameParams.frameOf(headerText).right() >
                 panel.getBounds().width);

        // set fitness bar size
        frame = fitnessBar.getBounds().offset(
                fitnessBar.getFrame().leftMargin,
                FrameParams.frameOf(headerText).bottom() + ThemeResources.spacing8);
        fitnessBar.setFrame(frame);
        // End color follows the current level's count, or null without a current level. The start
        // color comes from baseLevel in initListeners.
        fitnessBar.setColorProgressEnd(state.currentLevel != null ? state.currentLevel.count : null);
        // Filled with totalPoints against the maxPoints given when the bar was created.
        fitnessBar.setValueCurrent(state.totalPoints);
        fitnessBar.markLoaded();

        // set slider size
        fitnessSlider.setFrameBounds(
                fitnessBar.getFrame().leftMargin,
                fitnessBar.getFrame().bottom() + ThemeResources.spacing8,
                fitnessBar.getFrame().width,
                (int) (ThemeResources.dpToPx(6) * ThemeResources.sizeScale));
        // The same averagePercent drives this slider and the text below it.
        fitnessSlider.setValueCurrent(state.averagePercent);
        fitnessSlider.markLoaded();

        // set label
        String fitness = String.format(Locale.getDefault(),
                                       getContext().getResources().getString(
                                               R.string.state_fitness_description),
                                       state.averagePercent > 99 ? 99 : state.averagePercent);
        // The number shown is capped at 99, matching the slider's max title. Example:
        // averagePercent 100 shows 99.
        fitnessText.setText(fitness);

        frame = FrameParams.frameOf(fitnessText);
        // Measured with the slider's width as the limit, so the text wraps to it.
        ImageSize size = FramedView.measureSize(fitnessText, fitnessSlider.getFrame().width);
        frame.width = size.width;
        frame.height = size.height;
        fitnessText.setLayoutParams(frame);

        Point2 center = fitnessSlider.getCenter();
        // Centered horizontally under the slider. The center y is the slider bottom plus half the
        // text height, which puts the text's top on the slider's bottom.
        FrameParams.centerViewAt(
                fitnessText,
                center.x,
                fitnessSlider.getFrame().bottom() +
                        fitnessText.getLayoutParams().height / 2);
        fitnessText.setVisibility(state.averagePercent > 0 ? View.VISIBLE : View.GONE);

        frame = panel.getFrame();
        // The panel ends at the description's bottom, read from its frame whether or not the
        // description is visible.
        frame.height = FrameParams.frameOf(fitnessText).bottom();
        panel.setFrame(frame);

        // The first component row starts below the panel, separated by textSize25.
        int top = panel.getFrame().bottom() + (int) ThemeResources.textSize25;
        // Height of the tallest card in the current row. Reset to 0 when the row ends.
        int h = 0;

        // loop all components
        for (int i = 0; i < state.components.size(); i++) {

            // Each list is indexed by i, so components must have the same size and order as when
            // initListeners ran.
            ContainerComponent component = state.components.get(i);

            // box with component title
            FramedView view = componentViews.get(i);
            frame = view.getBounds().offset(
                    view.getFrame().leftMargin,
                    top);
            view.setFrame(frame);
            // Unselected components are dimmed to 30% opacity.
            view.setAlpha(component.selected ? 1.0f : 0.3f);

            // component image
            ImageView imageView = componentIcons.get(i);
            // Icon tint and points text color use component.color, or white when it is null.
            imageView.setColorFilter(component.color != null ? component.color : ThemeResources.colorWhite);

            // component points
            TextView pointsText = componentPoints.get(i);
            pointsText.setText(String.valueOf(component.points));
            pointsText.setTextColor(component.color != null ? component.color : ThemeResources.colorWhite);

            // component bar
            ProgressBar2 bar = testBars.get(i);
            bar.show();
            bar.setColorProgressEnd(component.color);
            // Filled with points against the component's test count given when the bar was
            // created.
            bar.setValueCurrent(component.points);
            bar.markLoaded();
            // component bar label
            TextView label = testsLabels.get(i);
            // Example: 3 points and 5 tests shows "3 / 5".
            label.setText(String.format("%s / %s", component.points, component.tests.size()));

            // pins bar
            ProgressBar2 achievements = pinBars.get(i);
            // An id missing from completedCounts counts as 0 completed pins.
            achievements.setValueCurrent(
                    state.completedCounts.containsKey(component.id)
                            ? state.completedCounts.get(component.id)
                            : 0.0);

            TextView achievementsLabel = pinsLabels.get(i);
            // Example: 2 completed of 6 pins shows "2 / 6". An id missing from either map shows 0
            // in that place.
            achievementsLabel.setText(
                    String.format("%s / %s",
                                  state.completedCounts.containsKey(component.id)
                                          ? state.completedCounts.get(component.id)
                                          : 0,
                                  state.pinCounts.containsKey(component.id)
                                          ? state.pinCounts.get(component.id)
                                          : 0));

            // component slider
            RangeBar slider = componentSliders.get(i);
            slider.setValueCurrent(component.percent);
            // A current title is set only for unlocked components with percent in [5, 95].
            // Otherwise it is null. The value is truncated, so 50.7 shows as 50.
            String description = component.selected &&
                    (component.percent >= 5) && (component.percent <= 95) ?
                    String.format(Locale.getDefault(),
                                  getContext().getResources().getString(
                                          R.string.state_fitness_value),
                                  (int) component.percent) :
                    null;
            slider.setTitleCurrent(description);
            slider.markLoaded();

            // upgrade button
            ButtonView button = upgradeButtons.get(i);
            // The bar's center is relative to the card, so the card's left margin is added to get
            // contentView x. The button is centered vertically on the card.
            button.setCenter(
                    view.getFrame().leftMargin + bar.getCenter().x,
                    view.getCenter().y);
            // Shown only for unselected components, which are also the dimmed ones.
            button.setVisibility(component.selected ? View.GONE : View.VISIBLE);

            // add vertical spacers
            int topNew = top;
            // Tracks the tallest card seen so far in this row.
            h = Math.max(h, view.getFrame().height);
            // A row ends after every columns-th card: at i = 1, 3, 5 with 2 columns, and at every
            // i with 1 column. A trailing partial row never enters this branch.
            if ((i + 1) % columns == 0) {
                // Next row top is this row's top plus its tallest card plus 2 * spacing8, before
                // any spacer is added.
                topNew += h + ThemeResources.spacing8 * 2;
                // Holds whenever another row follows. Example: 5 components in 2 columns gives
                // spacers below row 0 (i = 1) and below row 1 (i = 3 < 4).
                if (i < state.components.size() - 1) {
                    // add separator only if more components can follow
                    for (int j = Math.max(0, i - rowSpacers.size() + 1); j < columns; j++) {
                        // Each placed spacer moves topNew to its own bottom. Example: 2 columns
                        // and 5 components give 3 spacers; at i = 1 entries 1 then 0 are placed,
                        // and at i = 3 only entry 2. With 1 column, spacer i is placed below row
                        // i.
                        view = rowSpacers.get(i - j);
                        frame = view.getBounds().offset(view.getFrame().leftMargin, topNew);
                        view.setFrame(frame);
                        topNew = view.getFrame().bottom();
                    }
                }

                // The next row starts 2 * spacing8 below the last placed spacer, or below the row
                // gap when none was placed.
                top = topNew + ThemeResources.spacing8 * 2;

                h = 0;
            }
        }

        layoutContent();
    }

    /**
     * Creates the screen's views once and appends each per-component view to its list in component
     * order. Uses state for sizes, colors and the component list, so onData must have run. Heights
     * are mostly provisional here, and the texts "99", "MEASUREMEASURE" and "MEASURE" are replaced
     * in markLoaded.
     */
    @Override
    public final void initListeners() {
        super.initListeners();

        // title
        int top = ThemeResources.spacing8;
        titleText = createLabel(
                contentView,
                Strings.get(R.string.state_title),
                top);

        ViewSpec spec = new ViewSpec();
        spec.parent = contentView;
        spec.shape = ShapeKind.icon;
        spec.alignment = IconName.circleInfo;
        spec.marginStart = spec.marginTop = ThemeResources.spacing8;
        spec.cornerRadius = ThemeResources.colorIcon;
        infoButton = createButton(spec);
        FrameParams frame = infoButton.getFrame();
        // Moves the info button toward the right edge. Example: content width 400, marginH 16,
        // button width 40 and top margin 8 give x = 400 - 16 - 40 + 8 = 352, at y 0.
        frame = infoButton.getBounds().offset(
                contentView.getBounds().width -
                        ThemeResources.marginH -
                        frame.width + infoButton.getParameters().marginTop,
                0);
        infoButton.setFrame(frame);

        // create card
        panel = new FramedView(getContext(), null, null);
        contentView.addView(panel);
        // Spans this view's width minus marginH on each side, with zero height until its children
        // are placed.
        frame = new FrameParams(
                ThemeResources.marginH,
                0,
                getBounds().width - ThemeResources.marginH * 2,
                0);
        panel.setFrame(frame);

        // big headline
        TextParams params = new TextParams();
        params.color = ThemeResources.colorWhite;

        headerText = createTextView(panel, params);
        // Single line, so only the shrinking loop in markLoaded makes the header fit; it never
        // wraps.
        headerText.setSingleLine(true);

        // create fitness bar
        fitnessBar = new ProgressBar2(state.maxPoints, getContext());
        panel.addView(fitnessBar);
        fitnessBar.setFrameBounds(
                0,
                FrameParams.frameOf(headerText).bottom() + ThemeResources.spacing8,
                panel.getBounds().width,
                (int) (ThemeResources.dpToPx(15) * ThemeResources.sizeScale));
        fitnessBar.setColorBackground(ThemeResources.colorBackgroundDarkOverlay);
        // Start color is baseLevel.count when a base level exists, otherwise null.
        fitnessBar.setColorProgressStart(state.baseLevel != null ? state.baseLevel.count : null);

        // create slider
        fitnessSlider = new RangeBar(getContext());
        panel.addView(fitnessSlider);
        // Sits spacing8 below the bar at the bar's width, 6 dp tall scaled by sizeScale.
        // markLoaded sets these bounds again after the header is sized.
        fitnessSlider.setFrameBounds(fitnessBar.getFrame().leftMargin,
                                     fitnessBar.getFrame().bottom() + ThemeResources.spacing8,
                                     fitnessBar.getFrame().width,
                                     (int) (ThemeResources.dpToPx(6) * ThemeResources.sizeScale));

        // End titles are the fitness value string formatted with 1 and 99.
        fitnessSlider.setTitleMin(String.format(Locale.getDefault(),
                                             getContext().getResources().getString(
                                                     R.string.state_fitness_value),
                                             1));
        fitnessSlider.setTitleMax(String.format(Locale.getDefault(),
                                             getContext().getResources().getString(
                                                     R.string.state_fitness_value),
                                             99));
        fitnessSlider.setColorBackground(ThemeResources.colorWhite);

        // fitness description
        params = new TextParams();
        params.typeface = ThemeResources.blackTypeface;
        params.textSize = ThemeResources.textSize8;
        params.color = ThemeResources.colorWhiteAlpha80;

        fitnessText = addTextView(panel, params);

        // Provisional height. markLoaded sets it again after the description text is filled.
        frame = panel.getFrame();
        frame.height = FrameParams.frameOf(fitnessText).bottom();
        panel.setFrame(frame);

        // No cards, bars, sliders or spacers are made for a null or empty component list.
        if ((state.components != null) && (state.components.size() != 0)) {

            // compute column width
            int margin = ThemeResources.marginH;
            int left = margin;
            int width =
                    contentView.getBounds().width - margin * 2;
            // Content width minus outer margins and inner gaps, split evenly. Example: width 400,
            // marginH 16 and 2 columns give (400 - 32 - 16) / 2 = 176.
            width -= (columns - 1) * margin;
            width /= columns;

            // loop all components
            int i = 0;
            while (i < state.components.size()) {

                ContainerComponent component = state.components.get(i);

                // create frame
                FramedView view = new FramedView(getContext(), null, null);
                contentView.addView(view);
                componentViews.add(view);

                // Top and height are 0 for now. The height is set from the card's contents below,
                // and markLoaded sets the top.
                view.setFrameBounds(left, 0, width, 0);

                // Clicks reach onViewClick, which finds the component from this card's index.
                view.setOnClickListener(this);

                // partition frame horizontally
                int w = (int) (ThemeResources.dpToPx(82) * ThemeResources.sizeScale);
                // frame1 is the left column for icon and points, 82 dp scaled wide. frame2 takes
                // the rest after a marginH gap. Example: card 176, w 82 and margin 16 give frame2
                // left 98 and width 78.
                FrameParams frame1 = new FrameParams(
                        0,
                        0,
                        w,
                        0);

                // box with component title
                FrameParams frame2 = new FrameParams(
                        frame1.right() + margin,
                        0,
                        view.getBounds().width - frame1.right() - margin,
                        0);

                // component image
                ImageView imageView = new ImageView(getContext());
                view.addView(imageView);
                componentIcons.add(imageView);
                // Square icon whose height equals the left column's width.
                frame = new FrameParams(
                        frame1.leftMargin,
                        frame1.topMargin,
                        frame1.width,
                        frame1.width);
                imageView.setLayoutParams(frame);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Looks up a mipmap named "component_" plus the id. getIdentifier returns 0 when
                // no resource matches.
                imageView.setImageResource(getContext().getResources().getIdentifier(
                        "component_" + component.id, "mipmap", getContext().getPackageName()));

                // component points
                params = new TextParams();
                params.text = "99";
                params.lines = 0;
                params.textSize = ThemeResources.textSize38;
                params.gravity = Gravity.CENTER;

                TextView pointsText = createTextView(view, params);
                componentPoints.add(pointsText);
                // Under the icon, as wide as the left column.
                frame = new FrameParams(
                        frame1.leftMargin,
                        FrameParams.frameOf(imageView).bottom(),
                        frame1.width,
                        pointsText.getLayoutParams().height);
                pointsText.setLayoutParams(frame);

                // component title
                params = new TextParams();
                params.text = component.title;
                params.typeface = ThemeResources.blackTypeface;
                params.textSize = ThemeResources.textSize16;
                params.color = ThemeResources.colorWhiteAlpha80;

                TextView titleText = createTextView(view, params);
                // Measured with frame2's width as the limit and placed at frame2's top-left.
                ImageSize size = FramedView.measureSize(titleText, frame2.width);
                frame = new FrameParams(
                        new Point2(frame2.leftMargin, frame2.topMargin),
                        size);
                titleText.setLayoutParams(frame);

                // component bar
                ProgressBar2 bar = new ProgressBar2(component.tests.size(), getContext());
                // Bar maximum is the component's test count, and markLoaded fills it with points.
                view.addView(bar);
                testBars.add(bar);
                bar.setFrameBounds(
                        frame2.leftMargin,
                        FrameParams.frameOf(titleText).bottom() + margin,
                        frame2.width,
                        (int) (ThemeResources.dpToPx(8) * ThemeResources.sizeScale));
                bar.setColorBackground(ThemeResources.colorBackgroundDarkOverlay);
                bar.setColorProgressStart(state.baseLevel != null ? state.baseLevel.count : null);
                bar.markLoaded();

                // Half and a quarter of the bar's height, used as the label inset from the bar
                // ends and as the gap below the bar.
                int offset = bar.getHeight() / 2;
                int offset2 = bar.getHeight() / 4;

                // add left label
                params = new TextParams();
                params.text = Strings.get(R.string.state_tests);
                params.lines = 0;
                params.textSize = ThemeResources.textSize13;
                params.color = ThemeResources.colorWhiteAlpha80;

                TextView label = createTextView(view, params);
                frame = FrameParams.fromView(label);
                frame = frame.offset(
                        frame2.leftMargin + offset,
                        bar.getFrame().bottom() + offset2);
                label.setLayoutParams(frame);

                // add right label
                params = new TextParams();
                params.text = "MEASUREMEASURE";
                params.lines = 0;
                params.textSize = ThemeResources.textSize13;
                params.color = ThemeResources.colorWhiteAlpha80;
                params.gravity = Gravity.RIGHT;

                TextView testsLabel = createTextView(view, params);
                testsLabels.add(testsLabel);
                frame = FrameParams.fromView(testsLabel);
                // The right label's right edge sits offset short of frame2's right edge, mirroring
                // the left label's inset.
                frame = frame.offset(
                        (frame2.right() - testsLabel.getLayoutParams().width) - offset,
                        bar.getFrame().bottom() + offset2);
                testsLabel.setLayoutParams(frame);

                // pins bar
                ProgressBar2 achievements = new ProgressBar2(
                        state.pinCounts.containsKey(component.id)
                                ? state.pinCounts.get(component.id)
                                : 0.0,
                        getContext());
                // Maximum is pinCounts for the id, or 0 when the id is missing. The bar is placed
                // spacing8 below the left tests label.
                view.addView(achievements);
                pinBars.add(achievements);
                achievements.setFrameBounds(
                        frame2.leftMargin,
                        FrameParams.frameOf(label).bottom() + ThemeResources.spacing8,
                        frame2.width,
                        (int) (ThemeResources.dpToPx(8) * ThemeResources.sizeScale));
                achievements.setColorBackground(ThemeResources.colorBackgroundDarkOverlay);
                achievements.setColorProgress(ThemeResources.colorWhiteAlpha80);
                achievements.markLoaded();

                // add left label
                params = new TextParams();
                params.text = Strings.get(R.string.state_pins);
                params.lines = 0;
                params.textSize = ThemeResources.textSize13;
                params.color = ThemeResources.colorWhiteAlpha80;

                TextView label2 = createTextView(view, params);
                frame = FrameParams.fromView(label2);
                frame = frame.offset(
                        frame2.leftMargin + offset,
                        achievements.getFrame().bottom() + offset2);
                label2.setLayoutParams(frame);

                // add right label
                params = new TextParams();
                params.text = "MEASUREMEASURE";
                params.lines = 0;
                params.textSize = ThemeResources.textSize13;
                params.color = ThemeResources.colorWhiteAlpha80;
                params.gravity = Gravity.RIGHT;

                // label2 is reused here. After this it refers to the right pins label, so the
                // slider below is placed under that one.
                label2 = createTextView(view, params);
                pinsLabels.add(label2);
                frame = FrameParams.fromView(label2);
                frame = frame.offset(
                        (frame2.right() - label2.getLayoutParams().width) - offset,
                        achievements.getFrame().bottom() + offset2);
                label2.setLayoutParams(frame);

                // component slider
                RangeBar slider = new RangeBar(getContext());
                view.addView(slider);
                componentSliders.add(slider);
                slider.setFrameBounds(
                        frame2.leftMargin,
                        FrameParams.frameOf(label2).bottom() + ThemeResources.spacing8,
                        frame2.width,
                        (int) (ThemeResources.dpToPx(6) * ThemeResources.sizeScale));

                slider.setColorBackground(ThemeResources.colorWhite);

                slider.setTitleMin(String.format(Locale.getDefault(),
                                                 getContext().getResources().getString(
                                                         R.string.state_fitness_value),
                                                 1));
                slider.setTitleMax(String.format(Locale.getDefault(),
                                                 getContext().getResources().getString(
                                                         R.string.state_fitness_value),
                                                 99));
                // markLoaded replaces this with the percent title or null.
                slider.setTitleCurrent("MEASURE");
                slider.markLoaded();

                // height is the larger of the image column and the title column
                int y2 = frame1.bottom();
                int h1 = FrameParams.frameOf(pointsText).bottom() -
                        FrameParams.frameOf(imageView).topMargin;
                int y3 = y2 + h1;
                int y4 = frame2.bottom() +
                        (slider.getFrame().bottom() -
                                FrameParams.frameOf(titleText).topMargin);

                // frame1 and frame2 have top 0 and height 0, so y2 and frame2.bottom() are 0. The
                // card height is therefore the taller of the icon-plus-points column and the
                // title-to-slider column. Example: 82 + 40 = 122 against 130 gives 130.
                int h2 = Math.max(y3, y4);
                frame = view.getFrame();
                frame.height = h2;

                view.setFrame(frame);

                // upgrade button (not clickable)
                ButtonView button = createButton(
                        contentView,
                        ShapeKind.roundedBorder,
                        R.string.state_component_upgrade);
                // Lives in contentView, so markLoaded centers it using the card's left margin plus
                // the bar's center.
                upgradeButtons.add(button);
                button.setClickable(false);

                // add separator between rows (but not above first row)
                if (i >= columns) {

                    // create frame
                    FramedView spacer = new FramedView(getContext(), null, null);
                    contentView.addView(spacer);
                    rowSpacers.add(spacer);

                    // Same left and width as this card, cornerRadiusG0 tall. markLoaded sets its
                    // top.
                    spacer.setFrameBounds(
                            view.getFrame().leftMargin,
                            0,
                            view.getFrame().width,
                            ThemeResources.cornerRadiusG0);
                    spacer.setBackgroundColor(ThemeResources.colorBlackAlpha25);
                }

                // i advances before the column test, so i % columns == 0 means the next card
                // starts a new row. Example with 2 columns: after card 0 the left becomes margin +
                // width + margin, and after card 1 it resets to margin.
                i++;

                // adjust next column horizontal position
                if (i % columns == 0) {
                    left = margin;
                } else {
                    left += width + margin;
                }
            }
        }

        // coach button with badge
        ViewSpec spec2 = new ViewSpec();
        spec2.shape = ShapeKind.icon;
        spec2.alignment = IconName.award;
        spec2.cornerRadius = ThemeResources.colorIcon;
        spec2.marginStart = spec2.marginTop = ThemeResources.spacing8;

        coachButton =
                createButton(spec2);
        coachButton.setCenter(
                0,
                ThemeResources.marginI / 2);
        // Lets the badge, centered on the button's right edge in onUpdate, draw outside the
        // button's bounds.
        coachButton.setClipChildren(false);

        // The coach button becomes the navigation item's view.
        navigationItem.view = coachButton;

        badge = new BadgeView(getContext());
        coachButton.addView(badge);
    }

    /**
     * Creates the tests button and merges it into navigationItem.container. When a container
     * already exists, both go side by side in a new frame, button on the left and old container on
     * the right. Otherwise the button itself becomes the container.
     */
    @Override
    public final void onCreated() {
        super.onCreated();

        ViewSpec spec = new ViewSpec();
        spec.parent = null;
        spec.shape = ShapeKind.icon;
        spec.alignment = IconName.arrowTrendDown;
        spec.cornerRadius = ThemeResources.colorIcon;
        spec.marginStart = spec.marginTop = ThemeResources.spacing8;

        testsButton =
                createButton(spec);

        navigationItem.tag = "c130d29d-b0ea-44cc-9f06-e9802307dc58";
        navigationItem.height = ThemeResources.spacing8;

        if (navigationItem.container != null) {
            // combine the existing view and the button in one container
            FramedView parent = new FramedView(
                    getContext(),
                    null,
                    null);
            // The frame's width is the sum of both widths and its height is the larger height.
            // Example: container 100x40 and button 44x44 give 144x44.
            parent.setFrameBounds(
                    0,
                    0,
                    navigationItem.container.getLayoutParams().width +
                            this.testsButton.getFrame().width,
                    Math.max(
                            navigationItem.container.getLayoutParams().height,
                            this.testsButton.getFrame().height));

            parent.addView(testsButton);

            // The button's left edge is at 0, centered vertically.
            this.testsButton.setCenter(
                    this.testsButton.getFrame().width / 2,
                    parent.getBounds().centerY());

            // Removed from its old parent first, because Android's addView rejects a child that
            // already has a parent.
            FramedView.detachFromParent(navigationItem.container);

            parent.addView(navigationItem.container);

            // Centered so its right edge meets the frame's right edge. Example: a 144 wide frame
            // and a 100 wide container give center x 94.
            FrameParams.centerViewAt(
                    navigationItem.container,
                    parent.getBounds().width - navigationItem.container.getLayoutParams().width / 2,
                    parent.getBounds().centerY());

            navigationItem.container = parent;
        } else {
            navigationItem.container = testsButton;
        }
    }

    @Override
    public final int getCount(ScreenId id) {
        // spacing8 for status_8, and 0 for every other id.
        return id == ScreenId.status_8 ? ThemeResources.spacing8 : 0;
    }

    @Override
    public final String getLabel(ScreenId id) {
        // Maps each tutorial step id to its string. Ids outside the listed cases get an empty
        // string.
        switch (id) {
            case status_1:
                return Strings.get(R.string.state_tutorial_1);

            case status_2:
                return Strings.get(R.string.state_tutorial_2);

            case status_3:
                return Strings.get(R.string.state_tutorial_3);

            case status_4:
                return Strings.get(R.string.state_tutorial_4);

            case status_5:
                return Strings.get(R.string.state_tutorial_5);

            case status_6:
                return Strings.get(R.string.state_tutorial_6);

            case status_7:
                return Strings.get(R.string.state_tutorial_7);

            case status_8:
                return Strings.get(R.string.state_tutorial_8);

            case reset_1:
                return Strings.get(R.string.reset_tutorial_1);

            default:
                return "";
        }
    }

    @Override
    public final View createView(ScreenId id) {
        // Returns the view each tutorial step points at: the first card for steps 2 to 4 (null
        // when there are no cards), the panel for 5 and 6, the info button for 8, and the tests
        // button for reset_1. status_1, status_7 and any other id get null.
        switch (id) {

            case status_2:
            case status_3:
            case status_4:
                return componentViews != null && !componentViews.isEmpty() ? componentViews.get(0) : null;

            case status_5:
            case status_6:
                return panel;

            case status_8:
                return infoButton;

            case reset_1:
                return testsButton;
        }

        return null;
    }

    @Override
    public final ScreenId[] getStatuses() {
        // Steps in display order. Each one has a case in getLabel.
        return new ScreenId[]{
                ScreenId.status_1,
                ScreenId.status_2,
                ScreenId.status_3,
                ScreenId.status_4,
                ScreenId.status_5,
                ScreenId.status_6,
                ScreenId.status_7,
                ScreenId.status_8,
                ScreenId.reset_1
        };
    }

    /**
     * The tests button shows only when resetCallback exists and reports itself available. The badge
     * is re-centred each time on the coach button's right edge.
     */
    @Override
    public final void onUpdate() {
        super.onUpdate();

        // When resetCallback is null, perform is not called and the button is hidden.
        testsButton.setVisibility(
                (state.resetCallback != null) &&
                        state.resetCallback.perform(null, true) ?
                        View.VISIBLE :
                        View.GONE);

        badge.setBadge(state.badge);
        badge.setCenter(
                coachButton.getBounds().width,
                ThemeResources.spacing8);
    }

    @Override
    public final void onStateChanged(Observable source, String key, Object old, Object value) {
        super.onStateChanged(source, key, old, value);

        // Only the state set in onData with the key "badgePins" triggers a refresh. Other changes
        // go to super only.
        if ((source == state) && key.equals("badgePins")) {
            onUpdate();
        }
    }

    /**
     * Routes clicks by identity. The tests, coach and info buttons run their state actions. A
     * component card passes its component and false to onStop.perform, found by indexOf, so
     * componentViews and state.components must stay in the same order.
     */
    @Override
    public final void onViewClick(View view) {
        super.onViewClick(view);

        if (view == testsButton) {
            state.resetCallback.execute();
        } else if (view == coachButton) {
            state.stateAction.execute();
        } else if (view == infoButton) {
            state.infoAction.execute();
        } else if (componentViews.contains(view)) {
            state.onStop.perform(
                    state.components.get(componentViews.indexOf(view)),
                    false);
        }
    }
}
