/*
 * Covers the voice-chat parts of the app. These are the channel list MumlaActivity shows and how
 * Settings turns stored preference strings into input method ids, hot-corner gravity, theme styles
 * and mute flags. It also covers moving a certificate file into the certificates table and two
 * helpers, one for link hostnames and one for menu icon tint. The tests share the app's default
 * SharedPreferences and write them with commit, so Settings sees each value at once.
 */
package com.cynero.truk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.cynero.truk.app.MumlaActivity;
import com.cynero.truk.db.MumlaSQLiteDatabase;
import com.cynero.truk.service.MumlaService;
import com.cynero.truk.util.HtmlUtils;
import com.cynero.truk.util.TintedMenuInflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.spongycastle.jce.provider.BouncyCastleProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.lublin.humla.model.Channel;

@RunWith(RobolectricTestRunner.class)
public class MumlaTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void voiceChatListsTheChannelTreeInTheChosenTheme() {
        // The theme is stored before the service and screen exist, so the screen is built with the
        // dark style.
        prefs.edit().putString("theme", "dark").commit();
        MumlaService service = Robolectric.setupService(MumlaService.class);
        Channel a = new Channel("A");
        a.addSubchannel(new Channel("A1"));
        service.getRootChannel().addSubchannel(a);
        service.getRootChannel().addSubchannel(new Channel("B"));
        // Binding to MumlaService hands the screen this service's binder, so the screen reads the
        // channel tree built above.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MumlaService.class), service.onBind(null));

        MumlaActivity activity = Robolectric.buildActivity(MumlaActivity.class).setup().get();
        // Runs the posted bind and fragment work before the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(R.style.Theme_Mumla_Dark, (int) shadowOf(activity).callGetThemeResId());
        ListAdapter adapter = ((ListFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).getListAdapter();
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(adapter.getItem(i));
        }
        // Channels are listed depth-first, each parent before its subchannels: Root, then A, then
        // A1 under A, then B.
        assertEquals(Arrays.asList("Root", "A", "A1", "B"), names);
    }

    @Test
    public void settingsMapInputMethodsCornersThemesAndMuting() {
        Settings settings = Settings.getInstance(app);
        // Ids pair with methods by position: voiceActivity gives 1, ptt gives 0, continuous gives
        // 2.
        int[] ids = {1, 0, 2};
        String[] methods = {"voiceActivity", "ptt", "continuous"};
        for (int i = 0; i < 3; i++) {
            settings.setInputMethod(methods[i]);
            assertEquals(ids[i], settings.getHumlaInputMethod());
        }
        // An unknown name throws and leaves the stored method at continuous, id 2.
        assertThrows(RuntimeException.class, () -> settings.setInputMethod("bisik"));
        assertEquals(2, settings.getHumlaInputMethod());
        // A stored value that names no method, written straight to the preference, reads as id 0,
        // the same id as ptt.
        prefs.edit().putString("audioInputMethod", "bisik").commit();
        assertEquals(0, settings.getHumlaInputMethod());

        // Each corner maps to a vertical and a horizontal Gravity flag; none gives 0, and only the
        // four corners count as enabled (i < 4).
        String[] corners = {"bottomLeft", "bottomRight", "topLeft", "topRight", "none"};
        int[] gravities = {Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT,
                Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT, 0};
        for (int i = 0; i < corners.length; i++) {
            prefs.edit().putString("hotCorner", corners[i]).commit();
            assertEquals(gravities[i], settings.getHotCornerGravity());
            assertEquals(i < 4, settings.isHotCornerEnabled());
        }

        // With no theme stored the result is Theme_Mumla, the same style lightDark gives; an
        // unknown name such as pink gives -1.
        assertEquals(R.style.Theme_Mumla, settings.getTheme());
        String[] themes = {"lightDark", "dark", "solarizedLight", "solarizedDark", "pink"};
        int[] styles = {R.style.Theme_Mumla, R.style.Theme_Mumla_Dark,
                R.style.Theme_Mumla_Solarized_Light, R.style.Theme_Mumla_Solarized_Dark, -1};
        for (int i = 0; i < themes.length; i++) {
            prefs.edit().putString("theme", themes[i]).commit();
            assertEquals(styles[i], settings.getTheme());
        }

        // Deafening with muted false still reports muted, while muting without deafening leaves
        // deafened false.
        settings.setMutedAndDeafened(false, true);
        assertTrue(settings.isMuted() && settings.isDeafened());
        settings.setMutedAndDeafened(true, false);
        assertTrue(settings.isMuted());
        assertFalse(settings.isDeafened());
    }

    @Test
    public void oldCertificateIsMovedIntoTheDatabaseOnceAndItsKeysDropped() throws Exception {
        // Writes an empty PKCS12 store to a file and stores its path and password under the keys
        // Settings checks for a certificate file.
        File file = new File(app.getFilesDir(), "lama.p12");
        KeyStore store = KeyStore.getInstance("PKCS12", new BouncyCastleProvider());
        // load(null, null) creates an empty store that can then be written out.
        store.load(null, null);
        try (FileOutputStream out = new FileOutputStream(file)) {
            store.store(out, "sandi".toCharArray());
        }
        prefs.edit().putString("certificatePath", file.getPath())
                .putString("certificatePassword", "sandi").commit();

        // The first read moves the file into the certificates table, named after the file, and
        // returns the new row's id.
        long id = Settings.getInstance(app).getDefaultCertificate();
        assertTrue(id >= 0);
        try (Cursor row = new MumlaSQLiteDatabase(app).getReadableDatabase().rawQuery(
                "SELECT name FROM certificates WHERE _id = ?", new String[] {String.valueOf(id)})) {
            assertTrue(row.moveToFirst());
            assertEquals("lama.p12", row.getString(0));
        }
        // Both keys are removed once the file has been moved, so a second read finds nothing to
        // import.
        assertFalse(prefs.contains("certificatePath") || prefs.contains("certificatePassword"));

        // A path to a file that does not exist gives -1, and both keys are still removed.
        prefs.edit().clear().putString("certificatePath", new File(app.getFilesDir(), "hilang.p12").getPath())
                .putString("certificatePassword", "sandi").commit();
        assertEquals(-1, Settings.getInstance(app).getDefaultCertificate());
        assertFalse(prefs.contains("certificatePath") || prefs.contains("certificatePassword"));
    }

    @Test
    public void helpersGiveHostnamesAndTintIconsWithTheActionBarTitleColour() {
        // Only a link with both a scheme and a host gives a hostname; a scheme-relative link or a
        // file link gives null.
        assertEquals("truk.example.com", HtmlUtils.getHostnameFromLink("https://truk.example.com/a?b=1"));
        assertNull(HtmlUtils.getHostnameFromLink("//truk.example.com/a"));
        assertNull(HtmlUtils.getHostnameFromLink("file:///sdcard/a"));

        // Under the dark style, tintItem gives the icon a white MULTIPLY colour filter.
        ContextThemeWrapper themed = new ContextThemeWrapper(app, R.style.Theme_Mumla_Dark);
        MenuItem item = new PopupMenu(themed, new TextView(themed)).getMenu()
                .add("Cari").setIcon(android.R.drawable.ic_menu_search);
        new TintedMenuInflater(themed).tintItem(item);
        assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY),
                item.getIcon().getColorFilter());
    }
}
