/*
 * Drives MainActivity through AppHarness under Robolectric on SDK 35 and checks what a start
 * shows: the created database, the slideshow at the head of the dialog manager's queue, its intro
 * video, the sign-in screen behind the slideshow's close glyph, the update dialog for an old
 * stored version, back handling and link intents. Shared preferences written before start() decide
 * which first screen appears. Most checks read the activity's own fields, such as
 * dialogManager.queue, dialogManager.dialog and webContent, rather than only the drawn views.
 */
package de.belrilia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.coach.ui.SlideshowPage;
import app.dialog.MainNavigationView;
import app.ui.theme.IconName;
import app.ui.theme.IconTypefaces;
import de.belrilia.android.valueObjects.ContainerAuthenticate;
import de.belrilia.android.valueObjects.ContainerAuthenticateCustom;
import de.belrilia.android.valueObjects.ContainerSlideshow;
import de.belrilia.android.valueObjects.DialogText;
import de.belrilia.android.valueObjects.DialogUpdate;

/**
 * The start: MainActivity on a fresh install, its first screen and the navigation around it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public final class MainActivityTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own harness,
     * and nothing runs until start() is called.
     */
    private final AppHarness app = new AppHarness();

    /**
     * The casts assume the navigation view shows the slideshow as its first visible screen, so
     * call this only after start() on the slideshow path, or the cast or get(0) fails.
     */
    private SlideshowPage slideshow() {
        return (SlideshowPage) ((MainNavigationView) app.activity.webContent).visibleScreens.get(0);
    }

    @Test
    public void freshInstallCreatesTheDatabaseAndShowsTheSlideshow() {
        app.start();
        // The helper's database file exists on disk only once the start has created it.
        assertTrue(app.activity.getDatabasePath(app.activity.activityHelper.getDatabaseName()).exists());
        assertTrue(app.activity.dialogManager.queue.peek() instanceof ContainerSlideshow);
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("Welcome"));
        assertTrue(texts.toString(), texts.contains("Your coach plans trainings that fit you."));
        // The close control is found by its icon-font glyph, because the button draws an icon
        // character rather than a word.
        assertNotNull(app.find(IconTypefaces.glyphFor(IconName.xmark)));
    }

    @Test
    public void theSlideshowPlaysTheIntroVideo() {
        app.start();
        Uri video = slideshow().videoView.videoUri;
        // The video URI ends in a numeric resource id, and asking the resources for its entry name
        // ties the check to the named raw resource rather than to a fixed number.
        assertEquals("intro_video", app.activity.getResources().getResourceEntryName(Integer.parseInt(video.getLastPathSegment())));
    }

    @Test
    public void slideshowSwipesAndItsButtonLeadsToSignIn() {
        app.start();
        // One left swipe moves the pager from page 0 to page 1, so the first page's text must be
        // gone and the second page's text shown.
        app.swipeLeft(slideshow().pager);
        assertEquals(1, slideshow().pager.getCurrentItem());
        assertTrue(app.texts().toString(), app.texts().contains("Tests show your current fitness in every area."));
        assertFalse(app.texts().contains("Welcome"));
        // The close glyph leaves the slideshow and puts the sign-in container at the queue head,
        // and the slideshow's text is no longer rendered.
        app.click(IconTypefaces.glyphFor(IconName.xmark));
        assertTrue(app.activity.dialogManager.queue.peek() instanceof ContainerAuthenticate);
        assertFalse(app.texts().contains("Welcome"));
    }

    @Test
    public void storedVersionBelow31ShowsOnlyTheUpdateDialog() {
        // The stored version must be written before start(), because the start reads it to choose
        // between the update dialog and the usual first screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("BaseHandlerSharedPreferencesKey", Context.MODE_PRIVATE)
                .edit().putString("ControllerLastApplicationVersion", "3.0").commit();
        app.start();
        assertTrue(app.activity.dialogManager.dialog instanceof DialogUpdate);
        // With 3.0 stored, the update dialog's version field is 2, and both the queue and the
        // lifecycle controller's children stay empty, so nothing is built behind the dialog.
        assertEquals(2, ((DialogUpdate) app.activity.dialogManager.dialog).version);
        assertTrue(app.activity.dialogManager.queue.isEmpty());
        // The children field is cast to ArrayList here so that isEmpty can be asserted on it.
        assertTrue(((java.util.ArrayList) app.activity.lifecycleController.children).isEmpty());
        assertTrue(app.texts().toString(), app.texts().contains(app.activity.getString(R.string.outdated_title)));
    }

    @Test
    public void backClosesADialogElseGoesBackInTheStack() {
        // The mail of an earlier code sign-in is stored: the code link opens the code screen
        // above the slideshow and sends the code, which fails offline with a dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("BaseHandlerSharedPreferencesKey", Context.MODE_PRIVATE)
                .edit().putString("2708d398", "anna@mail.test").commit();
        // The link's query parameter starts the code path at once, so the queue holds two
        // containers, with the code screen on top of the slideshow.
        app.start(new Intent(Intent.ACTION_VIEW, Uri.parse("belrilia://open?daf51307=123456")));
        assertTrue(app.activity.dialogManager.queue.peek() instanceof ContainerAuthenticateCustom);
        assertEquals(2, app.activity.dialogManager.queue.size());
        assertTrue(app.activity.dialogManager.dialog instanceof DialogText);
        // The first back only dismisses the open dialog and leaves the queue unchanged.
        app.back();
        assertNull(app.activity.dialogManager.dialog);
        assertTrue(app.activity.dialogManager.queue.peek() instanceof ContainerAuthenticateCustom);
        // The second back pops the code screen, so the slideshow and its text return.
        app.back();
        assertTrue(app.activity.dialogManager.queue.peek() instanceof ContainerSlideshow);
        assertTrue(app.texts().contains("Welcome"));
    }

    @Test
    public void belriliaLinkReachesTheHandlers() {
        app.start(new Intent(Intent.ACTION_VIEW, Uri.parse("belrilia://open?3eca5067=WINTER")));
        // Redeeming a code needs a signed-in user: the store handler answers with its error dialog.
        assertTrue(app.activity.dialogManager.dialog instanceof DialogText);
        assertTrue(app.texts().toString(), app.texts().contains(app.activity.getString(R.string.settings_code_error_auth_dialog_title)));
        // Once the link is handled, its data is cleared from the activity's intent.
        assertNull(app.activity.getIntent().getData());
    }
}
