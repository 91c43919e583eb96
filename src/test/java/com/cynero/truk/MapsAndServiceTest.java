/*
 * Checks the map screen and the background location service against the database that Members
 * fills. The map tests cover markers per member, focus on the uid in the uidFocus extra, live
 * moves, map type switching and the return home when the signed-in member turns inactive. The
 * other tests cover the GPS settings prompt, the service's foreground notice and location writes,
 * and alerts on other members' status changes. Each test writes with ref(...).setValue and then
 * calls idle so posted database, sign-in and map callbacks run before it asserts. The permission
 * grant and the signed-in member must be in place before a screen or service is created.
 */
package com.cynero.truk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.cynero.truk.Members.idle;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.bumptech.glide.Glide;
import com.cynero.truk.service.MyService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapsAndServiceTest {

    /**
     * The Robolectric application, used to build intents, grant permissions and fetch system
     * services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    /**
     * Reference below the database root; path may hold slashes, e.g. location/<uid>/lat reaches
     * one field of one member.
     */
    private static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    /**
     * Only builds the controller, so each caller chooses create() or setup() and can check a
     * screen before its map is ready.
     */
    private ActivityController<MapsActivity> openMap(String uidFocus) {
        return Robolectric.buildActivity(MapsActivity.class,
                new Intent(app, MapsActivity.class).putExtra("uidFocus", uidFocus));
    }

    @Test
    public void mapShowsEveryMemberFocusesOneAndSwitchesType() {
        Members.add("budi", "B 1234 XY", "aktif", "normal");
        // Only sari's location is overwritten, so her marker can be told apart from budi's, which
        // keeps the default -6.9, 107.6 that Members writes.
        String sari = Members.add("sari", "D 777 AB", "aktif", "sos");
        // Coordinates and bearing are written as strings, matching how Members stores them.
        ref("location/" + sari + "/lat").setValue("-7.25");
        ref("location/" + sari + "/Long").setValue("112.75");
        ref("location/" + sari + "/bearing").setValue("90");
        Members.signIn("budi");
        // Without this grant no markers are placed, as the next test shows.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        openMap(sari).create().get().map.performClick(); // before the map is ready: nothing
        // A second, fully set-up screen; its markers and camera are the ones checked below.
        MapsActivity activity = openMap(sari).setup().get();
        // A one-element array lets the lambda pass the GoogleMap out; getMapAsync delivers it
        // through the main looper, hence the idle that follows.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(g -> map[0] = g);
        idle();

        // One marker per member, two here; their order is not fixed, so the next line picks sari's
        // by its title.
        assertEquals(2, activity.list.size());
        Marker marker = activity.list.get(0).getTitle().equals("D 777 AB")
                ? activity.list.get(0) : activity.list.get(1);
        assertEquals("D 777 AB", marker.getTitle());
        // The snippet is name and nra joined by a comma and a space.
        assertEquals("sari, NRA-sari", marker.getSnippet());
        assertEquals(90f, marker.getRotation(), 0f);
        assertEquals(-7.25, marker.getPosition().latitude, 0);
        assertEquals(112.75, marker.getPosition().longitude, 0);
        // The camera centres on the member named in uidFocus, sari, at her written coordinates.
        assertEquals(-7.25, map[0].getCameraPosition().target.latitude, 0);
        assertEquals(112.75, map[0].getCameraPosition().target.longitude, 0);
        // A later database change moves the existing marker in place; no new marker is added.
        ref("location/" + sari + "/lat").setValue("-7.5");
        idle();
        assertEquals(-7.5, marker.getPosition().latitude, 0);

        // Items Road, Satellite, Terrain, Hybrid are map types 1 to 4.
        for (int item : new int[] {1, 2, 3, 0}) {
            // Each tap opens the type chooser, and item i selects map type i + 1, e.g. item 0
            // gives type 1. Ending on item 0 checks the switch back from type 3.
            activity.map.performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
            assertEquals(item + 1, map[0].getMapType());
        }
    }

    @Test
    public void withoutPermissionNoMarkersAndAnInactiveMemberGoesHome() {
        String budi = Members.add("budi", "B 1234 XY", "aktif", "normal");
        Members.signIn("budi");
        openMap(budi).setup().destroy();
        MapsActivity activity = openMap(budi).setup().get();
        // No location permission was granted in this test, so no markers are placed.
        assertTrue(activity.list.isEmpty());

        // Setting the signed-in member's own status to tidak aktif sends the open map to
        // BerandaActivity and finishes the map.
        ref("users/" + budi + "/status").setValue("tidak aktif");
        idle();
        assertEquals(BerandaActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity()); // not the closed map too
    }

    @Test
    public void gpsOffAsksForSettingsAndToastsTheAnswer() {
        Members.add("budi", "B 1234 XY", "aktif", "normal");
        Members.signIn("budi");
        // GPS is turned off before the home screen is built, so the screen finds the provider
        // disabled from the start.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        BerandaActivity activity = Robolectric.buildActivity(BerandaActivity.class).setup().get();
        idle();

        // The home screen asks for the system location settings with its REQUEST_LOCATION code and
        // waits for the result.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, asked.intent.getAction());
        assertEquals(BerandaActivity.REQUEST_LOCATION, asked.requestCode);
        // Returning RESULT_OK and then RESULT_CANCELED for the same request shows that each answer
        // gives its own toast.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals("Gps enabled", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Gps Canceled", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Signs the member in before the service is created, since the service works for whoever is
     * signed in, then idles so its sign-in and database callbacks have run.
     */
    private MyService startService(String name) {
        Members.signIn(name);
        MyService service = Robolectric.buildService(MyService.class).create().get();
        idle();
        return service;
    }

    @Test
    public void serviceRunsInForegroundAndWritesEachFix() {
        String budi = Members.add("budi", "B 1234 XY", "aktif", "normal");
        // The permission must be granted before the service is created.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MyService service = startService("budi");
        Notification notice = shadowOf(service).getLastForegroundNotification();
        assertEquals("Location Service", notice.extras.getString(Notification.EXTRA_TITLE));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-6.25);
        fix.setLongitude(106.75);
        fix.setBearing(180f);
        // Each delivered fix writes lat, Long and bearing under location/<uid> as strings, e.g.
        // bearing 180f is stored as "180.0".
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        assertEquals("-6.25", Members.read("location/" + budi + "/lat"));
        assertEquals("106.75", Members.read("location/" + budi + "/Long"));
        assertEquals("180.0", Members.read("location/" + budi + "/bearing"));

        // Once the member is inactive a later fix is not written, so lat keeps -6.25 rather than
        // -6.5.
        ref("users/" + budi + "/status").setValue("tidak aktif");
        idle();
        fix.setLatitude(-6.5);
        fix.setElapsedRealtimeNanos(Duration.ofSeconds(11).toNanos()); // past the update interval
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        assertEquals("-6.25", Members.read("location/" + budi + "/lat"));
    }

    @Test
    public void anotherMembersSosOrKopdarAlertsButOwnChangeDoesNot() {
        String budi = Members.add("budi", "B 1234 XY", "aktif", "normal");
        String sari = Members.add("sari", "D 777 AB", "aktif", "normal");
        // Registers a 1000 ms length for the alarm sound's data source, so the shadow player can
        // be prepared and started.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + app.getPackageName() + "/" + R.raw.smoke_alarm), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> alarms = new ArrayList<>();
        // Collects each player the app creates, so the test can count alarm players and read their
        // state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> alarms.add(shadow));
        startService("budi");
        ref("users/" + budi + "/phone").setValue("0812"); // still aktif: no second alert listener
        idle();
        // Exactly one player exists after the phone edit, so changing a users field while still
        // aktif creates no second alarm.
        assertEquals(1, alarms.size());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        ShadowNotificationManager notices = shadowOf(manager);

        // A change to the member's own statusKendaraan posts no notification 5 and leaves the
        // alarm only prepared.
        ref("statuses/" + budi + "/statusKendaraan").setValue("sos");
        idle();
        assertNull(notices.getNotification(5));
        assertEquals(ShadowMediaPlayer.State.PREPARED, alarms.get(0).getState());

        // Another member's sos starts the alarm and posts notification 5, which opens MapsActivity
        // focused on that member.
        ref("statuses/" + sari + "/statusKendaraan").setValue("sos");
        idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, alarms.get(0).getState());
        assertOpens(notices.getNotification(5), MapsActivity.class, sari);
        // The title is name and nra joined by a comma, followed by " dalam masalah".
        assertEquals("sari, NRA-sari dalam masalah", notices.getNotification(5).extras.getString(Notification.EXTRA_TITLE));

        // kopdar posts a separate notification, id 6, which opens MapsActivity2 instead of
        // MapsActivity.
        ref("statuses/" + sari + "/statusKendaraan").setValue("kopdar");
        idle();
        assertOpens(notices.getNotification(6), MapsActivity2.class, sari);

        // Once the signed-in member is inactive and earlier notices are cancelled, a new sos from
        // another member posts nothing.
        ref("users/" + budi + "/status").setValue("tidak aktif");
        idle();
        manager.cancelAll();
        ref("statuses/" + sari + "/statusKendaraan").setValue("sos");
        idle();
        assertEquals(0, notices.size());
    }

    /**
     * Reads the intent saved in the notification's PendingIntent and checks its target screen and
     * its uidFocus extra.
     */
    private static void assertOpens(Notification notice, Class<?> screen, String uid) {
        Intent intent = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(uid, intent.getStringExtra("uidFocus"));
    }
}
