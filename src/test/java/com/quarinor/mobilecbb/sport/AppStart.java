/*
 * Drives the screen chain hop by hop. Each hop polls for up to 3 seconds, idling the main looper
 * and asking both the current activity and the application for the next started intent, then
 * builds that activity with setup(). At most 8 hops are followed, and the chain stops early when
 * no intent appears or when the intent names no component. The stub server is stopped in finally,
 * even when a step throws.
 */
package com.quarinor.mobilecbb.sport;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app from its launcher (Splash) under Robolectric with the local replacement server, follows the
 * screens it opens, prints what the last one shows and saves its picture as target/start.png.
 * Run with the README's start command (it is not part of the test run).
 */
@RunWith(SportTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        try {
            Activity screen = Robolectric.buildActivity(Splash.class).setup().get();
            for (int hop = 0; hop < 8; hop++) {
                Intent next = null;
                long end = System.currentTimeMillis() + 3000;
                // Polls every 50 ms so that a screen started by later work, not during setup, is
                // still caught within the 3 seconds.
                while (next == null && System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idle();
                    next = shadowOf(screen).getNextStartedActivity();
                    if (next == null) {
                        // Intents started through the application context instead of the activity
                        // are queued on the application's shadow, so both queues are checked.
                        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                    }
                    Thread.sleep(50);
                }
                // An implicit intent has no component to build, so the chain ends there.
                if (next == null || next.getComponent() == null) {
                    break;
                }
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                screen = Robolectric.buildActivity(type, next).setup().get();
            }
            shadowOf(Looper.getMainLooper()).idle();
            View root = screen.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            collectTexts(root, texts);
            System.out.println("Screen: " + screen.getClass().getName());
            System.out.println("Texts: " + texts);
            // Throws IllegalArgumentException if the decor view has zero width or height.
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            File file = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // Returning here drops the whole hidden subtree; isShown is also false when any ancestor
        // is hidden.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
