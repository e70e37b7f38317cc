/*
 * Robolectric tests of the ad library against the local test server from TestSupport. They drive
 * AdConnect through its constructor, sync, banner and billboard builds, pop-up screens and
 * receivers. Results are checked in the activities started, the views, the static AdConnect and
 * AdClass fields, and the advert rows in DBAdapter. Most tests poll with TestSupport.idleUntil,
 * because syncs, fetches and image loads run on background threads and post back to the main
 * looper.
 */
package com.tortetra.admobi;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.tortetra.TestSupport;
import com.tortetra.admobi.storage.DBAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdConnectTest.SouthAfricaGeocoder.class)
public class AdConnectTest {

    /** The device's geocoder: every place is in South Africa. */
    @Implements(Geocoder.class)
    public static class SouthAfricaGeocoder {
        /**
         * Any coordinates resolve to one address named South Africa, which is the country the
         * constructor test expects from a known fix.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.UK);
            address.setCountryName("South Africa");
            return Collections.singletonList(address);
        }
    }

    private Application app;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // Starts the local server on first use; later calls reuse it.
        TestSupport.servers();
        app = RuntimeEnvironment.getApplication();
        // These fields are static and survive from one test to the next in the same JVM. Each test
        // therefore starts with an empty country, no fetch lock, no billboard or post-call screen
        // marked as showing, and no stored connectivity result.
        AdClass.country = "";
        AdConnect.processingLocked = AdConnect.billboardShowing = AdConnect.PostCallShowing = false;
        AdConnect.isInternetPresent = false;
        // Every permission is granted up front; a single test denies the ones whose absence it
        // checks.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, READ_CONTACTS, ACCESS_FINE_LOCATION, READ_PHONE_STATE);
        // A fully created plain Activity is the host that AdConnect gets as its context.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Returns adClicks and adImpressions of one advert, or null when no row exists, so callers can
     * poll until a sync creates it.
     */
    private static String[] row(DBAdapter db, long id) {
        Cursor cursor = db.getAdvert(id);
        String[] counts = cursor.moveToFirst() ? new String[]{cursor.getString(cursor.getColumnIndex("adClicks")),
                cursor.getString(cursor.getColumnIndex("adImpressions"))} : null;
        cursor.close();
        return counts;
    }

    /**
     * The bitmap width tells the downloaded advert (320 for the banner, 300 for the billboard in
     * the test data) from the loader image that is set first.
     */
    private static boolean loaded(ImageView image, int width) {
        return image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == width;
    }

    /**
     * Waits until the constructor's background sync has stored rows 1 and 2, the adverts the tests
     * expect with an empty country, so later counts have rows to update.
     */
    private AdConnect connectAndSync() throws Exception {
        AdConnect ad = new AdConnect(host);
        DBAdapter db = new DBAdapter(app).open();
        assertTrue(TestSupport.idleUntil(() -> row(db, 1) != null && row(db, 2) != null, 10000));
        return ad;
    }

    @Test
    public void constructorPicksTheCacheAsksForPhoneStateListensForScreenOnAndSyncsItsCountrysAdverts() throws Exception {
        // A GPS fix at -33.92, 18.42 plus the shadow geocoder should give the country "South
        // Africa".
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-33.92);
        here.setLongitude(18.42);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // With storage mounted, the cache path must be the host's external cache dir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Denied phone state makes the constructor request it from the host activity.
        shadowOf(app).denyPermissions(READ_PHONE_STATE);

