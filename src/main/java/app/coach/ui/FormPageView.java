/*
 * Provides the base view for a form page in a training flow, built around a TrainingSession that
 * onData stores in container. Every lifecycle method, layout step and tap handler reads container,
 * so onData must run before any of them. initListeners builds the scroll area and header label,
 * and onCreated adds the back, settings or share badges and fits the content height. markLoaded,
 * show, setHidden and unload notify the session's Action callbacks and link or unlink this page as
 * their listener, so that onResult can refresh it. Keyboard-driven resizing, the loading overlay,
 * the help bubble and label relayout all work on the shared scrollView and contentView frames.
 */
package app.coach.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.api.TaskRunner;
import app.core.Action;
import app.core.ActionRequest;
import app.core.ImageSize;
import androidx.core.graphics.drawable.DrawableCompat;
import app.model.Observable;
import app.model.ProfileDraft;
import app.model.StateListener;
import app.model.TrainingSession;
import app.model.ViewHolderSet;
import app.task.FrameTask;
import app.util.Strings;
import app.training.AppConfig;
import app.training.EventDispatcher;
import app.training.TrackingEvent;
import app.ui.theme.IconName;
import app.ui.theme.ThemeResources;
import app.widget.ButtonView;
import app.widget.ErrorEditText;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.Listener;
import app.widget.LoadingView;
import app.widget.ObservableScrollView;
import app.widget.OptionListener;
import app.widget.OptionSlider;
import app.widget.Point2;
import app.widget.RatingListener;
import app.widget.ScrollListener;
import app.widget.SegmentedSwitch;
import app.widget.ShapeKind;
import app.widget.Slider;
import app.widget.SliderListener;
import app.widget.StarRating;
import app.widget.SwitchListener;
import app.widget.SwitchOption;
import app.widget.TextParams;
import app.widget.ViewSpec;
import app.widget.ViewTransition;

import de.belrilia.android.MainActivity;
import de.belrilia.android.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The page registers itself as the listener for the widgets, fields and gestures it creates, so
 * every callback lands here; most widget callbacks below do nothing at this level.
 */
public class FormPageView extends FramedView implements StateListener, ScrollListener, View.OnFocusChangeListener, TextWatcher, Listener, SwitchListener, SliderListener, RatingListener, CompoundButton.OnCheckedChangeListener, OptionListener, GestureDetector.OnGestureListener {

    /**
     * Session that drives the page through its phase, note, loading flag and Action callbacks; it
     * is dereferenced without null checks throughout.
     */
    public TrainingSession container;
    /**
     * Header description: leftIcon and container hold the badges added in onCreated, title and tag
     * hold their identifiers, and titleId and height hold their spacing, both zero until a badge
     * is added.
     */
    public CellSpec navigationItem;

    public ButtonView backButton;
    public ButtonView settingsButton;
    public ButtonView shareButton;
    public FramedView helpView;
    public ButtonView helpButton;
    /**
     * Not assigned in this class; getBackgroundImageResId only returns it.
     */
    public Integer backgroundImageResId;
    public ObservableScrollView scrollView;
    public FramedView contentView;
    public LoadingView loadingView;
    /**
     * Kept current by onFocusChange: the EditText that last gained focus, or null after any focus
     * loss.
     */
    public EditText focusedEditText;
    /**
     * Created only when a back button is added, so only those pages feed touches to the gesture
     * detector and can be swiped back through onFling.
     */
    public ActionRequest gestureHelper;
    /**
     * Zero while the scroll view has its full height; otherwise the amount onHeightChanged took
     * off it, which onWidthChanged or hideKeyboard gives back.
     */
    public int keyboardHeight;

    public FormPageView(Context context, FrameParams parameters, Object data) {
        super(context, parameters, data);
    }

