package com.lordalix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): runs the app in its host, Robolectric, as a device would. It brings up the
 * backend stand-in, opens the manifest's launcher activity in the manifest's application class, lets
 * timers and callbacks run, follows each screen the app opens, tells which screen it reached and saves a
 * PNG of each screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void run() throws Exception {
        // The backend starts before the app opens, so its first requests get answered.
        Host.backend();
        // The launch intent comes from the manifest's launcher activity. Without one it is null
        // and the next line fails.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Activity screen = Host.open(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        // Follows at most five screens, and stops early when a screen opens nothing within its
        // wait.
        for (int step = 0; screen != null && step < 5; step++) {
            System.out.println("screen: " + screen.getClass().getSimpleName());
            save(screen, step);
            Activity next = null;
            // let the screen's own timers run, up to 10 s of the app's time
            for (int i = 0; i < 100 && next == null; i++) {
                // The real sleep lets reply threads run while the looper's clock advances 100 ms.
                // 100 rounds give up to 10 s of app time.
                Thread.sleep(100);
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Host.settle();
                next = Host.next();
            }
            screen = next;
        }
    }

    private static void save(Activity activity, int step) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Math.max keeps both sides at least 1, because createBitmap rejects a zero width or
        // height before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir,
                step + "-" + activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/screens/" + step + "-" + activity.getClass().getSimpleName() + ".png");
    }
}
