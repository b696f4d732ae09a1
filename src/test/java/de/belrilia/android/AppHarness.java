package de.belrilia.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.coach.ui.AuthenticatePage;
import app.coach.ui.BirthdayEditor;
import app.coach.ui.FormPageView;
import app.database.AppState;
import app.dialog.MainNavigationView;
import app.training.AppConfig;
import app.ui.theme.IconName;
import app.ui.theme.IconTypefaces;

import backend.AccountAnswers;
import backend.BackendServer;

import de.belrilia.android.valueObjects.ContainerConfirm;
import de.belrilia.android.valueObjects.ContainerLogin;
import de.belrilia.android.valueObjects.ContainerProfileBase;
import de.belrilia.android.valueObjects.ContainerProfileBirthday;
import de.belrilia.android.valueObjects.ContainerProfileFitness;
import de.belrilia.android.valueObjects.ContainerProfileName;
import de.belrilia.android.valueObjects.ContainerProfilePermissions;
import de.belrilia.android.valueObjects.ContainerProfileSport;
import de.belrilia.android.valueObjects.ContainerRegister;
import de.belrilia.android.valueObjects.ContainerSlideshow;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts MainActivity as the host does (create, start, resume, first layout pass) and reads the
 * screen back: the texts in drawing order, clicks by text, the back key. A test class that runs a
 * training needs @Config(instrumentedPackages = "app.coach.ui"): the run's timer reads
 * System.currentTimeMillis, which follows idle()'s clock only in instrumented classes.
 */
public final class AppHarness {
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    public MainActivity start() {
        return start(null);
    }

    public MainActivity start(Intent intent) {
        if (AppConfig.serverUrl == null) {
            // No stand-in server runs: requests go to a closed loopback port and fail as offline,
            // never to the build variant's real hosts.
            try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                AppConfig.serverUrl = "http://127.0.0.1:" + closed.getLocalPort();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        // Robolectric's native graphics look up their JNI classes on first use, which fails on the
        // app's background threads (the resizing of downloaded pictures): the first use is here.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        // The FileProvider keeps the folders of the first data directory it met; each test has its own.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        controller = intent == null ? Robolectric.buildActivity(MainActivity.class) : Robolectric.buildActivity(MainActivity.class, intent);
        activity = controller.setup().get();
        idle();
        return activity;
    }

    /**
     * Lets a second pass on the main thread, frame by frame: the screen stack's debounced
     * updates, transitions and scrolls run to their end. A frame is drawn when a view asked for
     * it (invalidated).
     */
    public void idle() {
        View root = activity.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (i == 0 || root.isDirty()) {
                root.draw(frame);
            }
        }
    }

    /** Texts of the shown TextViews (labels and buttons), depth first in child order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Views set aside and those outside the window (the pager's next page) show nothing.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The text with each icon glyph written as the icon's name in brackets. */
    public static String readable(String text) {
        for (Map.Entry<IconName, String> icon : IconTypefaces.glyphsByIcon.entrySet()) {
            if (icon.getValue().charAt(0) >= '\uE000') {
                text = text.replace(icon.getValue(), "[" + icon.getKey() + "]");
            }
        }
        return text;
    }

