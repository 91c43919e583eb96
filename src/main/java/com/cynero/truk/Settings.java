/*
 * Settings wraps the app's default SharedPreferences behind typed getters and setters, keeping
 * every preference key, allowed value and default as a public constant. Each reader falls back to
 * its DEFAULT_ constant when the key is absent, and a few readers map stored strings to platform
 * values such as Gravity flags, theme style ids or numeric input-method ids. Writers use apply(),
 * so the in-memory value changes at once and the disk write happens in the background. Building an
 * instance also performs a one-time move of a file-based PKCS12 certificate into the app database.
 */
package com.cynero.truk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.cynero.truk.db.DatabaseCertificate;
import com.cynero.truk.db.MumlaSQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashSet;
import java.util.Set;

import org.spongycastle.jce.provider.BouncyCastleProvider;

public class Settings {
    /**
     * Values stored under PREF_HOT_CORNER_KEY; getHotCornerGravity turns the four corner values
     * into Gravity flags and treats everything else as no corner.
     */
    public static final String ARRAY_HOT_CORNER_BOTTOM_LEFT = "bottomLeft";
    public static final String ARRAY_HOT_CORNER_BOTTOM_RIGHT = "bottomRight";
    public static final String ARRAY_HOT_CORNER_TOP_LEFT = "topLeft";
    public static final String ARRAY_HOT_CORNER_TOP_RIGHT = "topRight";
    public static final String ARRAY_HOT_CORNER_NONE = "none";
    /**
     * The only input-method strings that getInputMethod returns and setInputMethod accepts;
     * getHumlaInputMethod maps them to numeric ids.
     */
    public static final String ARRAY_INPUT_METHOD_VOICE = "voiceActivity";
    public static final String ARRAY_INPUT_METHOD_PTT = "ptt";
    public static final String ARRAY_INPUT_METHOD_CONTINUOUS = "continuous";
    /**
     * Theme values stored under PREF_THEME; ARRAY_THEME_LIGHT is the value getTheme assumes when
     * nothing is stored.
     */
    public static final String ARRAY_THEME_DARK = "dark";
    public static final String ARRAY_THEME_SOLARIZED_LIGHT = "solarizedLight";
    public static final String ARRAY_THEME_SOLARIZED_DARK = "solarizedDark";
    public static final String ARRAY_THEME_LIGHT = "lightDark";
    /**
     * Frames-per-packet and sample rate are stored as strings and go through Integer.parseInt on
     * every read, so a non-numeric stored value throws NumberFormatException.
     */
    public static final String DEFAULT_FRAMES_PER_PACKET = "2";
    public static final String DEFAULT_RATE = "48000";
    public static final String DEFAULT_HOT_CORNER = ARRAY_HOT_CORNER_NONE;
    public static final String DEFAULT_DEFAULT_USERNAME = "Mumla_User";
    public static final String PREF_AUTO_RECONNECT = "autoReconnect";
    public static final String PREF_FORCE_TCP = "forceTcp";
    public static final String PREF_USE_TOR = "useTor";
    public static final String PREF_DISABLE_OPUS = "disableOpus";
    public static final String PREF_MUTED = "muted";
    public static final String PREF_FIRST_RUN = "firstRun";
    public static final String PREF_DEAFENED = "deafened";
    public static final String PREF_LOAD_IMAGES = "load_images";
    public static final String PREF_FRAMES_PER_PACKET = "audio_per_packet";
    public static final String PREF_HALF_DUPLEX = "half_duplex";
    public static final String PREF_HANDSET_MODE = "handset_mode";
    public static final String PREF_PTT_SOUND = "ptt_sound";
    public static final String PREF_PREPROCESSOR_ENABLED = "preprocessor_enabled";
    public static final String PREF_STAY_AWAKE = "stay_awake";
    public static final String PREF_HOT_CORNER_KEY = "hotCorner";
    public static final String PREF_SHOW_USER_COUNT = "show_user_count";
    public static final String PREF_START_UP_IN_PINNED_MODE = "startUpInPinnedMode";
    public static final String PREF_THEME = "theme";
    public static final String PREF_USE_TTS = "useTts";
    public static final String PREF_CHAT_NOTIFY = "chatNotify";
    /**
     * Old keys that only the constructor reads; the migration deletes both once it has run.
     */
    public static final String PREF_CERT_DEPRECATED = "certificatePath";
    public static final String PREF_CERT_PASSWORD_DEPRECATED = "certificatePassword";
    /**
     * Holds a database certificate id, and -1 stands for no certificate (see isUsingCertificate).
     */
    public static final String PREF_CERT_ID = "certificateId";
    public static final String PREF_PUSH_KEY = "talkKey";
    public static final String PREF_PUSH_BUTTON_HIDE_KEY = "hidePtt";
    public static final String PREF_PTT_TOGGLE = "togglePtt";
    public static final String PREF_DEFAULT_USERNAME = "defaultUsername";
    public static final String PREF_SHORT_TTS_MESSAGES = "shortTtsMessages";
    public static final String PREF_INPUT_METHOD = "audioInputMethod";
    public static final String PREF_THRESHOLD = "vadThreshold";
    public static final String PREF_INPUT_RATE = "input_quality";
    public static final String PREF_INPUT_QUALITY = "input_bitrate";
    public static final String PREF_AMPLITUDE_BOOST = "inputVolume";
    public static final String PREF_PTT_BUTTON_HEIGHT = "pttButtonHeight";
    public static final boolean DEFAULT_SHORT_TTS_MESSAGES = false;
    public static final boolean DEFAULT_LOAD_IMAGES = true;
    public static final boolean DEFAULT_HALF_DUPLEX = false;
    public static final boolean DEFAULT_HANDSET_MODE = false;
    public static final boolean DEFAULT_PTT_SOUND = false;
    public static final boolean DEFAULT_STAY_AWAKE = false;
    public static final boolean DEFAULT_PREPROCESSOR_ENABLED = true;
    public static final boolean DEFAULT_SHOW_USER_COUNT = true;
    public static final int DEFAULT_INPUT_QUALITY = 40000;
    /**
     * Threshold and amplitude boost are stored as whole percentages and divided by 100 when read.
     */
    public static final int DEFAULT_THRESHOLD = 50;
    /**
     * The boxed defaults are unboxed automatically when passed to getInt and getBoolean.
     */
    public static final Integer DEFAULT_PUSH_KEY = -1;
    public static final Boolean DEFAULT_PUSH_BUTTON_HIDE = false;
    public static final Boolean DEFAULT_PTT_TOGGLE = false;
    public static final Integer DEFAULT_AMPLITUDE_BOOST = 100;
    public static final Boolean DEFAULT_CHAT_NOTIFY = true;
    public static final Boolean DEFAULT_USE_TTS = true;
    public static final Boolean DEFAULT_AUTO_RECONNECT = true;
    public static final Boolean DEFAULT_FORCE_TCP = false;
    public static final Boolean DEFAULT_USE_TOR = false;
    public static final Boolean DEFAULT_DISABLE_OPUS = false;
    public static final Boolean DEFAULT_MUTED = false;
    public static final Boolean DEFAULT_DEAFENED = false;
    public static final Boolean DEFAULT_FIRST_RUN = true;
    public static final int DEFAULT_PTT_BUTTON_HEIGHT = 150;
    public static final boolean DEFAULT_START_UP_IN_PINNED_MODE = false;
    /**
     * Filled once by the static block below and used by getInputMethod to reject stored values
     * that are not known.
     */
    public static final Set<String> ARRAY_INPUT_METHODS = new HashSet<>();

