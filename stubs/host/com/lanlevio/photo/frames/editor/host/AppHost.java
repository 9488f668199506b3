/*
 * Stand-in for the device: Robolectric is this app's host here. AppHost starts the launcher
 * activity of the manifest with the content server running, runs the main looper until the screen
 * settles, writes a screenshot PNG and prints its path and the screen's texts. Run it with the
 * README's start command; tests use its settle, screenshot and texts helpers.
 */
package com.lanlevio.photo.frames.editor.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        ContentServer.start();
        try {
            android.content.Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            settle(activity);
            File png = screenshot(activity, "start");
            System.out.println("Screenshot: " + png.getAbsolutePath());
            System.out.println("Texts: " + texts(activity));
        } finally {
            ContentServer.stop();
        }
    }

    /** Runs the main looper, letting background work finish, until the screen stops changing (20 s at most). */
    public static void settle(Activity activity) throws InterruptedException {
        String last = null;
        int steady = 0;
        long end = System.currentTimeMillis() + 20000;
        while (steady < 15 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(40);
            String now = signature(activity.getWindow().getDecorView());
            steady = now.equals(last) ? steady + 1 : 0;
            last = now;
        }
    }

    private static String signature(View view) {
        StringBuilder out = new StringBuilder(view.getClass().getSimpleName()).append(view.getVisibility());
        if (view instanceof TextView) out.append(((TextView) view).getText());
        if (view instanceof ImageView) out.append(((ImageView) view).getDrawable() != null);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            out.append('[');
            for (int i = 0; i < group.getChildCount(); i++) out.append(signature(group.getChildAt(i)));
            out.append(']');
        }
        return out.toString();
    }

    /** The texts of the visible TextViews on the activity's screen, in tree order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Draws the activity's window into target/screenshots/NAME.png. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
