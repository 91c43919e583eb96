/*
 * Resolves the launcher activity through the package manager and runs it through setup. It then
 * idles the main looper for app.seconds seconds, default one, so posted work and callbacks finish.
 * After that it prints the visible view tree starting from the window's decor view, one indented
 * line per view. Finally it draws that decor view into a PNG at app.screenshot, default
 * target/app-host.png.
 */
package com.cynero.truk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: starts the app under Robolectric the way a launcher would, prints what it shows and
 * saves a picture of it. Its name matches none of Surefire's default test patterns, so plain
 * `mvn test` never runs it. Run it with:  mvn -q test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void run() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
        List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(launch, 0);
        // Takes the first match. If the manifest declares no launcher activity, the list is empty
        // and get throws.
        String name = found.get(0).activityInfo.name;
        launch.setClassName(ctx, name);
        // setup runs create, start, postCreate, resume and visible, so the window has a laid-out
        // decor view to measure and draw.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch).setup().get();
        long seconds = Long.getLong("app.seconds", 1);
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);

        System.out.println("Started " + name + " (application " + ctx.getClass().getName() + ")");
        View root = activity.getWindow().getDecorView();
        dump(root, "");
        File png = new File(System.getProperty("app.screenshot", "target/app-host.png"));
        // The bitmap takes the laid-out root's size. A zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    private static void dump(View v, String indent) {
        // Returning here also skips every child of a hidden or gone view.
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (v.getId() != View.NO_ID) {
            // Ids with no resource entry, such as generated ones, print without a name.
            try { id = " #" + v.getResources().getResourceEntryName(v.getId()); } catch (Resources.NotFoundException e) { id = ""; }
        }
        // Only a TextView with text gets a quoted suffix. For example, a button showing Login
        // prints as Button #login_button "Login" followed by its bounds.
        String text = v instanceof TextView && ((TextView) v).getText().length() > 0 ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text
                + " [" + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "]");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
