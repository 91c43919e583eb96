/*
 * Drives the sign-in screen under Robolectric and checks, for each attempt, which screen starts
 * next and which toast shows. Each attempt fills the email and password fields and taps the
 * button. Members writes the account and its database records before any screen is built, so a
 * test adds members first and only then signs in or opens the form.
 */
package com.cynero.truk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Resets Glide's shared singleton after each test so the next test starts with a fresh one.
     */
    @After
    public void tearDown() {
        Glide.tearDown();
    }

    /**
     * Builds a fresh screen through create, start and resume, types both values and taps the
     * button, then idles so the queued sign-in callbacks run before the caller reads the started
     * activity and the toast.
     */
    private LoginActivity signIn(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email_login_edit_text)).setText(email);
        ((EditText) activity.findViewById(R.id.password_login_edit_text)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        // Without this idle the sign-in result would still wait on the paused main looper, and no
        // activity or toast would show yet.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void signInOpensHomeOnlyWithTheRightPassword() {
        Members.add("budi", "B 1234 XY", "aktif", "normal");

        LoginActivity wrong = signIn("budi@truk.test", "salah123");
        // A wrong password starts no activity; the failure shows only as a toast.
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertEquals("Login gagal. Periksa email dan password", ShadowToast.getTextOfLatestToast());

        // An empty password gives a different toast from a wrong one and likewise starts nothing.
        LoginActivity empty = signIn("budi@truk.test", "");
        assertNull(shadowOf(empty).getNextStartedActivity());
        assertEquals("ada data yang kosong", ShadowToast.getTextOfLatestToast());

        // Only the password the account was created with reaches BerandaActivity, and the sign-in
        // screen finishes itself once it does.
        LoginActivity right = signIn("budi@truk.test", Members.PASSWORD);
        Intent next = shadowOf(right).getNextStartedActivity();
        assertEquals(BerandaActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(right.isFinishing());
    }

    @Test
    public void signedInMemberSkipsTheFormAndTheLinkOpensRegistration() {
        Members.add("sari", "D 777 AB", "aktif", "normal");
        // Members.add signs out after creating the account, so nobody is signed in here and the
        // form stays open for the link to be tapped.
        LoginActivity form = Robolectric.buildActivity(LoginActivity.class).setup().get();
        form.findViewById(R.id.register_textview).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        // Once a member is signed in, a newly built sign-in screen moves straight to
        // BerandaActivity without any input.
        Members.signIn("sari");
        LoginActivity skipped = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(BerandaActivity.class.getName(), shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());
    }
}
