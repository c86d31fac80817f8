package com.calvatix.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command, not a test: a game's part, played under Robolectric. It prints
 * what the plugin's dialog shows and writes the window to target/calvatix-window.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameExample {

    /** The game: it shows the plugin's loading overlay as it starts. */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            CalvatixGamePlugin.showWindow(this);
        }
    }

    @Test
    public void play() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        ShadowWindowManagerImpl windowManager = Shadow.extract(game.getWindowManager());
        LoadingView overlay = (LoadingView) windowManager.getViews().stream()
                .filter(view -> view instanceof LoadingView).findFirst().get();
        ViewGroup dialog = (ViewGroup) overlay.getChildAt(0);
        ImageView icon = (ImageView) ((ViewGroup) dialog.getChildAt(1)).getChildAt(0);
        for (int i = 0; i < 100 && (dialog.getVisibility() != View.VISIBLE || icon.getDrawable() == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (dialog.getVisibility() != View.VISIBLE) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            System.out.println("no ad shown; overlay removed after 3 s: " + !windowManager.getViews().contains(overlay));
            return;
        }
        ViewGroup texts = (ViewGroup) ((ViewGroup) dialog.getChildAt(1)).getChildAt(1);
        ViewGroup buttons = (ViewGroup) dialog.getChildAt(2);
        System.out.println("title:    " + ((TextView) dialog.getChildAt(0)).getText());
        System.out.println("app name: " + ((TextView) texts.getChildAt(0)).getText());
        System.out.println("content:  " + ((TextView) texts.getChildAt(1)).getText());
        System.out.println("buttons:  " + ((TextView) buttons.getChildAt(0)).getText()
                + " | " + ((TextView) buttons.getChildAt(1)).getText());
        System.out.println("icon set: " + (icon.getDrawable() != null));

        overlay.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        overlay.layout(0, 0, 1280, 720);
        Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/calvatix-window.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window:   target/calvatix-window.png");
    }
}