    /**
     * Every getter and setter reads or writes this one default preferences file, so all instances
     * share the same values.
     */
    private final SharedPreferences mPreferences;

    static {
        ARRAY_INPUT_METHODS.add(ARRAY_INPUT_METHOD_VOICE);
        ARRAY_INPUT_METHODS.add(ARRAY_INPUT_METHOD_PTT);
        ARRAY_INPUT_METHODS.add(ARRAY_INPUT_METHOD_CONTINUOUS);
    }

    /**
     * Each call builds a new instance, and so repeats the migration check; that check only does
     * work while the old certificate key still exists.
     */
    public static Settings getInstance(Context context) {
        return new Settings(context);
    }

    private Settings(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // One time configuration migration
        if (mPreferences.contains(PREF_CERT_DEPRECATED)) {
            // The migration runs only while the old certificate-path key exists, and the finally
            // block deletes that key, so the migration is attempted at most once.
            Toast.makeText(context, R.string.migration_certificate_begin, Toast.LENGTH_LONG).show();

            // An absent password becomes an empty char array when the store is loaded.
            String certPath = mPreferences.getString(PREF_CERT_DEPRECATED, "");
            String certPassword = mPreferences.getString(PREF_CERT_PASSWORD_DEPRECATED, "");

            Log.d("Mumla", "Migrating certificate from " + certPath);

            File certFile = new File(certPath);
            try (FileInputStream inputStream = new FileInputStream(certFile)) {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // The PKCS12 file is parsed with the bundled BouncyCastle provider instead of the
                // platform keystore provider.
                KeyStore store = KeyStore.getInstance("PKCS12", new BouncyCastleProvider());
                store.load(inputStream, certPassword.toCharArray());
                // The store is written again into memory with an empty password, so the database
                // keeps the certificate bytes without the old password.
                store.store(outputStream, new char[0]);

                MumlaSQLiteDatabase db = new MumlaSQLiteDatabase(context);
                // The file's base name becomes the certificate's label in the database, and the
                // returned row's id is then made the default certificate.
                DatabaseCertificate cert = db.addCertificate(certFile.getName(), outputStream.toByteArray());
                db.close();

                setDefaultCertificateId(cert.getId());

                Toast.makeText(context, R.string.migration_certificate_success, Toast.LENGTH_LONG).show();

            } catch (KeyStoreException exception) {
                // A keystore, algorithm or I/O failure is printed, and the success toast is not
                // shown.
                exception.printStackTrace();
            } catch (FileNotFoundException | CertificateException e) {
                // A missing or unreadable certificate is skipped silently
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // This runs on success and on every caught or uncaught failure, so a certificate
                // that fails to migrate is not retried and its password is not kept in
                // preferences.
                mPreferences.edit().remove(PREF_CERT_DEPRECATED).remove(PREF_CERT_PASSWORD_DEPRECATED).apply();
            }
        }
    }

