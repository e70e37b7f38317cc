/*
 * Uses the AdMobi library the way an app would. ExampleActivity shows an AdMobiView and asks
 * AdConnect for both a banner and a billboard popup. run grants the permissions the library is
 * given, idles five seconds so the ads can load, and prints what the banner and the popup display.
 * It then calls the static hooks that an app's call and power receivers would call. After each
 * hook, show takes the activity that hook started, builds it as Activity_PostCall, and prints its
 * text through LaunchApp.print. Finally it unregisters the lock receiver.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.tortetra.TestSupport;
import com.tortetra.admobi.Activity_PostCall;
import com.tortetra.admobi.AdConnect;
import com.tortetra.admobi.AdMobiView;
import com.tortetra.admobi.R;
import com.tortetra.t.instasave.LaunchApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's example: an app's part in using AdMobi, run under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class AdMobiExample {

    /** An app's screen with an AdMobi banner. */
    public static class ExampleActivity extends Activity {
        /**
         * Left package-visible so that run can read the connection and the banner straight from
         * the activity.
         */
        AdConnect adConnect;
        AdMobiView banner;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            banner = new AdMobiView(this);
            setContentView(banner);
            adConnect = new AdConnect(this);
            adConnect.enablePopUps(true, true, true, "Thanks for using InstaSave!", "YOUR_FB_PLACEMENT_ID");
            adConnect.buildAd(banner);   // banners in the view, rotated every minute
            adConnect.buildAd(null);     // a billboard popup, once the banner is up
        }
    }

    @Test
    public void run() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS);
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Lets the ad loads posted during setup finish before anything is read.
        TestSupport.idle(5000);
        System.out.println("Banner in the AdMobiView: " + image(activity.banner.findViewById(R.id.adHolderImage)));
        // The newest popup window the application's shadow recorded, taken as the billboard.
        PopupWindow billboard = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        System.out.println("Billboard popup showing: " + activity.adConnect.isBillboardShowing() + ", "
                + image(billboard.getContentView().findViewById(R.id.adLayoutInterstitial)));
        activity.adConnect.dismissBillboard();

        // Each hook is followed directly by show, which consumes the intent that hook started, so
        // each print belongs to its own hook.
        AdConnect.monitorCalls(activity, "Incoming", "0712345678");   // from the app's call receiver
        show(activity);
        AdConnect.actWhenCharging(activity);                          // from the app's power receiver
        show(activity);
        AdConnect.unregisterLockReceiver(activity);
    }

    private static String image(ImageView view) {
        // A missing view, or a drawable that is not a BitmapDrawable, gives "no image". Otherwise
        // the result is width x height, as in "320x50 image".
        if (view == null || !(view.getDrawable() instanceof BitmapDrawable)) return "no image";
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getWidth() + "x" + bitmap.getHeight() + " image";
    }

    private static void show(Activity activity) {
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // The printed line names the started activity and its "source" extra.
        System.out.println("Opened " + opened.getComponent().getShortClassName() + " (" + opened.getStringExtra("source") + "):");
        // Robolectric only records a started intent, so the screen is built here from that intent
        // to print what it shows.
        LaunchApp.print(Robolectric.buildActivity(Activity_PostCall.class, opened).setup().get().getWindow().getDecorView());
    }
}
