/*
 * Initializes Firebase, then builds the Checkout Billing configured with the public key read from
 * a string resource. Any component reaches that instance through get(context), which casts the
 * application context to this class.
 */
package com.cynero.truk;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import org.solovyev.android.checkout.Billing;

/**
 * The app's Application: holds the one Checkout Billing that every screen shares.
 */
public class Application extends android.app.Application {

    private Billing mBilling;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity, so Firebase and the Billing exist by the
        // time a screen asks for them.
        FirebaseApp.initializeApp(this);
        mBilling = new Billing(this, new Billing.DefaultConfiguration() {
            @Override
            public String getPublicKey() {
                return getString(R.string.billing_public_key);
            }
        });
    }

    public static Application get(Context context) {
        return (Application) context.getApplicationContext();
    }

    public Billing getBilling() {
        return mBilling;
    }
}
