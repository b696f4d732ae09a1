/*
 * Implements several settings and authentication form pages in one class; the variant passed to
 * the constructor selects the branch in each method. onData casts the data to that variant's
 * container type. initListeners builds the variant's views, storing the nested page, input field
 * or list of nested pages in child and the button in actionButton. The lifecycle methods run the
 * base method and forward to child for variants 2, 3 and 4. onData must run before initListeners
 * and the lifecycle calls, since variant 3 creates its list there.
 */
package app.coach.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.M_2;

import app.fitness.codes.WorkoutCodes;
import app.model.TrainingSession;
import app.ui.theme.CoachBackgrounds;
import app.ui.theme.ThemeResources;
import app.widget.ButtonView;
import app.widget.ErrorEditText;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.Point2;
import app.widget.ShapeKind;
import app.widget.TextParams;

import app.core.Action;
import app.util.Strings;
import app.util.ExerciseUtils;
import factory.TextFormatter;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerAuthenticateCustom;
import de.belrilia.android.valueObjects.ContainerProfileBase;
import de.belrilia.android.valueObjects.ContainerSettingsCode;
import de.belrilia.android.valueObjects.ContainerSettingsName;
import de.belrilia.android.valueObjects.ContainerSettingsProfile;
import de.belrilia.android.valueObjects.ContainerSettingsSport;

import java.util.ArrayList;

public final class SettingsPage extends FormPageView {
    /**
     * The declared type is TrainingSession, so each use casts it to the concrete container for the
     * current variant.
     */
    public TrainingSession container;
    // a nested page, an input field or a list of nested pages, depending on the variant
    public Object child;
    /**
     * Holds a p0.h_2 in variant 0 and a ButtonView in the others; the casts in onUpdate and
     * onViewClick assume the matching type.
     */
    public FrameLayout actionButton;
    // 0 = custom authentication, 1 = code, 2 = name, 3 = profile, otherwise sport
    public final int variant;

    public SettingsPage(Context context, FrameParams frameBounds, Object data, int variant) {
        // assigned before the base constructor runs
        this.variant = variant;
        super(context, frameBounds, data);
    }

    @Override
    public void resetState() {
        // Variants 2 and 4 reset their nested page if it is set, and variant 3 resets each list
        // entry; in all three the children reset before the base reset.
        switch (variant) {
            case 2: {
                FormPageView nestedSettingsPageView = (FormPageView) this.child;
                if (nestedSettingsPageView != null) {
                    nestedSettingsPageView.resetState();
                }
                super.resetState();
                return;
            }
            case 3:
                for (FormPageView entry : (ArrayList<FormPageView>) this.child) {
                    entry.resetState();
                }
                super.resetState();
                return;
            case 4: {
                FormPageView nestedSettingsPageView4 = (FormPageView) this.child;
                if (nestedSettingsPageView4 != null) {
                    nestedSettingsPageView4.resetState();
                }
                super.resetState();
                return;
            }
            default:
                super.resetState();
                return;
        }
    }

    @Override
    public void setHidden() {
        // Here the base call goes first, then the children; variants 2 and 4 assume child is
        // already set.
        switch (variant) {
            case 2:
                super.setHidden();
                ((FormPageView) this.child).setHidden();
                return;
            case 3:
                super.setHidden();
                for (FormPageView entry : (ArrayList<FormPageView>) this.child) {
                    entry.setHidden();
                }
                return;
            case 4:
                super.setHidden();
                ((FormPageView) this.child).setHidden();
                return;
            default:
                super.setHidden();
                return;
        }
    }

