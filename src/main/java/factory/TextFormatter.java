/*
 * Picks the screen for a container by testing its runtime class against a fixed chain of
 * instanceof checks and returning the first match. If one container class extends another, the
 * more specific test has to stay above the general one. Profile containers go to createProfileView
 * first and continue down the chain when it finds no editor. Several containers share one screen
 * class and are told apart by the trailing int passed to its constructor. Constructors take their
 * arguments in two orders, context first or session first, so a new branch must follow the order
 * of the class it builds.
 */
package factory;

import android.content.Context;

import app.coach.ui.AuthFormScreen;
import app.coach.ui.AuthenticatePage;
import app.coach.ui.BirthdayEditor;
import app.coach.ui.BodyNameEditor;
import app.coach.ui.ChallengeScreen;
import app.coach.ui.ChallengesScreen;
import app.coach.ui.CoachCompletedScreen;
import app.coach.ui.CoachDayPage;
import app.coach.ui.CoachInfoPage;
import app.coach.ui.CoachListPage;
import app.coach.ui.CoachPurchasedPage;
import app.coach.ui.CoachRunTestView;
import app.coach.ui.CoachStatisticsPage;
import app.coach.ui.CoachTeaserTab;
import app.coach.ui.CoachTestView;
import app.coach.ui.CoachTrainingInfoView;
import app.coach.ui.CoachTrainingResultFragment;
import app.coach.ui.CoachTrainingView;
import app.coach.ui.CoachWeekCompletedScreen;
import app.coach.ui.CoachWeekScreen;
import app.coach.ui.CoachWizardBlacklistScreen;
import app.coach.ui.CoachWizardConfirmScreen;
import app.coach.ui.CommentLikeItemView;
import app.coach.ui.ComponentItemView;
import app.coach.ui.ConfirmScreen;
import app.coach.ui.ConflictsPage;
import app.coach.ui.DialogPage;
import app.coach.ui.EmptyFeedScreen;
import app.coach.ui.ExerciseProgressView;
import app.coach.ui.FeedListScreen;
import app.coach.ui.FitnessProfileScreen;
import app.coach.ui.FormPageView;
import app.coach.ui.FrequencyPage;
import app.coach.ui.InfoListView;
import app.coach.ui.ListContainerView;
import app.coach.ui.PasswordLostScreen;
import app.coach.ui.PhotoSettingsScreen;
import app.coach.ui.PinsPage;
import app.coach.ui.ProfileOptionScreen;
import app.coach.ui.ProfilePage;
import app.coach.ui.ProfileSectionPage;
import app.coach.ui.PyramidTrainingScreen;
import app.coach.ui.SettingsMailScreen;
import app.coach.ui.SettingsPage;
import app.coach.ui.SettingsPasswordScreen;
import app.coach.ui.SettingsView;
import app.coach.ui.SlideshowPage;
import app.coach.ui.StateScreen;
import app.coach.ui.SubscriptionScreen;
import app.model.TrainingSession;
import app.widget.FrameParams;

import de.belrilia.android.valueObjects.*;

/**
 * Builds the screen that shows a container, chosen by the container's class.
 */
