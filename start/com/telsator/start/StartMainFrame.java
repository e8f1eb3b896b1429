/*
 * Start command (host set-up, not a test): runs MainFrame under Robolectric as a launcher would,
 * prints the window's view tree and writes a PNG screenshot of it.
 * mvn -q test-compile exec:java [-Dexec.args="ISSUE_FOLDER [PNG_PATH]"]
 * Without ISSUE_FOLDER the bundled magazine opens; PNG_PATH defaults to target/mainframe.png.
 */
package com.telsator.start;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.telsator.apis.DMExternal;
import com.telsator.mainframe.MainFrame;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

public class StartMainFrame {
    /**
     * Runs Run through JUnitCore so that RobolectricTestRunner builds the Android sandbox. Each
     * failure's stack trace goes to stderr, and the process exits with 0 only when the run
     * succeeds.
     */
    public static void main(String[] args) {
        // System properties reach the Robolectric sandbox, which loads its own copy of the classes.
        System.setProperty("start.issue", args.length > 0 ? args[0] : "");
        System.setProperty("start.png", args.length > 1 ? args[1] : "target/mainframe.png");
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode makes drawing into a Bitmap produce real pixels, which the screenshot
     * depends on.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void start() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            String issue = System.getProperty("start.issue");
            // An empty issue gives the same MAIN/LAUNCHER intent a home screen would send;
            // otherwise DMExternal builds a reader intent for the issue folder.
            Intent intent = issue.isEmpty()
                    ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                            .setClass(context, MainFrame.class)
                    : DMExternal.buildReaderIntent(context, issue, 0);
            MainFrame activity = Robolectric.buildActivity(MainFrame.class, intent).setup().get();
            // Idling the main looper runs any tasks that are still posted, so the printed tree and
            // the screenshot show the settled screen.
            shadowOf(Looper.getMainLooper()).idle();
            View decor = activity.getWindow().getDecorView();
            print(decor, 0);
            // createBitmap rejects a width or height of zero, so an unmeasured decor view still
            // yields a 1x1 bitmap instead of an exception.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                    Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File(System.getProperty("start.png")).getAbsoluteFile();
            // The path is absolute, so getParentFile() is never null, and mkdirs() creates a
            // missing target folder for the default path.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png);
        }

        /**
         * Prints the tree depth first, one line per view with two spaces of indent per level: for
         * example, a TextView with id title at depth 2 prints as `    TextView #title visible
         * 200x40 "Hello"`.
         */
        private static void print(View view, int depth) {
            StringBuilder line = new StringBuilder("  ".repeat(depth)).append(view.getClass().getSimpleName());
            if (view.getId() != View.NO_ID) {
                try {
                    // getResourceEntryName throws for an id that has no resource entry, such as
                    // one generated at runtime; the line is then printed without a name.
                    line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
                } catch (RuntimeException unnamed) {
                    // an id without a resource name
                }
            }
            int v = view.getVisibility();
            // Any value other than VISIBLE or INVISIBLE is printed as gone.
            line.append(v == View.VISIBLE ? " visible" : v == View.INVISIBLE ? " invisible" : " gone");
            // Width and height stay 0x0 for a view that has not been laid out.
            line.append(' ').append(view.getWidth()).append('x').append(view.getHeight());
            if (view instanceof TextView) {
                line.append(" \"").append(((TextView) view).getText()).append('"');
            }
            System.out.println(line);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i), depth + 1);
                }
            }
        }
    }
}
