/*
 * Builds the app's startup configuration and its tree of handlers, and acts as the navigation
 * controller that decides what actions on screens and dialogs do. The public constructor creates
 * the root (variant 2). It fills static AppConfig, ThemeResources and IconTypefaces values. Then,
 * unless the stored app version is older than AppConfig.VERSION, it creates the child handlers in
 * a fixed order, registers them and runs version migration through checkAppVersion(false). Two
 * more instances, made by the root through the second constructor, share this class: variant 1
 * attaches Action objects to sessions, dialogs and the navigation and handles them in
 * confirmChange, and variant 0 looks up comparison percentages for completed tests. The root
 * forwards lifecycle calls to its child list in list order, and variant 1 broadcasts item events
 * to that same list through controller.children.
 */
package app.api;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Debug;

import app.core.Action;
import app.database.AppState;
import app.database.DatabaseHelper;
import app.model.Observable;
import app.model.ObservableStack;
import app.model.ProfileDraft;
import app.model.Section;
import app.model.SettingsStore;
import app.model.TimedEntry;
import app.model.TrainingSession;
import app.model.Version;
import app.state.DialogController;
import app.training.AppConfig;
import app.training.AudioFocusTask;
import app.training.BuildVariant;
import app.training.SoundPlayer;
import app.ui.theme.IconName;
import app.ui.theme.IconTypefaces;
import app.ui.theme.ThemeResources;
import de.belrilia.android.MainActivity;
import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerChallenges2;
import de.belrilia.android.valueObjects.ContainerCoach;
import de.belrilia.android.valueObjects.ContainerCoachInfo;
import de.belrilia.android.valueObjects.ContainerCoachPurchased;
import de.belrilia.android.valueObjects.ContainerCoachStatistics;
import de.belrilia.android.valueObjects.ContainerCoachTeaser;
import de.belrilia.android.valueObjects.ContainerCoachWeekDays;
import de.belrilia.android.valueObjects.ContainerComponents;
import de.belrilia.android.valueObjects.ContainerFeeds;
import de.belrilia.android.valueObjects.ContainerFeedsNotifications;
import de.belrilia.android.valueObjects.ContainerList;
import de.belrilia.android.valueObjects.ContainerListButton;
import de.belrilia.android.valueObjects.ContainerListText;
import de.belrilia.android.valueObjects.ContainerState;
import de.belrilia.android.valueObjects.ContainerTestCompleted;
import de.belrilia.android.valueObjects.DialogBase;
import de.belrilia.android.valueObjects.DialogUpdate;
import de.belrilia.android.valueObjects.Navigation;
import app.media.ImageDecoder;
import app.util.Strings;
import app.util.ExerciseUtils;
import app.util.TextFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The variant decides which branch of each overridden method runs. Without a branch for the
 * current variant, most methods fall through to BaseHandler. The exceptions are onInit,
 * onFinished, onError, onItemAdded, onItemUpdated, onItemChanged and onItemDisposed, which then do
 * nothing, and shouldProceed, which echoes its flag.
 */
public final class MainController extends BaseHandler {
    /**
     * 2 for the root built by the public constructor, 1 for the navigation instance and 0 for the
     * test-percentage instance; the root builds the last two through the second constructor. The
     * field is final, so an instance never changes role.
     */
    public final int variant;
    /**
     * The type depends on variant: an ArrayList<BaseHandler> of child handlers in the root, a
     * HashMap from TrainingSession to its open count in variant 1, and a HashMap from test id to a
     * list of Accomplishment in variant 0. Variant 0 holds null until the root assigns its map.
     */
    public Object children;