public final class TextFormatter {
    /**
     * The screen for a container pushed on the app state's queue. Profile steps get their editor;
     * a training run gets the run screen of its workout type (3 test, 8 and 9 circuit, 12
     * pyramid); a container that no screen reads gets a plain page with its header.
     */
    public static FormPageView createView(TrainingSession session, FrameParams frame, Context context) {
        // This test comes before all others, so a profile step gets its editor even if it also
        // matches a later test; a null result is not returned but falls through.
        if (session instanceof ContainerProfileBase) {
            FormPageView profileView = createProfileView((ContainerProfileBase) session, frame, context);
            if (profileView != null) {
                return profileView;
            }
        }
        // From here on, each match returns at once and nothing below it is looked at; a container
        // that matches none ends at the plain FormPageView at the bottom.
        if (session instanceof ContainerSlideshow) {
            return new SlideshowPage(context, frame, session);
        }
        if (session instanceof ContainerAuthenticate) {
            return new AuthenticatePage(context, frame, session);
        }
        // This is variant 0 of SettingsPage; the settings containers further down share the same
        // class as variants 1 to 4.
        if (session instanceof ContainerAuthenticateCustom) {
            return new SettingsPage(context, frame, session, 0);
        }
        // AuthFormScreen serves three containers by variant: 0 for login, 1 for password reset and
        // 2 for register.
        if (session instanceof ContainerLogin) {
            return new AuthFormScreen(context, frame, session, 0);
        }
        if (session instanceof ContainerPasswordReset) {
            return new AuthFormScreen(context, frame, session, 1);
        }
        if (session instanceof ContainerRegister) {
            return new AuthFormScreen(context, frame, session, 2);
        }
        if (session instanceof ContainerConfirm) {
            return new ConfirmScreen(context, frame, session);
        }
        if (session instanceof ContainerPasswordLost) {
            return new PasswordLostScreen(context, frame, session);
        }
        // This is DialogPage variant 0; ContainerTestCompleted below takes variant 1 of the same
        // class.
        if (session instanceof ContainerSettingsMailConfirm) {
            return new DialogPage(context, frame, session, 0);
        }
        if (session instanceof ContainerTestCompleted) {
            return new DialogPage(context, frame, session, 1);
        }
        if (session instanceof ContainerState) {
            return new StateScreen(context, frame, session);
        }
        if (session instanceof ContainerInfo) {
            return new InfoListView(context, frame, session);
        }
        if (session instanceof ContainerTest) {
            return new CoachTestView(context, frame, session);
        }
        // ComponentItemView takes the session first and the context last, unlike the screens
        // above; the single component is variant 0 and ContainerComponents is variant 1.
        if (session instanceof ContainerComponent) {
            return new ComponentItemView(session, frame, context, 0);
        }
        if (session instanceof ContainerComponents) {
            return new ComponentItemView(session, frame, context, 1);
        }
        if (session instanceof ContainerPins) {
            return new PinsPage(session, frame, context);
        }
        // The challenge list screen takes the session first, while the single challenge screen
        // below takes the context first.
        if (session instanceof ContainerChallenges2) {
            return new ChallengesScreen(session, frame, context);
        }
        if (session instanceof ContainerChallenge2) {
            return new ChallengeScreen(context, frame, session);
        }
        // FeedListScreen covers three lists by variant: 0 for notifications, 1 for feeds and 2 for
        // follows, all with the session first.
        if (session instanceof ContainerFeedsNotifications) {
            return new FeedListScreen(session, frame, context, 0);
        }
        if (session instanceof ContainerFeeds) {
            return new FeedListScreen(session, frame, context, 1);
        }
        if (session instanceof ContainerFollows) {
            return new FeedListScreen(session, frame, context, 2);
        }
        // CommentLikeItemView is variant 0 for comments and 1 for likes, with the same
        // session-first order.
        if (session instanceof ContainerComments) {
            return new CommentLikeItemView(session, frame, context, 0);
        }
        if (session instanceof ContainerLikes) {
            return new CommentLikeItemView(session, frame, context, 1);
        }
        // ContainerFeed is not a FeedListScreen variant; it gets a screen class of its own.
        if (session instanceof ContainerFeed) {
            return new EmptyFeedScreen(session, frame, context);
        }
        if (session instanceof ContainerList) {
            return new ListContainerView(session, frame, context);
        }
        // This is the settings menu itself; the settings containers after it map either to
        // SettingsPage variants or to their own screens.
        if (session instanceof ContainerSettings) {
            return new SettingsView(context, frame, session);
        }
        // Code, name, profile and sport settings share SettingsPage as variants 1 to 4, in that
        // order.
        if (session instanceof ContainerSettingsCode) {
            return new SettingsPage(context, frame, session, 1);
        }
        if (session instanceof ContainerSettingsName) {
            return new SettingsPage(context, frame, session, 2);
        }
        if (session instanceof ContainerSettingsProfile) {
            return new SettingsPage(context, frame, session, 3);
        }
        if (session instanceof ContainerSettingsSport) {
            return new SettingsPage(context, frame, session, 4);
        }
        // Mail, password, photo and subscription settings each have their own screen class and
        // pass no variant.
        if (session instanceof ContainerSettingsMail) {
            return new SettingsMailScreen(context, frame, session);
        }
        if (session instanceof ContainerSettingsPassword) {
            return new SettingsPasswordScreen(context, frame, session);
        }
        if (session instanceof ContainerSettingsPhoto) {
            return new PhotoSettingsScreen(context, frame, session);
        }
        if (session instanceof ContainerSettingsSubscription) {
            return new SubscriptionScreen(context, frame, session);
        }
        // The wizard's focus, goal, items and restrictions steps share CoachListPage as variants 0
        // to 3; the later wizard steps each have their own screen.
        if (session instanceof ContainerCoachWizardFocus) {
            return new CoachListPage(context, frame, session, 0);
        }
        if (session instanceof ContainerCoachWizardGoal) {
            return new CoachListPage(context, frame, session, 1);
        }
        if (session instanceof ContainerCoachWizardItems) {
            return new CoachListPage(context, frame, session, 2);
        }
        if (session instanceof ContainerCoachWizardRestrictions) {
            return new CoachListPage(context, frame, session, 3);
        }
        if (session instanceof ContainerCoachWizardBlacklist) {
            return new CoachWizardBlacklistScreen(context, frame, session);
        }
        if (session instanceof ContainerCoachWizardConflicts) {
            return new ConflictsPage(context, frame, session);
        }
        if (session instanceof ContainerCoachWizardConfirm) {
            return new CoachWizardConfirmScreen(context, frame, session);
        }
        if (session instanceof ContainerCoachWizardFrequency) {
            return new FrequencyPage(context, frame, session);
        }
        // The wizard's profile container has its own page here, separate from the single-step
        // editors that createProfileView builds.
        if (session instanceof ContainerCoachWizardProfile) {
            return new ProfilePage(context, frame, session);
        }
        // From here to the day trainings, each coach container maps to its own screen class with
        // no variant.
        if (session instanceof ContainerCoachTeaser) {
            return new CoachTeaserTab(context, frame, session);
        }
        if (session instanceof ContainerCoachPurchased) {
            return new CoachPurchasedPage(context, frame, session);
        }
        if (session instanceof ContainerCoachWeekDays) {
            return new CoachWeekScreen(context, frame, session);
        }
        if (session instanceof ContainerCoachInfo) {
            return new CoachInfoPage(context, frame, session);
        }
        if (session instanceof ContainerCoachStatistics) {
            return new CoachStatisticsPage(context, frame, session);
        }
        if (session instanceof ContainerCoachDayTrainings) {
            return new CoachDayPage(context, frame, session);
        }
        if (session instanceof ContainerCoachTrainingRun) {
            // For a training run, the sets field holds the workout type that picks the run screen.
            // For example, sets 9 gives ExerciseProgressView and sets 5 falls through to
            // CoachTrainingView.
            int type = ((ContainerCoachTrainingRun) session).sets;
            if (type == 3) {
                return new CoachRunTestView(session, frame, context);
            }
            // Types 8 and 9 share one screen and are not told apart here.
            if (type == 8 || type == 9) {
                return new ExerciseProgressView(session, frame, context);
            }
            if (type == 12) {
                return new PyramidTrainingScreen(session, frame, context);
            }
            // Every other type, including 0, gets the standard training view.
            return new CoachTrainingView(session, frame, context);
        }
        if (session instanceof ContainerCoachTrainingInfo) {
            return new CoachTrainingInfoView(context, frame, session);
        }
        if (session instanceof ContainerCoachTrainingResult) {
            return new CoachTrainingResultFragment(context, frame, session);
        }
        // CoachCompletedScreen is variant 0 for ContainerCoachCompleted and 1 for
        // ContainerCoachDayCompleted; the week has a screen of its own.
        if (session instanceof ContainerCoachCompleted) {
            return new CoachCompletedScreen(context, frame, session, 0);
        }
        if (session instanceof ContainerCoachDayCompleted) {
            return new CoachCompletedScreen(context, frame, session, 1);
        }
        if (session instanceof ContainerCoachWeekCompleted) {
            return new CoachWeekCompletedScreen(context, frame, session);
        }
        // This is reached by every container that no test above matched, including a profile step
        // for which createProfileView returned null.
        return new FormPageView(context, frame, session);
    }