    @Override
    public void initListeners() {

        // The base setup runs before the scroll view is inserted.
        super.initListeners();
        setBackgroundColor(ThemeResources.colorBackgroundDark);

        if(hasScrollContent()) {

            scrollView = new ObservableScrollView(getContext());
            scrollView.snapRunnable = new FrameTask(3, scrollView);
            // Index 0 keeps the scroll view beneath children added later, such as action buttons,
            // the loading overlay and the help bubble.
            addView(scrollView,0);
            scrollView.setLayoutParams(getBounds());

            // In phase 1 the scroll view is padded by the bottom inset, and clipping to padding is
            // turned off so content still draws under the inset while it can scroll clear of it.
            if(container.phase == 1) {
                int spaceY = ThemeResources.bottomInset;
                if(spaceY > 0) {
                    scrollView.setPadding(0, 0, 0, spaceY);
                    scrollView.setClipToPadding(false);
                }
            }

            contentView = new FramedView(getContext(), null, null);
            scrollView.addView(contentView);
            // The content starts at the page's full bounds; layoutContent later sets its height to
            // fit its children.
            contentView.setFrame(getBounds());
        }

        String description = getDescription();

        // Without a note from the session no header label is made.
        if(description != null) {

            TextParams textParams = new TextParams();
            textParams.textColor = ThemeResources.colorWhite;
            textParams.text = description;
            textParams.padding = 0;

            View descriptionLabel = createTextView(null, textParams);
            // The label is handed to the navigation item rather than kept as a field, so the
            // header shows it.
            navigationItem.view = descriptionLabel;
            navigationItem.subtitle = description;

            FrameLayout.LayoutParams labelParams = FrameParams.frameOf(descriptionLabel);
            // Centres the label vertically in the header; for example, a header of 56 and a label
            // of 20 give a top margin of 18.
            labelParams.topMargin = (ThemeResources.headerHeight - labelParams.height) / 2;
            descriptionLabel.setLayoutParams(labelParams);
        }
    }

    /**
     * Returning false leaves scrollView and contentView null, and layoutContent, fitScrollToAction
     * and createNavigationArgs then fall back or return early.
     */
    public boolean hasScrollContent() {
        return true;
    }

    public String getDescription() {
        return container.note;
    }

    @Override
    public void markLoaded() {

        super.markLoaded();

        // Order on load: tracking event, onSkip, listener links, state observation, then a
        // catch-up refresh.
        EventDispatcher.dispatch(getTrackingViewAction());

        FramedView.notifyCallback(container.onSkip, false);

        if(container.onReady != null) {
            // Listener links let onResult route results from onReady and onDone back to
            // this page. unload clears them again.
            container.onReady.listener = this;
        }

        container.addListener(this);
        // State that changed before this page started observing was not seen, so the share button
        // and loading overlay are refreshed from the current values.
        onUpdate();
        updateLoadingIndicator();

        if(container.onDone != null) {
            container.onDone.listener = this;
        }

    }

    @Override
    public void unload() {

        // Mirrors markLoaded: observation stops, onBack is notified and the listener links are
        // cleared so later results are no longer routed to this page.
        isLoaded = false;

        container.removeListener(this);

        FramedView.notifyCallback(container.onBack, false);

        if(container.onReady != null) {
            container.onReady.listener = null;
        }

        if(container.onDone != null) {
            container.onDone.listener = null;
        }
    }

    @Override
    public void show() {

        // The page is marked visible before toggleHelpBubble runs, so a newly built bubble can
        // fade in.
        isVisible = true;

        FramedView.notifyCallback(container.onFinish, false);
        // Passing false runs onReady directly with the default parameters when the session reports
        // it as available.
        validateAndNavigate(false);

        toggleHelpBubble();
    }

    @Override
    public void setHidden() {

        isVisible = false;

        FramedView.notifyCallback(container.onNext, false);
        // Hiding the page also gives back any height taken by the keyboard and drops focus from
        // the field.
        hideKeyboard();
    }

    @Override
    public void onData(Object data) {

        // data must be a TrainingSession, or the cast throws; each call also starts a fresh
        // navigation item.
        container = (TrainingSession)data;
        navigationItem = new CellSpec();
        navigationItem.titleId = 0;
        navigationItem.height = 0;

        FramedView.notifyCallback(container.onPause, false);
    }

    public ViewHolderSet createNavigationArgs() {

        ViewHolderSet args = new ViewHolderSet();
        // The share action receives the scrolled content when there is one, otherwise the page
        // itself.
        args.first = (contentView != null) ? contentView : this;
        args.owner = container;

        return args;
    }