    /**
     * Runs in a fixed order. Static configuration comes first, because the handlers created
     * afterwards read AppConfig and ThemeResources; then the version check, then the handlers.
     * When checkAppVersion(true) returns 2, the children list stays empty, so later activate,
     * destroy and similar calls on the root reach no handler.
     */
    public MainController(AppState appState, DatabaseHelper databaseHelper, Context context) {
        super(null, appState, databaseHelper, context);
        this.variant = 2;
        this.children = new ArrayList();
        // The root is its own controller, so code that walks controller.children from any handler,
        // including variant 1's confirmChange, reaches this list.
        controller = this;
        Strings.context = context;
        Version currentVersion = AppConfig.VERSION;
        // Whether a debugger is attached at startup becomes isDebug, which is also the fallback
        // for isTest and buildVariant further down when their preferences are absent.
        AppConfig.isDebug = Debug.isDebuggerConnected();
        Strings.context = context;
        AppConfig.cacheDir = context.getFilesDir();
        // Both working folders sit under the app's internal files directory; they are created on
        // disk with mkdirs at the end of the static setup.
        AppConfig.filesDir = new File(AppConfig.cacheDir, "files");
        AppConfig.externalDir = new File(AppConfig.cacheDir, "shares");
        // Tablets count as 2, and that value also raises sizeScale below.
        AppConfig.formFactor = context.getResources().getBoolean(R.bool.isTablet) ? 2 : 1;
        AppConfig.platform = 2;
        ThemeResources.context = context;
        // Each typeface is loaded from the app's assets once and kept in a static field;
        // createFromAsset throws if the file is missing, which would abort the constructor before
        // any handler exists.
        ThemeResources.regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");
        ThemeResources.boldTypeface = Typeface.createFromAsset(ThemeResources.context.getAssets(), "fonts/Lato-Bold.ttf");
        ThemeResources.blackTypeface = Typeface.createFromAsset(ThemeResources.context.getAssets(), "fonts/Lato-Black.ttf");
        ThemeResources.lightTypeface = Typeface.createFromAsset(ThemeResources.context.getAssets(), "fonts/Lato-Light.ttf");
        ThemeResources.italicTypeface = Typeface.createFromAsset(ThemeResources.context.getAssets(), "fonts/Lato-Italic.ttf");
        ThemeResources.sizeScale = AppConfig.formFactor == 2 ? 1.25f : 1.0f;
        // The content width cap is converted from a fixed 600 dp and is not multiplied by
        // sizeScale, unlike the text sizes below.
        ThemeResources.maxContentWidth = ThemeResources.dpToPx(600.0f);
        // Every text size here is its nominal sp value times sizeScale, converted to pixels: on a
        // tablet textSize16 is spToPx(20), on a phone spToPx(16).
        ThemeResources.textSize6 = ThemeResources.spToPx(ThemeResources.sizeScale * 6.0f);
        ThemeResources.textSize8 = ThemeResources.spToPx(ThemeResources.sizeScale * 8.0f);
        ThemeResources.textSize9 = ThemeResources.spToPx(ThemeResources.sizeScale * 9.0f);
        ThemeResources.textSize10 = ThemeResources.spToPx(ThemeResources.sizeScale * 10.0f);
        ThemeResources.textSize12 = ThemeResources.spToPx(ThemeResources.sizeScale * 12.0f);
        ThemeResources.textSize13 = ThemeResources.spToPx(ThemeResources.sizeScale * 13.0f);
        ThemeResources.textSize14 = ThemeResources.spToPx(ThemeResources.sizeScale * 14.0f);
        ThemeResources.spToPx(ThemeResources.sizeScale * 15.0f);
        ThemeResources.textSize16 = ThemeResources.spToPx(ThemeResources.sizeScale * 16.0f);
        ThemeResources.textSize18 = ThemeResources.spToPx(ThemeResources.sizeScale * 18.0f);
        ThemeResources.textSize20 = ThemeResources.spToPx(ThemeResources.sizeScale * 20.0f);
        ThemeResources.textSize22 = ThemeResources.spToPx(ThemeResources.sizeScale * 22.0f);
        ThemeResources.textSize24 = ThemeResources.spToPx(ThemeResources.sizeScale * 24.0f);
        ThemeResources.textSize25 = ThemeResources.spToPx(ThemeResources.sizeScale * 25.0f);
        ThemeResources.textSize28 = ThemeResources.spToPx(ThemeResources.sizeScale * 28.0f);
        ThemeResources.textSize38 = ThemeResources.spToPx(ThemeResources.sizeScale * 38.0f);
        ThemeResources.textSize55 = ThemeResources.spToPx(ThemeResources.sizeScale * 55.0f);
        ThemeResources.textSize80 = ThemeResources.spToPx(ThemeResources.sizeScale * 80.f);
        ThemeResources.scaledTextSizeA = ThemeResources.textSize16;
        ThemeResources.scaledTextSizeB = ThemeResources.textSize24;
        // The spacing values are multiples of one converted 8 dp step, so spacing16 and spacing40
        // stay exact multiples of spacing8. The scale is cast to int before conversion: a tablet
        // gives (int)(1.25 × 8) = 10 dp, so spacing40 is five times the pixels of 10 dp.
        int dpToPx = ThemeResources.dpToPx((int) (ThemeResources.sizeScale * 8.0f));
        ThemeResources.spacing8 = dpToPx;
        ThemeResources.spacing16 = dpToPx * 2;
        ThemeResources.spacing40 = dpToPx * 5;
        // Same truncation: a tablet row is (int)(1.25 × 40) = 50 dp high, a phone row 40 dp.
        ThemeResources.tableCellHeight = ThemeResources.dpToPx((int) (ThemeResources.sizeScale * 40.0f));
        ThemeResources.cornerRadiusF0 = ThemeResources.dpToPx(5.0f);
        ThemeResources.cornerRadiusG0 = ThemeResources.dpToPx(1.0f);
        // Chained assignments run right to left, so every name in a chain gets the same value. The
        // aliases from here on copy the base values computed above, so they must stay after them
        // or they would copy unset fields.
        ThemeResources.spacing = ThemeResources.SPACING = ThemeResources.spacing8;
        ThemeResources.sideMargin = ThemeResources.spacing16;
        ThemeResources.scaleFactor = ThemeResources.HEIGHT_SCALE = ThemeResources.sizeScale;
        ThemeResources.textSizeA = ThemeResources.scaledTextSizeA;
        ThemeResources.textSizeB = ThemeResources.scaledTextSizeB;
        ThemeResources.gridColumnsB = ThemeResources.scaledTextSizeB;
        ThemeResources.textDefaultN = ThemeResources.textSize12;
        // More names the first screens read: the navigation bar is as high as the tab bar, its
        // icons and the titles take scaledTextSizeB, small texts textSize12, dividers are strokes.
        ThemeResources.marginI = ThemeResources.headerHeight = ThemeResources.dpToPx((int) (ThemeResources.sizeScale * 48.0f));
        ThemeResources.buttonRadius = ThemeResources.titleTextSize = ThemeResources.labelTextSize = ThemeResources.valueTextSize = ThemeResources.scaledTextSizeB;
        ThemeResources.smallButtonRadius = ThemeResources.scaledTextSizeA;
        // The test and state screens' navigation icons, check marks, locks and subtitles.
        ThemeResources.navigationIconSize = ThemeResources.colorIcon = ThemeResources.scaledTextSizeB;
        ThemeResources.warmupCheckSize = ThemeResources.textSize24;
        ThemeResources.overlayLockSize = ThemeResources.overlayCheckSize = ThemeResources.textSize38;
        ThemeResources.subtitleTextSize = ThemeResources.textSize12;
        // The exercise dialog's video (16:9) and its detail icons, the pin dialog's share icon.
        ThemeResources.videoAspectRatio = ThemeResources.aspectRatio16By9;
        ThemeResources.iconTextSize = ThemeResources.textSize20;
        ThemeResources.cornerRadius = ThemeResources.scaledTextSizeB;
        ThemeResources.smallTextSize = ThemeResources.textSize12;
        ThemeResources.spacingLarge = ThemeResources.spacing16;
        ThemeResources.dividerWidth = ThemeResources.cornerRadiusG0;
        // The feed rows' inset, body texts and action icons, and the input dialog's paddings.
        ThemeResources.margin = ThemeResources.spacing16;
        ThemeResources.bodyTextSize = ThemeResources.textSize16;
        ThemeResources.iconSize = ThemeResources.textSize20;
        ThemeResources.gridSpacing = ThemeResources.bottomPadding = ThemeResources.keyboardSpacing = ThemeResources.spacing8;
        // The coach screens' names: the teaser's texts on the dark page and on the accent-filled
        // choice, the week, wizard and training titles, values and symbols.
        ThemeResources.textSizeTitle = ThemeResources.TEXT_SIZE_TITLE = ThemeResources.textSize24;
        ThemeResources.textSizeButton = ThemeResources.textSize18;
        ThemeResources.textSizeNormal = ThemeResources.TEXT_SIZE_SECTION = ThemeResources.textSize = ThemeResources.textSize16;
        ThemeResources.textSizeSmall = ThemeResources.TEXT_SIZE_SMALL = ThemeResources.captionTextSize = ThemeResources.textSize12;
        ThemeResources.textSizeTiny = ThemeResources.textSize10;
        ThemeResources.TEXT_SIZE_SYMBOL = ThemeResources.ICON_TEXT_SIZE = ThemeResources.scaledTextSize = ThemeResources.textSize20;
        // The cast keeps the whole-number part of textSize20 for this int field.
        ThemeResources.iconSizeSmall = (int) ThemeResources.textSize20;
        ThemeResources.largeTextSize = ThemeResources.textSize38;
        ThemeResources.buttonSpacing = ThemeResources.horizontalPadding = ThemeResources.spacing16;
        ThemeResources.topBarHeight = ThemeResources.headerHeight;
        // Text defaults to white on the dark background colour, and the highlight reuses the
        // accent colour; these read colour fields of ThemeResources that this constructor does not
        // set.
        ThemeResources.colorText = ThemeResources.colorWhite;
        ThemeResources.colorTextInverse = ThemeResources.colorBackground = ThemeResources.colorBackgroundDark;
        ThemeResources.highlightColor = ThemeResources.colorAccent;
        ThemeResources.titleTypeface = ThemeResources.labelTypeface = ThemeResources.boldTypeface;
        ThemeResources.hintTypeface = ThemeResources.lightTypeface;
        Typeface previousIconTypeface = IconTypefaces.solidTypeface;
        // Three icon font files are loaded into the three icon typefaces, and the map below gives
        // each IconName the one-character string to draw with them.
        IconTypefaces.solidTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Font Awesome 6 Pro-Light-300.otf");
        IconTypefaces.brandsTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Font Awesome 6 Pro-Regular-400.otf");
        IconTypefaces.regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Font Awesome 6 Pro-Solid-900.otf");
        // IconName.unknown maps to a plain question mark so that it still draws something; an
        // IconName without an entry here has no glyph in glyphsByIcon.
        IconTypefaces.glyphsByIcon.put(IconName.unknown, String.valueOf('?'));
        IconTypefaces.glyphsByIcon.put(IconName.gaugeSimple, String.valueOf('\uf62a'));
        IconTypefaces.glyphsByIcon.put(IconName.exclamationSquare, String.valueOf('\uf321'));
        IconTypefaces.glyphsByIcon.put(IconName.angleLeft, String.valueOf('\uf104'));
        IconTypefaces.glyphsByIcon.put(IconName.shareNodes, String.valueOf('\uf1e0'));
        IconTypefaces.glyphsByIcon.put(IconName.rightToLine, String.valueOf('\uf050'));
        IconTypefaces.glyphsByIcon.put(IconName.gear, String.valueOf('\uf013'));
        IconTypefaces.glyphsByIcon.put(IconName.award, String.valueOf('\uf559'));
        IconTypefaces.glyphsByIcon.put(IconName.arrowLeft, String.valueOf('\uf060'));
        IconTypefaces.glyphsByIcon.put(IconName.arrowRight, String.valueOf('\uf061'));
        IconTypefaces.glyphsByIcon.put(IconName.arrowUp, String.valueOf('\uf062'));
        IconTypefaces.glyphsByIcon.put(IconName.arrowRotateRight, String.valueOf('\uf01e'));
        IconTypefaces.glyphsByIcon.put(IconName.arrowTrendDown, String.valueOf('\ue097'));
        IconTypefaces.glyphsByIcon.put(IconName.user, String.valueOf('\uf007'));
        IconTypefaces.glyphsByIcon.put(IconName.userPlus, String.valueOf('\uf234'));
        IconTypefaces.glyphsByIcon.put(IconName.users, String.valueOf('\uf0c0'));
        IconTypefaces.glyphsByIcon.put(IconName.download, String.valueOf('\uf019'));
        IconTypefaces.glyphsByIcon.put(IconName.male, String.valueOf('\uf222'));
        IconTypefaces.glyphsByIcon.put(IconName.female, String.valueOf('\uf221'));
        IconTypefaces.glyphsByIcon.put(IconName.camera, String.valueOf('\uf030'));
        IconTypefaces.glyphsByIcon.put(IconName.circleInfo, String.valueOf('\uf05a'));
        IconTypefaces.glyphsByIcon.put(IconName.circleDot, String.valueOf('\uf192'));
        IconTypefaces.glyphsByIcon.put(IconName.messageLines, String.valueOf('\uf4a6'));
        IconTypefaces.glyphsByIcon.put(IconName.listCheck, String.valueOf('\uf0ae'));
        IconTypefaces.glyphsByIcon.put(IconName.dumbbell, String.valueOf('\uf44b'));
        IconTypefaces.glyphsByIcon.put(IconName.commentLines, String.valueOf('\uf4b0'));
        IconTypefaces.glyphsByIcon.put(IconName.thumbsUp, String.valueOf('\uf164'));
        IconTypefaces.glyphsByIcon.put(IconName.check, String.valueOf('\uf00c'));
        IconTypefaces.glyphsByIcon.put(IconName.lock, String.valueOf('\uf023'));
        IconTypefaces.glyphsByIcon.put(IconName.expand, String.valueOf('\uf065'));
        IconTypefaces.glyphsByIcon.put(IconName.pause, String.valueOf('\uf04c'));
        IconTypefaces.glyphsByIcon.put(IconName.pauseSolid, String.valueOf('\uf04c'));
        IconTypefaces.glyphsByIcon.put(IconName.pencil, String.valueOf('\uf303'));
        IconTypefaces.glyphsByIcon.put(IconName.trashCan, String.valueOf('\uf2ed'));
        IconTypefaces.glyphsByIcon.put(IconName.clock, String.valueOf('\uf017'));
        IconTypefaces.glyphsByIcon.put(IconName.xmark, String.valueOf('\uf00d'));
        IconTypefaces.glyphsByIcon.put(IconName.volume, String.valueOf('\uf6a8'));
        IconTypefaces.glyphsByIcon.put(IconName.volumeSlash, String.valueOf('\uf2e2'));
        IconTypefaces.glyphsByIcon.put(IconName.video, String.valueOf('\uf03d'));
        IconTypefaces.glyphsByIcon.put(IconName.videoSlash, String.valueOf('\uf4e2'));
        IconTypefaces.glyphsByIcon.put(IconName.play, String.valueOf('\uf04b'));
        IconTypefaces.glyphsByIcon.put(IconName.stop, String.valueOf('\uf04d'));
        IconTypefaces.glyphsByIcon.put(IconName.chevronRight, String.valueOf('\uf054'));
        IconTypefaces.glyphsByIcon.put(IconName.bars, String.valueOf('\uf0c9'));
        IconTypefaces.glyphsByIcon.put(IconName.forward, String.valueOf('\uf04e'));
        IconTypefaces.glyphsByIcon.put(IconName.backward, String.valueOf('\uf04a'));
        IconTypefaces.glyphsByIcon.put(IconName.rss, String.valueOf('\uf09e'));
        IconTypefaces.glyphsByIcon.put(IconName.questionCircle, String.valueOf('\uf059'));
        IconTypefaces.glyphsByIcon.put(IconName.boltLightning, String.valueOf('\ue0b7'));
        IconTypefaces.glyphsByIcon.put(IconName.stopWatch, String.valueOf('\uf2f2'));
        IconTypefaces.glyphsByIcon.put(IconName.arrowsRepeat, String.valueOf('\uf364'));
        IconTypefaces.glyphsByIcon.put(IconName.fire, String.valueOf('\uf06d'));
        IconTypefaces.glyphsByIcon.put(IconName.personSimple, String.valueOf('\ue220'));
        IconTypefaces.glyphsByIcon.put(IconName.calendar, String.valueOf('\uf133'));
        IconTypefaces.glyphsByIcon.put(IconName.calendarDays, String.valueOf('\uf073'));
        IconTypefaces.glyphsByIcon.put(IconName.calendarWeek, String.valueOf('\uf784'));
        // Image decoding and sound playback receive the context before any handler is created.
        ImageDecoder.context = context;
        SoundPlayer soundPlayer = SoundPlayer.INSTANCE;
        soundPlayer.context = context;
        // The audio task is handed to SoundPlayer.executor rather than run on this call's stack;
        // the player's context is set first.
        SoundPlayer.executor.submit(new AudioFocusTask(soundPlayer, 0));
        // mkdirs also creates missing parent folders and returns false when the folder already
        // exists; the result is ignored, so a failed creation does not stop startup.
        AppConfig.filesDir.mkdirs();
        AppConfig.externalDir.mkdirs();
        // With true, checkAppVersion only reads the stored version and writes nothing. A result of
        // 2 means a stored version exists and compares below AppConfig.VERSION. In that case only
        // the update dialog is set, and no handler is created or registered.
        if (checkAppVersion(true) == 2) {
            appState.setDialog(new DialogUpdate(2));
        } else {
            ((ArrayList) this.children).add(new TrackingReporter(this, appState, databaseHelper, context));
            // Handlers that need field setup are built in a local, set up, then appended. The list
            // order below is therefore the order in which registration, lifecycle calls,
            // broadcasts and deep links reach them.
            ArrayList<BaseHandler> list = (ArrayList) this.children;
            DeveloperSettings developerSettings = new DeveloperSettings(this, appState, databaseHelper, context);
            developerSettings.tapCount = 0;
            developerSettings.lastTapTime = new Date();
            developerSettings.testServerWarned = false;
            // A stored value of "1" turns test mode on and any other stored value turns it off;
            // with nothing stored, test mode follows isDebug.
            String preference = developerSettings.getPreference("6810a150");
            if (preference != null) {
                AppConfig.isTest = preference.equals("1");
            } else {
                AppConfig.isTest = AppConfig.isDebug;
            }
            // Likewise "a" selects the stage variant and any other stored value live, while an
            // absent value picks stage only when a debugger is attached.
            String preference2 = developerSettings.getPreference("4db64aea");
            if (preference2 != null) {
                AppConfig.buildVariant = preference2.equals("a") ? BuildVariant.stage : BuildVariant.live;
            } else {
                AppConfig.buildVariant = AppConfig.isDebug ? BuildVariant.stage : BuildVariant.live;
            }
            list.add(developerSettings);
            ArrayList<BaseHandler> list2 = (ArrayList) this.children;
            SettingsSyncHandler settingsSyncHandler = new SettingsSyncHandler(this, appState, databaseHelper, context);
            settingsSyncHandler.migrated = true;
            // Reads the last stored app version before checkAppVersion(false) at the end
            // overwrites it, so the decision sees the version installed before this start. A
            // stored version that compares below "3.5" sets migrated to false; "3.5" itself
            // compares equal and leaves it true, and so does a value for which parse returns null.
            String preference3 = settingsSyncHandler.getPreference("ControllerLastApplicationVersion");
            if (preference3 != null) {
                Version parse = Version.parse(preference3);
                if (parse != null && parse.compareWith(Version.parse("3.5")) < 0) {
                    settingsSyncHandler.migrated = false;
                }
            }
            // The settings cache gets an Action owned by the sync handler as its source before the
            // current values are published.
            SettingsStore cache = settingsSyncHandler.appModel.cache;
            cache.source = new Action(settingsSyncHandler, cache);
            settingsSyncHandler.publishSettingsValues();
            list2.add(settingsSyncHandler);
            ((ArrayList) this.children).add(new MainController(this, appState, databaseHelper, context, 1));
            ((ArrayList) this.children).add(new RequestDispatcher(this, appState, databaseHelper, context));
            ((ArrayList) this.children).add(new FileCacheManager(this, appState, databaseHelper, context));
            ((ArrayList) this.children).add(new OnboardingController(this, appState, databaseHelper, context));
            ((ArrayList) this.children).add(new ChallengeTracker(this, appState, databaseHelper, context));
            ((ArrayList) this.children).add(new TrainingTestsController(this, appState, databaseHelper, context));
            ArrayList<BaseHandler> list3 = (ArrayList) this.children;
            // Builds the stage table from the "stages" JSON asset. Each stage becomes a TimedEntry
            // whose seconds holds the id, label the title and count the parsed start colour, and
            // each level's points value is mapped to that stage in dialogsById.
            ContainerHandler containerHandler = new ContainerHandler(this, appState, databaseHelper, context, 2);
            for (Map map : (List<Map>) containerHandler.loadJsonAsset("stages")) {
                TimedEntry exerciseStage = new TimedEntry();
                exerciseStage.seconds = (Integer) getMapValue(map, "id", Integer.class);
                exerciseStage.label = (String) getMapValue(map, "title", String.class);
                exerciseStage.count = ExerciseUtils.parseColor((String) getMapValue(map, "colorStart", String.class));
                ExerciseUtils.parseColor((String) getMapValue(map, "colorEnd", String.class));
                // A stage without a "levels" list is created but gets no points entry, so it
                // cannot be reached through dialogsById.
                if (map.containsKey("levels")) {
                    for (Map map2 : (List<Map>) map.get("levels")) {
                        containerHandler.appModel.dialogsById.put((Integer) getMapValue(map2, "points", Integer.class), exerciseStage);
                    }
                }
            }
            // These start values make an empty map skip the fill loop: minPoints stays at
            // Integer.MAX_VALUE, above maxPoints at 0.
            int minPoints = Integer.MAX_VALUE;
            int maxPoints = 0;
            for (Integer points : (Set<Integer>) containerHandler.appModel.dialogsById.keySet()) {
                minPoints = Math.min(minPoints, points.intValue());
                maxPoints = Math.max(maxPoints, points.intValue());
            }
            // fill the gaps between point levels with the stage of the level below
            TimedEntry exerciseStage2 = null;
            // Walks every integer from the lowest to the highest points value. An existing key
            // switches the current stage, and a missing one receives the last stage seen. Example:
            // level points 0 and 3 for stage A and 6 for stage B give 1, 2, 4 and 5 → A and 6 → B.
            for (; minPoints <= maxPoints; minPoints++) {
                if (containerHandler.appModel.dialogsById.containsKey(minPoints)) {
                    exerciseStage2 = (TimedEntry) containerHandler.appModel.dialogsById.get(minPoints);
                } else {
                    containerHandler.appModel.dialogsById.put(minPoints, exerciseStage2);
                }
            }
            list3.add(containerHandler);
            ArrayList<BaseHandler> list4 = (ArrayList) this.children;
            ShareHandler shareHandler = new ShareHandler(this, appState, databaseHelper, context);
            // Both stored share identifiers are loaded once at startup; either is null when
            // nothing is stored under its key.
            shareHandler.shareIdentifier = shareHandler.getPreference("2a1ff7b2-5ead-4302-972b-f12d7688ea38");
            shareHandler.sentIdentifier = shareHandler.getPreference("f6d11f02-e6a0-4cf5-bb37-b8adf701e448");
            list4.add(shareHandler);
            ((ArrayList) this.children).add(new PinsController(this, appState, databaseHelper, context));
            ((ArrayList) this.children).add(new ContainerHandler(this, appState, databaseHelper, context, 1));
            ((ArrayList) this.children).add(new ContainerHandler(this, appState, databaseHelper, context, 0));
            ArrayList<BaseHandler> list8 = (ArrayList) this.children;
            NotificationsHandler notificationsHandler = new NotificationsHandler(this, appState, databaseHelper, context);
            notificationsHandler.pendingPermissionRequest = false;
            list8.add(notificationsHandler);
            ArrayList<BaseHandler> list5 = (ArrayList) this.children;
            // The variant 0 instance gets a fresh HashMap here, because the second constructor
            // leaves children unset for that variant. The loop then groups every "accomplishes"
            // entry by its testId.
            MainController mainController = new MainController(this, appState, databaseHelper, context, 0);
            mainController.children = new HashMap();
            for (Map map3 : (List<Map>) mainController.loadJsonAsset("accomplishes")) {
                Accomplishment accomplishment = new Accomplishment();
                accomplishment.ageMin = 0;
                accomplishment.ageMax = 0;
                accomplishment.percent = 0.0d;
                accomplishment.ageMin = (Byte) getMapValue(map3, "ageMin", Byte.class);
                accomplishment.ageMax = (Byte) getMapValue(map3, "ageMax", Byte.class);
                accomplishment.percent = (Double) getMapValue(map3, "percent", Double.class);
                // gender stays null when the key is missing or holds null, and onItemChanged
                // treats such an entry as the all-genders percentage; a stored 1 becomes true and
                // any other number false.
                if (map3.containsKey("gender") && map3.get("gender") != null) {
                    accomplishment.gender = ((Integer) getMapValue(map3, "gender", Integer.class)).intValue() == 1;
                }
                // Entries with the same testId are appended in asset order to one list, and that
                // order decides which entry wins in onItemChanged when several match.
                Integer num = (Integer) getMapValue(map3, "testId", Integer.class);
                HashMap hashMap = (HashMap) mainController.children;
                if (!hashMap.containsKey(num)) {
                    hashMap.put(num, new ArrayList());
                }
                ((List) hashMap.get(num)).add(accomplishment);
            }
            list5.add(mainController);
            ((ArrayList) this.children).add(new DialogController(this, appState, databaseHelper, context));
            ((ArrayList) this.children).add(new PrefsToggleHandler(this, appState, databaseHelper, context));
            ArrayList<BaseHandler> list6 = (ArrayList) this.children;
            FeedPresenter feedPresenter = new FeedPresenter(this, appState, databaseHelper, context);
            // The feed presenter's last update starts at the epoch, the earliest Date value.
            feedPresenter.lastUpdate = new Date(0L);
            list6.add(feedPresenter);
            ((ArrayList) this.children).add(new ProfilePresenter(this, appState, databaseHelper, context));
            ((ArrayList) this.children).add(new CoachPresenter(this, appState, databaseHelper, context));
            ((ArrayList) this.children).add(new ProductStoreHandler(this, appState, databaseHelper, context));
            ArrayList<BaseHandler> list9 = (ArrayList) this.children;
            HealthSync healthSync = new HealthSync(this, appState, databaseHelper, context);
            healthSync.fitnessOptions = null;
            list9.add(healthSync);
            ((ArrayList) this.children).add(new SurveyManager(this, appState, databaseHelper, context));
            ArrayList<BaseHandler> list7 = (ArrayList) this.children;
            WearStateHandler wearStateHandler = new WearStateHandler(this, appState, databaseHelper, context);
            // The wear handler starts with an empty ProfileDraft, no node and nothing pending to
            // send.
            wearStateHandler.state = new ProfileDraft();
            wearStateHandler.nodeId = null;
            wearStateHandler.sendPending = false;
            list7.add(wearStateHandler);
            ((ArrayList) this.children).add(new HelpStatusController(this, appState, databaseHelper, context));
            ((ArrayList) this.children).add(new StatisticsHandler(this, appState, databaseHelper, context));
            // Registration runs only after the whole list is built, in list order, so no handler
            // is registered while the list is still incomplete.
            Iterator it2 = ((ArrayList) this.children).iterator();
            while (it2.hasNext()) {
                ((BaseHandler) it2.next()).register();
            }
            // With false, every registered child gets onPageChanged with the previously stored and
            // the current version, and then the current version is stored. This step therefore
            // runs once per version change.
            checkAppVersion(false);
        }
    }

