/*
 * Signs a member in with Firebase email-and-password auth and sends them to BerandaActivity. An
 * existing session skips the form entirely. Otherwise, empty fields are refused with a toast
 * before any network call, and the register link opens RegisterActivity while this screen stays
 * underneath.
 */
package com.cynero.truk;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Sign-in screen, the launcher. A member already signed in goes straight to BerandaActivity.
 */
public class LoginActivity extends AppCompatActivity {

    private FirebaseAuth mAuth;
    private EditText emailEditText;
    private EditText passwordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAuth = FirebaseAuth.getInstance();
        // The return keeps setContentView and the view lookups from running, so no form is built
        // for an activity that is already finishing.
        if (mAuth.getCurrentUser() != null) {
            openBeranda();
            return;
        }
        setContentView(R.layout.activity_login);
        emailEditText = findViewById(R.id.email_login_edit_text);
        passwordEditText = findViewById(R.id.password_login_edit_text);
        Button loginButton = findViewById(R.id.login_button);
        TextView registerLink = findViewById(R.id.register_textview);

        registerLink.setOnClickListener(view -> {
            startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
        });

        loginButton.setOnClickListener(view -> {
            String email = emailEditText.getText().toString();
            String password = passwordEditText.getText().toString();
            if (email.isEmpty() || password.isEmpty()) {
                Toast.makeText(LoginActivity.this, "ada data yang kosong", Toast.LENGTH_SHORT).show();
            } else {
                mAuth.signInWithEmailAndPassword(email, password)
                        .addOnCompleteListener(LoginActivity.this, task -> {
                            if (task.isSuccessful()) {
                                openBeranda();
                            } else {
                                Toast.makeText(LoginActivity.this, "Login gagal. Periksa email dan password", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
    }

    private void openBeranda() {
        startActivity(new Intent(this, BerandaActivity.class));
        // Finishing takes sign-in off the back stack, so Back from BerandaActivity does not return
        // here.
        finish();
    }
}