    /**
     * The editor for one profile step, as the wizard shows it and as the settings pages embed it;
     * null for a step that has none.
     */
    public static FormPageView createProfileView(ContainerProfileBase profile, FrameParams frame, Context context) {
        // Name is tested before body; both use BodyNameEditor, name as variant 1 and body as
        // variant 0.
        if (profile instanceof ContainerProfileName) {
            return new BodyNameEditor(context, frame, profile, 1);
        }
        if (profile instanceof ContainerProfileBody) {
            return new BodyNameEditor(context, frame, profile, 0);
        }
        if (profile instanceof ContainerProfileBirthday) {
            return new BirthdayEditor(context, frame, profile);
        }
        // ProfileOptionScreen is variant 0 for gender and 1 for the unit system.
        if (profile instanceof ContainerProfileGender) {
            return new ProfileOptionScreen(context, frame, profile, 0);
        }
        if (profile instanceof ContainerProfileUnitSystem) {
            return new ProfileOptionScreen(context, frame, profile, 1);
        }
        // ProfileSectionPage is variant 0 for permissions and 1 for sport.
        if (profile instanceof ContainerProfilePermissions) {
            return new ProfileSectionPage(context, frame, profile, 0);
        }
        if (profile instanceof ContainerProfileSport) {
            return new ProfileSectionPage(context, frame, profile, 1);
        }
        if (profile instanceof ContainerProfileFitness) {
            return new FitnessProfileScreen(context, frame, profile);
        }
        // Null tells createView to keep searching its own chain instead of returning an editor.
        return null;
    }
}