    @Override
    public void destroy() {
        // Variant 1 undoes register in reverse. It leaves the app state and queue listener lists,
        // runs the navigation's onResume action as the counterpart of the onPause run in register,
        // and then releases the navigation's actions.
        switch (this.variant) {
            case 1: {
                this.appModel.removeListener(this);
                ArrayList listeners = this.appModel.queue.listeners;
                if (listeners.contains(this)) {
                    listeners.remove(this);
                }
                this.appModel.navigation.onResume.execute();
                onItemDisposed(this.appModel.navigation);
                super.destroy();
                return;
            }
            case 2: {
                // The root destroys its children in list order and then empties the list, so a
                // second destroy reaches none of them.
                ArrayList list = (ArrayList) this.children;
                for (BaseHandler child : (ArrayList<BaseHandler>) list) {
                    child.destroy();
                }
                list.clear();
                super.destroy();
                return;
            }
            default:
                super.destroy();
                return;
        }
    }

    @Override
    public void register() {
        // Variant 1 registers with the base class, then listens to both the app state and the
        // screen queue; the contains check keeps it from being added twice to the queue listeners.
        switch (this.variant) {
            case 1: {
                super.register();
                this.appModel.addListener(this);
                ArrayList listeners = this.appModel.queue.listeners;
                if (!listeners.contains(this)) {
                    listeners.add(this);
                }
                // notifyHandlers comes first because the navigation's onPause is run right after
                // and must be set by then; confirmChange and onStateChanged make the same call for
                // items whose onPause is still null.
                notifyHandlers(this.appModel.navigation);
                this.appModel.navigation.onPause.execute();
                return;
            }
            default:
                super.register();
                return;
        }
    }

