/*
 * A manual run that starts the app as a user would and prints the visible text of the first screen
 * as an indented tree. The launcher activity is found through the package manager and driven to
 * resumed by Robolectric. The main looper is idled before anything is read, so work posted during
 * startup shows up. print walks the view tree depth-first, and the optional PNG is drawn from the
 * same root view.
 */
package com.lanvenex.cast;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): launches the manifest's launcher activity under Robolectric, lets the main
 * looper run, and prints what the screen shows; with -Dstart.png=<file> it also writes a PNG.
 * Run only by name (mvn test -Dtest=AppStart), not in the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Restricting the intent to the app's package keeps launcher activities of other packages
        // out.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.lanvenex.cast");
        // The first match is used. If there is no launcher activity, get(0) throws and the run
        // fails.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup drives the activity through create, start, resume and becoming visible.
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("== " + type.getName());
        // A showing dialog covers the activity, so its window is printed instead. A dismissed
        // dialog falls back to the activity's window.
        View root = ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog().getWindow().getDecorView()
                : activity.getWindow().getDecorView();
        print(root, "");
        String png = System.getProperty("start.png");
        if (png != null) {
            // createBitmap refuses a zero width or height, so a view that was never laid out still
            // gives a 1x1 image.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(png))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screen written to " + png);
        }
    }

    private static void print(View view, String indent) {
        // INVISIBLE and GONE views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only TextViews with text are printed. Containers just add two spaces of indent for their
        // children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