    @Override
    public void onCreated() {

        FramedView.notifyCallback(container.onCancel, this);

        // Only phases 0 and 1 get header badges.
        if(isPrimaryStep()) {

            // An icon that is already set is kept; otherwise back takes precedence over settings.
            if(navigationItem.leftIcon == null) {

                // perform(null, true) is used throughout as a test of whether an action applies
                // before it is run or a control is shown.
                if(container.onStart != null && container.onStart.perform(null, true)) {

                    // Add a back button.
                    ViewSpec backParams = new ViewSpec();
                    backParams.shape = ShapeKind.icon;
                    backParams.alignment = IconName.angleLeft;
                    backParams.cornerRadius = ThemeResources.buttonRadius;
                    backParams.marginStart = backParams.marginTop = ThemeResources.spacing;
                    backButton = addBadge(backParams);

                    navigationItem.leftIcon = backButton;
                    navigationItem.title = "8957f592-e3fb-421e-af99-72536c014663";
                    navigationItem.titleId = ThemeResources.spacing;
                    // The gesture helper exists only alongside the back button, matching onFling,
                    // which performs onStart.
                    gestureHelper = new ActionRequest(getContext(), this);
                }
                else if(container.onSave != null && container.onSave.perform(null, true)) {

                    // Add a settings button.
                    ViewSpec backParams = new ViewSpec();
                    backParams.shape = ShapeKind.icon;
                    backParams.alignment = IconName.gear;
                    backParams.cornerRadius = ThemeResources.buttonRadius;
                    backParams.marginStart = backParams.marginTop = ThemeResources.spacing;
                    settingsButton = addBadge(backParams);

                    navigationItem.leftIcon = settingsButton;
                    navigationItem.title = "5b42f9b8-539b-4512-822a-ccdb7ee3f21b";
                    navigationItem.titleId = ThemeResources.spacing;
                }

            }

            // Add a share button to the navigation item.
            if(navigationItem.container == null && container.onLoad != null) {

                ViewSpec shareParams = new ViewSpec();
                shareParams.shape = ShapeKind.icon;
                shareParams.alignment = IconName.shareNodes;
                shareParams.cornerRadius = ThemeResources.buttonRadius;
                shareParams.marginStart = shareParams.marginTop = ThemeResources.spacing;
                shareButton = addBadge(shareParams);

                navigationItem.container = shareButton;
                navigationItem.tag = "7af4f285-5995-4bb6-8f3a-6eda67f2df1a";
                navigationItem.height = ThemeResources.spacing;
            }
        }

        if(contentView != null) {
            // The padding is set before layoutContent so the fitted height uses it.
            contentView.setPadding(0, ThemeResources.spacing, 0, ThemeResources.spacing);
        }

        layoutContent();
    }

    public void layoutContent() {

        if(contentView == null)
            return;

        // Determine the bounds of all visible children.
        FrameParams contentBounds = FrameParams.empty();

        // The union of the visible children's frames gives the content extent.
        for(View child : FramedView.visibleChildren(contentView)) {

            FrameParams bounds = FrameParams.frameOf(child);
            contentBounds = contentBounds.union(bounds);
        }

        // Fit the content height to its children.
        FrameParams parentFrame = contentView.getFrame();
        // The origin is pinned at 0,0 and the height becomes the lowest child bottom; children
        // ending at 120 and 340 give a height of 340.
        parentFrame = new FrameParams(0, 0, parentFrame.width, contentBounds.bottom());

        // Adjust the content height.
        contentView.setFrame(parentFrame);

        // In phase 4 the page grows to the full content height and the scroll view stops nested
        // scrolling, leaving scrolling to whatever holds the page.
        if(container.phase == 4) {

            // Remove the content padding.
            contentView.setPadding(0, 0, 0, 0);

            // Adjust the view height.
            FrameParams parameters = getFrame();
            // Read after the padding is removed and the new frame is set, so the page matches the
            // fitted content.
            parameters.height = contentView.getFrame().bottom();
            setFrame(parameters);

            // Disable nested scrolling.
            scrollView.setLayoutParams(getBounds());
            scrollView.setPadding(0, 0, 0, 0);
            scrollView.setNestedScrollingEnabled(false);
        }
    }

    @Override
    public void onContentChanged(FramedView content) {
    }

    @Override
    public void onUpdate() {

        if(shareButton != null) {
            // The share button is disabled when onLoad is missing or reports itself unavailable;
            // this runs on load and for any result other than onReady or onDone.
            shareButton.setEnabled(container.onLoad != null && container.onLoad.perform(null, true));
        }
    }

    @Override
    public String labelFor(Slider slider, int value) {
        // Slider labels are null here, and the widget callbacks that follow have no effect at this
        // level.
        return null;
    }

    @Override
    public void onValueChanged(Slider slider, int value) {
    }

    @Override
    public void onOptionSelected(OptionSlider slider, String oldValue) {
    }

    @Override
    public void onRatingChanged(StarRating ratingView, Integer oldValue) {
    }

    @Override
    public void onOptionSelected(SegmentedSwitch switchGroup, SwitchOption oldValue) {
    }

    @Override
    public void onStateChanged(Observable source, String key, Object oldValue, Object newValue) {

        // Only the "isLoading" key from this page's own session is handled; other sources and keys
        // are ignored.
        if(source == container) {

            switch (key) {

                case "isLoading":

                    updateLoadingIndicator();

                    break;
            }
        }
    }