    @Override
    public void onFinished() {
        // Variant 1 recomputes the selected tab on either callback; other variants ignore both.
        switch (this.variant) {
            case 1:
                updateSelectedTab();
                return;
            default:
                return;
        }
    }

    @Override
    public void onError() {
        switch (this.variant) {
            case 1:
                updateSelectedTab();
                return;
            default:
                return;
        }
    }

    /** Returns 1 if the stored version is the current one, 2 if it is older than the app version, else 3. */
    public int checkAppVersion(boolean check) {
        // The stored value is first compared as text with the current version string. An exact
        // match returns 1 before anything is parsed, notified or written, even when check is
        // false.
        String preference = getPreference("ControllerLastApplicationVersion");
        if (preference != null && preference.equals("3.7.1.173")) {
            return 1;
        }
        Version parse = Version.parse(preference);
        // When check is false, the children learn about the change from the stored version to the
        // current one, in list order, before the new value is saved. A child that throws prevents
        // the save, so the step is tried again on the next start.
        if (!check) {
            Version version2 = Version.parse("3.7.1.173");
            Iterator it = ((ArrayList) this.children).iterator();
            while (it.hasNext()) {
                ((BaseHandler) it.next()).onPageChanged(parse, version2);
            }
            setPreference("ControllerLastApplicationVersion", "3.7.1.173");
        }
        // The result compares the stored version with AppConfig.VERSION, not with the literal
        // above. A stored version that differs from the literal and compares below
        // AppConfig.VERSION gives 2; when parse returns null, the result is 3.
        return (parse != null && parse.compareWith(AppConfig.VERSION) < 0) ? 2 : 3;
    }