        new AdConnect(host);
        assertEquals(host.getExternalCacheDir().getAbsolutePath(), AdClass.getCachePath());
        assertEquals("South Africa", AdClass.country);
        assertArrayEquals(new String[]{READ_PHONE_STATE}, shadowOf(host).getLastRequestedPermission().requestedPermissions);
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_ON)));
        DBAdapter db = new DBAdapter(app).open();
        // The country's lists bring adverts 2 and 6, and a newly synced row starts at clicks 0,
        // impressions 0.
        assertTrue(TestSupport.idleUntil(() -> row(db, 2) != null && row(db, 6) != null, 10000));
        assertArrayEquals(new String[]{"0", "0"}, row(db, 6));
    }

    @Test
    public void enabledPopUpsOpenThePostCallScreenAfterACallOnChargingAndOnScreenOn() throws Exception {
        AdConnect ad = new AdConnect(host);
        // Before enablePopUps, neither a call nor charging starts any screen.
        AdConnect.monitorCalls(host, "Incoming", "0712345678");
        AdConnect.actWhenCharging(host);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Turns on all three kinds of pop-up this test uses, with the call-to-action text the
        // screen must show.
        ad.enablePopUps(true, true, true, "Try InstaSave", "placement");
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(facebook);
        AdConnect.monitorCalls(host, "Incoming", "0712345678");
        ActivityController<Activity_PostCall> call =
                Robolectric.buildActivity(Activity_PostCall.class, shadowOf(app).getNextStartedActivity()).setup();
        assertEquals("Incoming call", ((TextView) call.get().findViewById(R.id.callDetailTitle)).getText().toString());
        // Contacts are readable but hold no match, so the number is shown under "Not in
        // phonebook".
        assertEquals("Not in phonebook\n0712345678", ((TextView) call.get().findViewById(R.id.nameAndPhone)).getText().toString());
        assertEquals(View.VISIBLE, call.get().findViewById(R.id.redialButton).getVisibility());
        assertEquals(View.VISIBLE, call.get().findViewById(R.id.saveButton).getVisibility());
        assertEquals("Try InstaSave", ((TextView) call.get().findViewById(R.id.ctaText)).getText().toString());
        TestSupport.idle(100);
        assertTrue(((LinearLayout) call.get().findViewById(R.id.nativeAdContainer)).getChildAt(0) instanceof AdView);

        // While the post-call screen still exists, screen on starts nothing; it is destroyed
        // before the charging and lock-screen steps.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        TestSupport.idle(100);
        assertNull(shadowOf(app).getNextStartedActivity());
        call.destroy();

        // The charging screen reuses Activity_PostCall with the title "Charging ..." and the call
        // details hidden; it is created only through onCreate.
        AdConnect.actWhenCharging(host);
        Activity_PostCall charging = Robolectric.buildActivity(Activity_PostCall.class, shadowOf(app).getNextStartedActivity()).get();
        charging.onCreate(null);
        assertEquals("Charging ...", ((TextView) charging.findViewById(R.id.callDetailTitle)).getText().toString());
        assertEquals(View.GONE, charging.findViewById(R.id.callDetailsWrapper).getVisibility());

        // This time screen on does start a screen, and its source extra marks it as coming from
        // the lock screen.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        TestSupport.idle(100);
        assertEquals(AdConnect.STATE_ON_LOCK_SCREEN, shadowOf(app).getNextStartedActivity().getStringExtra("source"));
    }

    @Test
    public void bannerFromTheAdServerIsShownRotatesEveryMinuteAndClicksOpenTheLandingPage() throws Exception {
        AdConnect ad = connectAndSync();
        AdMobiView view = new AdMobiView(host);
        host.setContentView(view);
        // First banner with an empty country: showing it counts one impression on advert 1 and the
        // tap counts one click.
        ad.buildAd(view);
        ImageView image = view.findViewById(R.id.adHolderImage);
        assertTrue(TestSupport.idleUntil(() -> loaded(image, 320), 10000));
        image.performClick();
        assertEquals("https://shop.example/spring", shadowOf(app).getNextStartedActivity().getDataString());
        assertArrayEquals(new String[]{"1", "1"}, row(new DBAdapter(app).open(), 1));

        // Switching to the country list refetches; idleUntil waits for its five banners without
        // asserting on the result.
        AdClass.country = "South Africa";
        ad.buildAd(view);
        TestSupport.idleUntil(() -> AdClass.bannersArray.size() == 5, 10000);
        image.performClick();
        String first = shadowOf(app).getNextStartedActivity().getDataString();
        // Advancing the main looper past a minute rotates the banner, so the same tap now opens a
        // different landing page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        image.performClick();
        assertNotEquals(first, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void billboardPopupShowsItsImageClosesOpensItsLandingPageAndIsDismissed() throws Exception {
        AdConnect ad = connectAndSync();
        // A null view asks for a billboard, shown in the static PopupWindow AdConnect.pw.
        ad.buildAd(null);
        assertTrue(TestSupport.idleUntil(() -> ad.isBillboardShowing()
                && loaded(AdConnect.pw.getContentView().findViewById(R.id.adLayoutInterstitial), 300), 10000));
        // The close button must both hide the window and clear the showing flag.
        AdConnect.pw.getContentView().findViewById(R.id.close_ad).performClick();
        assertFalse(ad.isBillboardShowing() || AdConnect.pw.isShowing());

        ad.buildAd(null);
        assertTrue(TestSupport.idleUntil(ad::isBillboardShowing, 10000));
        // Tapping the image opens the landing page and dismisses the popup; advert 2 ends with one
        // click and two impressions, one for each show so far.
        AdConnect.pw.getContentView().findViewById(R.id.adLayoutInterstitial).performClick();
        assertEquals("https://fest.example/", shadowOf(app).getNextStartedActivity().getDataString());
        assertFalse(ad.isBillboardShowing() || AdConnect.pw.isShowing());
        assertArrayEquals(new String[]{"1", "2"}, row(new DBAdapter(app).open(), 2));

        ad.buildAd(null);
        assertTrue(TestSupport.idleUntil(ad::isBillboardShowing, 10000));
        // dismissBillboard is the third way out and must clear the same state.
        ad.dismissBillboard();
        assertFalse(ad.isBillboardShowing() || AdConnect.pw.isShowing());
    }

    @Test
    public void anApplicationContextAsksForNoPermissionAndItsBannerTapOpensTheLandingPage() throws Exception {
        // An Application context has no activity to request phone state from, yet the banner still
        // loads and its tap opens the landing page.
        shadowOf(app).denyPermissions(READ_PHONE_STATE);
        AdConnect ad = new AdConnect(app);
        AdMobiView view = new AdMobiView(host);
        ad.buildAd(view);
        ImageView image = view.findViewById(R.id.adHolderImage);
        assertTrue(TestSupport.idleUntil(() -> loaded(image, 320), 10000));
        image.performClick();
        Intent landing = shadowOf(app).getNextStartedActivity();
        assertEquals("https://shop.example/spring", landing.getDataString());
        assertTrue((landing.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);   // else a device refuses it
    }

    @Test
    public void clicksAndImpressionsAreCountedPerAdvertFromTheFirstOne() throws Exception {
        // No sync is awaited and rows 41 and 42 do not exist yet; the first update of each creates
        // its row, so no count is lost.
        AdConnect ad = new AdConnect(host);
        ad.updateAdvertData("clicks", "41");
        ad.updateAdvertData("impressions", "42");
        ad.updateAdvertData("impressions", "42");
        ad.updateAdvertData("clicks", "42");
        DBAdapter db = new DBAdapter(app).open();
        assertArrayEquals(new String[]{"1", "0"}, row(db, 41));
        assertArrayEquals(new String[]{"1", "2"}, row(db, 42));
    }

    @Test
    public void unregisteredLockReceiverOpensNothingOnScreenOn() throws Exception {
        // Pop-ups are enabled with only the third flag set; once the lock receiver is
        // unregistered, screen on must have no effect.
        new AdConnect(host).enablePopUps(false, false, true, "", "");
        AdConnect.unregisterLockReceiver(host);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        TestSupport.idle(100);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void lockIsReleasedWhenNoImageLoadStarts() throws Exception {
        AdConnect ad = connectAndSync();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, buildAd returns with the lock already clear, before any
        // background work.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ad.buildAd(null);
        assertFalse(AdConnect.processingLocked);
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // The billboard list URL is swapped by reflection for a path the server does not serve;
        // the failed fetch must still release the lock, and the URL is restored afterwards.
        java.lang.reflect.Field billboards = AdClass.class.getDeclaredField("URL_BILLBOARDS");
        billboards.setAccessible(true);
        Object served = billboards.get(null);
        billboards.set(null, TestSupport.servers() + "no-such-list/?location=");
        ad.buildAd(null);
        assertTrue(TestSupport.idleUntil(() -> !AdConnect.processingLocked, 10000));
        billboards.set(null, served);

        ad.buildAd(null);
        assertTrue(TestSupport.idleUntil(ad::isBillboardShowing, 10000));
        // A build while a billboard is already showing must also end unlocked.
        ad.buildAd(null);
        assertTrue(TestSupport.idleUntil(() -> !AdConnect.processingLocked, 10000));
        ad.dismissBillboard();

        // Without storage access, the banner build must request it with code 107 and still release
        // the lock.
        shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        ad.buildAd(new AdMobiView(host));
        assertTrue(TestSupport.idleUntil(() -> !AdConnect.processingLocked, 10000));
        assertEquals(107, shadowOf(host).getLastRequestedPermission().requestCode);
    }

    @Test
    public void eachFetchTakesEveryListedAdvertOnceAndReplacesTheList() throws Exception {
        AdConnect ad = connectAndSync();
        AdClass.country = "South Africa";
        for (int fetch = 0; fetch < 2; fetch++) {
            // A stray id 9 is added before each fetch. Afterwards the list holds exactly the five
            // served ids, so each fetch replaces the list rather than appending to it, on the
            // second pass as well.
            AdClass.bannersArray.add(new AdClass.BannerDataObject("9", "", ""));
            ad.buildAd(new AdMobiView(host));
            assertTrue(TestSupport.idleUntil(() -> !AdConnect.processingLocked, 10000));
            Set<String> ids = new HashSet<>();
            for (AdClass.BannerDataObject banner : AdClass.bannersArray) ids.add(banner.getText("id"));
            assertEquals(5, AdClass.bannersArray.size());
            assertEquals(new HashSet<>(java.util.Arrays.asList("1", "3", "4", "5", "6")), ids);
        }
    }
}
