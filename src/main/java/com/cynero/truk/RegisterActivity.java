/*
 * Collects registration details, validates them, creates a Firebase Auth account and then seeds
 * three database nodes, "users", "statuses" and "location", each keyed by the new uid. Validation
 * stops at the first failing check: password length, then email format, then empty fields. On
 * success the seeded records start with status "tidak aktif", vehicle status "normal" and position
 * and bearing "0". The user is then signed out and sent to LoginActivity. The password goes into
 * the database only through hash, as a salted PBKDF2 string.
 */
package com.cynero.truk;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class RegisterActivity extends AppCompatActivity {
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    DatabaseReference myRef = database.getReference().child("users");
    DatabaseReference mRef = database.getReference().child("statuses");
    /**
     * The "location" records are the ones MapsActivity2 draws as markers, so the string formats
     * written there must match what it parses.
     */
    DatabaseReference mLoc = database.getReference().child("location");
    private FirebaseAuth mAuth;

    private EditText emailEditText;
    private EditText passwordEditText;
    private EditText phonenumbEditText;
    private EditText polnumbEditText;
    private EditText nameEditText;
    private EditText nraEditText;
    private EditText regionEditText;
    private EditText kotaEditText;

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mAuth = FirebaseAuth.getInstance();
        polnumbEditText = findViewById(R.id.polnumb_edit_text);
        nameEditText = findViewById(R.id.name_edit_text);
        phonenumbEditText = findViewById(R.id.number_edit_text);
        nraEditText = findViewById(R.id.nra_edit_text);
        regionEditText = findViewById(R.id.region_edit_text);
        kotaEditText = findViewById(R.id.kota_edit_text);
        emailEditText = findViewById(R.id.email_register_edit_text);
        passwordEditText = findViewById(R.id.password_register_edit_text);

        progressBar = findViewById(R.id.register_progressbar);

        Button signupButton = findViewById(R.id.register_button);
        TextView loginLink = findViewById(R.id.login_textview);

        loginLink.setOnClickListener(view -> {
            startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
        });


        signupButton.setOnClickListener(view -> {
            // This check runs first, so an empty password reports the length error rather than the
            // empty-fields toast.
            if (passwordEditText.getText().toString().length() < 6) {
                passwordEditText.setError("password minimal 6 karakter");
            } else if (!isValidEmail(emailEditText.getText().toString())) {
                emailEditText.setError("masukan email valid");
            } else if (polnumbEditText.getText().toString().isEmpty() ||
                    nameEditText.getText().toString().isEmpty() ||
                    passwordEditText.getText().toString().isEmpty() ||
                    phonenumbEditText.getText().toString().isEmpty() ||
                    regionEditText.getText().toString().isEmpty() ||
                    kotaEditText.getText().toString().isEmpty() ||
                    nraEditText.getText().toString().isEmpty()) {
                Toast.makeText(RegisterActivity.this, "ada data yang kosong", Toast.LENGTH_SHORT).show();
            } else {
                progressBar.setVisibility(View.VISIBLE);
                // Runs asynchronously with the listener bound to this activity; the progress bar
                // is hidden at the end of the listener whatever the result.
                mAuth.createUserWithEmailAndPassword(emailEditText.getText().toString(), passwordEditText.getText().toString())
                        .addOnCompleteListener(RegisterActivity.this, task -> {
                            if (!task.isSuccessful()) {
                                Toast.makeText(RegisterActivity.this, "Registrasi gagal. Silahkan ulangi kembali", Toast.LENGTH_SHORT).show();
                            } else {
                                // Each setValue is a separate write that is not awaited, so the
                                // sign-out below runs without waiting for any of them.
                                myRef.child(mAuth.getUid()).child("polnum").setValue(polnumbEditText.getText().toString());
                                myRef.child(mAuth.getUid()).child("name").setValue(nameEditText.getText().toString());
                                myRef.child(mAuth.getUid()).child("email").setValue(emailEditText.getText().toString());
                                myRef.child(mAuth.getUid()).child("pass").setValue(hash(passwordEditText.getText().toString()));
                                myRef.child(mAuth.getUid()).child("phone").setValue(phonenumbEditText.getText().toString());
                                myRef.child(mAuth.getUid()).child("photo").setValue("na").toString();
                                // Stored as "city, region": kota "Malang" and region "Jawa Timur"
                                // give "Malang, Jawa Timur".
                                myRef.child(mAuth.getUid()).child("regional").setValue(kotaEditText.getText() + ", " + regionEditText.getText().toString());
                                myRef.child(mAuth.getUid()).child("status").setValue("tidak aktif").toString();
                                myRef.child(mAuth.getUid()).child("statusKendaraan").setValue("normal").toString();
                                myRef.child(mAuth.getUid()).child("nra").setValue(nraEditText.getText().toString());
                                myRef.child(mAuth.getUid()).child("uid").setValue(mAuth.getUid());

                                mRef.child(mAuth.getUid()).child("statusKendaraan").setValue("normal").toString();
                                mRef.child(mAuth.getUid()).child("nra").setValue(nraEditText.getText().toString());
                                mRef.child(mAuth.getUid()).child("name").setValue(nameEditText.getText().toString());

                                // Numbers are kept as text; MapsActivity2 parses bearing, lat and
                                // Long with Float.parseFloat and Double.parseDouble, so they must
                                // stay numeric strings.
                                mLoc.child(mAuth.getUid()).child("bearing").setValue("0").toString();
                                mLoc.child(mAuth.getUid()).child("statusKendaraan").setValue("normal").toString();
                                mLoc.child(mAuth.getUid()).child("nra").setValue(nraEditText.getText().toString());
                                mLoc.child(mAuth.getUid()).child("name").setValue(nameEditText.getText().toString());
                                mLoc.child(mAuth.getUid()).child("polnum").setValue(polnumbEditText.getText().toString());
                                mLoc.child(mAuth.getUid()).child("Long").setValue("0").toString();
                                mLoc.child(mAuth.getUid()).child("lat").setValue("0").toString();
                                mLoc.child(mAuth.getUid()).child("status").setValue("tidak aktif").toString();
                                mLoc.child(mAuth.getUid()).child("uid").setValue(mAuth.getUid());

                                Log.d("", "createUserWithEmail:onComplete:" + task.isSuccessful());
                                // Creating the account also signs it in; signing out makes the
                                // user log in through LoginActivity.
                                mAuth.signOut();
                                startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                                Toast.makeText(RegisterActivity.this, "Registrasi Sukses.", Toast.LENGTH_SHORT).show();
                            }
                            progressBar.setVisibility(View.GONE);
                        });
            }
        });
    }

    /** A salted PBKDF2 hash of the password, "salt:hash" in Base64, so the stored value does not give it away. */
    private static String hash(String password) {
        // A new random 16-byte salt is drawn on every call, so the same password hashes
        // differently each time. Checking a password later needs the stored salt, 10000 iterations
        // and a 256-bit key length.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        try {
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            // 16 salt bytes give 24 Base64 characters and the 32-byte key gives 44, so the result
            // is 69 characters with the colon; NO_WRAP keeps it on one line.
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(key, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Wraps the checked exception thrown when the platform lacks the algorithm.
            throw new IllegalStateException(e);
        }
    }

    public boolean isValidEmail(String target) {
        // Null or empty input returns false before the pattern is tried.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