    /**
     * The tab follows the item at index 0 of the screen queue, which is where the section switch
     * in confirmChange puts a section's root container after emptying the queue. Example: a
     * ContainerCoachInfo at index 0 selects Section.coach; an empty queue or an unlisted type
     * selects Section.unknown.
     */
    public void updateSelectedTab() {
        Section section;
        if (this.appModel.queue.size() <= 0) {
            section = Section.unknown;
        } else {
            Object trainingSession = this.appModel.queue.get(0);
            section = ((trainingSession instanceof ContainerFeeds) || (trainingSession instanceof ContainerFeedsNotifications))
                    ? Section.feeds : (trainingSession instanceof ContainerComponents) ? Section.tests : (trainingSession instanceof ContainerState) ? Section.state : ((trainingSession instanceof ContainerCoachTeaser) || (trainingSession instanceof ContainerCoachPurchased) || (trainingSession instanceof ContainerCoachWeekDays) || (trainingSession instanceof ContainerCoachInfo) || (trainingSession instanceof ContainerCoachStatistics)) ? Section.coach : (trainingSession instanceof ContainerChallenges2) ? Section.challenges : Section.unknown;
        }
        Navigation navigation = this.appModel.navigation;
        // Listeners get "tabSelected" only when the section actually changes, so repeated calls
        // with the same first item send nothing.
        if (section != navigation.section) {
            navigation.section = section;
            navigation.notifyListeners(null, null, "tabSelected");
        }
    }

