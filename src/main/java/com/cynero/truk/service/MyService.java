/*
 * Runs a started background service that, while the signed-in account's "status" in Firebase
 * Realtime Database reads "aktif", uploads the device's location and raises alerts when other
 * accounts change their entry under "statuses". onCreate attaches a listener to the account's user
 * node and, on API 26 and up, starts the service in the foreground. Each "aktif" update calls
 * notification() and requestLocationUpdates(), and each of these returns early once its own field
 * is set. Any other status calls onDestroy, which detaches the statuses listener, releases the
 * alarm player, stops location updates and removes the user listener. The fields users and list
 * are overwritten on every statuses change and read by the two show methods.
 */
package com.cynero.truk.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.cynero.truk.MapsActivity;
import com.cynero.truk.MapsActivity2;
import com.cynero.truk.R;
import com.cynero.truk.model.UserDAO;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MyService extends Service  {
    /**
     * The location callback writes lat, Long and bearing as strings under location/<uid> through
     * this reference.
     */
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    DatabaseReference myRef = database.getReference().child("location");
    private static final String PRIMARY_CHANNEL = "default";
    /**
     * Root reference; the "users" and "statuses" nodes are read under it.
     */
    DatabaseReference mRef = FirebaseDatabase.getInstance().getReference();

    private FirebaseUser user;
    /**
     * Rebuilt on every statuses change, so it holds one entry: the most recently changed one.
     */
    List<UserDAO> list;
    /**
     * The last changed statuses entry; its name and Nra become the notification titles, so
     * showNotification and showKopdarNotification read whatever was set just before them.
     */
    private UserDAO users = new UserDAO();

    /**
     * True only when the snapshot's "status" equals "aktif"; a missing or different value gives
     * false.
     */
    boolean isStatus;
    FirebaseAuth mAuth;
    DatabaseReference mUserRef;
    ValueEventListener mUserListener;
    FusedLocationProviderClient client;
    LocationCallback mCallback;
    /**
     * Created in notification() and released in statuses().
     */
    MediaPlayer mp;
    @Override
    public IBinder onBind(Intent intent) {
        // Binding always throws, so the service can only be used by starting it.
        throw new UnsupportedOperationException("Not yet implemented");
    }
    @Override
    public void onCreate() {
        super.onCreate();
        mAuth = FirebaseAuth.getInstance();
        // Without a signed-in user nothing is attached, so mUserListener, mListener and mCallback
        // stay null and onDestroy has nothing to remove.
        if (mAuth.getCurrentUser() == null){
            stopSelf();
            return;
        }



        // This listener stays attached until the service is destroyed; an "aktif" update while the
        // statuses listener and the location request are in place adds neither again.
        mUserRef = mRef.child("users").child(mAuth.getCurrentUser().getUid());
        mUserListener = mUserRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
               // A snapshot without a "status" child is ignored and leaves the current listeners
               // as they are.
               if(dataSnapshot.hasChild("status")) {
                   isStatus = Objects.equals(dataSnapshot.child("status").getValue(), "aktif");
                   if (isStatus) {
                      notification();
                        requestLocationUpdates();
                   } else {
                       // Any status other than "aktif" tears everything down through onDestroy,
                       // which also calls stopSelf.
                       onDestroy();
                   }
               }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this,  "my_channel_01")
                .setContentTitle("Location Service")
                .setContentText("This Service")
                .setAutoCancel(true);

        // The foreground notification with id 4 is posted only on API 26 and up; it is separate
        // from ids 5 and 6, which are used by the alerts.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationManager manager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel channel = new NotificationChannel("my_channel_01",
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
            startForeground(4, builder.build());
        }

    }


    private void notification(){
        // A non-null mListener means the listener and player already exist, so a repeated "aktif"
        // creates neither again.
        if (mListener != null) {
            return;
        }
        mAuth = FirebaseAuth.getInstance();
        // One player, shared by every sos alert from this listener and released with it.
        mp = MediaPlayer.create(getApplicationContext(), R.raw.smoke_alarm);
        user = mAuth.getCurrentUser();
        // Only changes to existing children act; onChildAdded is empty, so the entries delivered
        // when the listener attaches raise no alert.
        mListener = mRef.child("statuses").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                list = new ArrayList<>();
                // Set before the checks so that the show methods build their titles from this same
                // entry.
                users = dataSnapshot.getValue(UserDAO.class);
                list.add(users);
                // Keys are compared with the signed-in uid ignoring case, so the account's own
                // entry never alerts; "sos" plays the alarm and notifies, "kopdar" only notifies,
                // and any other value does nothing.
                if (!dataSnapshot.getKey().equalsIgnoreCase(user.getUid()) && Objects.equals(dataSnapshot.child("statusKendaraan").getValue(), "sos")){
                    mp.start();
                    showNotification(dataSnapshot.getKey());
                }else
                if(!dataSnapshot.getKey().equalsIgnoreCase(user.getUid()) && Objects.equals(dataSnapshot.child("statusKendaraan").getValue(), "kopdar")){
                    showKopdarNotification(dataSnapshot.getKey());

                }
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    private void requestLocationUpdates() {
        // A non-null mCallback means updates are already requested; it stays null if permission
        // was missing, so a later "aktif" tries again.
        if (mCallback != null) {
            return;
        }
        // Asks for updates about every 10 s, never more often than every 5 s, at high accuracy.
        LocationRequest request = new LocationRequest();
        request.setInterval(10000);
        request.setFastestInterval(5000);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        client = LocationServices.getFusedLocationProviderClient(this);

        int permission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);

        // Without fine location permission no request is made and no location is written.
        if (permission == PackageManager.PERMISSION_GRANTED) { // Request location updates and when an update is
            // received, store the location in Firebase
            client.requestLocationUpdates(request, mCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) { mAuth = FirebaseAuth.getInstance();
                    Location location = locationResult.getLastLocation();
                    if (location != null) {
                        // The account is checked on every result, so a sign-out stops the writes
                        // without removing the callback; the one hard-coded email is never
                        // uploaded.
                        if(mAuth.getCurrentUser() != null) {
                            if (!mAuth.getCurrentUser().getEmail().equals("admin@app.example")) {
                                final double lati = location.getLatitude();
                                final double longi = location.getLongitude();
                                final float bearing = location.getBearing();

                                // Three separate writes, so a reader can briefly see a new lat
                                // next to an old Long.
                                myRef.child(mAuth.getUid()).child("lat").setValue(String.valueOf(lati));
                                myRef.child(mAuth.getUid()).child("Long").setValue(String.valueOf(longi));
                                myRef.child(mAuth.getUid()).child("bearing").setValue(String.valueOf(bearing));
                            }
                        }
                    }
                }
            }, null);
        }
    }
    /**
     * Uses notification id 5, so each new sos alert replaces the previous one; tapping it opens
     * MapsActivity with the sender's key as uidFocus.
     */
    public void showNotification(String uid) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.sosb) // notification icon
                        .setContentTitle(users.getName() + ", " + users.getNra()+ " " + "dalam masalah") // title for notification

                        .setContentText("Bantu Sekarang") // message for notification
                        .setPriority(Notification.PRIORITY_MAX)
                        .setAutoCancel(true); // clear notification after click

        Intent intent = new Intent(this,MapsActivity.class);
        intent.putExtra("uidFocus",uid);
        Log.v("uidFocus2",uid);
        // FLAG_UPDATE_CURRENT with request code 0 puts the newest uid into the existing
        // PendingIntent for MapsActivity, so an older sos notification also opens the latest
        // sender.
        PendingIntent pi = PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pi);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // Both alert methods use the channel id "default"; re-creating an existing channel
            // only updates its name, so the name is whichever of "SOS" or "KOPDAR" ran last.
            NotificationChannel channel = new NotificationChannel(PRIMARY_CHANNEL, "SOS", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            mBuilder.setChannelId(PRIMARY_CHANNEL);
            mNotificationManager.createNotificationChannel(channel);
        }
        mNotificationManager.notify(5, mBuilder.build());
    }
    /**
     * Same flow as showNotification, but uses id 6, opens MapsActivity2 and sets the default
     * notification sound instead of playing the alarm.
     */
    public void showKopdarNotification(String uid) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.kopdarb) // notification icon
                        .setContentTitle(users.getName() + ", " + users.getNra() + " kopdar") // title for notification
                        .setContentText("cek kopdar location now!!!") // message for notification
                        .setAutoCancel(true) // clear notification after click
                        .setPriority(Notification.PRIORITY_MAX)
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);



        Intent intent = new Intent(this,MapsActivity2.class);
        intent.putExtra("uidFocus",uid);
        Log.v("uidFocus2",uid);
        PendingIntent pi = PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pi);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel channel = new NotificationChannel(PRIMARY_CHANNEL, "KOPDAR", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            mBuilder.setChannelId(PRIMARY_CHANNEL);
            mNotificationManager.createNotificationChannel(channel);
        }
        mNotificationManager.notify(6, mBuilder.build());
    }

    /**
     * The intent is ignored; after a restart onCreate re-attaches everything from the current
     * status.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // let the system restart the service if it gets killed
        return (START_STICKY);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopSelf comes first; the listeners are detached afterwards, in the same call.
        stopSelf();
        statuses();
        location();
        if (mUserListener != null) {
            mUserRef.removeEventListener(mUserListener);
        }
    }
    /**
     * Set by notification(); a non-null value also serves as its guard.
     */
    ChildEventListener mListener;
    public void statuses(){
        if (mListener != null) {
            mRef.child("statuses").removeEventListener(mListener);
            // The player is released but the fields are left set, so notification() will not
            // create a new player in this instance.
            if (mp != null) {
                mp.release();
            }
        }
    }
    public void location(){
        if (mListener != null) {
            mRef.child("location").removeEventListener(mListener);
        }
        // Removes the callback only if requestLocationUpdates registered one.
        if (mCallback != null) {
            client.removeLocationUpdates(mCallback);
        }
    }

}
