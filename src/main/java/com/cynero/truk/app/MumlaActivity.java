/*
 * Binds MumlaService for the life of the activity and passes the service to each registered
 * HumlaServiceFragment. A fragment that registers before the binding completes is called back from
 * onServiceConnected. One that registers afterwards is called at once from addServiceFragment.
 * Either way, each fragment receives the service whichever event happens first. The fragment is
 * added only on a fresh start, because after recreation the fragment manager restores it and it
 * registers again on attach.
 */
package com.cynero.truk.app;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;

import com.cynero.truk.Settings;
import com.cynero.truk.service.IMumlaService;
import com.cynero.truk.service.MumlaService;
import com.cynero.truk.util.HumlaServiceFragment;
import com.cynero.truk.util.HumlaServiceProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The voice-chat screen: binds MumlaService and hands it to its service fragments.
 */
public class MumlaActivity extends AppCompatActivity implements HumlaServiceProvider {
    private IMumlaService mService;
    private final List<HumlaServiceFragment> mServiceFragments = new ArrayList<>();

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast to LocalBinder works only because the service runs in this process and
            // returns its local binder.
            mService = ((MumlaService.LocalBinder) binder).getService();
            for (HumlaServiceFragment fragment : mServiceFragments) {
                fragment.onServiceBound(mService);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Fragments are not told of the disconnect; getService returns null until the next
            // connection.
            mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to run before super.onCreate, so that views built from then on pick up the
        // stored theme.
        int theme = Settings.getInstance(this).getTheme();
        // -1 is an unknown stored theme: keep the app's theme.
        if (theme != -1) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        bindService(new Intent(this, MumlaService.class), mConnection, BIND_AUTO_CREATE);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new HumlaServiceFragment())
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the bindService in onCreate. Fragments remove themselves from the list on
        // detach, not here.
        unbindService(mConnection);
        super.onDestroy();
    }

    @Override
    public IMumlaService getService() {
        return mService;
    }

    @Override
    public void addServiceFragment(HumlaServiceFragment fragment) {
        mServiceFragments.add(fragment);
        if (mService != null) {
            fragment.onServiceBound(mService);
        }
    }

    @Override
    public void removeServiceFragment(HumlaServiceFragment fragment) {
        mServiceFragments.remove(fragment);
    }
}