    @Override
    public void deactivate() {
        // The root clears its own active flag directly instead of calling the base deactivate,
        // then deactivates its children in list order.
        switch (this.variant) {
            case 2:
                this.active = false;
                Iterator it = ((ArrayList) this.children).iterator();
                while (it.hasNext()) {
                    ((BaseHandler) it.next()).deactivate();
                }
                return;
            default:
                super.deactivate();
                return;
        }
    }

    @Override
    public void activate() {
        // The root activates itself before its children, the reverse of deactivate, and only then
        // looks at a link the activity was opened with.
        switch (this.variant) {
            case 2: {
                super.activate();
                ArrayList list = (ArrayList) this.children;
                Iterator it2 = list.iterator();
                while (it2.hasNext()) {
                    ((BaseHandler) it2.next()).activate();
                }
                // MainActivity.instance has to be set whenever activate runs on the root, since it
                // is dereferenced here.
                if (MainActivity.instance.getIntent() != null && MainActivity.instance.getIntent().getData() != null) {
                    Uri data = MainActivity.instance.getIntent().getData();
                    // The data is cleared from the intent before it is handled, so a later
                    // activate with the same intent does not handle the link again.
                    MainActivity.instance.getIntent().setData(null);
                    // Links with the app's own scheme become a map of all their query parameters,
                    // which is offered to every child whatever each one returns. Example:
                    // parameters a=1 and b=2 give {a=1, b=2}; for a repeated name,
                    // getQueryParameter yields the first value. A link without query parameters is
                    // dropped.
                    if ("belrilia".equals(data.getScheme())) {
                        HashMap hashMap = new HashMap();
                        for (String str : data.getQueryParameterNames()) {
                            hashMap.put(str, data.getQueryParameter(str));
                        }
                        if (!hashMap.isEmpty()) {
                            Iterator it3 = list.iterator();
                            while (it3.hasNext()) {
                                ((BaseHandler) it3.next()).consumeData(hashMap);
                            }
                        }
                    } else {
                        // a link like .../<key>/<value> is handed to the first controller that accepts it
                        List<String> pathSegments = data.getPathSegments();
                        // Other links need at least two path segments. Example: segments [x, y,
                        // key, value] give the single pair key → value; a one-segment path is
                        // ignored.
                        if (pathSegments != null && pathSegments.size() > 1) {
                            HashMap hashMap2 = new HashMap();
                            hashMap2.put(pathSegments.get(pathSegments.size() - 2), pathSegments.get(pathSegments.size() - 1));
                            Iterator it4 = list.iterator();
                            // The loop condition both advances the iterator and offers the pair,
                            // and it stops at the first child whose consumeData returns true;
                            // children after it never see the link.
                            while (it4.hasNext() && !((BaseHandler) it4.next()).consumeData(hashMap2)) {
                            }
                        }
                    }
                }
                return;
            }
            default:
                super.activate();
                return;
        }
    }

    @Override
    public void markActive() {
        // The root marks itself active before its children, in the same order as activate.
        switch (this.variant) {
            case 2:
                super.markActive();
                Iterator it = ((ArrayList) this.children).iterator();
                while (it.hasNext()) {
                    ((BaseHandler) it.next()).markActive();
                }
                return;
            default:
                super.markActive();
                return;
        }
    }