    public String getInputMethod() {
        // A stored value outside ARRAY_INPUT_METHODS, for example one left by an older build,
        // falls back to push-to-talk the same way a missing value does.
        String method = mPreferences.getString(PREF_INPUT_METHOD, ARRAY_INPUT_METHOD_PTT);
        if (!ARRAY_INPUT_METHODS.contains(method)) {
            return ARRAY_INPUT_METHOD_PTT;
        }
        return method;
    }

    /**
     * Turns the validated string from getInputMethod into the numeric id listed below, for example
     * "voiceActivity" gives 1.
     */
    public int getHumlaInputMethod() {
        String iM = getInputMethod();

        // Humla ids: 0 = push to talk, 1 = voice activity, 2 = continuous
        if (ARRAY_INPUT_METHOD_VOICE.equals(iM)) {
            return 1;
        } else if (ARRAY_INPUT_METHOD_PTT.equals(iM)) {
            return 0;
        } else if (ARRAY_INPUT_METHOD_CONTINUOUS.equals(iM)) {
            return 2;
        } else {
            // Reached only if the three-value set has been given a value that is not matched here.
            throw new RuntimeException("Could not convert input method '" + iM + "' to a Humla input method id!");
        }
    }

    public void setInputMethod(String method) {
        // Checks against the same three constants as the set, so an unknown method is rejected
        // before anything is written.
        if (!(ARRAY_INPUT_METHOD_VOICE.equals(method) || ARRAY_INPUT_METHOD_PTT.equals(method) || ARRAY_INPUT_METHOD_CONTINUOUS.equals(method))) {
            throw new RuntimeException("Invalid input method " + method);
        }
        mPreferences.edit().putString(PREF_INPUT_METHOD, method).apply();
    }

    public int getInputSampleRate() {
        // With nothing stored the result is 48000.
        return Integer.parseInt(mPreferences.getString(PREF_INPUT_RATE, DEFAULT_RATE));
    }

    public int getInputQuality() {
        return mPreferences.getInt(PREF_INPUT_QUALITY, DEFAULT_INPUT_QUALITY);
    }

