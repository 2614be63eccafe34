/*
 * Order matters: the Directions URL is switched to a local DirectionsServer before launch so route
 * queries made afterwards go there, and the fix is given after launch so the bound tracker
 * receives it.
 */
package org.privenor.ontour;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.melvirex.amt.utils.GooglePathBuilder;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.DirectionsServer;

/**
 * Starts the app in Robolectric, its host here: the Directions stand-in on 127.0.0.1, a location
 * fix in the centre of Palermo, the launcher through Detour, and a screenshot in target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class Start {
    @Test
    public void start() throws Exception {
        DirectionsServer directions = DirectionsServer.start();
        GooglePathBuilder.directionsUrl = directions.url();
        OnTourActivity activity = Host.launch();
        Host.giveFix(38.1157, 13.3615);
        // Runs work posted after the fix before the screen is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View screen = activity.getWindow().getDecorView();
        // Measured and laid out at the bitmap's own 800×1600 pixels so the drawing fills it
        // exactly.
        screen.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 800, 1600);
        Bitmap bitmap = Bitmap.createBitmap(800, 1600, Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        // Relative to the working directory; if target/ does not exist the stream throws
        // FileNotFoundException.
        File out = new File("target/screenshot.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
        directions.stop();
    }
}
