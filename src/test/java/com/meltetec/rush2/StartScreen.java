/*
 * Launches the app as a user would, through the splash screen and then MainActivity, and renders
 * MainActivity's window into a PNG image. Native graphics mode makes drawing produce real pixels,
 * and the qualifiers fix the screen to 360x640 dp at xhdpi, which is 720x1280 px.
 */
package com.meltetec.rush2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.meltetec.rush2.ui.activity.MainActivity;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric: SplashActivity, then MainActivity, drawn to
 * target/main-activity.png. Run with: mvn test -Dtest=StartScreen
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreen {

    @Test
    public void drawMainActivity() throws IOException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, StartTest.start()).setup().get();
        Jobs.await(() -> true);
        View decor = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so setup() must have measured and laid
        // it out first, or the size would be zero and createBitmap would throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/main-activity.png")) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