    public float getAmplitudeBoostMultiplier() {
        // A stored 150 gives a multiplier of 1.5, and the default 100 gives 1.0, meaning no boost.
        return mPreferences.getInt(PREF_AMPLITUDE_BOOST, DEFAULT_AMPLITUDE_BOOST) / 100.0f;
    }

    public float getDetectionThreshold() {
        // The default 50 gives 0.5.
        return mPreferences.getInt(PREF_THRESHOLD, DEFAULT_THRESHOLD) / 100.0f;
    }

    public int getPushToTalkKey() {
        // Returns -1 when no key has been saved.
        return mPreferences.getInt(PREF_PUSH_KEY, DEFAULT_PUSH_KEY);
    }

    public String getHotCorner() {
        return mPreferences.getString(PREF_HOT_CORNER_KEY, DEFAULT_HOT_CORNER);
    }

    public boolean isHotCornerEnabled() {
        // Any stored value other than "none" counts as enabled, including a value that
        // getHotCornerGravity does not recognise and maps to 0.
        return !ARRAY_HOT_CORNER_NONE.equals(mPreferences.getString(PREF_HOT_CORNER_KEY, DEFAULT_HOT_CORNER));
    }

    /**
     * Combines a vertical and a horizontal Gravity flag, for example "topRight" gives TOP | RIGHT;
     * an unknown value or "none" gives 0.
     */
    public int getHotCornerGravity() {
        String cnr = getHotCorner();

        if (ARRAY_HOT_CORNER_BOTTOM_LEFT.equals(cnr)) {
            return Gravity.BOTTOM | Gravity.LEFT;
        } else if (ARRAY_HOT_CORNER_BOTTOM_RIGHT.equals(cnr)) {
            return Gravity.BOTTOM | Gravity.RIGHT;
        } else if (ARRAY_HOT_CORNER_TOP_LEFT.equals(cnr)) {
            return Gravity.TOP | Gravity.LEFT;
        } else if (ARRAY_HOT_CORNER_TOP_RIGHT.equals(cnr)) {
            return Gravity.TOP | Gravity.RIGHT;
        } else {
            return 0;
        }
    }

    /**
     * Maps the stored theme string to a style resource; a stored string that matches none of the
     * four values gives -1, which the caller has to handle.
     */
    public int getTheme() {
        String theme = mPreferences.getString(PREF_THEME, ARRAY_THEME_LIGHT);
        if (ARRAY_THEME_LIGHT.equals(theme)) {
            return R.style.Theme_Mumla;
        } else if (ARRAY_THEME_DARK.equals(theme)) {
            return R.style.Theme_Mumla_Dark;
        } else if (ARRAY_THEME_SOLARIZED_LIGHT.equals(theme)) {
            return R.style.Theme_Mumla_Solarized_Light;
        } else if (ARRAY_THEME_SOLARIZED_DARK.equals(theme)) {
            return R.style.Theme_Mumla_Solarized_Dark;
        } else {
            return -1;
        }
    }

    public int getPTTButtonHeight() {
        return mPreferences.getInt(PREF_PTT_BUTTON_HEIGHT, DEFAULT_PTT_BUTTON_HEIGHT);
    }

    public long getDefaultCertificate() {
        // Returns -1 when no certificate has been chosen or the certificate was disabled.
        return mPreferences.getLong(PREF_CERT_ID, -1L);
    }

    public String getDefaultUsername() {
        return mPreferences.getString(PREF_DEFAULT_USERNAME, DEFAULT_DEFAULT_USERNAME);
    }

    public boolean isPushToTalkToggle() {
        return mPreferences.getBoolean(PREF_PTT_TOGGLE, DEFAULT_PTT_TOGGLE);
    }

    public boolean isPushToTalkButtonShown() {
        // The preference records hiding, so it is inverted here; with nothing stored the button
        // counts as shown.
        return !mPreferences.getBoolean(PREF_PUSH_BUTTON_HIDE_KEY, DEFAULT_PUSH_BUTTON_HIDE);
    }

    public boolean isChatNotifyEnabled() {
        return mPreferences.getBoolean(PREF_CHAT_NOTIFY, DEFAULT_CHAT_NOTIFY);
    }

    public boolean isTextToSpeechEnabled() {
        return mPreferences.getBoolean(PREF_USE_TTS, DEFAULT_USE_TTS);
    }

