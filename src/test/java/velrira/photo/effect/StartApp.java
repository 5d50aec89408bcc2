/*
 * Builds the launcher activity and lets it run for about a second. It then draws its whole window
 * onto a white bitmap and writes the result to target/start-screen.png, with no assertions.
 */
package velrira.photo.effect;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import velrira.photo.effect.UI.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: the README's start command. It starts the launcher activity under Robolectric and
 * writes a PNG of its screen to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 50 rounds of running queued main-looper tasks and sleeping 20 ms give background loads
        // about a second to finish and post their results.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        // The white fill shows wherever the window draws nothing.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        // Fails if the target folder is missing, because FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream(new File("target/start-screen.png"))) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
