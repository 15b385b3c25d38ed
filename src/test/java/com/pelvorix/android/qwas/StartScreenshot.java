/*
 * Renders the keyboard as the tests build it into PNG files: once with the first-use tutorial over
 * the keys, and once after Back has closed it. NATIVE graphics mode produces real pixels. The
 * qualifier fixes a 400 by 800 dp screen, so the layout is the same on every run.
 */
package com.pelvorix.android.qwas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.InputType;
import android.view.View;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start command (README): QWAS in its host, its input view drawn to target/qwas-start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class StartScreenshot {
    @Test
    public void start() throws Exception {
        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        // First use shows the tutorial over the keys; Back closes it.
        draw(host, "target/qwas-tutorial.png");
        // Back first closes the tutorial; 100 ms of fake time lets its dismissal run before the
        // second drawing.
        host.keyboardView.handleBack();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        draw(host, "target/qwas-start.png");
    }

    // Robolectric's Camera leaves the matrix that CubeView tilts with unset, so each cube is drawn
    // again on a canvas of its own and copied to its place, under the tutorial if it shows.
    private static void draw(ImeHost host, String file) throws Exception {
        View view = host.keyboardView;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        int[] origin = new int[2];
        view.getLocationInWindow(origin);
        for (CubeView cube : host.cubes()) {
            int[] at = new int[2];
            cube.getLocationInWindow(at);
            Bitmap face = Bitmap.createBitmap(cube.getWidth(), cube.getHeight(), Bitmap.Config.ARGB_8888);
            cube.draw(new Canvas(face));
            // The offset is the cube's window position minus the view's: a cube at (220, 640) in a
            // view at (0, 600) is drawn at (220, 40).
            canvas.drawBitmap(face, at[0] - origin[0], at[1] - origin[1], null);
        }
        // The tutorial is taken as the parent of the view with id 1000.
        View tutorial = view.findViewById(1000) == null ? null : (View) view.findViewById(1000).getParent();
        if (tutorial != null) {
            // Moves to the tutorial's left and top within its parent; drawn last, so it covers the
            // redrawn cubes.
            canvas.translate(tutorial.getLeft(), tutorial.getTop());
            tutorial.draw(canvas);
        }
        // The target directory must exist, or FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
