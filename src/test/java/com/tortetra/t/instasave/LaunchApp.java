/*
 * Starts the app's launcher activity under Robolectric and then runs the launch.steps taps and
 * typing against whichever activity is current. The start and settle methods call each other.
 * After the launch and after every step, settle idles the main looper and follows an activity the
 * current one started in this package, so the activity field always holds the newest screen. At
 * the end, print walks the view tree depth-first; only the saved-file listing and the PNG come
 * from outside that walk.
 */
package com.tortetra.t.instasave;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tortetra.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): starts the app the way a launcher does, as a user who allows
 * the permissions it asks for. -Dlaunch.steps="tap:btnGetStarted type:etURL=<link> tap:btnDownload"
 * taps views and types into them by id; then it prints what the screen shows and writes
 * target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    /**
     * The screen that steps, printing and the screenshot act on. Only start assigns it, so
     * following each started activity moves all later work onto the new screen.
     */
    private Activity activity;

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants exactly the permissions the manifest requests, so the activities' permission
        // checks pass without any prompt.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Launcher activity: " + launcher.getComponent().getClassName());
        start(launcher);
        // With the property unset, the default "" splits into one empty string, which the isEmpty
        // check skips. A value of "tap:btnGetStarted type:etURL=x" gives two steps, run in order.
        for (String step : System.getProperty("launch.steps", "").trim().split("\\s+")) {
            if (step.isEmpty()) continue;
            String[] parts = step.split(":", 2)[1].split("=", 2);
            // The id is found by its resource name at run time, so any view id in the app's R can
            // be used without compiling it in.
            View view = activity.findViewById(app.getResources().getIdentifier(parts[0], "id", app.getPackageName()));
            System.out.println("> " + step);
            // A type step moves focus to the field first, as a finger tapping into it would. A tap
            // leaves focus where it already is.
            shadowOf(activity).setCurrentFocus(step.startsWith("type:") ? view : activity.getWindow().getDecorView().findFocus());
            if (step.startsWith("type:")) {
                ((EditText) view).setText(parts[1]);
            } else {
                view.performClick();
            }
            // Settling after each step lets work posted by the tap or typing finish, including a
            // newly started activity, before the next step looks up its view.
            settle();
        }
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        View screen = activity.getWindow().getDecorView();
        print(screen);
        // getShownDialogs also lists dialogs that were shown and later dismissed, so only the ones
        // still showing are printed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("Dialog:");
                print(dialog.getWindow().getDecorView());
            }
        }
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "InstaSave");
        // When the folder does not exist yet, an empty array stands in, so nothing is listed and
        // listFiles is not called.
        for (File file : folder.exists() ? folder.listFiles() : new File[0]) {
            System.out.println("DCIM/InstaSave/" + file.getName() + ": " + file.length() + " bytes");
        }
        // The bitmap takes the laid-out size of the decor view. The NATIVE graphics mode on the
        // class makes draw produce real pixels.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The relative path resolves against the working directory, so the target folder must
        // already exist there.
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/launch.png");
    }

    private void start(Intent intent) throws Exception {
        // Loads the class named by the intent's component. asSubclass throws if that class is not
        // an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out before settle idles.
        activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
    }

    /** Lets the main looper run a few seconds, then follows the activity that was started. */
    private void settle() throws Exception {
        TestSupport.idle(3000);
        // getNextStartedActivity removes the oldest intent not yet consumed, so each started
        // activity is followed at most once. Because start calls settle again, a chain of
        // activities is followed to its end.
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Intents with no component, and activities of other packages, are only left in the queue.
        // Only this app's own activities become the new screen.
        if (next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(activity.getPackageName())) {
            System.out.println(activity.getClass().getSimpleName() + " started " + next.getComponent().getShortClassName());
            start(next);
        }
    }

    /**
     * Prints, depth first, the text of each TextView, or its hint in parentheses when the text is
     * empty, with line breaks shown as " / ". A view that isn't VISIBLE ends the walk for its
     * whole subtree. AdMobiExample reuses this method.
     */
    public static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "(" + text.getHint() + ")";
            if (!shown.isEmpty()) System.out.println("  " + shown.replace("\n", " / "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
