/*
 * Runs as a Robolectric test with native graphics, so drawing produces real pixels. Each launcher
 * activity is started as a launcher would start it, and queued main-looper work is run. If the
 * activity finished, the test notes it. Otherwise it prints the visible texts and writes a PNG of
 * the window under target. print walks the view tree depth first, in child order.
 */
package com.belrivik.uptv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The README's start command: each launcher entry under Robolectric, what its screen shows, and a picture of it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        for (ResolveInfo entry : Steps.launcherEntries()) {
            Class<? extends Activity> type = Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
            Activity activity = Steps.launched(type).get();
            // Running posted tasks lets the screen reach the state it settles in after its startup
            // work.
            shadowOf(Looper.getMainLooper()).idle();
            // An activity that finished, whether in onCreate or in the work just run, is reported
            // and skipped, with no texts or picture.
            if (activity.isFinishing()) {
                System.out.println(type.getSimpleName() + ": closes at once");
                continue;
            }

            View root = activity.getWindow().getDecorView();
            System.out.println(type.getSimpleName() + ":");
            print(root);
            // The bitmap takes the decor view's laid-out size, and draw paints the whole window
            // into it.
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            // The path is relative to the working directory, and a later run overwrites the same
            // file.
            File file = new File("target/start-" + type.getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value of 100 does not change the output.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + file.getAbsolutePath());
        }
    }

    /** Prints the shown texts in screen order: each visible TextView (so buttons and fields too) with its text or hint. */
    public static void print(View view) {
        // isShown is false if this view or any ancestor is not visible, so hidden subtrees are
        // skipped entirely.
        if (!view.isShown()) {
            return;
        }
        // Button and EditText extend TextView, so they are caught here. A TextView is not a
        // ViewGroup, so its branch never recurses.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            boolean empty = text.getText().length() == 0;
            // An AppCompatButton showing OK prints as "  Button: OK"; an empty field prints its
            // hint in brackets, or [null] when it has none.
            System.out.println("  " + view.getClass().getSimpleName().replace("AppCompat", "") + (empty ? " [" + text.getHint() + "]" : ": " + text.getText()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
