/*
 * Shows a live map of every entry under the database's "location" node as rotated, flat markers,
 * centres once on the entry whose uid matches the "uidFocus" extra, and leaves for BerandaActivity
 * when the signed-in user's "status" reads "tidak aktif". onCreate checks sign-in, reads the
 * extra, requests the map asynchronously and starts the status listener. onMapReady then starts
 * the location listener, but only if a location permission is granted. Both listeners are kept in
 * fields so onDestroy can detach them. Markers sit in a list indexed by the order of the
 * snapshot's children and are reused on each update.
 */
package com.cynero.truk;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.cynero.truk.model.UserDAO;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MapsActivity2 extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    /**
     * Order matters: row n stands for map type n+1 and must line up with the switch cases in
     * showMapTypeSelectorDialog.
     */
    private static final CharSequence[] MAP_TYPE_ITEMS =
            {"Road", "Sattelite", "Terrain", "Hybrid"};
    private FirebaseDatabase database = FirebaseDatabase.getInstance();
    private DatabaseReference myRef = database.getReference().child("location");
    private DatabaseReference mRef = database.getReference().child("users");
    UserDAO user = new UserDAO();
    private FirebaseAuth mAuth;
    public Button map;
    LatLng position;
    Marker marker;

    /**
     * Holds the marker for the n-th child of "location", in the order of the latest snapshot; each
     * marker is created once, then moved in place.
     */
    List<Marker> list = new ArrayList<>();
    /**
     * Write position into list during a snapshot pass; it is reset to 0 at the start of each pass
     * before it is read there.
     */
    int i = 10;

    ValueEventListener valueEventListener, locationListener;
    DatabaseReference statusRef;
    /**
     * zoom starts true and turns false after the first centring on uidFocus, so later updates
     * don't pull the camera back.
     */
    boolean isStatus, zoom = true;

    float bearing;
    String uidFocus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        map = findViewById(R.id.map_image_type);
        mAuth = FirebaseAuth.getInstance();
        // Without a signed-in user, go to login and return before status() runs; statusRef and
        // valueEventListener then stay null, which is why onDestroy checks them.
        if (mAuth.getCurrentUser() == null) {
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
            Toast.makeText(this, "Your Not Login", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The launching intent must carry extras holding "uidFocus"; getExtras() returns null
        // otherwise and this line throws.
        uidFocus = getIntent().getExtras().getString("uidFocus");

        Log.v("uidFocus", uidFocus);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs later, once the map is ready; until then mMap is null, which the
        // map-type button checks for.
        mapFragment.getMapAsync(this);
        // Button click handler
        map.setOnClickListener(view -> showMapTypeSelectorDialog());
        status();
    }

    private void status() {
        // Listens to the signed-in user's node under "users"; it fires once with the current data
        // and again on every change.
        statusRef = mRef.child(mAuth.getCurrentUser().getUid());
        valueEventListener = statusRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.hasChild("status")) {
                    // Compared with the literal string; a missing or different value leaves the
                    // activity open.
                    isStatus = Objects.equals(dataSnapshot.child("status").getValue(), "tidak aktif");
                    if (isStatus) {
                        Intent intent = new Intent(MapsActivity2.this, BerandaActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Configures the map once available and, if location permission is granted,
     * adds the vehicle markers and enables the my-location layer.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setTiltGesturesEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setMapToolbarEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);

        // With neither fine nor coarse location granted, nothing more is set up: no markers, no
        // location listener and no my-location layer; no permission is requested here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        addMarkersToMap(googleMap);
        mMap.setMyLocationEnabled(true);
    }

    private void showMapTypeSelectorDialog() {
        if (mMap == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Set the dialog title
        builder.setTitle("Select Map Type")
                // Preselect the current map type; the listener applies the chosen one
                .setSingleChoiceItems(MAP_TYPE_ITEMS, mMap.getMapType() - 1,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Row 1 gives satellite, 2 terrain, 3 hybrid; row 0 falls to the
                                // default normal map. The preselected row is therefore the map
                                // type minus one (normal is 1, so row 0), and MAP_TYPE_NONE (0)
                                // gives -1, leaving no row checked.
                                switch (which) {
                                    case 1:
                                        mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                                        break;
                                    case 2:
                                        mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                                        break;
                                    case 3:
                                        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                                        break;
                                    default:
                                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                }
                                dialog.dismiss();
                            }

                        }
                );
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void addMarkersToMap(final GoogleMap googleMap) {
        locationListener = myRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Restart at the first marker for this snapshot.
                i = 0;
                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                    user = dataSnapshot.getValue(UserDAO.class);
                    Log.v("berapa", user.getName());
                    // bearing, lat and Long are stored as strings and parsed here; registration
                    // seeds them as "0".
                    float bearing = Float.parseFloat(user.getBearing());
                    position = new LatLng(Double.parseDouble(user.getLat()), Double.parseDouble(user.getLong()));

                    int icon = R.mipmap.normal;

                    // Any value other than these three keeps the normal icon set above.
                    switch (user.getStatusKendaraan()) {
                        case "normal":
                            icon = R.mipmap.normal;
                            break;
                        case "kopdar":
                            icon = R.mipmap.kopdar;
                            break;
                        case "sos":
                            icon = R.mipmap.sos;
                            break;
                    }

                    // When list.size() equals i, no marker exists yet for this position, so one is
                    // added. Otherwise the existing marker is only moved and rotated, keeping the
                    // icon, title and snippet it was created with. Example: a first snapshot with
                    // 3 children adds markers 0 to 2, and a later snapshot with 3 children updates
                    // those same three.
                    if (list.size() == i) {
                        list.add(i, marker = googleMap.addMarker(new MarkerOptions()
                                .position(position).rotation(bearing)
                                .title(user.getPolnum()).snippet(user.getName() + ", " + user.getNra())
                                .flat(true).anchor(0.5f, 0.5f)
                                .alpha(0.91f).icon(BitmapDescriptorFactory.fromResource(icon))));
                    } else {
                        list.get(i).setPosition(position);
                        list.get(i).setRotation(bearing);
                    }

                    // On the first match only, centre on the focused entry and set a minimum zoom
                    // of 15 so the view starts close in.
                    if (user.getUid().equals(uidFocus) && zoom) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(position));
                        googleMap.setMinZoomPreference(15f);
                        zoom = false;
                    }
                    i++;
                    Log.v("iterrate", String.valueOf(i));
                }
                // This listener is replaced on each snapshot; on the next camera movement it
                // clears the zoom floor set above so the user can zoom out again.
                mMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                    @Override
                    public void onCameraMoveStarted(int reason) {
                        googleMap.resetMinMaxZoomPreference();
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });


    }


    @Override
    public void onDestroy() {
        // Detach both listeners so their callbacks stop reaching a destroyed activity. Either can
        // be null, when onCreate returned early or the map never reached addMarkersToMap.
        if (valueEventListener != null) {
            statusRef.removeEventListener(valueEventListener);
        }
        if (locationListener != null) {
            myRef.removeEventListener(locationListener);
        }
        super.onDestroy();
        System.gc();
        finish();
        Toast.makeText(this, "maps Exit", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