    /** The shown view whose text is the given one, or null. */
    public View find(String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view showing the text, or the nearest clickable parent of it. */
    public void click(String text) {
        View view = find(text);
        if (view == null) {
            throw new AssertionError("no view shows \"" + text + "\" in " + texts());
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** Drags the view's content from right to left across most of its width, as a finger does. */
    public void swipeLeft(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        float from = at[0] + view.getWidth() * 0.9f;
        float to = at[0] + view.getWidth() * 0.1f;
        long start = SystemClock.uptimeMillis();
        View root = activity.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, to, y, 0));
        idle();
    }

    /** Touches the middle of the shown text as a finger does: the topmost view that takes it gets it. */
    public void tap(String text) {
        View view = find(text);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = activity.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    public static String glyph(IconName icon) {
        return IconTypefaces.glyphFor(icon);
    }

    /** Types the text into the shown input field with the given hint, as the keyboard does. */
    public void type(String hint, String text) {
        EditText field = field(activity.getWindow().getDecorView(), hint);
        if (field == null) {
            throw new AssertionError("no field \"" + hint + "\" in " + texts());
        }
        field.requestFocus();
        field.setText(text);
        idle();
    }

    private static EditText field(View view, String hint) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof EditText && hint.equals(String.valueOf(((EditText) view).getHint()))) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                EditText found = field(group.getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The screen on top of the stack. */
    public FormPageView screen() {
        List<?> screens = ((MainNavigationView) activity.webContent).visibleScreens;
        return (FormPageView) screens.get(screens.size() - 1);
    }

    /** Clicks the wizard's next arrow. */
    public void next() {
        click(glyph(IconName.arrowRight));
    }

    /**
     * Signs up a new account as a user does, from the slideshow or the sign-in screen: the mail
     * (password sign-in), the password twice, the code mailed by the stand-in server, then the
     * profile wizard (see completeProfile). Ends on the main tabs.
     */
    public void register(String mail, String password) {
        authenticate(mail);
        await(ContainerRegister.class);
        type(activity.getString(R.string.register_password), password);
        type(activity.getString(R.string.register_password_repeat), password);
        next();
        await(ContainerConfirm.class);
        type(activity.getString(R.string.confirm_code), mailbox().get(mail.toLowerCase()));
        next();
        await(ContainerProfileName.class);
        completeProfile(mail.substring(0, mail.indexOf('@')));
    }

    /**
     * Signs in a known account by its password, from the slideshow or the sign-in screen; an
     * incomplete profile goes through the wizard. Ends on the main tabs.
     */
    public void signIn(String mail, String password) {
        authenticate(mail);
        await(ContainerLogin.class);
        type(activity.getString(R.string.login_password), password);
        next();
        Backend.await(() -> activity.dialogManager.sessionState.state == 9 || activity.dialogManager.queue.peek() instanceof ContainerProfileBase);
        idle();
        if (activity.dialogManager.sessionState.state != 9) {
            completeProfile(mail.substring(0, mail.indexOf('@')));
        }
    }

    /** Closes the slideshow, turns the code sign-in off and sends the mail. */
    public void authenticate(String mail) {
        if (activity.dialogManager.queue.peek() instanceof ContainerSlideshow) {
            click(glyph(IconName.xmark));
        }
        AuthenticatePage page = (AuthenticatePage) screen();
        if (page.easyCheckbox.isChecked()) {
            page.easyCheckbox.performClick();
        }
        type(activity.getString(R.string.authenticate_mail), mail);
        next();
    }

    /**
     * Goes through the remaining profile steps with the given name, the preset gender, units and
     * body, 17 May 1990, the sport "Running", the first fitness level and the health check; waits
     * through the synchronisation until the main tabs show.
     */
    public void completeProfile(String name) {
        AppState state = activity.dialogManager;
        while (state.sessionState.state == 7 && state.queue.peek() instanceof ContainerProfileBase) {
            Object step = state.queue.peek();
            if (step instanceof ContainerProfileName) {
                type(activity.getString(R.string.profile_name_title), name);
            } else if (step instanceof ContainerProfileBirthday) {
                ((BirthdayEditor) screen()).picker.updateDate(1990, 4, 17);
            } else if (step instanceof ContainerProfileSport) {
                type(activity.getString(R.string.profile_sport_search), "Run");
                click("Running");
            } else if (step instanceof ContainerProfileFitness) {
                click("Beginner");
            } else if (step instanceof ContainerProfilePermissions) {
                click(activity.getString(R.string.profile_permissions_strain_text));
                click(activity.getString(R.string.profile_start));
            }
            if (!(step instanceof ContainerProfilePermissions)) {
                next();
            }
            Backend.await(() -> state.queue.peek() != step || state.sessionState.state != 7);
            idle();
        }
        Backend.await(() -> state.sessionState.state == 9);
        idle();
    }

    /** Waits for the server's answer that shows a screen of the given container class. */
    public void await(Class<?> container) {
        Backend.await(() -> container.isInstance(activity.dialogManager.queue.peek()));
        idle();
    }

    /** The stand-in server's mailbox: the last code sent to each address. */
    public static Map<String, String> mailbox() {
        try {
            return ((AccountAnswers) BackendServer.running.answererOf("RequestConfirm")).mailbox;
        } catch (NoSuchMethodException e) {
            throw new AssertionError(e);
        }
    }

    public void back() {
        activity.onBackPressed();
        idle();
    }
}