    @Override
    public final void onData(Object data) {
        // Each branch calls the base method first, then casts data; a mismatched type throws
        // ClassCastException. Every variant from 4 up takes the default sport branch, and variant
        // 3 also starts the empty list that initListeners fills.
        switch (variant) {
            case 0:
                super.onData(data);
                this.container = (ContainerAuthenticateCustom) data;
                return;
            case 1:
                super.onData(data);
                this.container = (ContainerSettingsCode) data;
                return;
            case 2:
                super.onData(data);
                this.container = (ContainerSettingsName) data;
                return;
            case 3:
                super.onData(data);
                this.container = (ContainerSettingsProfile) data;
                this.child = new ArrayList<FormPageView>();
                return;
            default:
                super.onData(data);
                this.container = (ContainerSettingsSport) data;
                return;
        }
    }

    @Override
    public void markLoaded() {
        // Variant 4 also registers this page as listener on saveCallback and on the nested page;
        // unload clears both registrations.
        switch (variant) {
            case 2:
                super.markLoaded();
                ((FormPageView) this.child).markLoaded();
                return;
            case 3:
                super.markLoaded();
                for (FormPageView entry : (ArrayList<FormPageView>) this.child) {
                    entry.markLoaded();
                }
                return;
            case 4: {
                super.markLoaded();
                Action acceptAction = ((ContainerSettingsSport) this.container).saveCallback;
                if (acceptAction != null) {
                    acceptAction.listener = this;
                }
                ((FormPageView) this.child).markLoaded();
                ((FormPageView) this.child).setListener(this);
                return;
            }
            default:
                super.markLoaded();
                return;
        }
    }

