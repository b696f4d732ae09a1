package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;

import app.dialog.MainNavigationView;
import app.ui.theme.ThemeResources;
import app.widget.FrameParams;
import de.belrilia.android.MainActivity;

/**
 * Waits for the first layout pass of the activity's placeholder view, whose size is then the
 * screen's, and puts the navigation view in its place as content and web content.
 */
public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final MainActivity activity;
    public final View content;
    public final Context context;

    public LayoutListener(MainActivity activity, View content, Context context) {
        this.activity = activity;
        this.content = content;
        this.context = context;
    }

    @Override
    public void onGlobalLayout() {
        // Runs once: the listener is removed before the content is replaced.
        ViewTreeObserver observer = content.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(this);
        }
        if (activity.webContent != null) {
            return;
        }
        // The bars are translucent, so the content lies under them: their heights are the insets
        // above (also the top bar's height) and below the content.
        WindowInsets insets = content.getRootWindowInsets();
        if (insets != null) {
            ThemeResources.layoutModeF = ThemeResources.marginH = insets.getSystemWindowInsetTop();
            ThemeResources.layoutModeG = ThemeResources.bottomInset = insets.getSystemWindowInsetBottom();
        }
        MainNavigationView view = new MainNavigationView(context, new FrameParams(0, 0, content.getWidth(), content.getHeight()), activity.dialogManager);
        activity.setContentView(view);
        activity.webContent = view;
        // The activity is already started and resumed, so the view catches up with onStart and
        // onResume.
        view.markLoaded();
        view.show();
    }
}
