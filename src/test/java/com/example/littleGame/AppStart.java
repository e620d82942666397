/*
 * Starts the app through Host against the local game server and waits up to five seconds for the
 * suggestion icons. It then prints the screen class, the requested orientation, the current game,
 * the loaded URL and the number of suggestions. Last, it renders the window at 1080 by 1920 into a
 * PNG. It is mainly a run-and-look harness: it fails only when no game screen comes up, or when
 * measuring, drawing or writing the file throws.
 */
package com.example.littleGame;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.calsanex.txmmfmz.R;
import com.example.littleGame.game.GameUtil;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import wendu.dsbridge.DWebView;

/**
 * The start command (mvn -q test -Pstart): opens the app as a user would, against the game server
 * stand-in, prints what the game screen shows and draws it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.reset();
        Host.server();
        // The app's HTTP calls go to the address in littlegame.api, which is printed here.
        System.out.println("game server: " + System.getProperty("littlegame.api"));
        BaseActivity game = Host.launch();
        if (game == null) {
            throw new AssertionError("no game screen came up");
        }
        ViewGroup list = game.findViewById(R.id.matrix_list);
        // Let the suggestions' icons arrive before drawing.
        Host.runUntil(() -> allShown(list), 5000);

        DWebView webView = game.findViewById(R.id.webview);
        System.out.println("screen:      " + game.getClass().getSimpleName() + " (requested orientation " + game.getRequestedOrientation() + ")");
        System.out.println("game:        " + GameUtil.getInstance().getAppId());
        System.out.println("loaded:      " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("suggestions: " + list.getChildCount() + " in the drawer");

        View root = game.getWindow().getDecorView();
        // Measured and laid out by hand at exactly 1080x1920, so the view tree matches the bitmap
        // it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // With NATIVE graphics mode the canvas draws real pixels into this bitmap.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("drawn:       target/screen.png");
    }

    /**
     * True only when the list has children and every child's item_icon is VISIBLE. An empty list
     * counts as not shown, so the wait goes on until items arrive.
     */
    private static boolean allShown(ViewGroup list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.item_icon).getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return list.getChildCount() > 0;
    }
}