    @Override
    public void onInit() {
        // Only the root forwards onInit to its children; the base onInit is not called for any
        // variant.
        switch (this.variant) {
            case 2:
                Iterator it = ((ArrayList) this.children).iterator();
                while (it.hasNext()) {
                    ((BaseHandler) it.next()).onInit();
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onPop(ObservableStack sender, Object withItem) {
        // Variant 1 recomputes the tab after a pop from the queue, since removing items can change
        // what sits at index 0; other variants use the base behaviour.
        switch (this.variant) {
            case 1: {
                TrainingSession trainingSession = (TrainingSession) withItem;
                updateSelectedTab();
                return;
            }
            default:
                super.onPop(sender, withItem);
                return;
        }
    }

    @Override
    public void onItemAdded(TrainingSession item) {
        // Variant 1 gives each new item its own Action objects owned by this instance.
        // confirmChange tells them apart only by comparing the action with these fields, so each
        // must be a distinct object.
        switch (this.variant) {
            case 1:
                item.onPause = new Action(this, item);
                item.onSkip = new Action(this, item);
                item.onFinish = new Action(this, item);
                item.onNext = new Action(this, item);
                item.onBack = new Action(this, item);
                item.onResume = new Action(this, item);
                item.onStop = new Action(this, item);
                // A Navigation also gets onShowState, which confirmChange uses to reopen the state
                // section.
                if (item instanceof Navigation) {
                    ((Navigation) item).onShowState = new Action(this, item);
                }
                if (item instanceof ContainerList) {
                    // A tapped row is shown through the list's own show action.
                    ((ContainerList) item).callback = item.onStop;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onItemUpdated(TrainingSession item, boolean undo) {
        // Counterpart of variant 1's onItemChanged, releasing the onStart and dialog onDismiss
        // actions created there. onStart is left alone when undo is true, mirroring onItemChanged,
        // which creates onStart only when undo is false.
        switch (this.variant) {
            case 1:
                if (!undo) {
                    release(item.onStart);
                    item.onStart = null;
                }
                if (item instanceof DialogBase) {
                    DialogBase dialogBase = (DialogBase) item;
                    release(dialogBase.onDismiss);
                    dialogBase.onDismiss = null;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onPush(ObservableStack sender, Object withItem) {
        // Same as onPop: a push onto an empty queue sets the item at index 0, so variant 1
        // recomputes the tab.
        switch (this.variant) {
            case 1: {
                TrainingSession trainingSession = (TrainingSession) withItem;
                updateSelectedTab();
                return;
            }
            default:
                super.onPush(sender, withItem);
                return;
        }
    }

    @Override
    public void onItemChanged(TrainingSession item, boolean undo) {
        switch (this.variant) {
            case 0:
                // attach the age and gender matching percentages to a completed test
                if (item instanceof ContainerTestCompleted) {
                    ContainerTestCompleted completed = (ContainerTestCompleted) item;
                    // Both percentages are reset first, so a test with no id, no entries or no
                    // matching age range ends with both null.
                    completed.percentAll = null;
                    completed.percentGender = null;
                    Integer testId = completed.id;
                    if (testId != null) {
                        HashMap accomplishments = (HashMap) this.children;
                        if (accomplishments.containsKey(testId)) {
                            Date now = new Date();
                            Date birthDate = this.appModel.sessionState.birthday;
                            // Age comes from yearsBetween with the current time and the birthday;
                            // without a birthday both arguments are the current time.
                            int age = TextFormatter.yearsBetween(now, birthDate == null ? new Date() : birthDate);
                            for (Accomplishment accomplishment : (List<Accomplishment>) accomplishments.get(completed.id)) {
                                // An entry applies when ageMin <= age < ageMax: with ageMin 20 and
                                // ageMax 30, age 29 matches and age 30 does not.
                                if (accomplishment.ageMin > age || accomplishment.ageMax <= age) {
                                    continue;
                                }
                                // A null gender fills percentAll; true matches a session gender of
                                // 1 and false a session gender of 2, filling percentGender.
                                // Example: at age 25 with session gender 1, entries (20 to 30,
                                // null, 48.0) and (20 to 30, true, 52.0) give percentAll 48.0 and
                                // percentGender 52.0.
                                Boolean gender = accomplishment.gender;
                                if (gender == null) {
                                    completed.percentAll = accomplishment.percent;
                                } else if (gender && this.appModel.sessionState.gender == 1 || !accomplishment.gender && this.appModel.sessionState.gender == 2) {
                                    completed.percentGender = accomplishment.percent;
                                }
                                // The loop stops as soon as both values are set; until then, a
                                // later matching entry of the same kind overwrites an earlier one.
                                if (completed.percentAll != null && completed.percentGender != null) {
                                    return;
                                }
                            }
                            return;
                        }
                    }
                }
                return;
            // Variant 1 creates onStart unless the change is an undo, and creates onDismiss for
            // any dialog regardless of undo; onItemUpdated releases both.
            case 1:
                if (!undo) {
                    item.onStart = new Action(this, item);
                }
                if (item instanceof DialogBase) {
                    ((DialogBase) item).onDismiss = new Action(this, item);
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onItemDisposed(TrainingSession item) {
        // Releases and clears the seven actions set in onItemAdded, plus onShowState for a
        // Navigation; onStart and onDismiss are left to onItemUpdated.
        switch (this.variant) {
            case 1:
                release(item.onPause);
                item.onPause = null;
                release(item.onSkip);
                item.onSkip = null;
                release(item.onFinish);
                item.onFinish = null;
                release(item.onNext);
                item.onNext = null;
                release(item.onBack);
                item.onBack = null;
                release(item.onResume);
                item.onResume = null;
                release(item.onStop);
                item.onStop = null;
                if (item instanceof Navigation) {
                    Navigation navigation = (Navigation) item;
                    release(navigation.onShowState);
                    navigation.onShowState = null;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public boolean shouldProceed(TrainingSession confirmed, Object result, boolean undo) {
        // Variant 1 returns the opposite of undo for a ContainerListText or ContainerListButton
        // whose tag is null, and echoes undo for everything else, as the other variants do.
        // confirmChange asks once with true for agreement and once with false for a taker. Such an
        // untagged item is therefore refused in the first pass and taken in the second, while
        // other items are agreed to and left to the next handler.
        switch (this.variant) {
            case 1:
                return (confirmed instanceof ContainerListText || confirmed instanceof ContainerListButton) && confirmed.tag == null ? !undo : undo;
            default:
                return undo;
        }
    }

    @Override
    public boolean confirmChange(Action action, Object data, boolean validateOnly) {
        // Variant 1 decides what an action does by comparing it with the action fields of
        // action.owner, which must be a TrainingSession. With validateOnly the action is only
        // checked and nothing changes; the result is false when refused and true otherwise. Events
        // go to controller.children, the root's list, not to this instance's map.
        switch (this.variant) {
            case 1: {
                TrainingSession trainingSession3 = (TrainingSession) action.owner;
                Action action2 = trainingSession3.onPause;
                // openCounts records how often each item has been opened with onPause and not yet
                // closed with onResume.
                HashMap openCounts = (HashMap) this.children;
                boolean handled = false;
                // onPause raises the item's count, starting from 0, and tells every handler
                // through onItemChanged. A Boolean true in data is passed on as the undo flag,
                // anything else as false. Example: two onPause runs leave the count at 2.
                if (action == action2) {
                    if (!validateOnly) {
                        if (!openCounts.containsKey(trainingSession3)) {
                            openCounts.put(trainingSession3, 0);
                        }
                        openCounts.put(trainingSession3, ((Integer) openCounts.get(trainingSession3)).intValue() + 1);
                        for (BaseHandler child : (ArrayList<BaseHandler>) this.controller.children) {
                            child.onItemChanged(trainingSession3, data instanceof Boolean && (Boolean) data);
                        }
                    }
                } else if (action == trainingSession3.onSkip) {
                    // onSkip, onFinish and onNext each broadcast one event to every handler with
                    // the same Boolean rule: onItemHighlighted, onItemSelected and onItemRemoved
                    // respectively. With validateOnly, nothing is sent and the result is true.
                    if (!validateOnly) {
                        for (BaseHandler child : (ArrayList<BaseHandler>) this.controller.children) {
                            child.onItemHighlighted(trainingSession3, data instanceof Boolean && (Boolean) data);
                        }
                    }
                } else if (action == trainingSession3.onFinish) {
                    if (!validateOnly) {
                        for (BaseHandler child : (ArrayList<BaseHandler>) this.controller.children) {
                            child.onItemSelected(trainingSession3, data instanceof Boolean && (Boolean) data);
                        }
                    }
                } else if (action == trainingSession3.onNext) {
                    if (!validateOnly) {
                        for (BaseHandler child : (ArrayList<BaseHandler>) this.controller.children) {
                            child.onItemRemoved(trainingSession3, data instanceof Boolean && (Boolean) data);
                        }
                    }
                } else if (action == trainingSession3.onBack) {
                    // onBack tells every handler through onItemTapped, which takes no flag.
                    if (!validateOnly) {
                        for (BaseHandler child : (ArrayList<BaseHandler>) this.controller.children) {
                            if (data instanceof Boolean) {
                                ((Boolean) data).booleanValue();
                            }
                            child.onItemTapped(trainingSession3);
                        }
                    }
                } else if (action == trainingSession3.onResume) {
                    // onResume is refused for an item without an open count. It lowers the count
                    // by one but not below zero; only when the count reaches zero does it remove
                    // the entry and tell every handler through onItemUpdated. Example: after two
                    // onPause runs, the first onResume leaves 1 and sends nothing, and the second
                    // sends onItemUpdated.
                    if (!openCounts.containsKey(trainingSession3)) {
                        return false;
                    }
                    if (!validateOnly) {
                        if (((Integer) openCounts.get(trainingSession3)).intValue() > 0) {
                            openCounts.put(trainingSession3, ((Integer) openCounts.get(trainingSession3)).intValue() - 1);
                        }
                        if (((Integer) openCounts.get(trainingSession3)).intValue() == 0) {
                            openCounts.remove(trainingSession3);
                            for (BaseHandler child : (ArrayList<BaseHandler>) this.controller.children) {
                                child.onItemUpdated(trainingSession3, data instanceof Boolean && (Boolean) data);
                            }
                        }
                    }
                } else {
                    Action action3 = trainingSession3.onStart;
                    Boolean bool = null;
                    TrainingSession trainingSession2 = null;
                    // onStart is a back step. The first handler whose resolveFlag returns a
                    // non-null value decides the result alone, and then nothing is popped here.
                    if (action == action3) {
                        for (BaseHandler child : (ArrayList<BaseHandler>) this.controller.children) {
                            Boolean resolveFlag = child.resolveFlag(validateOnly);
                            if (resolveFlag != null) {
                                bool = resolveFlag;
                                break;
                            }
                        }
                        if (bool != null) {
                            return bool;
                        }
                        // Otherwise the step needs an item below the owner, and an owner missing
                        // from the queue counts as the last position. Example: an owner absent
                        // from a queue of 3 gives position 2, so the last item is popped; a queue
                        // of 1, or an owner at index 0, is refused.
                        int indexOf = this.appModel.queue.indexOf(trainingSession3);
                        if ((indexOf == -1 ? this.appModel.queue.size() - 1 : indexOf) < 1) {
                            return false;
                        }
                        if (!validateOnly) {
                            this.appModel.queue.pop();
                        }
                        return true;
                    }
                    Action action4 = trainingSession3.onStop;
                    Section unknown = Section.unknown;
                    if (action == action4) {
                        // onStop shows an item or switches section. A Section in data asks for a
                        // tab switch, which is refused for Section.unknown or the current section.
                        // Any other data shows data itself when it is a TrainingSession, else the
                        // owner, and every handler must agree.
                        boolean isSection = data instanceof Section;
                        if (!isSection) {
                            TrainingSession trainingSession4 = data instanceof TrainingSession ? (TrainingSession) data : trainingSession3;
                            // every controller has to agree before the item is shown
                            for (BaseHandler child : (ArrayList<BaseHandler>) this.controller.children) {
                                if (!child.shouldProceed(trainingSession4, data, true)) {
                                    return false;
                                }
                            }
                        } else {
                            Section section = (Section) data;
                            if (section == unknown || section == this.appModel.navigation.section) {
                                return false;
                            }
                        }
                        if (!validateOnly) {
                            // A section switch empties the queue and creates the section's root
                            // container: ordinal 1 gives ContainerFeeds, 2 ContainerComponents, 3
                            // ContainerState, 4 ContainerCoach and 5 ContainerChallenges2, each
                            // starting at phase 0.
                            if (isSection) {
                                Section section = (Section) data;
                                while (this.appModel.queue.size() > 0) {
                                    this.appModel.queue.pop();
                                }
                                int ordinal = section.ordinal();
                                if (ordinal == 1) {
                                    trainingSession2 = new ContainerFeeds();
                                } else if (ordinal == 2) {
                                    trainingSession2 = new ContainerComponents();
                                } else if (ordinal == 3) {
                                    trainingSession2 = new ContainerState();
                                } else if (ordinal == 4) {
                                    trainingSession2 = new ContainerCoach();
                                } else if (ordinal == 5) {
                                    trainingSession2 = new ContainerChallenges2();
                                }
                                trainingSession2.phase = 0;
                            }
                            // The item to show is the new section container, else a
                            // TrainingSession passed in data, else the owner itself.
                            if (trainingSession2 == null && data instanceof TrainingSession) {
                                trainingSession2 = (TrainingSession) data;
                            }
                            if (trainingSession2 != null) {
                                trainingSession3 = trainingSession2;
                            }
                            // An item whose onPause is still null is passed to notifyHandlers
                            // before any handler is asked to take it.
                            if (trainingSession3.onPause == null) {
                                notifyHandlers(trainingSession3);
                            }
                            // The first handler whose shouldProceed with undo false returns true
                            // takes over showing the item. With no taker, a dialog becomes the
                            // app's dialog and any other item is pushed onto the queue.
                            for (BaseHandler child : (ArrayList<BaseHandler>) this.controller.children) {
                                boolean proceed = child.shouldProceed(trainingSession3, data, false);
                                if (proceed) {
                                    handled = proceed;
                                    break;
                                }
                            }
                            if (!handled) {
                                if (trainingSession3 instanceof DialogBase) {
                                    this.appModel.setDialog((DialogBase) trainingSession3);
                                } else {
                                    this.appModel.queue.push(trainingSession3);
                                }
                            }
                        }
                    } else if (trainingSession3 instanceof Navigation) {
                        // onShowState first resets the section to unknown, so the following onStop
                        // with Section.state is not refused as the current section. The state tab
                        // is thus rebuilt even when it is already selected.
                        if (action == ((Navigation) trainingSession3).onShowState && !validateOnly) {
                            Navigation navigation = this.appModel.navigation;
                            if (unknown != navigation.section) {
                                navigation.section = unknown;
                                navigation.notifyListeners(null, null, "tabSelected");
                            }
                            this.appModel.navigation.onStop.perform(Section.state, false);
                        }
                    } else if (trainingSession3 instanceof DialogBase) {
                        DialogBase dialogBase = (DialogBase) trainingSession3;
                        if (action == dialogBase.onDismiss) {
                            // For onDismiss, a Boolean true in data forces the close: both handler
                            // passes are skipped and the dialog is cleared at once. Otherwise some
                            // handler must accept handleDialog with true before the close is
                            // allowed.
                            boolean z = data instanceof Boolean && (Boolean) data;
                            if (!z) {
                                // at least one controller has to allow closing the dialog
                                boolean allowed = false;
                                for (BaseHandler child : (ArrayList<BaseHandler>) this.controller.children) {
                                    if (child.handleDialog(dialogBase, true)) {
                                        allowed = true;
                                        break;
                                    }
                                }
                                if (!allowed) {
                                    return false;
                                }
                            }
                            // On commit, the first handler whose handleDialog with false returns
                            // true takes the dismissal over, and the dialog stays set; the dialog
                            // is cleared only when no handler does.
                            if (!validateOnly) {
                                if (!z) {
                                    for (BaseHandler child : (ArrayList<BaseHandler>) this.controller.children) {
                                        if (child.handleDialog(dialogBase, false)) {
                                            handled = true;
                                            break;
                                        }
                                    }
                                    if (handled) {
                                        return true;
                                    }
                                }
                                this.appModel.setDialog(null);
                            }
                        }
                    }
                }
                // Actions that match none of the owner's fields also end here with true.
                return true;
            }
            default:
                return super.confirmChange(action, data, validateOnly);
        }
    }

    @Override
    public void onStateChanged(Observable source, String key, Object oldValue, Object newValue) {
        switch (this.variant) {
            case 1:
                super.onStateChanged(source, key, oldValue, newValue);
                // Variant 1 watches the app state's "dialog" property. A dialog whose onPause is
                // still null is passed to notifyHandlers, as confirmChange does for items it
                // shows; setting the dialog to null does nothing here.
                if (source == this.appModel && key.equals("dialog")) {
                    TrainingSession dialog = this.appModel.dialog;
                    if (dialog != null && dialog.onPause == null) {
                        notifyHandlers(dialog);
                    }
                }
                return;
            default:
                super.onStateChanged(source, key, oldValue, newValue);
                return;
        }
    }

    /**
     * Builds the nested instances the root creates; controller is the root, whose child list they
     * broadcast to.
     */
    public MainController(MainController controller, AppState appModel, DatabaseHelper database, Context context, int i) {
        super(controller, appModel, database, context);
        this.variant = i;
        // Variant 1 starts with an empty open-count map and fixes the order of the navigation's
        // sections; variant 0 leaves children null for the root to fill.
        switch (i) {
            case 1:
                this.children = new HashMap();
                this.appModel.navigation.sections = new Section[]{Section.feeds, Section.tests, Section.state, Section.coach, Section.challenges};
                return;
            default:
                return;
        }
    }
}