    public void updateLoadingIndicator() {

        // The overlay is created once per loading period, added last so it covers the other
        // children, and removed and nulled when loading ends; repeated loading updates do not
        // stack overlays.
        if(container.loading) {

            if(loadingView == null) {

                loadingView = new LoadingView(getContext(), null, null);
                addView(loadingView);
                loadingView.setFrame(getBounds());
                loadingView.setAnimating(true);
            }

        } else if (loadingView != null) {

            detachFromParent(loadingView);
            loadingView = null;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    public void validateAndNavigate(boolean isClick) {

        // Nothing happens unless onReady applies: a click defers the work by posting a task to the
        // view, while other calls run onReady at once with the default parameters.
        if(container.onReady != null && container.onReady.perform(null, true)) {

            if(isClick) {
                post(new TaskRunner(1, this));
            }
            else {
                container.onReady.perform(createDefaultParams(), false);
            }
        }
    }

    public ProfileDraft createDefaultParams() {

        ProfileDraft parameters = new ProfileDraft();
        // The default parameters used when onReady runs without a click.
        parameters.mode = 1;

        return parameters;
    }

    public void submit() {
        // onSubmit receives the page, then onSubmitFinished is notified with false, in that order.
        FramedView.notifyCallback(container.onSubmit, this);
        FramedView.notifyCallback(container.onSubmitFinished, false);
    }

    public boolean isPrimaryStep() {

        int phase = container.phase;
        return phase == 0 || phase == 1;
    }

    @Override
    public void onWidthChanged(int changeX) {

        // Acts only while a keyboard adjustment is in place; the flag is cleared first so a second
        // call does nothing.
        if(keyboardHeight == 0)
            return;

        keyboardHeight = 0;

        // Reset the layout.
        if(isScrollable()) {

            View scrollView = getScrollView();

            if(scrollView != null) {

                FrameParams frameParams = FrameParams.frameOf(scrollView);
                // The scroll view grows back by the given amount; hideKeyboard passes
                // keyboardHeight, so a 300 shrink is undone by a 300 grow.
                frameParams.height += changeX;

                FrameParams.setViewFrame(scrollView, frameParams);
            }
        }
    }

    @Override
    public void onHeightChanged(int changeY) {

        // A second report while an adjustment is in place is ignored, so the scroll view is never
        // shortened twice.
        if(keyboardHeight > 0)
            return;

        keyboardHeight = changeY;

        // Set the layout to the new frame bounds.
        if(isScrollable()) {

            View scrollView = getScrollView();

            if(scrollView != null) {

                FrameParams targetFrame = FrameParams.frameOf(scrollView);
                // For example, a scroll view of height 800 and a change of 300 end at height 500,
                // and 300 is stored for the restore.
                targetFrame.height -= changeY;

                FrameParams.setViewFrame(scrollView, targetFrame);
            }
        }
    }

    @Override
    public void fitScrollToAction() {

        if(scrollView == null)
            return;

        // The scroll view is cut to end at the top of the first direct child action button it
        // overlaps; a scroll view from 0 to 800 over a button at 720 ends at height 720, and one
        // already above every button is left unchanged.
        for (int i = 0; i < getChildCount(); i++) {

            if(getChildAt(i) instanceof ButtonView) {

                ButtonView actionButton = (ButtonView) getChildAt(i);

                if(actionButton.getType() == ShapeKind.action) {

                    FrameParams targetFrame = FrameParams.frameOf(scrollView);

                    if(targetFrame.bottom() > actionButton.getFrame().topMargin) {

                        targetFrame.height = actionButton.getFrame().topMargin - targetFrame.topMargin;
                        scrollView.setLayoutParams(targetFrame);
                        return;
                    }
                }
            }
        }
    }

    public final void toggleHelpBubble() {

        // The bubble is shown while onDone, asked with this page, reports itself as applicable; an
        // existing bubble is only brought to the front, and otherwise it is removed.
        if(container.onDone != null && container.onDone.perform(this, true)) {

            if(helpView != null) {

                bringChildToFront(helpView);

            } else {

                addView(helpView = new FramedView(getContext(), null, null));

                ViewSpec helpParams = new ViewSpec();
                helpParams.shape = ShapeKind.icon;
                helpParams.alignment = IconName.questionCircle;
                helpParams.cornerRadius = ThemeResources.smallButtonRadius;
                helpParams.parent = helpView;
                helpParams.marginStart = helpParams.marginTop = ThemeResources.spacing / 2;

                helpButton = addBadge(helpParams);

                helpView.setFrame(helpButton.getBounds());
                // Places the bubble near the bottom-right corner, raised by the bottom inset
                // outside phase 0; for a width of 400, a bubble of 40, a margin of 16 and a start
                // margin of 8, the centre x is 400 - 20 - 16 + 8 = 372.
                helpView.moveCenter(getBounds().width - (helpView.getFrame().width / 2) - ThemeResources.margin + helpButton.getParameters().marginStart,
                        getBounds().bottom() - (container.phase == 0 ? 0 : ThemeResources.bottomInset) - ThemeResources.margin - (helpView.getFrame().height / 2) + helpButton.getParameters().marginTop);

                GradientDrawable helpStyle = new GradientDrawable();
                helpStyle.setColor(ThemeResources.colorDarkAlpha20);
                // A radius of half the width makes the background a circle when the bubble is
                // square.
                helpStyle.setCornerRadius(helpView.getFrame().width / 2f);

                helpView.setBackground(helpStyle);

                // Center the help button.
                helpButton.setCenter(helpView.getBounds().center());

                // Fade the help bubble in if this form is visible.
                if(getIsVisible()) {

                    // The bubble fades in over 500 ms only while the page is visible; otherwise it
                    // appears at full opacity.
                    helpView.setAlpha(0.0F);

                    ViewTransition transition = new ViewTransition();
                    transition.recordView(helpView);
                    transition.duration = 500L;
                    transition.animate(new ViewResetTask(helpView, 0));
                }
            }

        } else if(helpView != null) {

            // The fields are cleared before the fade-out so a later call builds a new bubble,
            // while this local reference stays with the animation and its end action.
            FramedView helpView = this.helpView;

            this.helpView = null;
            this.helpButton = null;

            ViewTransition transition = new ViewTransition();
            transition.recordView(helpView);
            transition.duration = 500L;
            transition.endAction = new ViewResetTask(helpView, 1);
            transition.animate(new ViewResetTask(helpView, 2));
        }
    }

    public final void hideKeyboard() {

        // Reset the layout.
        if(keyboardHeight > 0)
            onWidthChanged(keyboardHeight);

        // The scroll layout is restored even when no view has focus; the keyboard is hidden only
        // when one does.
        View currentFocus = MainActivity.instance.getCurrentFocus();

        if(currentFocus == null)
            return;

        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // The page takes focus itself so the field loses it, which makes onFocusChange clear
        // focusedEditText.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    public View getScrollView() {
        return scrollView;
    }

    @Override
    public void onViewClick(View button) {

        // Every tap first hides the keyboard and restores the scroll height.
        hideKeyboard();

        // Navigate to the previous page.
        if(button == backButton) {
            FramedView.notifyCallback(container.onStart, null);
        } else if(button == settingsButton) {
            FramedView.notifyCallback(container.onSave, null);
        }

        // Handle taps on the share button.
        else if(button == this.shareButton) {
            Action shareAction = container.onLoad;
            ViewHolderSet args = createNavigationArgs();
            // The tapped share button travels with the navigation arguments as second.
            args.second = button;
            FramedView.notifyCallback(shareAction, args);
        }

        // Handle taps on the help button.
        else if(button == helpButton) {
            FramedView.notifyCallback(container.onDone, this);
        }
    }

    /**
     * Adds, changes or clears a label's text and shifts the views beneath it by the change in
     * height, then fits the content again.
     */
    public final void setLabelText(TextView label, String text) {

        // Determine whether the label is empty.
        boolean isEmpty = text == null || text.isEmpty();

        // Clearing a label that is already hidden, or setting the text it already shows, changes
        // nothing.
        if(isEmpty && label.getVisibility() != View.VISIBLE)
            return;

        // Test whether the new text matches the existing text.
        if(text != null && label.getText() != null && text.equals(label.getText().toString()))
            return;

        // Clear the visible text first so that the views below move back up.
        if(!isEmpty && label.getVisibility() == View.VISIBLE)
            setLabelText(label, null);

        // Determine the measurement bounds of the label.
        FrameParams labelFrame = FrameParams.frameOf(label);

        // Determine all views below the label.
        ArrayList<View> viewsBelow = new ArrayList<>();
        FrameParams siblingBounds = null;

        if(label.getParent() instanceof View) {

            for(View child : visibleChildren((View)label.getParent())) {

                if (child == label)
                    continue;

                FrameParams labelBounds = FrameParams.frameOf(child);

                // Siblings that end below the label's top count as below it; of the others, the
                // one whose bottom lies closest above the label's top becomes the reference for
                // the gap.
                if(labelBounds.bottom() > labelFrame.topMargin) {
                    viewsBelow.add(child);
                }
                else if(siblingBounds == null || labelFrame.topMargin - labelBounds.bottom() < labelFrame.topMargin - siblingBounds.bottom())
                    siblingBounds = labelBounds;
            }
        }

        // Replace any possible place holders for line breaks.
        if(text != null) {
            // Literal backslash-n sequences from the text become real line breaks.
            text = text.replace("\\n", "\n");
        }

        // Set the label text.
        label.setText(text);
        label.setVisibility(isEmpty ? View.GONE : View.VISIBLE);

        // Resize the label if necessary.
        if(label.getVisibility() == View.VISIBLE) {

            // Set the label frame.
            int targetWidth = (label.getParent() instanceof View) ? ((View) label.getParent()).getLayoutParams().width : labelFrame.leftMargin * 2;
            labelFrame.width = targetWidth - labelFrame.leftMargin * 2;

            // Determine the new frame.
            ImageSize labelSize = measureSize(label, labelFrame.width);
            labelFrame.height = labelSize.height;

            // Assign the frame.
            FrameParams.setViewFrame(label, labelFrame);
        }

        // Adjust any views below the label.
        if(viewsBelow.size() > 0) {

            // Determine the difference in label height.
            int targetHeight = labelFrame.bottom();

            // The shift is the label bottom minus the reference sibling's bottom, negated when
            // clearing; a label ending at 140 under a sibling ending at 92 moves the views below
            // by 48, down when shown and up when cleared.
            if(siblingBounds != null)
                targetHeight -= siblingBounds.bottom();

            if(isEmpty)
                targetHeight *= -1;

            for(View child : viewsBelow) {

                FrameParams labelBounds = FrameParams.frameOf(child);
                FrameParams targetFrame = labelBounds.offset(0, targetHeight);
                FrameParams.setViewFrame(child, targetFrame);
            }
        }

        layoutContent();
    }

    public Integer getBackgroundImageResId() {
        return backgroundImageResId;
    }

    public TrainingSession getContainer() {
        return container;
    }

    public CellSpec getNavigationItem() {
        return navigationItem;
    }

    public TrackingEvent getTrackingViewAction() {

        TrackingEvent event = new TrackingEvent(4);
        // The session class's simple name, with its first "Container" removed, goes into the event
        // together with "1"; the item id and name follow only when present.
        event.put(getContainer().getClass().getSimpleName().replaceFirst("Container", ""), "1");

        Integer itemId = container.itemId;

        if(itemId != null)
            event.put(itemId, "3");

        String itemName = container.itemName;

        if(itemName != null)
            event.put(itemName, "4");

        return event;
    }

    public final FramedView addTermsLabel(FramedView parent) {

        // The terms block spans the parent's width, starts at zero height and sends its clicks to
        // onViewClick.
        FramedView termsView = new FramedView(getContext(), null, null);
        parent.addView(termsView);
        termsView.setFrameBounds(0, 0, parent.getLayoutParams().width, 0);
        termsView.setOnClickListener(this);

        TextParams textParams = new TextParams();
        textParams.textColor = ThemeResources.colorWhite;
        TextView termsLabel = createTextView(termsView, textParams);

        // Highlight the link within the terms text.
        String linkText = Strings.get(R.string.agb_link);
        String termsText = String.format(Locale.getDefault(), Strings.get(R.string.agb_text), linkText);
        SpannableString spannable = new SpannableString(termsText);
        ForegroundColorSpan linkSpan = new ForegroundColorSpan(ThemeResources.colorAccent);
        // The link text found inside the formatted terms text is coloured with the accent colour.
        int linkStart = termsText.indexOf(linkText);
        spannable.setSpan(linkSpan, linkStart, linkStart + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsLabel.setText(spannable);
        termsLabel.setGravity(Gravity.CENTER);

        FrameLayout.LayoutParams labelParams = FrameParams.frameOf(termsLabel);
        labelParams.topMargin = ThemeResources.margin;
        // The label width comes from contentView, so this needs a page with scroll content.
        labelParams.width = contentView.getBounds().width - labelParams.leftMargin * 2;
        labelParams.height = measureSize(termsLabel, labelParams.width).height;
        termsLabel.setLayoutParams(labelParams);

        FrameParams termsFrame = termsView.getFrame();
        // The block's height is set to the label's bottom so it wraps the measured text.
        termsFrame.height = FrameParams.frameOf(termsLabel).bottom();
        termsView.setFrame(termsFrame);

        return termsView;
    }

    public final ButtonView createActionButton(Integer resource) {

        ButtonView button = createButton(this, ShapeKind.action, resource);
        // The button spans the full width along the page's bottom edge.
        button.setFrameBounds(0, getBounds().height - button.getBounds().height, getBounds().width, button.getBounds().height);

        // Outside phase 0 the button is raised by the bottom inset, and with form factor 2 on an
        // untabbed page it is inset by the default padding on both sides.
        if(container.phase != 0 && ThemeResources.bottomInset > 0)
            button.setFrame(button.getFrame().offset(0, -ThemeResources.bottomInset));

        if (AppConfig.formFactor == 2 && !isTabbed()) {
            button.setFrame(button.getFrame().inset(defaultPadding(), 0));
        }

        // The scroll view is then cut so it ends above the new button.
        fitScrollToAction();
        return button;
    }

    public final void setCheckedSilently(CompoundButton switchView, boolean checked) {
        // Removing the listener while setting the value keeps onCheckedChanged from firing for
        // changes made in code.
        switchView.setOnCheckedChangeListener(null);
        switchView.setChecked(checked);
        switchView.setOnCheckedChangeListener(FormPageView.this);
    }

    public final TextView createLabel(ViewGroup container, String text, int top) {

        TextParams textParams = new TextParams();
        textParams.text = text;
        textParams.top = top;
        textParams.typeface = ThemeResources.blackTypeface;
        textParams.textSize = ThemeResources.labelTextSize;
        textParams.textColor = ThemeResources.colorWhiteAlpha80;

        return createTextView(container, textParams);
    }

    public final TextView createHiddenLabel(View view) {

        ViewGroup parent = (view.getParent() instanceof ViewGroup) ? (ViewGroup) view.getParent() : null;

        TextParams labelParams = new TextParams();
        // The label sits one spacing below the given view, in red small text, and starts hidden;
        // setLabelText can later show it and push the views below down.
        labelParams.top = FrameParams.frameOf(view).bottom() + ThemeResources.spacing;
        labelParams.textSize = ThemeResources.smallTextSize;
        labelParams.textColor = ThemeResources.colorRed;

        TextView hiddenLabel = createTextView(parent, labelParams);
        hiddenLabel.setVisibility(View.GONE);

        return hiddenLabel;
    }

    public final TextView createTextView(ViewGroup parent, TextParams parameters) {

        Context context = getContext();

        // A padding left null falls back to the default padding.
        parameters.padding = parameters.padding != null ? parameters.padding : defaultPadding();

        return addText(context, parent, parameters);
    }

    /**
     * Other names the screens call createTextView, createLabel, createHiddenLabel,
     * addTermsLabel, createActionButton, layoutContent and setCheckedSilently by.
     */
    public final TextView addLabel(ViewGroup parent, TextParams parameters) {
        return createTextView(parent, parameters);
    }

    public final TextView createLabel(ViewGroup parent, TextParams parameters) {
        return createTextView(parent, parameters);
    }

    public final TextView addLabel(ViewGroup container, String text, int top) {
        return createLabel(container, text, top);
    }

    public final ButtonView addButton(Integer resource) {
        return createActionButton(resource);
    }

    public final ButtonView createButton(Integer resource) {
        return createActionButton(resource);
    }

    public final Slider addSlider(FramedView container, int rangeMin, int rangeMax) {

        Slider slider = new Slider(getContext(), rangeMin, rangeMax);
        container.addView(slider);
        // The slider fills the container's width at its own height and reports to this page.
        slider.setFrameBounds(0, 0, FrameParams.fromView(container).width, slider.getFrame().height);
        slider.setSliderListener(this);

        return slider;
    }

    public final SegmentedSwitch addSwitchGroup(FramedView container, SwitchOption[] options, Integer index) {

        SegmentedSwitch switchGroup = new SegmentedSwitch(getContext(), null, new Object[] { options, index});
        switchGroup.frozen = false;

        container.addView(switchGroup);
        // The switch group is inset by the default padding on both sides of the container.
        switchGroup.setFrameBounds(defaultPadding(), 0, FrameParams.fromView(container).width - defaultPadding() * 2, switchGroup.getFrame().height);
        switchGroup.setSwitchListener(this);

        return switchGroup;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {

        // Children get the event first; the gesture detector then sees each event, and when it
        // reports the event handled this returns false instead of the children's result.
        boolean hasFocusChanged = super.dispatchTouchEvent(event);

        if(gestureHelper != null && ((GestureDetector) gestureHelper.detector).onTouchEvent(event))
            return false;

        return hasFocusChanged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {

        boolean retVal = super.onTouchEvent(event);

        // Here a detector hit returns true, otherwise the base result is kept.
        if(gestureHelper != null && ((GestureDetector) gestureHelper.detector).onTouchEvent(event))
            return true;

        return retVal;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {

        // Forget the focused field when the focus is lost.
        if (!hasFocus) {
            focusedEditText = null;
            return;
        }

        // Track the newly focused input field.
        if (view == null || view instanceof EditText) {
            // Only EditText views (or null) are tracked as gaining focus.
            focusedEditText = (EditText) view;
        }
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public static void setTextIfChanged(String value, EditText inputField) {

        String currentValue = inputField.getText().toString();
        // Empty text and null count as the same; setText runs only on a real change, so an empty
        // field given null or "" is left alone and its text watchers are not triggered.
        currentValue = currentValue.equals("") ? null : currentValue;
        value = value != null && value.equals("") ? null : value;

        if(!TextUtils.equals(currentValue, value))
            inputField.setText(value);
    }

    public final ErrorEditText createInputField(FramedView parent, Integer placeholder) {

        int padding = defaultPadding();

        ErrorEditText editText = new ErrorEditText(getContext());

        if(parent != null) {
            parent.addView(editText);
        }

        ViewGroup.LayoutParams parentParams = (parent != null) ? parent.getLayoutParams() : getLayoutParams();
        // The field sits at the top, inset by the default padding on both sides of the parent's
        // width, or of the page's width when there is no parent.
        editText.setLayoutParams(new FrameParams(padding, 0, parentParams.width - padding * 2, editText.getLayoutParams().height));

        if(placeholder != null)
            editText.setHint(placeholder);

        // The page tracks which field has focus and receives its text-change callbacks.
        editText.setOnFocusChangeListener(this);
        editText.addTextChangedListener(this);

        return editText;
    }

    @Override
    public final boolean onDown(MotionEvent event) {

        return false;
    }

    @Override
    public final void onLongPress(MotionEvent event) {

    }

    @Override
    public final boolean onFling(MotionEvent eventDown, MotionEvent eventUp, float velocityX, float velocityY) {

        // Ignore events without a known source.
        if(eventDown.getSource() == -1 || eventUp.getSource() == -1)
            return false;

        // Verify that the swipe is fast enough to be considered intentional.
        if (Math.abs(velocityX) < 3000 && Math.abs(velocityY) < 3000)
            return false;

        // Only horizontal swipes are handled.
        if (Math.abs(velocityX) > Math.abs(velocityY)) {

            // A right swipe was detected.
            if (velocityX >= 0) {

                return container.onStart != null && container.onStart.perform(null, false);
            }
        }

        return false;
    }

    @Override
    public final boolean onScroll(MotionEvent downEvent, MotionEvent eventMove, float changeX, float changeY) {

        return false;
    }

    @Override
    public final void onShowPress(MotionEvent event) {

    }

    @Override
    public final boolean onSingleTapUp(MotionEvent event) {

        return false;
    }

    @Override
    public final void onResult(Action callback) {

        // Results from onReady re-run the navigation check, results from onDone rebuild or remove
        // the help bubble, and any other result refreshes the share button.
        if(callback == container.onReady) {
            validateAndNavigate(false);
        }
        else if(callback == container.onDone) {
            toggleHelpBubble();
        }
        else {
            onUpdate();
        }
    }

    public final SwitchCompat createSwitch(ViewGroup container) {

        // The switch is inflated without a root, added to the container when one is given, and
        // measured at the origin against the container's width or the page's.
        SwitchCompat view = (SwitchCompat) inflate(getContext(), R.layout.switch_compat, null);

        if(container != null) {
            container.addView(view);
        }

        ViewGroup parentView = (container != null) ? container : this;
        FrameParams frameParams = new FrameParams(Point2.origin(), FramedView.measureSize(view, parentView.getWidth()));
        FrameParams.setViewFrame(view, frameParams);

        Drawable thumbDrawable = view.getThumbDrawable();
        // State lists match in order, so the checked entry comes before the empty default; the
        // thumb is white in both states, and the track is accent when checked and translucent
        // white otherwise.
        ColorStateList thumbTintList = new ColorStateList(new int[][]{ { android.R.attr.state_checked}, {}}, new int[] { ThemeResources.colorWhite, ThemeResources.colorWhite});
        DrawableCompat.setTintList(thumbDrawable, thumbTintList);

        Drawable trackDrawable = view.getTrackDrawable();
        ColorStateList trackTintList = new ColorStateList(new int[][]{ { android.R.attr.state_checked}, {}}, new int[] { ThemeResources.colorAccent, ThemeResources.colorWhiteAlpha20});
        DrawableCompat.setTintList(trackDrawable, trackTintList);

        // The page listens for user toggles; setCheckedSilently can change the value without
        // triggering them.
        view.setOnCheckedChangeListener(this);

        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

    }
}
