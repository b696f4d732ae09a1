/*
 * Builds and drives a scrolling settings screen whose values and actions all come from the
 * ContainerSettings object passed in as data. onData stores that object and creates the row lists.
 * initListeners builds the parts that never change: the avatar header, the feed, notification,
 * help, files, feedback, contact and app info sections, and the logout button. markLoaded then
 * runs rebuildSections, which recreates the data-dependent profile, account, health and developer
 * sections and shifts the fixed sections to sit around them, and then runs onUpdate to write
 * current values into texts and switches. Taps, switch changes and settings notifications route
 * back into settings callbacks, a value refresh or a full rebuild.
 */
package app.coach.ui;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.fitness.codes.WorkoutCodes;
import app.model.Observable;
import app.util.Strings;
import app.training.AppConfig;
import app.training.Goal;
import app.training.MeasureUnit;
import app.training.UnitFormatter;
import app.ui.theme.IconName;
import app.ui.theme.IconTypefaces;
import app.ui.theme.ThemeResources;
import app.widget.ButtonView;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.ShapeKind;
import app.widget.TextParams;
import app.widget.VideoPreviewView;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerSettings;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public final class SettingsView extends ProfileFormBase
{
	/**
	 * 	Initialize with specified parameters
	 *
	 *  @param context the Activity context
	 *	@param frame the view frame
	 * 	@param data custom data
	 */
	public SettingsView(Context context, FrameParams frame, Object data)
	{
		super(context, frame, data);
	}

	//
	// properties
	//

	public ContainerSettings settings;

	/**
	 * Created in initListeners with no parent view and placed as the navigation item's container,
	 * so it sits outside the scrolling rows.
	 */
	public ButtonView logoutButton;

	/**
	 * Empty-shape button given the avatar's frame; taps on it and taps on the avatar itself both
	 * reach settings.onPhoto in onViewClick.
	 */
	public ButtonView avatarOverlay;
	public VideoPreviewView avatarView;

	/**
	 * Avatar, camera glyph and overlay, in that order; rebuildSections anchors the profile section
	 * to the bottom of the first entry, the avatar.
	 */
	public ArrayList<View> headerRows;
	public ArrayList<View> profileRows;
	public ArrayList<View> accountRows;
	/**
	 * Built once in initListeners and only moved by rebuildSections; its first row's top is the
	 * reference for that shift.
	 */
	public ArrayList<View> feedRows;
	public ArrayList<View> notificationRows;
	/**
	 * Rebuilt on every rebuildSections call; always holds at least the title and state text rows
	 * after a rebuild.
	 */
	public ArrayList<View> healthRows;
	public ArrayList<View> helpRows;
	public ArrayList<View> fileRows;
	public ArrayList<View> contactRows;
	public ArrayList<View> infoRows;
	/**
	 * Feedback section rows, built once in initListeners and shifted with the help, files, contact
	 * and info rows.
	 */
	public ArrayList<View> feedbackRows2;
	/**
	 * Stays empty unless AppConfig.isTest is set when rebuildSections runs.
	 */
	public ArrayList<View> developerRows;

	// profile
	public FramedView profileEditRow;
	/**
	 * Kept so onViewClick can match a tap on the sport row to settings.onSport.
	 */
	public FramedView sportRow;

	// account
	public FramedView nameRow;
	public FramedView mailRow;
	/**
	 * Null when settings.onPassword reports false; rebuildSections clears it first and the account
	 * layout falls back to mailRow.
	 */
	public FramedView passwordRow;
	public FramedView subscriptionRow;
	/**
	 * Optional like passwordRow; when null, the delete row anchors to subscriptionRow instead.
	 */
	public FramedView codeRow;
	public FramedView deleteAccountRow;

	// feed
	public CompoundButton feedModeSwitch;
	public FramedView feedFollowersRow;
	public FramedView feedFollowingRow;
	/**
	 * Value text inside the followers row, found by findTaggedTextView and rewritten by onUpdate
	 * with settings.countFollowers.
	 */
	public TextView feedFollowersText;
	public TextView feedFollowingText;
	public FramedView feedProfileRow;

	// health
	public FramedView healthButtonRow;

	// notifications
	public CompoundButton newsSwitch;
	public CompoundButton challengeSwitch;
	public CompoundButton newsletterSwitch;

	// help
	public FramedView helpResetRow;
	/**
	 * First child of the help reset row; onUpdate writes "shown / total" into it.
	 */
	public TextView helpResetText;

	// files
	public FramedView videosDeleteRow;
	public TextView videosSizeText;
	public FramedView othersDeleteRow;
	public TextView othersSizeText;
	/**
	 * Configured in onData to print whole numbers with at least one digit, used for both file size
	 * texts.
	 */
	public DecimalFormat sizeFormat;

	// feedback
	public FramedView feedbackFeedbackRow;
	public FramedView feedbackRateRow;
	public FramedView feedbackFacebookRow;
	public FramedView feedbackInstagramRow;
	public FramedView feedbackYoutubeRow;
	public FramedView feedbackShareRow;

	// contact
	public FramedView contactMailRow;
	public FramedView contactWhatsappRow;

	// app info
	public FramedView infoRow;
	public FramedView imprintRow;
	public FramedView agbRow;
	public FramedView privacyRow;
	public FramedView faqRow;

	// developer
	public FramedView devEnabledRow;
	public FramedView devServerRow;
	public FramedView devNotificationsRow;
	/**
	 * Stays null unless the developer section was built, which is why onUpdate checks it before
	 * writing the count.
	 */
	public TextView devNotificationsText;
	public FramedView devSurveysRow;

	//
	// presentation
	//

	public final void rebuildSections()
	{
		// reset the content frame to the scroll view
		contentView.setFrame(FrameParams.fromView(scrollView));

		// backup feed top
		int feedTopMargin = 0;
		if (feedRows.size()>0)
		{
			// The shift below treats this top margin as the first feed row's top edge.
			feedTopMargin = FrameParams.frameOf(feedRows.get(0)).topMargin;
		}

		// backup help top
		int helpTopMargin = 0;
		if (helpRows.size()>0)
		{
			helpTopMargin = FrameParams.frameOf(helpRows.get(0)).topMargin;
		}

		// cleanup the table
		ArrayList<View> rows = new ArrayList<>();
		rows.addAll(profileRows);
		rows.addAll(accountRows);
		rows.addAll(healthRows);
		rows.addAll(developerRows);

		// Only the rebuilt sections are detached; feed, notification, help, files, feedback,
		// contact and info rows keep their views and are merely repositioned.
		for (View view : rows)
		{
			FramedView.detachFromParent(view);
		}
		profileRows.clear();
		accountRows.clear();
		healthRows.clear();
		developerRows.clear();

		// Cleared because both rows are optional; otherwise the fallbacks to the last visible row
		// and the click matching could pick up rows from a previous build.
		passwordRow = null;
		codeRow = null;

		// build profile section
		{
			// The profile title sits 2*spacing8 below the avatar's bottom; with spacing8 at 8 px
			// and the avatar bottom at 416, it starts at 432.
			int top = ThemeResources.spacing8*2;
			top = FrameParams.frameOf(headerRows.get(0)).bottom()+top;

			ArrayList<View> items = new ArrayList<>();

			// Each row's gravity is set to the bottom of the row before it, so rows stack downward
			// one after another.
			FieldStyle fieldStyle = createCompactRow(false);
			fieldStyle.label = Strings.get(R.string.settings_profile);
			fieldStyle.gravity = top;
			FramedView divider = buildRowContainer(fieldStyle);
			items.add(divider);

			// create new fields
			{
				// Gender 1 shows the male text, 2 the female text; any other value leaves the hint
				// null.
				String gender = null;
				switch (settings.userState.gender)
				{
					case 1:
					{
						gender = Strings.get(R.string.settings_gender_male);
					}
					break;
					case 2:
					{
						gender = Strings.get(R.string.settings_gender_female);
					}
					break;
				}

				fieldStyle = new FieldStyle();
				fieldStyle.label = Strings.get(R.string.settings_gender);
				fieldStyle.hint = gender;
				fieldStyle.gravity = divider.getFrame().bottom();
				divider = buildRowContainer(fieldStyle);
				items.add(divider);
			}

			// append fields
			{
				// Height is formatted only when set, using the body height unit in the user's unit
				// system; otherwise the hint stays null.
				String size = null;
				if (settings.userState.height!=null)
				{
					size = UnitFormatter.format(settings.userState.height, MeasureUnit.bodyheight, settings.userState.unitSystem);
				}

				fieldStyle = new FieldStyle();
				fieldStyle.label = Strings.get(R.string.settings_height);
				fieldStyle.hint = size;
				fieldStyle.gravity = divider.getFrame().bottom();
				divider = buildRowContainer(fieldStyle);
				items.add(divider);
			}

			// append fields
			{
				String size = null;
				// Weight follows the same rule as height, formatted as kg in the user's unit
				// system.
				if (settings.userState.weight!=null)
				{
					size = UnitFormatter.format(settings.userState.weight, MeasureUnit.kg, settings.userState.unitSystem);
				}

				fieldStyle = new FieldStyle();
				fieldStyle.label = Strings.get(R.string.settings_weight);
				fieldStyle.hint = size;
				fieldStyle.gravity = divider.getFrame().bottom();
				divider = buildRowContainer(fieldStyle);
				items.add(divider);
			}

			// append fields
			{
				String date = null;
				if (settings.userState.birthday!=null)
				{
					// The birthday is shown as a localized date only, without time.
					long ts = settings.userState.birthday.getTime();
					date = DateUtils.formatDateTime(getContext(), ts, DateUtils.FORMAT_SHOW_DATE);
				}

				fieldStyle = new FieldStyle();
				fieldStyle.label = Strings.get(R.string.settings_birthday);
				fieldStyle.hint = date;
				fieldStyle.gravity = divider.getFrame().bottom();
				divider = buildRowContainer(fieldStyle);
				items.add(divider);
			}

			// append fields
			{
				ArrayList<String> values = new ArrayList<>();
				// Labels of all goals with a non-null label are joined with ", "; a null or empty
				// sport list yields an empty string, since TextUtils.join of an empty list is "".
				if (settings.sports!=null)
				{
					for (Goal target : settings.sports)
					{
						if (target.label!=null)
						{
							values.add(target.label);
						}
					}
				}

				fieldStyle = new FieldStyle();
				fieldStyle.label = Strings.get(R.string.settings_sport);
				fieldStyle.hint = TextUtils.join(", ", values);
				fieldStyle.gravity = divider.getFrame().bottom();
				fieldStyle.selected = true;
				sportRow = divider = buildRowContainer(fieldStyle);
				items.add(divider);
			}

			// append fields
			{
				String units = null;
				// Chosen by enum ordinal: 1 gives the metric text, 2 the imperial text, any other
				// ordinal leaves the hint null.
				switch (settings.userState.unitSystem.ordinal())
				{
				case 1:
				{
					units = Strings.get(R.string.settings_units_metric);
				}
				break;
				case 2:
				{
					units = Strings.get(R.string.settings_units_imperical);
				}
				break;
				}

				fieldStyle = new FieldStyle();
				fieldStyle.label = Strings.get(R.string.settings_units);
				fieldStyle.hint = units;
				fieldStyle.gravity = divider.getFrame().bottom();
				divider = buildRowContainer(fieldStyle);
				items.add(divider);
			}

			// append fields
			{
				fieldStyle = createDefaultRow();
				fieldStyle.label = Strings.get(R.string.settings_profile_edit);
				fieldStyle.gravity = divider.getFrame().bottom();
				profileEditRow = divider = buildRowContainer(fieldStyle);
				items.add(divider);
			}

			// The new list replaces the cleared one; the account section below reads its last row
			// as its anchor.
			profileRows = items;
		}

		// build account section
		{
			int top = ThemeResources.spacing8*2;
			// Account title starts 2*spacing8 below the last profile row, the same gap as between
			// avatar and profile.
			top = FrameParams.frameOf(WorkoutCodes.getFromEnd(1, profileRows)).bottom()+top;

			ArrayList<View> items = new ArrayList<>();

			FieldStyle fieldStyle = createCompactRow(false);
			fieldStyle.label = Strings.get(R.string.settings_account);
			fieldStyle.gravity = top;
			FramedView divider = buildRowContainer(fieldStyle);
			items.add(divider);

			// append fields
			{
				fieldStyle = new FieldStyle();
				fieldStyle.label = Strings.get(R.string.settings_name);
				fieldStyle.hint = settings.userState.displayName;
				fieldStyle.gravity = divider.getFrame().bottom();
				fieldStyle.selected = true;
				nameRow = divider = buildRowContainer(fieldStyle);
				items.add(divider);
			}

			// append fields
			{
				fieldStyle = new FieldStyle();
				fieldStyle.label = Strings.get(R.string.settings_mail);
				fieldStyle.hint = settings.userState.email;
				fieldStyle.gravity = divider.getFrame().bottom();
				// Selected is the boolean from settings.onMail.perform(null, true), and false when
				// onMail is null.
				fieldStyle.selected = settings.onMail!=null&&settings.onMail.perform(null, true);
				mailRow = divider = buildRowContainer(fieldStyle);
				items.add(divider);
			}

			// append fields
			{
				// The password row exists only when onPassword.perform(null, true) returns true;
				// otherwise passwordRow stays null from the reset above.
				if (settings.onPassword!=null&&settings.onPassword.perform(null, true))
				{
					fieldStyle = new FieldStyle();
					fieldStyle.label = Strings.get(R.string.settings_password);
					fieldStyle.hint = "\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7";
					fieldStyle.gravity = divider.getFrame().bottom();
					fieldStyle.selected = true;
					passwordRow = divider = buildRowContainer(fieldStyle);
					items.add(divider);
				}
			}

			// append fields
			{
				fieldStyle = new FieldStyle();
				fieldStyle.label = Strings.get(R.string.settings_subscription);

				// bind to last visible field
				FramedView last = passwordRow;
				if (last==null) last = mailRow;
				// Example: with no password row and the mail row ending at 1200, the subscription
				// row starts at 1200.
				fieldStyle.gravity = last.getFrame().bottom();

				fieldStyle.selected = true;
				subscriptionRow = divider = buildRowContainer(fieldStyle);
				items.add(divider);
			}

			// append fields
			{
				// The code row follows the same optional rule as the password row, driven by
				// settings.onCode.
				if (settings.onCode!=null&&settings.onCode.perform(null, true))
				{
					fieldStyle = new FieldStyle();
					fieldStyle.label = Strings.get(R.string.settings_code);
					fieldStyle.gravity = divider.getFrame().bottom();
					fieldStyle.selected = true;
					codeRow = divider = buildRowContainer(fieldStyle);
					items.add(divider);
				}
			}

			// append fields
			{
				fieldStyle = createDefaultRow();
				fieldStyle.label = Strings.get(R.string.settings_delete);

				// bind to last visible field
				FramedView last = codeRow;
				if (last==null) last = subscriptionRow;
				// The delete row follows the code row when present, else the subscription row.
				fieldStyle.gravity = last.getFrame().bottom();

				deleteAccountRow = divider = buildRowContainer(fieldStyle);
				items.add(divider);
			}

			// append tip
			{
				// Explanatory text under the delete row, built as a disabled separator tied to
				// deleteAccountRow.
				fieldStyle = createSeparatorRow(deleteAccountRow);
				fieldStyle.label = Strings.get(R.string.settings_delete_text);
				fieldStyle.gravity = deleteAccountRow.getFrame().bottom();
				fieldStyle.enabled = false;
				divider = buildRowContainer(fieldStyle);
				items.add(divider);
			}

			accountRows = items;
		}

		// relocate feed and notifications section
		{
			rows.clear();
			rows.addAll(feedRows);
			rows.addAll(notificationRows);

			// Feed and notification rows move by one shared amount, so their spacing is kept.
			// Example: feed title top 0 and account bottom 1500 shift everything by 1500; a later
			// rebuild with feed top 1500 and a shorter account section ending at 1400 shifts by
			// -100.
			for (View row : rows)
			{
				FrameParams frame = FrameParams.frameOf(row);

				// The account rows don't change inside this loop, so every row gets the same
				// offset.
				int offset = FrameParams.frameOf(WorkoutCodes.getFromEnd(1, accountRows)).bottom();
				frame = frame.offset(0, offset-feedTopMargin);

				FrameParams.setViewFrame(row, frame);
			}
		}

		// rebuild health section
		{
			// Health starts directly under the last notification row, with no extra gap.
			int top = FrameParams.frameOf(WorkoutCodes.getFromEnd(1, notificationRows)).bottom();

			ArrayList<View> items = new ArrayList<>();

			FieldStyle fieldStyle = createCompactRow(false);
			fieldStyle.label = Strings.get(R.string.settings_health);
			fieldStyle.gravity = top;
			fieldStyle.enabled = false;
			FramedView divider = buildRowContainer(fieldStyle);
			items.add(divider);

			// append fields
			{
				Integer text = null;
				// Results 0 to 4 each select one of the five health state texts; any other result
				// leaves text null.
				switch (androidx.fragment.app.M_2.b(settings.healthState))
				{
					case 0:
					{
						text = R.string.settings_health_text_state_unknown;
					}
					break;
					case 1:
					{
						text = R.string.settings_health_text_state_unavailable;
					}
					break;
					case 2:
					{
						text = R.string.settings_health_text_state_undetermined;
					}
					break;
					case 3:
					{
						text = R.string.settings_health_text_state_denied;
					}
					break;
					case 4:
					{
						text = R.string.settings_health_text_state_allowed;
					}
					break;
				}

				fieldStyle = createSeparatorRow(divider);
				fieldStyle.label = Strings.get(text);
				fieldStyle.gravity = divider.getFrame().bottom();
				fieldStyle.enabled = false;
				divider = buildRowContainer(fieldStyle);
				items.add(divider);
			}

			// append fields
			{
				// The health button row appears only when healthAction.perform(null, true) returns
				// true.
				if (settings.healthAction!=null&&settings.healthAction.perform(null, true))
				{
					fieldStyle = createDefaultRow();
					fieldStyle.label = Strings.get(R.string.settings_health_button);
					fieldStyle.padding = 0;
					fieldStyle.gravity = divider.getFrame().bottom();
					divider = buildRowContainer(fieldStyle);
					healthButtonRow = divider;
					items.add(divider);
				}
			}

			healthRows = items;
		}

		// relocate remaining sections
		{
			rows.clear();
			rows.addAll(helpRows);
			rows.addAll(fileRows);
			rows.addAll(feedbackRows2);
			rows.addAll(contactRows);
			rows.addAll(infoRows);

			// Help, files, feedback, contact and info rows move as one block whose first row lands
			// at the bottom of the health section; e.g. help top 0 and health bottom 2600 shift
			// all of them by 2600.
			for (View row : rows)
			{
				FrameParams frame = FrameParams.frameOf(row);

				ArrayList<View> reference = healthRows.size()>0
					? healthRows : notificationRows;
				int offset = FrameParams.frameOf(WorkoutCodes.getFromEnd(1, reference)).bottom();
				frame = frame.offset(0, offset-helpTopMargin);

				FrameParams.setViewFrame(row, frame);
			}
		}

		// append development section
		{
			// The developer section, when built, starts right under the last info row.
			int top = FrameParams.frameOf(WorkoutCodes.getFromEnd(1, infoRows)).bottom();

			ArrayList<View> items = new ArrayList<>();

			// In non-test configurations developerRows ends up empty and none of the dev row
			// fields are assigned here.
			if (AppConfig.isTest)
			{
				FieldStyle fieldStyle = createCompactRow(false);
				fieldStyle.label = "Developer";
				fieldStyle.gravity = top;
				FramedView divider = buildRowContainer(fieldStyle);
				items.add(divider);

				// append fields
				{
					fieldStyle = new FieldStyle();
					fieldStyle.label = "Enabled";
					fieldStyle.hint = "Yes";
					fieldStyle.gravity = divider.getFrame().bottom();
					fieldStyle.selected = true;
					devEnabledRow = divider = buildRowContainer(fieldStyle);
					items.add(divider);
				}

				// append fields
				{
					fieldStyle = new FieldStyle();
					fieldStyle.label = "Server";
					fieldStyle.hint = AppConfig.buildVariant.toString();
					fieldStyle.gravity = divider.getFrame().bottom();
					fieldStyle.selected = true;
					devServerRow = divider = buildRowContainer(fieldStyle);
					items.add(divider);
				}

				// append fields
				{
					fieldStyle = new FieldStyle();
					fieldStyle.label = "Notifications";
					fieldStyle.hint = "00000";
					fieldStyle.gravity = divider.getFrame().bottom();
					fieldStyle.selected = settings.action!=null&&settings.action.perform(null, true);
					devNotificationsRow = divider = buildRowContainer(fieldStyle);
					items.add(divider);
					// Kept so onUpdate can write settings.notificationCount into this row.
					devNotificationsText = findTaggedTextView(devNotificationsRow);
				}

				// append fields
				{
					fieldStyle = new FieldStyle();
					fieldStyle.label = "Surveys";
					fieldStyle.hint = Integer.toString(settings.surveyCount);
					fieldStyle.gravity = divider.getFrame().bottom();
					fieldStyle.selected = settings.surveyListAction!=null&&settings.surveyListAction.perform(null, true);
					devSurveysRow = divider = buildRowContainer(fieldStyle);
					items.add(divider);
				}
			}

			developerRows = items;
		}

		// Runs after every frame is final, so it sees the complete, shifted set of rows.
		layoutContent();
	}

	//
	// implementation
	//

	@Override
	public final void onData(Object data)
	{
		super.onData(data);

		settings = (ContainerSettings)data;
		headerRows = new ArrayList<>();
		profileRows = new ArrayList<>();
		accountRows = new ArrayList<>();
		feedRows = new ArrayList<>();
		notificationRows = new ArrayList<>();
		healthRows = new ArrayList<>();
		fileRows = new ArrayList<>();
		feedbackRows2 = new ArrayList<>();
		contactRows = new ArrayList<>();
		infoRows = new ArrayList<>();
		developerRows = new ArrayList<>();

		// Whole numbers only: 250.6 prints as "251" and 0.3 as "0"; grouping follows the default
		// DecimalFormat locale, so 1536.4 may show as "1,536".
		sizeFormat = new DecimalFormat();
		sizeFormat.setMaximumFractionDigits(0);
		sizeFormat.setMinimumIntegerDigits(1);
	}

	@Override
	public final void markLoaded()
	{
		super.markLoaded();

		this.avatarView.markLoaded();

		rebuildSections();
		onUpdate();
	}

	@Override
	public final void initListeners()
	{
		super.initListeners();

		ArrayList<View> rows = new ArrayList<>();

		// create avatar view
		{
			VideoPreviewView avatarPreview = new VideoPreviewView(settings, true, getContext());
			this.avatarView = avatarPreview;
			this.contentView.addView(avatarPreview);
			rows.add(this.avatarView);

			// resize and align
			this.avatarView.setFrameBounds(0, 0, (int)(ThemeResources.dpToPx(200)*ThemeResources.sizeScale),
				(int)(ThemeResources.dpToPx(200)*ThemeResources.sizeScale));

			int top = (ThemeResources.spacing8*2);
			this.avatarView.moveCenter(this.contentView.getBounds().centerX(),
				top+this.avatarView.getFrame().height/2);

			int drawableId;
			// Gender 2 picks the female placeholder; 1 and any other value fall through to the
			// male one.
			switch (settings.userState.gender)
			{
				case 2:
				{
					drawableId = R.mipmap.head_female;
				}
				break;

				case 1:
				default:
				{
					drawableId = R.mipmap.head_male;
				}
			}
			this.avatarView.setPlaceholderImageResId(drawableId);
			// Taps go to onViewClick, which treats the avatar like the overlay.
			this.avatarView.setOnClickListener(this);
		}

		// create photo label
		{
			TextParams params = new TextParams();
			// The camera icon is a glyph drawn in an icon typeface, sized and colored like text.
			params.text = IconTypefaces.glyphFor(IconName.camera);
			params.typeface = IconTypefaces.typefaceFor(IconName.camera);
			params.textSize = ThemeResources.textSize28;
			params.textColor = ThemeResources.colorAccent;
			View label = createTextView(this.contentView, params);
			rows.add(label);

			// position the label at the lower right of the avatar
			ViewGroup.LayoutParams frame = label.getLayoutParams();
			// Centered a quarter of the avatar width right of its center, with the label's bottom
			// edge on the avatar's bottom; a 400 px wide avatar puts it 100 px right of center.
			FrameParams.centerViewAt(label,
				this.avatarView.getFrame().centerX()+this.avatarView.getFrame().width/4,
				this.avatarView.getFrame().bottom()-frame.height/2);
		}

		// create button overlay
		this.avatarOverlay = createButton(this.contentView, ShapeKind.empty, null);
		rows.add(this.avatarOverlay);
		this.avatarOverlay.setFrame(this.avatarView.getFrame());

		// store the header
		this.headerRows = rows;

		// build feed section
		{
			ArrayList<View> items = new ArrayList<>();

			// The feed title gets no gravity here; rebuildSections later moves the whole feed
			// block below the account section.
			FieldStyle fieldStyle = createCompactRow(false);
			fieldStyle.label = Strings.get(R.string.settings_feed);
			fieldStyle.enabled = false;
			FramedView divider = buildRowContainer(fieldStyle);
			items.add(divider);

			fieldStyle = createSeparatorRow(divider);
			fieldStyle.label = Strings.get(R.string.settings_feed_text);
			fieldStyle.gravity = divider.getFrame().bottom();
			divider = buildRowContainer(fieldStyle);
			items.add(divider);

			// append fields
			{
				fieldStyle = new FieldStyle();
				fieldStyle.label = Strings.get(R.string.settings_feed_mode);
				fieldStyle.gravity = divider.getFrame().bottom();
				// buildRowWithView returns the row at index 0 and its switch at index 1; switch
				// changes arrive in onCheckedChanged.
				Object[] item = buildRowWithView(fieldStyle);
				divider = (FramedView)item[0];
				items.add(divider);
				feedModeSwitch = (CompoundButton)item[1];
			}

			// append fields
			{
				fieldStyle = new FieldStyle();
				fieldStyle.label = Strings.get(R.string.settings_feed_following);
				fieldStyle.hint = "99999999";
				fieldStyle.gravity = divider.getFrame().bottom();
				fieldStyle.selected = true;
				divider = buildRowContainer(fieldStyle);
				items.add(divider);
				// The tagged text view is kept so onUpdate can overwrite the hint with the real
				// following count.
				feedFollowingText = findTaggedTextView(divider);
				feedFollowingRow = divider;
			}

			// append fields
			{
				fieldStyle = new FieldStyle();
				fieldStyle.label = Strings.get(R.string.settings_feed_followers);
				fieldStyle.hint = "99999999";
				fieldStyle.gravity = divider.getFrame().bottom();
				fieldStyle.selected = true;
				divider = buildRowContainer(fieldStyle);
				items.add(divider);
				feedFollowersText = findTaggedTextView(divider);
				feedFollowersRow = divider;
			}

			// append fields
			{
				fieldStyle = createDefaultRow();
				fieldStyle.label = Strings.get(R.string.settings_feed_profile);
				fieldStyle.gravity = divider.getFrame().bottom();
				divider = buildRowContainer(fieldStyle);
				items.add(divider);
				feedProfileRow = divider;
			}

			feedRows = items;
		}

		// build notifications section
		{
			// Notifications start directly under the last feed row and move with the feed block in
			// rebuildSections.
			int top = FrameParams.frameOf(WorkoutCodes.getFromEnd(1, feedRows)).bottom();

			ArrayList<View> items = new ArrayList<>();

			FieldStyle fieldStyle = createCompactRow(false);
			fieldStyle.label = Strings.get(R.string.settings_notifications);
			fieldStyle.gravity = top;
			fieldStyle.enabled = false;
			FramedView divider = buildRowContainer(fieldStyle);
			items.add(divider);

			fieldStyle = createSeparatorRow(divider);
			fieldStyle.label = Strings.get(R.string.settings_notifications_text);
			fieldStyle.gravity = divider.getFrame().bottom();
			divider = buildRowContainer(fieldStyle);
			items.add(divider);

			// append fields
			{
				fieldStyle = new FieldStyle();
				fieldStyle.label = Strings.get(R.string.settings_news);
				fieldStyle.gravity = divider.getFrame().bottom();
				Object[] item = buildRowWithView(fieldStyle);
				divider = (FramedView)item[0];
				items.add(divider);
				newsSwitch = (CompoundButton)item[1];
			}

			// append fields
			{
				fieldStyle = new FieldStyle();
				fieldStyle.label = Strings.get(R.string.settings_weekly_challenge);
				fieldStyle.gravity = divider.getFrame().bottom();
				Object[] item = buildRowWithView(fieldStyle);
				divider = (FramedView)item[0];
				items.add(divider);
				challengeSwitch = (CompoundButton)item[1];
			}

			// append tip
			{
				fieldStyle = createSeparatorRow(null);
				fieldStyle.label = Strings.get(R.string.settings_newsletter_text);
				// This tip has no reference row and adds a 2*spacing8 gap above itself, splitting
				// the newsletter switch from the push switches.
				fieldStyle.gravity = divider.getFrame().bottom()+(ThemeResources.spacing8*2);
				divider = buildRowContainer(fieldStyle);
				items.add(divider);
			}

			// append fields
			{
				fieldStyle = new FieldStyle();
				fieldStyle.label = Strings.get(R.string.settings_newsletter);
				fieldStyle.gravity = divider.getFrame().bottom();
				Object[] item = buildRowWithView(fieldStyle);
				divider = (FramedView)item[0];
				items.add(divider);
				newsletterSwitch = (CompoundButton)item[1];
			}

			notificationRows = items;
		}

		// build help section
		{
			ArrayList<View> items = new ArrayList<>();

			// Like the feed title, the help title has no gravity; rebuildSections shifts the block
			// using helpTopMargin.
			FieldStyle fieldStyle = createCompactRow(false);
			fieldStyle.label = Strings.get(R.string.settings_help);
			fieldStyle.enabled = false;
			FramedView divider = buildRowContainer(fieldStyle);
			items.add(divider);

			fieldStyle = createSeparatorRow(divider);
			fieldStyle.label = Strings.get(R.string.settings_help_text);
			fieldStyle.gravity = divider.getFrame().bottom();
			fieldStyle.enabled = false;
			divider = buildRowContainer(fieldStyle);
			items.add(divider);

			// append fields
			{
				fieldStyle = createDefaultRow();
				fieldStyle.label = Strings.get(R.string.settings_help_reset);
				fieldStyle.hint = "MEASUREMEASURE";
				fieldStyle.padding = 0;
				fieldStyle.gravity = divider.getFrame().bottom();
				divider = buildRowContainer(fieldStyle);
				items.add(divider);
				helpResetRow = divider;
				// Child 0 of the row is used as its value text, set to white; onUpdate writes the
				// help counts into it.
				helpResetText = (TextView)divider.getChildAt(0);
				helpResetText.setTextColor(ThemeResources.colorWhite);
			}

			helpRows = items;
		}

		// build files section
		{
			int top = FrameParams.frameOf(WorkoutCodes.getFromEnd(1, helpRows)).bottom();

			ArrayList<View> items = new ArrayList<>();

			FieldStyle fieldStyle = createCompactRow(false);
			fieldStyle.label = Strings.get(R.string.settings_files);
			fieldStyle.gravity = top;
			fieldStyle.enabled = false;
			FramedView divider = buildRowContainer(fieldStyle);
			items.add(divider);

			fieldStyle = createSeparatorRow(divider);
			fieldStyle.label = Strings.get(R.string.settings_files_text);
			fieldStyle.gravity = divider.getFrame().bottom();
			fieldStyle.enabled = false;
			divider = buildRowContainer(fieldStyle);
			items.add(divider);

			// append fields
			{
				fieldStyle = createDefaultRow();
				fieldStyle.label = Strings.get(R.string.settings_files_videos_delete);
				fieldStyle.hint = "MEASUREMEASURE";
				fieldStyle.padding = 0;
				fieldStyle.gravity = divider.getFrame().bottom();
				divider = buildRowContainer(fieldStyle);
				items.add(divider);
				videosDeleteRow = divider;
				// Same first-child pattern as the help row; onUpdate writes the formatted video
				// size here.
				videosSizeText = (TextView)divider.getChildAt(0);
				videosSizeText.setTextColor(ThemeResources.colorWhite);
			}

			// append fields
			{
				fieldStyle = createDefaultRow();
				fieldStyle.label = Strings.get(R.string.settings_files_others_delete);
				fieldStyle.hint = "MEASUREMEASURE";
				fieldStyle.padding = 0;
				fieldStyle.gravity = divider.getFrame().bottom();
				divider = buildRowContainer(fieldStyle);
				items.add(divider);
				othersDeleteRow = divider;
				othersSizeText = (TextView)divider.getChildAt(0);
				othersSizeText.setTextColor(ThemeResources.colorWhite);
			}

			fileRows = items;
		}

		// build feedback section
		{
			// The feedback section starts under the last files row.
			int top = FrameParams.frameOf(fileRows.get(fileRows.size()-1)).bottom();

			ArrayList<View> items = new ArrayList<>();

			FieldStyle fieldStyle = createCompactRow(false);
			fieldStyle.label = Strings.get(R.string.settings_feedback_title);
			fieldStyle.gravity = top;
			fieldStyle.enabled = false;
			FramedView divider = buildRowContainer(fieldStyle);
			items.add(divider);

			fieldStyle = createSeparatorRow(divider);
			fieldStyle.label = Strings.get(R.string.settings_feedback_text);
			fieldStyle.gravity = divider.getFrame().bottom();
			fieldStyle.enabled = false;
			divider = buildRowContainer(fieldStyle);
			items.add(divider);

			// append fields
			{
				fieldStyle = createDefaultRow();
				fieldStyle.padding = ThemeResources.spacing8;
				fieldStyle.spacing = fieldStyle.padding;
				fieldStyle.label = Strings.get(R.string.settings_feedback_feedback);
				fieldStyle.gravity = divider.getFrame().bottom();
				divider = buildRowContainer(fieldStyle);
				items.add(divider);
				feedbackFeedbackRow = divider;
			}

			// append fields
			{
				// The style from the first feedback row is reused: only label and gravity change,
				// so padding and spacing carry over to the following rows.
				fieldStyle.label = Strings.get(R.string.settings_feedback_rate);
				fieldStyle.gravity = divider.getFrame().bottom();
				divider = buildRowContainer(fieldStyle);
				items.add(divider);
				feedbackRateRow = divider;
			}

			// append fields
			{
				fieldStyle.label = Strings.get(R.string.settings_feedback_facebook);
				fieldStyle.gravity = divider.getFrame().bottom();
				divider = buildRowContainer(fieldStyle);
				items.add(divider);
				feedbackFacebookRow = divider;
			}

			// append fields
			{
				fieldStyle.label = Strings.get(R.string.settings_feedback_instagram);
				fieldStyle.gravity = divider.getFrame().bottom();
				divider = buildRowContainer(fieldStyle);
				items.add(divider);
				feedbackInstagramRow = divider;
			}

			// append fields
			{
				fieldStyle.label = Strings.get(R.string.settings_feedback_youtube);
				fieldStyle.gravity = divider.getFrame().bottom();
				divider = buildRowContainer(fieldStyle);
				items.add(divider);
				feedbackYoutubeRow = divider;
			}

			// append fields
			{
				fieldStyle.label = Strings.get(R.string.settings_feedback_share);
				fieldStyle.gravity = divider.getFrame().bottom();
				divider = buildRowContainer(fieldStyle);
				items.add(divider);
				feedbackShareRow = divider;
			}

			feedbackRows2 = items;
		}

		// build contact section
		{
			int top = FrameParams.frameOf(WorkoutCodes.getFromEnd(1, feedbackRows2)).bottom();

			ArrayList<View> items = new ArrayList<>();

			FieldStyle fieldStyle = createCompactRow(false);
			fieldStyle.label = Strings.get(R.string.settings_contact_title);
			fieldStyle.gravity = top;
			fieldStyle.enabled = false;
			FramedView divider = buildRowContainer(fieldStyle);
			items.add(divider);

			fieldStyle = createSeparatorRow(divider);
			fieldStyle.label = Strings.get(R.string.settings_contact_text);
			fieldStyle.gravity = divider.getFrame().bottom();
			fieldStyle.enabled = false;
			divider = buildRowContainer(fieldStyle);
			items.add(divider);

			// append fields
			{
				fieldStyle = createDefaultRow();
				fieldStyle.label = Strings.get(R.string.settings_contact_button_mail);
				fieldStyle.padding = 0;
				fieldStyle.gravity = divider.getFrame().bottom();
				divider = buildRowContainer(fieldStyle);
				items.add(divider);
				contactMailRow = divider;
			}

			// append tip
			{
				fieldStyle = createSeparatorRow(divider);
				fieldStyle.label = Strings.get(R.string.settings_contact_mail_address);
				fieldStyle.gravity = divider.getFrame().bottom();
				fieldStyle.enabled = false;
				divider = buildRowContainer(fieldStyle);
				items.add(divider);
			}

			// append fields
			{
				fieldStyle = createDefaultRow();
				fieldStyle.label = Strings.get(R.string.settings_contact_button_whatsapp);
				fieldStyle.padding = ThemeResources.spacing8;
				fieldStyle.gravity = divider.getFrame().bottom();
				divider = buildRowContainer(fieldStyle);
				items.add(divider);
				contactWhatsappRow = divider;
			}

			contactRows = items;
		}

		// build app info section
		{
			int top = FrameParams.frameOf(WorkoutCodes.getFromEnd(1, contactRows)).bottom();

			ArrayList<View> items = new ArrayList<>();

			FieldStyle fieldStyle = createCompactRow(false);
			fieldStyle.label = Strings.get(R.string.settings_info);
			fieldStyle.gravity = top;
			fieldStyle.enabled = false;
			// The info title is hidden yet kept as infoRow, whose tap turns developer mode on.
			fieldStyle.hidden = true;
			FramedView divider = buildRowContainer(fieldStyle);
			items.add(divider);
			infoRow = divider;

			// append fields
			{
				fieldStyle = createDefaultRow();
				fieldStyle.padding = ThemeResources.spacing8;
				fieldStyle.spacing = fieldStyle.padding;
				fieldStyle.label = Strings.get(R.string.settings_imprint);
				fieldStyle.gravity = divider.getFrame().bottom();
				divider = buildRowContainer(fieldStyle);
				items.add(divider);
				imprintRow = divider;
			}

			// append fields
			{
				// Reuses the imprint row's style, keeping its padding and spacing for the
				// remaining info rows.
				fieldStyle.label = Strings.get(R.string.settings_agb);
				fieldStyle.gravity = divider.getFrame().bottom();
				divider = buildRowContainer(fieldStyle);
				items.add(divider);
				agbRow = divider;
			}

			// append fields
			{
				fieldStyle.label = Strings.get(R.string.settings_privacy);
				fieldStyle.gravity = divider.getFrame().bottom();
				divider = buildRowContainer(fieldStyle);
				items.add(divider);
				privacyRow = divider;
			}

			// append fields
			{
				fieldStyle.label = Strings.get(R.string.settings_faq);
				fieldStyle.gravity = divider.getFrame().bottom();
				divider = buildRowContainer(fieldStyle);
				items.add(divider);
				faqRow = divider;
			}

			infoRows = items;
		}

		// create logout button
		ButtonView button = createButton(null, ShapeKind.text, R.string.settings_logout);
		logoutButton = button;

		float textSize = ThemeResources.textSize18;
		button.labelTitle.setTypeface(ThemeResources.lightTypeface);
		button.labelTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		button.setTitleColor(ThemeResources.colorWhite);

		navigationItem.container = button;
	}

	@Override
	public final void unload()
	{
		// Parent unload first, then the avatar preview's own unload.
		super.unload();

		this.avatarView.unload();
	}

	@Override
	public final void onUpdate()
	{
		// Writes current settings values into the existing views without rebuilding rows; called
		// after load, after a help reset and on most settings notifications.
		super.onUpdate();

		setCheckedSilently(feedModeSwitch, settings.feedIsPublic);
		feedFollowersText.setText(String.valueOf(settings.countFollowers));
		feedFollowingText.setText(String.valueOf(settings.countFollowing));

		// Example: 3 of 10 help screens shown gives "3 / 10".
		helpResetText.setText(String.format(Locale.getDefault(), "%d / %d", settings.shownHelpCount, settings.helpCount));
		// The reset row is enabled only when onResetHelp.perform(null, true) returns true, and
		// disabled when onResetHelp is null.
		helpResetRow.setEnabled(settings.onResetHelp!=null&&settings.onResetHelp.perform(null, true));

		setCheckedSilently(newsSwitch, settings.pushNews);
		setCheckedSilently(challengeSwitch, settings.pushChallenges);
		setCheckedSilently(newsletterSwitch, settings.mailNews);

		videosDeleteRow.setEnabled(settings.deleteVideosAction!=null&&settings.deleteVideosAction.perform(null, true));
		// The size string comes from a resource format; a null size shows "0", and 250.6 shows as
		// "251".
		videosSizeText.setText(String.format(Locale.getDefault(), Strings.get(R.string.settings_files_size),
			settings.videosSize!=null
				? sizeFormat.format(settings.videosSize)
				: "0"));
		othersDeleteRow.setEnabled(settings.deleteOthersAction!=null&&settings.deleteOthersAction.perform(null, true));
		othersSizeText.setText(String.format(Locale.getDefault(), Strings.get(R.string.settings_files_size),
			settings.othersSize!=null
				? sizeFormat.format(settings.othersSize)
				: "0"));

		// developer
		if (devNotificationsText!=null)
		{
			devNotificationsText.setText(String.format(Locale.getDefault(), "%d", settings.notificationCount));
		}
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked)
	{
		// feed
		if (button==feedModeSwitch)
		{
			settings.feedModeAction.perform(checked, false);
		}

		// notifications
		else if (button==newsSwitch)
		{
			settings.pushNews = checked;
			settings.notifyListeners(null, null, "getPushNews");
		}
		else if (button==challengeSwitch)
		{
			settings.pushChallenges = checked;
			settings.notifyChange("getPushChallenges");
		}
		else if (button==newsletterSwitch)
		{
			settings.mailNews = checked;
			settings.notifyChange("getMailNews");
		}
	}

	@Override
	public final void onViewClick(View button)
	{
		// Matched by identity, first match wins; optional rows that were never built are null and
		// cannot equal the tapped view.
		super.onViewClick(button);

		if (button==logoutButton)
		{
			settings.logoutCallback.execute();
		}
		else if (button==avatarOverlay||button==avatarView)
		{
			settings.onPhoto.execute();
		}

		// profile
		else if (button==profileEditRow)
		{
			settings.onProfile.execute();
		}
		else if (button==sportRow)
		{
			settings.onSport.execute();
		}

		// account
		else if (button==nameRow)
		{
			settings.onName.execute();
		}
		else if (button==mailRow)
		{
			settings.onMail.execute();
		}
		else if (button==passwordRow)
		{
			settings.onPassword.execute();
		}
		else if (button==subscriptionRow)
		{
			settings.onSubscription.execute();
		}
		else if (button==codeRow)
		{
			settings.onCode.execute();
		}
		else if (button==deleteAccountRow)
		{
			settings.deleteCallback.execute();
		}

		// feed
		else if (button==feedFollowersRow)
		{
			settings.followersAction.execute();
		}
		else if (button==feedFollowingRow)
		{
			settings.followingAction.execute();
		}
		else if (button==feedProfileRow)
		{
			settings.ownProfileAction.execute();
		}

		// health
		else if (button==healthButtonRow)
		{
			settings.healthAction.execute();
		}

		// help
		else if (button==helpResetRow)
		{
			// Runs the reset callback, then refreshes at once so the help counts and the row's
			// enabled state update.
			FramedView.notifyCallback(settings.onResetHelp, null);
			onUpdate();
		}

		// files
		else if (button==videosDeleteRow)
		{
			settings.deleteVideosAction.execute();
		}
		else if (button==othersDeleteRow)
		{
			settings.deleteOthersAction.execute();
		}

		// feedback
		else if (button==feedbackFeedbackRow)
		{
			settings.surveyAction.execute();
		}
		else if (button==feedbackRateRow)
		{
			settings.onRate.execute();
		}
		else if (button==feedbackFacebookRow)
		{
			settings.onFacebook.execute();
		}
		else if (button==feedbackInstagramRow)
		{
			settings.onInstagram.execute();
		}
		else if (button==feedbackYoutubeRow)
		{
			settings.onYoutube.execute();
		}
		else if (button==feedbackShareRow)
		{
			settings.shareAction.execute();
		}

		// contact
		else if (button==contactMailRow)
		{
			settings.onContactMail.execute();
		}
		else if (button==contactWhatsappRow)
		{
			settings.onWhatsapp.execute();
		}

		// app info
		else if (button==infoRow)
		{
			// Tapping the hidden info title turns developer mode on; tapping the "Enabled"
			// developer row below turns it off.
			FramedView.notifyCallback(settings.developerModeOn, null);
		}
		else if (button==imprintRow)
		{
			settings.onImprint.execute();
		}
		else if (button==privacyRow)
		{
			settings.onPrivacy.execute();
		}
		else if (button==agbRow)
		{
			settings.onAgb.execute();
		}
		else if (button==faqRow)
		{
			settings.onFaq.execute();
		}

		// developer
		else if (button==devEnabledRow)
		{
			FramedView.notifyCallback(settings.developerModeOff, null);
		}
		else if (button==devServerRow)
		{
			FramedView.notifyCallback(settings.serverSelection, null);
		}
		else if (button==devNotificationsRow)
		{
			FramedView.notifyCallback(settings.action, null);
		}
		else if (button==devSurveysRow)
		{
			FramedView.notifyCallback(settings.surveyListAction, null);
		}
	}

	@Override
	public final void onStateChanged(Observable observedObject, String keyPath, Object oldValue,
		Object newValue)
	{
		super.onStateChanged(observedObject, keyPath, oldValue, newValue);

		if (observedObject==settings)
		{
			switch (keyPath)
			{
				case "devCountNotifications":
				{
					onUpdate();
				}
				break;

				case "feedIsPublic":
				{
					onUpdate();
				}
				break;

				case "healthState":
				{
					rebuildSections();
				}
				break;

				case "filesSizesOthers":
				case "filesSizesVideos":
				{
					onUpdate();
				}
				break;

				case "getPushNews":
				case "getPushChallenges":
				case "getMailNews":
				{
					onUpdate();
				}
				break;
				default:
					break;
			}
		}
	}
}