    public boolean isShortTextToSpeechMessagesEnabled() {
        return mPreferences.getBoolean(PREF_SHORT_TTS_MESSAGES, DEFAULT_SHORT_TTS_MESSAGES);
    }


    public boolean isAutoReconnectEnabled() {
        return mPreferences.getBoolean(PREF_AUTO_RECONNECT, DEFAULT_AUTO_RECONNECT);
    }

    public boolean isTcpForced() {
        return mPreferences.getBoolean(PREF_FORCE_TCP, DEFAULT_FORCE_TCP);
    }

    public boolean isOpusDisabled() {
        return mPreferences.getBoolean(PREF_DISABLE_OPUS, DEFAULT_DISABLE_OPUS);
    }

    public boolean isTorEnabled() {
        return mPreferences.getBoolean(PREF_USE_TOR, DEFAULT_USE_TOR);
    }

    public void disableTor() {
        mPreferences.edit().putBoolean(PREF_USE_TOR, false).apply();
    }

    public boolean isMuted() {
        return mPreferences.getBoolean(PREF_MUTED, DEFAULT_MUTED);
    }

    public boolean isDeafened() {
        return mPreferences.getBoolean(PREF_DEAFENED, DEFAULT_DEAFENED);
    }

    public boolean isFirstRun() {
        return mPreferences.getBoolean(PREF_FIRST_RUN, DEFAULT_FIRST_RUN);
    }

    public boolean shouldLoadExternalImages() {
        return mPreferences.getBoolean(PREF_LOAD_IMAGES, DEFAULT_LOAD_IMAGES);
    }

    public void setMutedAndDeafened(boolean muted, boolean deafened) {
        SharedPreferences.Editor editor = mPreferences.edit();
        // Deafening also mutes: setMutedAndDeafened(false, true) stores muted = true and deafened
        // = true.
        editor.putBoolean(PREF_MUTED, muted || deafened);
        editor.putBoolean(PREF_DEAFENED, deafened);
        editor.apply();
    }

    public void setFirstRun(boolean firstRun) {
        mPreferences.edit().putBoolean(PREF_FIRST_RUN, firstRun).apply();
    }

    public int getFramesPerPacket() {
        return Integer.parseInt(mPreferences.getString(PREF_FRAMES_PER_PACKET, DEFAULT_FRAMES_PER_PACKET));
    }

    public boolean isHalfDuplex() {
        return mPreferences.getBoolean(PREF_HALF_DUPLEX, DEFAULT_HALF_DUPLEX);
    }

    public boolean isHandsetMode() {
        return mPreferences.getBoolean(PREF_HANDSET_MODE, DEFAULT_HANDSET_MODE);
    }

    public boolean isPttSoundEnabled() {
        return mPreferences.getBoolean(PREF_PTT_SOUND, DEFAULT_PTT_SOUND);
    }

    public boolean isPreprocessorEnabled() {
        return mPreferences.getBoolean(PREF_PREPROCESSOR_ENABLED, DEFAULT_PREPROCESSOR_ENABLED);
    }


    public boolean shouldStayAwake() {
        return mPreferences.getBoolean(PREF_STAY_AWAKE, DEFAULT_STAY_AWAKE);
    }

    public void setDefaultCertificateId(long id) {
        mPreferences.edit().putLong(PREF_CERT_ID, id).apply();
    }

    public void disableCertificate() {
        // Stores the same -1 that getDefaultCertificate returns when nothing is set, so
        // isUsingCertificate becomes false.
        mPreferences.edit().putLong(PREF_CERT_ID, -1).apply();
    }

    public boolean isUsingCertificate() {
        // Real database ids are assumed to be zero or more, so any negative value means no
        // certificate.
        return getDefaultCertificate() >= 0;
    }

    public boolean shouldShowUserCount() {
        return mPreferences.getBoolean(PREF_SHOW_USER_COUNT, DEFAULT_SHOW_USER_COUNT);
    }

    public boolean shouldStartUpInPinnedMode() {
        return mPreferences.getBoolean(PREF_START_UP_IN_PINNED_MODE, DEFAULT_START_UP_IN_PINNED_MODE);
    }


}
