/*
 * Drives BerandaActivity under Robolectric against member records that Members creates, signs in
 * and waits on. Each test changes the database through set, which idles so the activity's
 * listeners have run before anything is checked. Assertions read views, started activities and
 * services, toasts, dialogs and database nodes. The h2000dp qualifier gives a screen tall enough
 * for every member row to be attached at once, which rows depends on.
 */
package com.cynero.truk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.cynero.truk.Members.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.IInAppBillingService;
import com.bumptech.glide.Glide;
import com.cynero.truk.adapter.MemberAdapter;
import com.cynero.truk.app.MumlaActivity;
import com.cynero.truk.service.MyService;
import com.cynero.truk.util.AllMethods;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class BerandaActivityTest {

    @After
    public void tearDown() {
        // Glide keeps a process-wide instance; tearing it down keeps one test's image requests out
        // of the next.
        Glide.tearDown();
    }

    private static void set(String path, Object value) {
        // A null value removes the node in Firebase, which the tests use to simulate missing
        // fields and records.
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    private static BerandaActivity home(String name) {
        Members.signIn(name);
        return Robolectric.buildActivity(BerandaActivity.class).setup().get();
    }

    private static Intent next(BerandaActivity activity) {
        // Pops the next started activity, so each call consumes one intent, and returns null when
        // none is pending.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String opened(BerandaActivity activity) {
        return next(activity).getComponent().getClassName();
    }

    private static int shown(BerandaActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static int icon(View view) {
        // Compares drawables by the resource id they were created from, so assertions name mipmaps
        // instead of comparing bitmaps.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String dialogText() {
        // Reads the message text of the most recent dialog from its window.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    /** The rows on screen by plate. */
    private static TreeMap<String, View> rows(BerandaActivity activity) {
        ViewGroup list = activity.findViewById(R.id.member_recycler_view);
        // Keys rows by their plate text, so the key set prints sorted, for example [D 777 AB, F 55
        // CD]. Only rows currently attached to the list are seen.
        TreeMap<String, View> rows = new TreeMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.put(text(list.getChildAt(i), R.id.polnumb_list_text_view), list.getChildAt(i));
        }
        return rows;
    }

    private static int marker(BerandaActivity activity, String plate) {
        return icon(rows(activity).get(plate).findViewById(R.id.status_kendaraan2_image_view));
    }

    private static Intent click(BerandaActivity activity, String plate, int button) {
        // Clicks a button inside that plate's row and returns the intent it started, or null if
        // none.
        rows(activity).get(plate).findViewById(button).performClick();
        return next(activity);
    }

    @Test
    public void homeCardFollowsTheMembersRecord() {
        String uid = Members.add("budi", "b 1234 xy", "aktif", "kopdar");
        BerandaActivity activity = home("budi");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        // The plate was stored lowercase and the card shows it upper-cased, followed by the name,
        // NRA and region on separate lines.
        assertEquals("B 1234 XY\nbudi\nNRA-budi\nBandung, Jawa Barat", text(activity.findViewById(R.id.rl), R.id.desc));
        assertEquals(R.mipmap.kopdar, icon(activity.findViewById(R.id.status_kendaraan_image_view)));
        assertEquals(View.VISIBLE, shown(activity, R.id.beranda_search_view));
        assertEquals(View.GONE, shown(activity, R.id.rlb));
        app.getNextStartedService(); // Checkout binding the store's billing service
        // An active member's home starts MyService; going inactive later stops it.
        assertEquals(MyService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        // Opening home writes the app version into the member's record.
        assertEquals("12.04", Members.read("users/" + uid + "/version"));
        assertEquals("b 1234 xy", AllMethods.NRA);
        assertEquals("budi", AllMethods.name);
        assertEquals("Bandung, Jawa Barat", AllMethods.region);

        set("users/" + uid + "/status", "tidak aktif");
        assertEquals(View.GONE, shown(activity, R.id.beranda_search_view));
        assertEquals(View.VISIBLE, shown(activity, R.id.rlb));
        assertEquals(MyService.class.getName(), app.getNextStoppedService().getComponent().getClassName());

        set("users/" + uid + "/status", "kick");
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(LoginActivity.class.getName(), opened(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void vehicleOutSignsOutAndMissingDataAsksForIt() {
        String uid = Members.add("budi", "B 1234 XY", "aktif", "normal");
        BerandaActivity out = home("budi");
        set("users/" + uid + "/statusKendaraan", "keluar");
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(LoginActivity.class.getName(), opened(out));

        uid = Members.add("sari", "D 777 AB", "tidak aktif", "normal");
        set("users/" + uid + "/nra", null);
        set("users/" + uid + "/polnum", null);
        set("users/" + uid + "/statusKendaraan", null);
        BerandaActivity incomplete = home("sari");
        assertEquals(UpdateActivity1.class.getName(), opened(incomplete));
        assertEquals("Your Data Not Valid", ShadowToast.getTextOfLatestToast());
        // Clearing the UpdateActivity1 start lets next return the map intent.
        shadowOf(incomplete).clearNextStartedActivities();
        incomplete.findViewById(R.id.map_image_view).performClick();
        assertEquals(MapsActivity2.class.getName(), opened(incomplete));

        uid = Members.add("joko", "Z 9 JK", "aktif", "normal");
        set("users/" + uid, null);
        assertEquals(UpdateActivity1.class.getName(), opened(home("joko")));
    }

    @Test
    public void signedOutHomeOnlySendsToSignIn() {
        // Only create runs, with nobody signed in. That alone must send the member to sign-in and
        // finish the activity.
        ActivityController<BerandaActivity> home = Robolectric.buildActivity(BerandaActivity.class).create();
        assertEquals(LoginActivity.class.getName(), opened(home.get()));
        assertTrue(home.get().isFinishing());
        home.destroy();
    }

    @Test
    public void homeListenersEndWithSignOutAndDestroy() {
        String uid = Members.add("budi", "B 1234 XY", "aktif", "normal");
        Members.signIn("budi");
        ActivityController<BerandaActivity> first = Robolectric.buildActivity(BerandaActivity.class).setup();
        ActivityController<BerandaActivity> second = Robolectric.buildActivity(BerandaActivity.class).setup(); // as after a profile save
        set("users/" + uid + "/status", "kick");
        // The kick reaches both instances, so each one registered its own listener.
        assertTrue(first.get().isFinishing() && second.get().isFinishing());
        first.destroy();
        second.destroy();
        // Cleared so that any start from a listener surviving destroy would show up below.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Members.signIn("budi");
        set("users/" + uid + "/statusKendaraan", "keluar");
        // Nothing is started after destroy, even though a signed-in member's vehicle goes keluar.
        assertNull(next(first.get()));
    }

    @Test
    public void memberListShowsOtherActiveMembersLiveAndSearches() {
        Members.add("budi", "B 1234 XY", "aktif", "normal");
        String sari = Members.add("sari", "D 777 AB", "aktif", "sos");
        String andi = Members.add("andi", "F 55 CD", "aktif", "normal");
        String joko = Members.add("joko", "Z 9 JK", "tidak aktif", "kopdar");
        BerandaActivity activity = home("budi");
        // The list holds active members other than the viewer: budi is excluded as the signed-in
        // member, and joko as inactive.
        assertEquals("[D 777 AB, F 55 CD]", rows(activity).keySet().toString());
        // Rows show the name upper-cased, then NRA and region, without the plate.
        assertEquals("SARI\nNRA-sari\nBandung, Jawa Barat", text(rows(activity).get("D 777 AB"), R.id.desc));
        // Row markers use the b variants of the status mipmaps, such as sos to sosb.
        assertEquals(R.mipmap.sosb, marker(activity, "D 777 AB"));
        assertEquals(R.mipmap.normalb, marker(activity, "F 55 CD"));

        set("users/" + joko + "/status", "aktif");
        set("users/" + andi + "/polnum", "F 56 CD");
        set("users/" + sari + "/status", "tidak aktif");
        // The list follows the database live. joko turning active adds him, andi's new plate
        // re-keys his row, and sari turning inactive drops her.
        assertEquals("[F 56 CD, Z 9 JK]", rows(activity).keySet().toString());
        assertEquals(R.mipmap.kopdarb, marker(activity, "Z 9 JK"));

        SearchView search = activity.findViewById(R.id.beranda_search_view);
        // Search ignores case and matches a name or a plate: JOKO finds joko, and f 56 finds F 56
        // CD. setQuery without submit fires the text-change path, and idle lets the filtered list
        // settle.
        search.setQuery("JOKO", false);
        idle();
        assertEquals("[Z 9 JK]", rows(activity).keySet().toString());
        search.setQuery("f 56", false);
        idle();
        assertEquals("[F 56 CD]", rows(activity).keySet().toString());
    }

    @Test
    public void rowButtonsOpenTheMapAndWhatsApp() {
        Members.add("budi", "B 1234 XY", "aktif", "normal");
        String sari = Members.add("sari", "D 777 AB", "aktif", "sos");
        String andi = Members.add("andi", "F 55 CD", "aktif", "normal");
        set("users/" + sari + "/phone", "628111");
        set("users/" + Members.add("rini", "G 3 RN", "aktif", "normal") + "/phone", "");
        set("users/" + sari + "/photo", null);
        BerandaActivity activity = home("budi");

        // An SOS member's map button opens MapsActivity and any other member's opens
        // MapsActivity2. Both pass the member's uid as uidFocus.
        Intent map = click(activity, "D 777 AB", R.id.map2_image_view);
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(sari, map.getStringExtra("uidFocus"));
        map = click(activity, "F 55 CD", R.id.map2_image_view);
        assertEquals(MapsActivity2.class.getName(), map.getComponent().getClassName());
        assertEquals(andi, map.getStringExtra("uidFocus"));

        Intent chat = click(activity, "F 55 CD", R.id.whatsapp_image_view);
        assertEquals("com.whatsapp", chat.getPackage());
        // andi's phone was never overwritten here, so the link uses the number his record was
        // created with. The text joins the viewer's name, plate and region, with no space after
        // dari.
        assertEquals("https://api.whatsapp.com/send?phone=+628123456789&text=from I.M.N App. Hai andi."
                + " saya budi, B 1234 XY, dariBandung, Jawa Barat.", chat.getDataString());
        // The stored phone goes into the link as is. rini's empty phone yields an empty phone
        // parameter rather than a fallback.
        chat = click(activity, "D 777 AB", R.id.whatsapp_image_view);
        assertTrue(chat.getDataString().startsWith("https://api.whatsapp.com/send?phone=628111&"));
        chat = click(activity, "G 3 RN", R.id.whatsapp_image_view);
        assertTrue(chat.getDataString().startsWith("https://api.whatsapp.com/send?phone=&"));

        // a row that showed another member's photo, bound again to sari (no photo)
        RecyclerView list = activity.findViewById(R.id.member_recycler_view);
        View row = rows(activity).get("F 55 CD");
        ImageView photo = row.findViewById(R.id.profil_list_image_view);
        // A different image goes in first, so the assertion proves that binding replaces it.
        photo.setImageResource(R.mipmap.kopdar);
        ((MemberAdapter) list.getAdapter()).onBindViewHolder((MemberAdapter.MainHolder) list.getChildViewHolder(row),
                list.getChildAdapterPosition(rows(activity).get("D 777 AB")));
        // A member with no photo gets the ic_stub placeholder, not whatever image the recycled row
        // held.
        assertEquals(R.drawable.ic_stub, icon(photo));
    }

    @Test
    public void markerDialogWritesTheChosenStatusEverywhere() {
        String uid = Members.add("budi", "B 1234 XY", "aktif", "sos");
        BerandaActivity activity = home("budi");
        View status = activity.findViewById(R.id.status_kendaraan_image_view);
        // Parallel arrays: index i gives the dialog choice, expected icon, stored value and toast
        // word, tried in the order normal, kopdar, sos.
        int[] choices = {R.id.normal_dialog_imageview, R.id.kopdar_dialog_imageview, R.id.sos_dialog_imageview};
        int[] icons = {R.mipmap.normal, R.mipmap.kopdar, R.mipmap.sos};
        String[] values = {"normal", "kopdar", "sos"}, toasts = {"Normal", "Kopdar", "SOS"};
        for (int i = 0; i < 3; i++) {
            status.performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(choices[i]).performClick();
            idle();
            // Each choice dismisses the dialog, toasts the status and writes it under users,
            // statuses and location for this uid, and the home icon follows.
            assertFalse(dialog.isShowing());
            assertEquals("Status : " + toasts[i], ShadowToast.getTextOfLatestToast());
            for (String node : new String[] {"users/", "statuses/", "location/"}) {
                assertEquals(values[i], Members.read(node + uid + "/statusKendaraan"));
            }
            assertEquals(icons[i], icon(status));
        }
    }

    @Test
    public void otherButtonsShareInformAndNavigate() {
        Members.add("budi", "B 1234 XY", "tidak aktif", "normal");
        set("update/update/update4", true);
        BerandaActivity activity = home("budi");
        assertEquals("PLEASE, UPDATE YOUR APP TO THE NEWS VERSION !!!!!", dialogText());

        activity.findViewById(R.id.info_image_view).performClick();
        assertEquals("Anda Menggunakan I.M.N App Versi 12.04.", dialogText());

        activity.findViewById(R.id.share_image_view).performClick();
        // Share launches a chooser; the actual share intent travels as its EXTRA_INTENT.
        Intent share = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Gabung ke Aplikasi I.M.N sekarang https://play.google.com/store/apps/details?id=com.cynero.truk",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // For an inactive member, dummy_button opens WhatsApp to the admin number with the
        // member's name and plate.
        activity.findViewById(R.id.dummy_button).performClick();
        Intent admin = next(activity);
        assertEquals("com.whatsapp", admin.getPackage());
        assertTrue(admin.getDataString().startsWith("https://api.whatsapp.com/send?phone=620000000001&text="
                + "Hai Admin I.M.N App!, akun saya atas nama budi, Nopol: B 1234 XY belum aktif."));

        activity.findViewById(R.id.user_image_view).performClick();
        assertEquals(UpdateActivity.class.getName(), opened(activity));
        activity.findViewById(R.id.chat_beranda).performClick();
        assertEquals(MumlaActivity.class.getName(), opened(activity));
        activity.findViewById(R.id.logout_image_view).performClick();
        assertEquals(LoginActivity.class.getName(), opened(activity));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void premiumHidesTheAdAndUpgradeStaysUnpaidWithoutAStore() throws InterruptedException {
        String uid = Members.add("budi", "B 1234 XY", "aktif", "normal");
        List<String> asked = new ArrayList<>();
        // Binding to the store's billing component returns unpaidStore, so Checkout talks to a
        // local fake that records each purchase request.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "Billing"), unpaidStore(asked));
        BerandaActivity activity = home("budi");
        idle();
        // With no purchases, the ad and the upgrade button stay visible and the record's account
        // reads free.
        assertEquals(View.VISIBLE, shown(activity, R.id.adView));
        assertEquals(View.VISIBLE, shown(activity, R.id.upgrade_image_view));
        assertEquals("free", Members.read("users/" + uid + "/account"));

        activity.findViewById(R.id.upgrade_image_view).performClick();
        TextView upgrade = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Upgrade Now!!!", upgrade.getText().toString());
        upgrade.performClick();
        // Polls up to 500 times at 10 ms each, about five seconds. Each pass idles the main looper
        // so that results Checkout posts back are delivered.
        for (int i = 0; i < 500 && asked.isEmpty(); i++) { // the store is asked on Checkout's own thread
            Thread.sleep(10);
            idle();
        }
        // Exactly one buy request, for subscription truk. It was answered cancelled, so
        // premiumUser stays false.
        assertEquals(List.of("subs/truk"), asked);
        assertEquals(false, Members.read("users/" + uid + "/premiumUser"));

        set("users/" + uid + "/premiumUser", true);
        assertEquals(View.GONE, shown(activity, R.id.adView));
        assertEquals(View.GONE, shown(activity, R.id.upgrade_image_view));
        assertEquals("premium", Members.read("users/" + uid + "/account"));
    }

    /** A store that supports billing, holds no purchases and answers each purchase "cancelled". */
    private static IInAppBillingService.Stub unpaidStore(List<String> asked) {
        return new IInAppBillingService.Stub() {
            // 0 is the in-app billing API's OK code, so billing counts as supported.
            public int isBillingSupported(int v, String pkg, String type) { return 0; }
            public Bundle getSkuDetails(int v, String pkg, String type, Bundle skus) { return null; }
            public Bundle getBuyIntent(int v, String pkg, String sku, String type, String payload) {
                asked.add(type + "/" + sku);
                Bundle answer = new Bundle();
                // 1 is the billing API's user-cancelled code.
                answer.putInt("RESPONSE_CODE", 1);
                return answer;
            }
            public Bundle getPurchases(int v, String pkg, String type, String token) {
                Bundle answer = new Bundle();
                // Empty purchase and signature lists mean the member owns nothing of the requested
                // type.
                answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
                answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
                return answer;
            }
            public int consumePurchase(int v, String pkg, String token) { return 0; }
            public int stub(int v, String pkg, String type) { return 0; }
            public Bundle getBuyIntentToReplaceSkus(int v, String pkg, List<String> old, String sku, String type, String payload) { return null; }
            public Bundle getBuyIntentExtraParams(int v, String pkg, String sku, String type, String payload, Bundle extra) { return null; }
            public Bundle getPurchaseHistory(int v, String pkg, String type, String token, Bundle extra) { return null; }
            public int isBillingSupportedExtraParams(int v, String pkg, String type, Bundle extra) { return 0; }
        };
    }
}
