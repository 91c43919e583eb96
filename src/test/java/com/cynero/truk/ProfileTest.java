/*
 * Tests member registration, profile editing and the completion of a record that lacks a field.
 * Each test checks form errors, toasts, the next screen, and what is stored under users, statuses
 * and location. The helpers fill fields by id, click and then idle, build a screen, and read the
 * next started activity. node reads a database path as a Map and asserts key and value pairs given
 * in alternating order. The photo tests pick a file through the image view's activity result and
 * read the saved link back through the content resolver.
 */
package com.cynero.truk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.cynero.truk.Members.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    private static EditText field(Activity a, int id) {
        return a.findViewById(id);
    }

    /**
     * ids and values pair by position; values needs at least ids.length entries.
     */
    private static void fill(Activity a, int[] ids, String... values) {
        for (int i = 0; i < ids.length; i++) field(a, ids[i]).setText(values[i]);
    }

    /**
     * Idles after the click so the sign-in, database and task callbacks the click posts have run.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static <T extends Activity> T start(Class<T> type) {
        T a = Robolectric.buildActivity(type).setup().get();
        idle();
        return a;
    }

    /**
     * Class name of the next started activity, or null if there is none; each call removes that
     * activity from the queue.
     */
    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    private static Map<?, ?> node(String path, String... kv) {
        Map<?, ?> map = (Map<?, ?>) Members.read(path);
        // kv alternates key and expected value, e.g. "name", "ani", and the key doubles as the
        // failure message; a path with nothing stored fails here once kv is non-empty.
        for (int i = 0; i < kv.length; i += 2) assertEquals(kv[i], kv[i + 1], map.get(kv[i]));
        return map;
    }

    /**
     * Fills all eight register fields in order; only name, email and password change between
     * calls.
     */
    private static RegisterActivity register(String name, String email, String password) {
        RegisterActivity a = start(RegisterActivity.class);
        fill(a, new int[]{R.id.polnumb_edit_text, R.id.name_edit_text, R.id.number_edit_text, R.id.nra_edit_text,
                R.id.region_edit_text, R.id.kota_edit_text, R.id.email_register_edit_text, R.id.password_register_edit_text},
                "B 1 AB", name, "0811", "N-7", "Jabar", "Bdg", email, password);
        click(a, R.id.register_button);
        return a;
    }

    @Test
    public void registerRefusesBadInput() {
        Members.add("budi", "B 12", "aktif", "normal");
        RegisterActivity pass = register("ani", "ani@truk.test", "12345");
        // Five characters is one short of the six required, and the error is set on the field
        // instead of shown as a toast.
        assertEquals("password minimal 6 karakter", field(pass, R.id.password_register_edit_text).getError());
        RegisterActivity email = register("ani", "ani-truk.test", "rahasia1");
        assertEquals("masukan email valid", field(email, R.id.email_register_edit_text).getError());
        register("", "ani@truk.test", "rahasia1");
        assertEquals("ada data yang kosong", ShadowToast.getTextOfLatestToast());
        // A taken email fails with a toast and opens nothing.
        RegisterActivity taken = register("ani", "budi@truk.test", "rahasia1");
        assertEquals("Registrasi gagal. Silahkan ulangi kembali", ShadowToast.getTextOfLatestToast());
        assertNull(next(taken)); // queue is app-wide
        // None of the refused attempts added a users record; only budi's remains.
        assertEquals(1, node("users").size());
    }

    @Test
    public void registerWritesTheMemberAndOpensSignIn() {
        RegisterActivity a = register("ani", "ani@truk.test", "rahasia1");
        assertEquals(LoginActivity.class.getName(), next(a));
        assertEquals("Registrasi Sukses.", ShadowToast.getTextOfLatestToast());
        // Registration leaves nobody signed in.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        String uid = (String) node("users").keySet().iterator().next();
        // regional is kota and region joined as "Bdg, Jabar"; a new member starts tidak aktif,
        // with statusKendaraan normal and photo na.
        String pass = (String) node("users/" + uid, "polnum", "B 1 AB", "name", "ani", "email", "ani@truk.test",
                "phone", "0811", "photo", "na", "regional", "Bdg, Jabar",
                "status", "tidak aktif", "statusKendaraan", "normal", "nra", "N-7", "uid", uid).get("pass");
        assertTrue(pass, pass.matches("[\\w+/]{22}==:[\\w+/]{43}=")); // salt:hash, not the password
        node("statuses/" + uid, "statusKendaraan", "normal", "nra", "N-7", "name", "ani");
        // The location record starts with lat, Long and bearing at "0", stored as strings.
        node("location/" + uid, "bearing", "0", "statusKendaraan", "normal", "nra", "N-7",
                "name", "ani", "polnum", "B 1 AB", "Long", "0", "lat", "0", "status", "tidak aktif", "uid", uid);
    }

    /**
     * Ids for kota and then region, matching the order of the values passed to fill.
     */
    private static final int[] PLACE = {R.id.update_kota_edit_text, R.id.update_region_edit_text};
    private static final byte[] FOTO = "foto".getBytes();

    /**
     * Writes FOTO to a cache file, taps the image view and answers its pick request with the
     * file's Uri, so the screen takes that file as the chosen photo.
     */
    private static void pickPhoto(Activity a) throws IOException {
        File picked = new File(a.getCacheDir(), "foto.jpg");
        Files.write(picked.toPath(), FOTO);
        click(a, R.id.update_image_view);
        Intent pick = new Intent().setData(Uri.fromFile(picked));
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, pick);
    }

    /** The saved photo link opens the stored copy of the picked photo. */
    private static void assertPhotoSaved(Activity a, String uid) throws IOException {
        String photo = (String) Members.read("users/" + uid + "/photo");
        // The stored link must contain /tovolity/, and reading it must return FOTO byte for byte.
        assertTrue(photo, photo.contains("/tovolity/"));
        try (InputStream in = a.getContentResolver().openInputStream(Uri.parse(photo))) {
            assertArrayEquals(FOTO, in.readAllBytes());
        }
    }

    @Test
    public void profileEditSavesFormAndPhoto() throws Exception {
        // The member starts tidak aktif with sos, so the save can be seen to change both values.
        String uid = Members.add("budi", "B 1234 XY", "tidak aktif", "sos");
        Members.signIn("budi");
        BerandaActivity home = start(BerandaActivity.class);
        // Tapping the user image requests UpdateActivity, and the test builds that screen itself,
        // since Robolectric does not launch started activities.
        click(home, R.id.user_image_view);
        assertEquals(UpdateActivity.class.getName(), next(home));
        UpdateActivity a = start(UpdateActivity.class);
        // Saving at once, before a photo is picked and the place fields are set, is refused with a
        // toast and opens nothing.
        click(a, R.id.update_button);
        assertEquals("Data yang anda masukkan salah", ShadowToast.getTextOfLatestToast());
        assertNull(next(a));

        pickPhoto(a);
        fill(a, PLACE, "Cimahi", "Jabar");
        field(a, R.id.update_name_edit_text).setText("Budi S");
        click(a, R.id.update_button);
        // After the save, users and location hold status aktif and statusKendaraan normal, and the
        // new name reaches all three records.
        assertEquals(BerandaActivity.class.getName(), next(a));
        // polnum, phone, nra: from the prefilled form
        node("users/" + uid, "name", "Budi S", "polnum", "B 1234 XY", "phone", "08123456789",
                "nra", "NRA-budi", "regional", "Cimahi, Jabar", "status", "aktif", "statusKendaraan", "normal");
        assertPhotoSaved(a, uid);
        node("statuses/" + uid, "name", "Budi S");
        node("location/" + uid, "name", "Budi S", "status", "aktif", "statusKendaraan", "normal");
    }

    @Test
    public void incompleteRecordOpensCompletion() throws Exception {
        String uid = Members.add("sari", "D 777 AB", "tidak aktif", "kopdar");
        // Removing regional leaves the record incomplete, so the home screen opens UpdateActivity1
        // instead of staying put.
        FirebaseDatabase.getInstance().getReference("users/" + uid + "/regional").setValue(null);
        Members.signIn("sari");
        BerandaActivity home = start(BerandaActivity.class);
        assertEquals(UpdateActivity1.class.getName(), next(home));
        UpdateActivity1 a = start(UpdateActivity1.class);
        // Clears whatever the completion screen started while being built, so next(a) below sees
        // only what the save starts.
        shadowOf(a).clearNextStartedActivities();
        fill(a, PLACE, "Bogor", "Jabar");
        pickPhoto(a);
        click(a, R.id.update_button);
        assertEquals(BerandaActivity.class.getName(), next(a));
        assertPhotoSaved(a, uid);
        // Unlike the profile edit, status stays tidak aktif here, while statusKendaraan resets to
        // normal and the location fields reset to "0".
        node("users/" + uid, "regional", "Bogor, Jabar", "status", "tidak aktif", "statusKendaraan", "normal",
                "polnum", "D 777 AB", "email", "sari@truk.test", "uid", uid);
        node("statuses/" + uid, "statusKendaraan", "normal", "nra", "NRA-sari");
        node("location/" + uid, "bearing", "0", "Long", "0", "lat", "0", "status", "tidak aktif", "statusKendaraan", "normal");
    }
}