    @Override
    public final void initListeners() {
        switch (variant) {
            case 0: {
                super.initListeners();
                // Picks this page's background image by a fixed key.
                this.backgroundImageResId = CoachBackgrounds.pickImage("529165e0");
                FramedView authCustomTermsLayout = addTermsLabel(this.contentView);
                this.child = authCustomTermsLayout;
                // The terms link is moved down by spacing16, and the button or texts below are
                // positioned from its new bottom.
                authCustomTermsLayout.setFrame(authCustomTermsLayout.getFrame().offset(0, ThemeResources.spacing16));
                // A retryCount of 2 adds a custom-built button under the terms link, 3 adds a
                // message and the container token, and any other value adds nothing more.
                int retCount = ((ContainerAuthenticateCustom) this.container).retryCount;
                if (retCount == 2) {
                    Context context = getContext();
                    p0.h_2 authCustomButton = new p0.h_2(context, null, 0);
                    authCustomButton.e = null;
                    // The styled attributes fill the button's two fields, with defaults 0 and 2,
                    // and the finally block recycles the TypedArray even if reading fails.
                    TypedArray array = context.getTheme().obtainStyledAttributes(null, n0.a_2.a, 0, 0);
                    try {
                        authCustomButton.b_2 = array.getInt(0, 0);
                        authCustomButton.c = array.getInt(1, 2);
                    } finally {
                        array.recycle();
                    }
                    authCustomButton.a(authCustomButton.b_2, authCustomButton.c);
                    this.contentView.addView(authCustomButton);
                    this.actionButton = authCustomButton;
                    authCustomButton.setSize(1);
                    authCustomButton.setColorScheme(1);
                    // The frame starts at the origin with the measured size, so the height is
                    // known before centering.
                    FrameParams.setViewFrame(authCustomButton, new FrameParams(Point2.origin(), FramedView.measureSize(authCustomButton, 0)));
                    int centerX = this.contentView.getBounds().width / 2;
                    int bottomMax = ((FramedView) this.child).getFrame().bottom();
                    int offsetY = ThemeResources.spacing8 * 2 + bottomMax;
                    // The center is half the height below offsetY, so the top edge lands at
                    // offsetY. Example: terms bottom 300, spacing8 8 and height 48 give
                    // offsetY 316 and center y 340.
                    FrameParams.centerViewAt(authCustomButton, centerX, authCustomButton.getLayoutParams().height / 2 + offsetY);
                    // Clicks come back to onViewClick, which runs onFailure for this button.
                    authCustomButton.setOnClickListener(this);
                } else if (retCount == 3) {
                    TextParams spec1 = new TextParams();
                    spec1.text = Strings.get(R.string.authenticate_custom_mail_text);
                    int termsBottom = ((FramedView) this.child).getFrame().bottom();
                    // Each text starts two spacing8 units below the view above it: the message
                    // under the terms link, and the token under the message.
                    spec1.top = ThemeResources.spacing8 * 2 + termsBottom;
                    spec1.typeface = ThemeResources.lightTypeface;
                    spec1.gravity = 17;
                    spec1.textColor = ThemeResources.colorWhiteAlpha80;
                    TextView authCustomMessageView = createTextView(this.contentView, spec1);
                    TextParams authCustomTokenSpec = new TextParams();
                    authCustomTokenSpec.text = ((ContainerAuthenticateCustom) this.container).token;
                    int messageBottom = FrameParams.frameOf(authCustomMessageView).bottom();
                    authCustomTokenSpec.top = ThemeResources.spacing8 * 2 + messageBottom;
                    authCustomTokenSpec.gravity = 17;
                    authCustomTokenSpec.textColor = ThemeResources.colorAccent;
                    createTextView(this.contentView, authCustomTokenSpec);
                }
                return;
            }
            case 1: {
                super.initListeners();
                // Heading, message, input field and send button are stacked top down, each placed
                // from the bottom of the one above with a spacing8 gap.
                TextView headingView = createLabel(this.contentView, Strings.get(R.string.settings_code_title), ThemeResources.spacing8);
                TextParams messageSpec = new TextParams();
                messageSpec.text = Strings.get(R.string.settings_code_text);
                messageSpec.top = FrameParams.frameOf(headingView).bottom() + ThemeResources.spacing8;
                messageSpec.typeface = ThemeResources.lightTypeface;
                messageSpec.textColor = ThemeResources.colorWhite;
                TextView messageView = createTextView(this.contentView, messageSpec);
                View inputField = createInputField(this.contentView, R.string.settings_code_code);
                this.child = inputField;
                FrameParams inputFieldBounds = FrameParams.frameOf(inputField);
                int messageBottom = FrameParams.frameOf(messageView).bottom();
                inputField.setLayoutParams(WorkoutCodes.lookupAtIndex(ThemeResources.spacing8, 2, messageBottom, inputFieldBounds, 0));
                // child is the code input that afterTextChanged compares against focusedEditText.
                ExerciseUtils.applyInputType((ErrorEditText) this.child, 1);
                ButtonView sendButton = createButton(this.contentView, ShapeKind.rounded, R.string.settings_code_send);
                this.actionButton = sendButton;
                FrameParams buttonBounds = sendButton.getFrame();
                int inputFieldBottom = FrameParams.frameOf((ErrorEditText) this.child).bottom();
                sendButton.setFrame(WorkoutCodes.lookupAtIndex(ThemeResources.spacing8, 2, inputFieldBottom, buttonBounds, 0));
                return;
            }
            case 2: {
                super.initListeners();
                TextView nameHolder = createLabel(this.contentView, Strings.get(R.string.settings_name_title), ThemeResources.spacing8);
                TextParams mailTextSpec = new TextParams();
                mailTextSpec.text = Strings.get(R.string.profile_name_text);
                mailTextSpec.top = FrameParams.frameOf(nameHolder).bottom() + ThemeResources.spacing8;
                mailTextSpec.textColor = ThemeResources.colorWhite;
                TextView mailTextView = createTextView(this.contentView, mailTextSpec);
                // The nested page is built from the container's profile at the page bounds and is
                // then placed spacing8 under the description text.
                FormPageView namePageView = TextFormatter.createProfileView(((ContainerSettingsName) this.container).profile, getBounds(), getContext());
                this.child = namePageView;
                this.contentView.addView(namePageView);
                FrameParams nameBounds = namePageView.getBounds();
                int mailTextBottom = FrameParams.frameOf(mailTextView).bottom();
                namePageView.setFrame(WorkoutCodes.lookupAtIndex(ThemeResources.spacing8, 2, mailTextBottom, nameBounds, 0));
                // The save button gets no parent here; it is handed to navigationItem.container,
                // and a click on it runs saveCallback.
                ButtonView saveButtonView = createButton(null, ShapeKind.text, R.string.settings_save);
                this.actionButton = saveButtonView;
                navigationItem.container = saveButtonView;
                return;
            }
            case 3: {
                super.initListeners();
                TextView headingView = createLabel(this.contentView, Strings.get(R.string.settings_profile_title), ThemeResources.spacing8);
                int nextTopMargin = FrameParams.frameOf(headingView).bottom() + ThemeResources.spacing8;
                // Entries are stacked, each starting spacing40 below the previous one. Example:
                // heading bottom 40 and spacing8 8 give a first top of 48, and a 100-high
                // entry puts the next at 148 plus spacing40. A null array shows no entries but
                // still gets the save button.
                ContainerProfileBase[] entries = ((ContainerSettingsProfile) this.container).profiles;
                if (entries != null) {
                    for (ContainerProfileBase entry : entries) {
                        FormPageView entryView = TextFormatter.createProfileView(entry, getBounds(), getContext());
                        this.contentView.addView(entryView);
                        ((ArrayList<FormPageView>) this.child).add(entryView);
                        // Each entry keeps its own bounds and is shifted down to the running top.
                        entryView.setFrame(entryView.getBounds().offset(0, nextTopMargin));
                        nextTopMargin = entryView.getFrame().bottom() + ThemeResources.spacing40;
                    }
                }
                ButtonView saveButtonView = createButton(null, ShapeKind.text, R.string.settings_save);
                this.actionButton = saveButtonView;
                navigationItem.container = saveButtonView;
                return;
            }
            default: {
                super.initListeners();
                TextView sportHolder = createLabel(this.contentView, Strings.get(R.string.profile_sport_title), ThemeResources.spacing8);
                TextParams sportTextSpec = new TextParams();
                sportTextSpec.text = Strings.get(R.string.profile_sport_text);
                // Unlike the other variants, the description sits directly on the heading's bottom
                // with no spacing8 gap.
                sportTextSpec.top = FrameParams.frameOf(sportHolder).bottom();
                sportTextSpec.typeface = ThemeResources.lightTypeface;
                sportTextSpec.textColor = ThemeResources.colorWhiteAlpha80;
                // The nested sport page starts spacing8 below the description.
                int nextTopMargin = FrameParams.frameOf(createTextView(this.contentView, sportTextSpec)).bottom() + ThemeResources.spacing8;
                FormPageView sportPageView = TextFormatter.createProfileView(((ContainerSettingsSport) this.container).profile, getBounds(), getContext());
                this.child = sportPageView;
                this.contentView.addView(sportPageView);
                sportPageView.setFrame(sportPageView.getBounds().offset(0, nextTopMargin));
                ButtonView saveButtonView = createButton(null, ShapeKind.text, R.string.settings_save);
                this.actionButton = saveButtonView;
                navigationItem.container = saveButtonView;
                return;
            }
        }
    }

