package de.belrilia.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs MainActivity as the host does on a fresh install, prints the texts the
 * screen shows and writes a picture of it (target/screen.png, or -Dscreen=path).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class StartApp {
    @Test
    public void start() throws Exception {
        Object server = startServer();
        AppHarness app = new AppHarness();
        app.start();
        System.out.println("Screen texts:");
        for (String text : app.texts()) {
            System.out.println("  " + AppHarness.readable(text));
        }
        View root = app.activity.getWindow().getDecorView();
        Bitmap window = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(window));
        // The window lies on black, as on a device: where a view clears its area (the video
        // before it plays), black shows.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas screen = new Canvas(bitmap);
        screen.drawColor(Color.BLACK);
        screen.drawBitmap(window, 0, 0, null);
        File file = new File(System.getProperty("screen", System.getProperty("buildDir", "target") + "/screen.png"));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen picture: " + file.getAbsolutePath());
        if (server != null) {
            server.getClass().getMethod("stop").invoke(server);
        }
    }

    /** Starts the stand-in backend of stubs/ on a loopback port when it is there; null if not. */
    private static Object startServer() throws Exception {
        Class<?> type;
        try {
            type = Class.forName("backend.BackendServer");
        } catch (ClassNotFoundException e) {
            System.out.println("No stand-in backend: requests fail as offline.");
            return null;
        }
        System.out.println("Stand-in backend: " + type.getMethod("start").invoke(null));
        return type.getField("running").get(null);
    }
}