    @Override
    public void onContentChanged(FramedView view) {
        // Only variant 4 reacts, and only to a change from its own nested page, by rerunning
        // layoutContent.
        switch (variant) {
            case 4:
                if (view == (FormPageView) this.child) {
                    layoutContent();
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        switch (variant) {
            case 1:
                // Variant 1 stores the code on each edit, notifies with type "code" and refreshes,
                // so the send button's state follows the input.
                if (this.focusedEditText == (ErrorEditText) this.child) {
                    ContainerSettingsCode codeContainer = (ContainerSettingsCode) this.container;
                    codeContainer.code = s.toString();
                    codeContainer.notifyChange(null, null, "code");
                    onUpdate();
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void show() {
        // Same forwarding as setHidden: the base call first, then the nested page or each entry.
        switch (variant) {
            case 2:
                super.show();
                ((FormPageView) this.child).show();
                return;
            case 3:
                super.show();
                for (FormPageView entry : (ArrayList<FormPageView>) this.child) {
                    entry.show();
                }
                return;
            case 4:
                super.show();
                ((FormPageView) this.child).show();
                return;
            default:
                super.show();
                return;
        }
    }

    @Override
    public void unload() {
        // Variant 4 unregisters this page from saveCallback and from the nested page before
        // unloading the nested page.
        switch (variant) {
            case 2:
                super.unload();
                ((FormPageView) this.child).unload();
                return;
            case 3:
                super.unload();
                for (FormPageView entry : (ArrayList<FormPageView>) this.child) {
                    entry.unload();
                }
                return;
            case 4: {
                super.unload();
                Action acceptAction = ((ContainerSettingsSport) this.container).saveCallback;
                if (acceptAction != null) {
                    acceptAction.listener = null;
                }
                ((FormPageView) this.child).setListener(null);
                ((FormPageView) this.child).unload();
                return;
            }
            default:
                super.unload();
                return;
        }
    }

    @Override
    public void onUpdate() {
        switch (variant) {
            case 1:
                super.onUpdate();
                ((ButtonView) this.actionButton).setEnabled(((ContainerSettingsCode) this.container).submitAction.perform(null, true));
                return;
            case 4: {
                super.onUpdate();
                ButtonView defaultButton = (ButtonView) this.actionButton;
                Action action = ((ContainerSettingsSport) this.container).saveCallback;
                // A missing saveCallback leaves the save button disabled.
                boolean enabled = false;
                if (action != null) {
                    enabled = action.perform(null, true);
                }
                defaultButton.setEnabled(enabled);
                return;
            }
            default:
                super.onUpdate();
                return;
        }
    }

    @Override
    public String getDescription() {
        switch (variant) {
            case 0: {
                // Modes 1 and 2 select dedicated navigation titles, and any other mode falls back
                // to the container title.
                int mode = M_2.b(((ContainerAuthenticateCustom) this.container).retryCount);
                switch (mode) {
                    case 1:
                        return Strings.get(R.string.authenticate_custom_google_navigation_title);
                    case 2:
                        return Strings.get(R.string.authenticate_custom_mail_navigation_title);
                    default:
                        return this.container.title;
                }
            }
            default:
                // Only variant 0 chooses its own title; the others use the base description.
                return super.getDescription();
        }
    }

    @Override
    public final void onViewClick(View view) {
        switch (variant) {
            case 0:
                super.onViewClick(view);
                // In variant 0, child is the terms view, so a click on it runs onSuccess and the
                // custom button runs onFailure; in every variant the base handler runs first.
                if (view == (FramedView) this.child) {
                    ((ContainerAuthenticateCustom) this.container).onSuccess.execute();
                } else if (view == (p0.h_2) this.actionButton) {
                    ((ContainerAuthenticateCustom) this.container).onFailure.execute();
                }
                return;
            case 1:
                super.onViewClick(view);
                if (view == (ButtonView) this.actionButton) {
                    ((ContainerSettingsCode) this.container).submitAction.execute();
                }
                return;
            case 2:
                super.onViewClick(view);
                if (view == (ButtonView) this.actionButton) {
                    ((ContainerSettingsName) this.container).saveCallback.execute();
                }
                return;
            case 3:
                super.onViewClick(view);
                if (view == (ButtonView) this.actionButton) {
                    ((ContainerSettingsProfile) this.container).saveCallback.execute();
                }
                return;
            default:
                super.onViewClick(view);
                // Any variant from 4 up saves through the sport container's saveCallback.
                if (view == (ButtonView) this.actionButton) {
                    ((ContainerSettingsSport) this.container).saveCallback.execute();
                }
                return;
        }
    }
}
