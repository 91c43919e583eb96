/*
 * Home screen for a signed-in user. It sends the user to login when Firebase has no current user;
 * otherwise it attaches realtime database listeners that drive the UI. A listener on the user's
 * own node under "users" fills the profile header, picks the vehicle status icon, switches between
 * the active and inactive layouts, and starts or stops the background service. A second listener
 * on the same node shows or hides ads from the premiumUser flag. A child listener over users whose
 * status is "aktif" keeps the member list, which the search view filters into a second list;
 * billing via Checkout and a location-settings check run alongside, and onDestroy detaches the
 * onCreate listeners.
 */
package com.cynero.truk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.cynero.truk.adapter.MemberAdapter;
import com.cynero.truk.app.MumlaActivity;
import com.cynero.truk.model.UserDAO;
import com.cynero.truk.service.MyService;
import com.cynero.truk.util.AllMethods;
import com.cynero.truk.util.Util;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.Purchase;

/**
 * Implements the GoogleApiClient callback interfaces so the activity itself can be passed to the
 * client builder in mEnableGps.
 */
public class BerandaActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Log tag used by the one-time profile read in onStart.
     */
    private static final String TAG = "BERANDA_";
    /**
     * Subscription product id, shared by purchase() when starting the flow and by
     * InventoryCallback when checking whether it is owned.
     */
    private static final String SKU = "truk";
    boolean kick;
    /**
     * All references below come from one shared database instance. The vehicle status string is
     * written under three of these roots (users, statuses, location) at the same uid key.
     */
    private FirebaseDatabase database = FirebaseDatabase.getInstance();
    private DatabaseReference myRef = database.getReference("users");
    private DatabaseReference mRef = database.getReference("statuses");
    private DatabaseReference mLoc = database.getReference("location");
    private DatabaseReference mRefUp = database.getReference("update");
    RecyclerView.LayoutManager layoutManager;
    /**
     * Holds only the uid until a snapshot arrives; syncData and the onStart read replace the whole
     * object with what the database returns.
     */
    private UserDAO user = new UserDAO();
    private SearchView sv;
    private TextView desc;
    private RelativeLayout rl, rlb;
    RecyclerView recyclerView;
    private ImageButton logoutButton, chatBeranda;
    private Button adminButton, secondAdminButton;
    private FirebaseAuth mAuth;
    /**
     * list holds the active members other than the current user, built by userView; list2 holds
     * the current search results and is rebuilt on every query change.
     */
    List<UserDAO> list, list2;
    private AdView mAdView;
    private Context context;
    private ImageButton userImageView, upgradeImageView, infoImageView;
    private ActivityCheckout mCheckout;
    private ImageButton shareImageView;
    private ImageButton mapImageView;
    /**
     * Listener handles are kept only so onDestroy can detach them from the same references they
     * were added to.
     */
    ChildEventListener mChild;
    ValueEventListener mPremium, mUpdate, mSync;
    DatabaseReference mUserRef;
    /**
     * Replaced with a new MemberAdapter on every list change rather than notified, so each change
     * rebuilds the whole grid.
     */
    RecyclerView.Adapter<MemberAdapter.MainHolder> adapter;
    private ProgressBar updateProgressBar;
    private ImageView profilImageView, statusKendaraan;
    /**
     * Passed into every new MemberAdapter, so a change in premium state reaches the list only when
     * the adapter is next rebuilt.
     */
    boolean isPremiumUser = false;
    boolean aktif, nonAktif, isUpdate;

    /**
     * State for the location-settings check: the request is built in mLocationSetting and checked
     * with this client in mResult.
     */
    private PendingResult<LocationSettingsResult> pendingResult;
    private LocationSettingsRequest.Builder locationSettingsRequest;
    private GoogleApiClient googleApiClient;

    /**
     * Request code handed to startResolutionForResult and matched again in onActivityResult.
     */
    public static final int REQUEST_LOCATION = 999;
    public static final String KEY_ROOM = "room";

    /**
     * Built once in onCreate and reused, so startService and stopService address the same service
     * component.
     */
    Intent serviceIntent;

    /**
     * Set in userView and used again in onDestroy to detach mChild.
     */
    DatabaseReference userDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beranda);

        // Offline only triggers a toast; setup continues, since the database listeners attach
        // either way.
        if (!Util.verificaConexao(this)) {

            Util.initToast(this, "No Internet");

        }
        // Created before the login check so signOut and stopService have a non-null intent on
        // every later path.
        serviceIntent = new Intent(this, MyService.class);

        // Must run before any listener is registered, because the listeners write to these views
        // and to list and list2, which are created here.
        bindViews();
        mAuth = FirebaseAuth.getInstance();
        // With no signed-in user, the return stops everything below that dereferences
        // getCurrentUser(); mUserRef stays null, which onDestroy relies on.
        if (mAuth.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            Toast.makeText(this, "Your Not Login", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The checkout is bound to this activity and started before the inventory load; the load
        // result arrives in InventoryCallback, which may write premiumUser back to the database.
        mCheckout = Checkout.forActivity(this, Application.get(this).getBilling());
        mCheckout.start();
        mCheckout.loadInventory(Inventory.Request.create().loadAllPurchases(), new InventoryCallback());


        Log.v("USER_", mAuth.getCurrentUser().getUid());
        // Shared node for the premium listener and syncData's listener; both fire on any change
        // under this user.
        mUserRef = myRef.child(mAuth.getCurrentUser().getUid());

        mPremium = mUserRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Guards against a callback arriving after signOut has cleared the auth user while
                // the listener is still attached.
                if (mAuth.getCurrentUser() == null) {
                    return;
                }
                // If the flag is missing, setPremium(false) writes it; that write fires this
                // listener again with the child present, so the second pass takes the free branch
                // and shows ads.
                if (dataSnapshot.hasChild("premiumUser")) {
                    // The cast assumes the stored value is a boolean.
                    isPremiumUser = (boolean) dataSnapshot.child("premiumUser").getValue();
                    if (isPremiumUser) {
                        // Mirrors the flag into a readable "account" field; each callback rewrites
                        // it even when unchanged.
                        myRef.child(mAuth.getCurrentUser().getUid()).child("account").setValue("premium");
                        mAdView.setVisibility(View.GONE);
                        upgradeImageView.setVisibility(View.GONE);
                    } else {
                        myRef.child(mAuth.getCurrentUser().getUid()).child("account").setValue("free");
                        mAdView.setVisibility(View.VISIBLE);
                        // An ad request is made only on the free branch, and again on every change
                        // to the user node while free.
                        AdRequest adRequest = new AdRequest
                                .Builder()
                                .build();
                        mAdView.loadAd(adRequest);
                        upgradeImageView.setVisibility(View.VISIBLE);
                    }
                } else {
                    setPremium(false);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Only the local flag is reset; ad and upgrade button visibility stay as they
                // were.
                isPremiumUser = false;
            }
        });



        // Watches the path update/update (mRefUp already points at "update") and reads its
        // "update4" child as a boolean.
        mUpdate = mRefUp.child("update").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.hasChild("update4")) {
                    isUpdate = (boolean) dataSnapshot.child("update4").getValue();
                    if (isUpdate) {
                        // Built as non-cancelable, so back and outside taps do not close it; the
                        // single button opens the store listing. A new dialog is shown on every
                        // data change while the flag is true.
                        AlertDialog alertDialog = new AlertDialog.Builder(BerandaActivity.this)
                                .setTitle("NEW VERSION AVAILABLE !!!!")
                                .setMessage("PLEASE, UPDATE YOUR APP TO THE NEWS VERSION !!!!!")
                                .setIcon(R.mipmap.ic_launcher)
                                .setPositiveButton("UPDATE NOW !!!", (dialog, which) -> {

                                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.cynero.truk");
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                    Toast.makeText(BerandaActivity.this, "Update", Toast.LENGTH_SHORT).show();
                                })
                                .create();
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                isUpdate = false;
            }
        });


        // Click wiring: each control opens a dialog, an activity or an external intent; none of
        // them touch the member list.
        upgradeImageView.setOnClickListener(view -> {
            showPremiumDialog();
        });

        infoImageView.setOnClickListener(view -> {
            showInfoDialog();
        });

        logoutButton.setOnClickListener(view -> {
            signOut();
        });

        // The prefilled message uses AllMethods.name and AllMethods.NRA, which are filled by the
        // one-time read in onStart; setPackage limits the link to the WhatsApp app.
        adminButton.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + "620000000001" + "&text=" + "Hai Admin I.M.N App!, akun saya atas nama " + AllMethods.name + ", Nopol: " + AllMethods.NRA + " belum aktif. minta tolong untuk di aktifkan. Terimakasih admin"));
            intent.setPackage("com.whatsapp");
            startActivity(intent);
        });

        // Same message as the first admin button, sent to a second contact number.
        secondAdminButton.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + "620000000002" + "&text=" + "Hai Admin I.M.N App!, akun saya atas nama " + AllMethods.name + ", Nopol: " + AllMethods.NRA + " belum aktif. minta tolong untuk di aktifkan. Terimakasih admin"));
            intent.setPackage("com.whatsapp");
            startActivity(intent);
        });

        userImageView.setOnClickListener(view -> {
            startActivity(new Intent(this, UpdateActivity.class));
        });

        // Plain-text share of the store link through the system chooser.
        shareImageView.setOnClickListener(view -> {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Gabung ke Aplikasi I.M.N sekarang " +
                    "https://play.google.com/store/apps/details?id=com.cynero.truk");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share using"));
        });

        // Opens the picker that writes the vehicle status to the database.
        statusKendaraan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusKendaraanDialog();
            }
        });


        // Opens the chat screen with no extras.
        chatBeranda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BerandaActivity.this, MumlaActivity.class);
                startActivity(intent);
            }
        });

        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                // Returning false leaves submit handling to the SearchView's default behavior;
                // filtering happens only as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Matching is a case-insensitive substring test on the lower-cased query; an empty
                // query matches every entry, because contains("") is true, so clearing the box
                // restores the full list.
                String data = s.toLowerCase();

                // Results are rebuilt from scratch per keystroke; list itself is never changed by
                // searching.
                list2.clear();

                for (int i = 0; i < list.size(); i++) {

                    // The else-if means a member whose plate and name both match is added once.
                    // Example: query "ab" against plate "AB123" and name "Abdi" adds the member
                    // through the first branch only.
                    if (list.get(i).getPolnum().toLowerCase().contains(data) && !list.get(i).getPolnum().equalsIgnoreCase(user.getUid())) {

                        list2.add(list.get(i));
                    }

                    else if (list.get(i).getName().toLowerCase().contains(data) && !list.get(i).getName().equalsIgnoreCase(user.getUid())) {
                        list2.add(list.get(i));
                    }
                }
                // Shows the filtered copy; the next userView event rebuilds the adapter over list
                // and so replaces the filtered view.
                adapter = new MemberAdapter(list2, isPremiumUser, BerandaActivity.this);
                MyRecyclerView();

                return true;
            }
        });


        // While the search box has focus, the header block rl slides up and is hidden; losing
        // focus slides it back in.
        sv.setOnQueryTextFocusChangeListener((view, b) -> {
            if (b) {
                rl.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_slide_out_top));
                rl.setVisibility(View.GONE);
            } else {
                rl.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_slide_in_top));
                rl.setVisibility(View.VISIBLE);
            }
        });

        // syncData needs mUserRef from above. userView starts the member list independently of
        // whether the profile has loaded.
        syncData();
        userView();

    }

    /**
     * Attaches a child listener to the users whose status equals "aktif", mirroring that set into
     * list. A user whose status changes away from "aktif" leaves the query and arrives as
     * onChildRemoved.
     */
    private void userView() {
        userDb = database.getReference("users");

        mChild = userDb.orderByChild("status").equalTo("aktif").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                // Skips the current user's own node by comparing the key with the auth uid,
                // ignoring case.
                if (!snapshot.getKey().equalsIgnoreCase(mAuth.getUid())) {
                    UserDAO member = snapshot.getValue(UserDAO.class);
                    // The uid is the node key rather than a stored field, so it is copied in; the
                    // change and remove handlers match entries by it.
                    member.setUid(snapshot.getKey());
                    list.add(member);
                    // The adapter is rebuilt on each added child, so an initial load of N active
                    // users rebuilds it N times.
                    adapter = new MemberAdapter(list, isPremiumUser, BerandaActivity.this);
                    MyRecyclerView();

                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {


                if (!snapshot.getKey().equalsIgnoreCase(mAuth.getUid())) {
                    UserDAO member = snapshot.getValue(UserDAO.class);
                    member.setUid(snapshot.getKey());
                    // Rebuilds the list in the same order, swapping in the new value where the uid
                    // matches; if no entry matches, the content is unchanged.
                    List<UserDAO> newList = new ArrayList<>();

                    for (UserDAO user : list) {
                        if (user.getUid().equals(member.getUid())) {
                            newList.add(member);
                        } else {
                            newList.add(user);
                        }
                    }

                    // Reassigning the field means the search filter, which reads list, sees the
                    // updated copy.
                    list = newList;

                    adapter = new MemberAdapter(list, isPremiumUser, BerandaActivity.this);
                    MyRecyclerView();

                }
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

                if (!snapshot.getKey().equalsIgnoreCase(mAuth.getUid())) {
                    UserDAO member = snapshot.getValue(UserDAO.class);
                    member.setUid(snapshot.getKey());
                    // Copies every entry except the one with the removed uid.
                    List<UserDAO> newList = new ArrayList<>();

                    for (UserDAO user : list) {

                        if (!user.getUid().equals(member.getUid())) {
                            newList.add(user);
                        }
                    }
                    list = newList;

                    adapter = new MemberAdapter(list, isPremiumUser, BerandaActivity.this);
                    MyRecyclerView();
                }
            }

            // Moves are ignored, so list keeps its arrival order.
            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }




            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Also creates both member lists, which is why it must run before userView and before the
     * search listener can fire.
     */
    private void bindViews() {
        desc = findViewById(R.id.desc);
        rl = findViewById(R.id.rl);
        rlb = findViewById(R.id.rlb);
        sv = findViewById(R.id.beranda_search_view);
        recyclerView = findViewById(R.id.member_recycler_view);
        logoutButton = findViewById(R.id.logout_image_view);
        adminButton = findViewById(R.id.dummy_button);
        secondAdminButton = findViewById(R.id.dummy_button1);
        mAdView = findViewById(R.id.adView);
        list = new ArrayList<>();
        list2 = new ArrayList<>();
        userImageView = findViewById(R.id.user_image_view);
        upgradeImageView = findViewById(R.id.upgrade_image_view);
        infoImageView = findViewById(R.id.info_image_view);
        profilImageView = findViewById(R.id.profil_image_view);
        statusKendaraan = findViewById(R.id.status_kendaraan_image_view);
        mapImageView = findViewById(R.id.map_image_view);
        shareImageView = findViewById(R.id.share_image_view);
        updateProgressBar = findViewById(R.id.update2_progressbar);

        chatBeranda = findViewById(R.id.chat_beranda);

    }

    /**
     * Listens on the user's own node for as long as the activity lives. Every change re-renders
     * the header, photo and status icon, and enforces the account state: missing data opens the
     * profile form, "aktif" or "tidak aktif" switches layout and service, and "kick" or "keluar"
     * signs out.
     */
    public void syncData() {
        FirebaseUser currentUser = mAuth.getCurrentUser();
        // Sets the uid early so the object carries it before the first snapshot replaces it.
        user.setUid(currentUser.getUid());

        mSync = mUserRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // With no node stored for this user, the profile form is opened and nothing else
                // is rendered.
                if (!dataSnapshot.exists()) {
                    check();
                    return;
                }
                user = dataSnapshot.getValue(UserDAO.class);

                // Four-line header: plate in upper case, name, NRA and region; any null field
                // shows as the text "null".
                desc.setText((user.getPolnum() == null ? null : user.getPolnum().toUpperCase()) + "\n" + user.getName() + "\n" + user.getNra() + "\n" + user.getRegional());

                // Each missing field calls check separately, so a profile missing three fields
                // starts UpdateActivity1 three times.
                if (user.getPolnum() == null) {
                    check();
                }
                if (user.getNra() == null) {
                    check();
                }
                if (user.getName() == null) {
                    check();
                }
                if (user.getRegional() == null) {
                    check();
                }

                // The photo URL loads at 300 px with the launcher icon as placeholder and error
                // image; the application context ties the request to the app, not to this
                // activity.
                if (user.getPhoto() != null) {

                    RequestOptions options = new RequestOptions()
                            .override(300)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.mipmap.ic_launcher)
                            .error(R.mipmap.ic_launcher);

                    Glide.with(getApplicationContext())
                            .applyDefaultRequestOptions(options)
                            .load(user.getPhoto())
                            .into(profilImageView);

                }

                if (user.getStatusKendaraan() != null) {
                    // Maps the status string to an icon: "kopdar" and "sos" have their own icons,
                    // "keluar" clears the image and signs out, and any other value shows the
                    // normal icon. Java matches the cases regardless of where default is written.
                    int kondisi = 0;
                    switch (user.getStatusKendaraan()) {
                        default:
                            kondisi = R.mipmap.normal;
                            break;

                        case "kopdar":
                            kondisi = R.mipmap.kopdar;
                            break;

                        case "sos":
                            kondisi = R.mipmap.sos;
                            break;

                        case "keluar":
                            kondisi = 0;
                            signOut();
                            break;
                    }
                    statusKendaraan.setImageResource(kondisi);
                } else {
                    check();
                }


                // "aktif" shows the list layout and starts the background service, "tidak aktif"
                // shows the inactive panel and stops it, and "kick" signs out; any other value
                // changes nothing.
                if (user.getStatus() != null) {
                    switch (user.getStatus()) {
                        case "aktif":
                            aktif();
                            startService();

                            break;

                        case "tidak aktif":
                            tidakAktif();
                            stopService();
                            break;

                        case "kick":
                            signOut();
                            break;
                    }
                } else {
                    check();
                }


                // Re-registered on every update so the click reads the latest status: "sos" opens
                // MapsActivity, anything else opens MapsActivity2, both focused on the current
                // uid.
                mapImageView.setOnClickListener(view -> {
                    Intent intent;
                    if ("sos".equals(user.getStatusKendaraan())) {
                        intent = new Intent(BerandaActivity.this, MapsActivity.class);

                    } else {
                        intent = new Intent(BerandaActivity.this, MapsActivity2.class);
                    }
                    intent.putExtra("uidFocus", mAuth.getUid());
                    startActivity(intent);
                });

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Opens the profile completion screen without finishing this one, so returning here resumes
     * the same listeners.
     */
    private void check() {
        startActivity(new Intent(this, UpdateActivity1.class));
        Toast.makeText(this, "Your Data Not Valid", Toast.LENGTH_SHORT).show();
    }

    /**
     * Inactive state: hides the header, search box and list, and shows the rlb panel in their
     * place.
     */
    public void tidakAktif() {
        rl.setVisibility(View.GONE);
        sv.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        rlb.setVisibility(View.VISIBLE);
    }

    /**
     * Active state: the exact inverse of tidakAktif.
     */
    public void aktif() {
        rl.setVisibility(View.VISIBLE);
        sv.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        rlb.setVisibility(View.GONE);
    }

    /**
     * Starts the subscription purchase for SKU; the outcome reaches PurchaseListener through the
     * checkout, which is fed from onActivityResult.
     */
    private void purchase() {
        mCheckout.startPurchaseFlow("subs", SKU, null, new PurchaseListener());
    }


    /**
     * Runs after the inventory load. If the subscription product type is unsupported, the stored
     * flag is left untouched; otherwise premiumUser is written from the purchase state, and the
     * premium listener updates the UI.
     */
    private class InventoryCallback implements Inventory.Callback {
        @Override
        public void onLoaded(@Nonnull Inventory.Products products) {
            final Inventory.Product product = products.get("subs");
            if (!product.supported) {
                return;
            }
            if (product.isPurchased(SKU)) {
                setPremium(true);
            } else {
                setPremium(false);
            }

        }
    }

    /**
     * Only success is handled; other outcomes use the empty defaults of EmptyRequestListener, so
     * the flag is left unchanged.
     */
    private class PurchaseListener extends EmptyRequestListener<Purchase> {
        @Override
        public void onSuccess(@Nonnull Purchase purchase) {
            setPremium(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The checkout sees every result first, so billing results are processed before the
        // location request code is checked.
        mCheckout.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        final LocationSettingsStates states = LocationSettingsStates.fromIntent(data);

        switch (requestCode) {
            // Result of the system location dialog started in mResult: OK means the user enabled
            // location and CANCELED means they declined; only a toast follows either way.
            case REQUEST_LOCATION:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Toast.makeText(context, "Gps enabled", Toast.LENGTH_SHORT).show();
                        break;

                    case Activity.RESULT_CANCELED:
                        Toast.makeText(context, "Gps Canceled", Toast.LENGTH_SHORT).show();
                        break;
                }
                break;
        }
    }

    /**
     * Writes the flag to the database and locally; the database write fires the premium listener,
     * which applies the ad and button visibility.
     */
    private void setPremium(boolean flag) {
        myRef.child(mAuth.getUid()).child("premiumUser").setValue(flag);
        isPremiumUser = flag;
    }

    /**
     * Attaches the current adapter and a fresh single-column GridLayoutManager on every call, so
     * it runs once per list change or search keystroke.
     */
    private void MyRecyclerView() {

        recyclerView.setAdapter(adapter);

        Log.v("wkwkwkwkwkwkw", String.valueOf(list.size()));
        layoutManager = new GridLayoutManager(this, 1);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setNestedScrollingEnabled(false);

    }

    /**
     * Clears auth first so pending listener callbacks see no user, then opens login, stops the
     * background service and closes this screen.
     */
    private void signOut() {
        mAuth.signOut();
        startActivity(new Intent(this, LoginActivity.class));
        stopService();
        finish();
    }

    private void stopService() {
        stopService(serviceIntent);
    }

    /**
     * From Android O on, a background start must go through startForegroundService, and the
     * service must then call startForeground within the platform's time limit.
     */
    private void startService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            startForegroundService(serviceIntent);

        } else {

            startService(serviceIntent);
        }
    }

    @Override
    protected void onDestroy() {
        // Ad view and checkout are released before the listeners.
        if (mAdView != null) {
            mAdView.destroy();
        }
        if (mCheckout != null) {
            mCheckout.stop();
        }
        // mUserRef is null only when onCreate returned early for a missing user; every listener
        // removed here is registered after mUserRef is set, so this one check covers all four.
        if (mUserRef != null) {
            mUserRef.removeEventListener(mPremium);
            mUserRef.removeEventListener(mSync);
            mRefUp.child("update").removeEventListener(mUpdate);
            userDb.removeEventListener(mChild);
        }
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // Queries the GPS provider directly; when it is off, the Play services settings flow below
        // asks the user to turn location on.
        boolean gps_enabled = ((LocationManager) getSystemService(LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!gps_enabled) {
            mEnableGps();
        }

        super.onStart();
        // context is assigned here, which is the value the toasts in onActivityResult use.
        context = this;

        // Records the app version string on the user's node at every start.
        myRef.child(mAuth.getCurrentUser().getUid()).child("version").setValue("12.04");

        FirebaseUser currentUser = mAuth.getCurrentUser();
        user.setUid(currentUser.getUid());

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference reference = database.getReference("users");
        // One-time read that fills the AllMethods statics used by the admin contact messages; it
        // is not kept open, so later profile edits reach those statics only on the next onStart.
        reference.child(currentUser.getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        user = dataSnapshot.getValue(UserDAO.class);
                        // The uid comes from the auth user because the key is not part of the
                        // stored value.
                        user.setUid(currentUser.getUid());

                        AllMethods.NRA = user.getPolnum();
                        AllMethods.name = user.getName();
                        AllMethods.region = user.getRegional();

                        Log.e(TAG, "onDataChange: " + AllMethods.NRA + AllMethods.name + AllMethods.region);

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

    }

    /**
     * Disconnects any earlier client so a repeated onStart replaces it rather than leaving several
     * connected, then connects a new one and starts the settings check.
     */
    public void mEnableGps() {
        // the context field is only set later in onStart, so the activity itself is used here
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        googleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        googleApiClient.connect();
        mLocationSetting();
    }

    public void mLocationSetting() {
        // High-accuracy request with a 10 s interval and 5 s fastest interval; it is only used to
        // describe the settings being checked, and no location updates are requested here.
        LocationRequest locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setFastestInterval(5 * 1000)
                .setInterval(10 * 1000);
        locationSettingsRequest = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        mResult();
    }

    public void mResult() {
        // The check runs as soon as connect has been called, without waiting for onConnected.
        pendingResult = LocationServices.SettingsApi.checkLocationSettings(googleApiClient,
                locationSettingsRequest.build());
        pendingResult.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                // SUCCESS needs nothing further; any other status code is ignored.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // ask the user to turn on location
                        try {
                            // Shows the system dialog; the user's answer returns through
                            // onActivityResult with REQUEST_LOCATION. If sending the intent fails,
                            // the check ends silently.
                            status.startResolutionForResult(BerandaActivity.this, REQUEST_LOCATION);
                        } catch (IntentSender.SendIntentException ignored) {

                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        if (mAdView != null) {
            mAdView.resume();
        }

        // Marks the user as on this screen by writing "beranda" to the statuses node only; users
        // and location keep the last status chosen in the picker.
        mRef.child(mAuth.getCurrentUser().getUid()).child("statusKendaraan").setValue("beranda");
        // Hides the progress bar on every return to this screen.
        updateProgressBar.setVisibility(View.GONE);
        super.onResume();

    }


    /**
     * Each choice writes the same status to users, statuses and location under the current uid;
     * the users write fires syncData's listener, which swaps the status icon.
     */
    private void statusKendaraanDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setTitle("Marker Status");
        dialog.setContentView(R.layout.status);
        ImageView normalImageView = dialog.findViewById(R.id.normal_dialog_imageview);
        ImageView kopdarImageView = dialog.findViewById(R.id.kopdar_dialog_imageview);
        ImageView sosImageView = dialog.findViewById(R.id.sos_dialog_imageview);

        // Shown before the listeners are attached; this works because the image views were already
        // found in the dialog's content.
        dialog.show();
        normalImageView.setOnClickListener(view -> {

            myRef.child(mAuth.getUid()).child("statusKendaraan").setValue("normal");
            mRef.child(mAuth.getUid()).child("statusKendaraan").setValue("normal");
            mLoc.child(mAuth.getUid()).child("statusKendaraan").setValue("normal");
            Toast.makeText(this, "Status : Normal", Toast.LENGTH_SHORT).show();
            dialog.dismiss();

        });

        kopdarImageView.setOnClickListener(view -> {

            myRef.child(mAuth.getUid()).child("statusKendaraan").setValue("kopdar");
            mRef.child(mAuth.getUid()).child("statusKendaraan").setValue("kopdar");
            mLoc.child(mAuth.getUid()).child("statusKendaraan").setValue("kopdar");
            Toast.makeText(this, "Status : Kopdar", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        });

        sosImageView.setOnClickListener(view -> {

            myRef.child(mAuth.getUid()).child("statusKendaraan").setValue("sos");
            mRef.child(mAuth.getUid()).child("statusKendaraan").setValue("sos");
            mLoc.child(mAuth.getUid()).child("statusKendaraan").setValue("sos");
            Toast.makeText(this, "Status : SOS", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        });
    }

    /**
     * Confirmation before the billing flow; only the positive button calls purchase().
     */
    public void showPremiumDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(BerandaActivity.this);
        mBuilder.setTitle("UPGRADE")
                .setMessage("Upgrade your App to Premium App not show Ads")
                .setPositiveButton("Upgrade Now!!!", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        purchase();
                    }
                })
                .setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        mBuilder.create();
        mBuilder.show();
    }

    /**
     * Shows the installed version text and offers the store listing to look for a newer one.
     */
    public void showInfoDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(BerandaActivity.this);
        mBuilder.setTitle("Info Aplikasi")
                .setMessage("Anda Menggunakan I.M.N App Versi 12.04.")
                .setPositiveButton("Cek Update", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.cynero.truk");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("Batal", (dialog, which) -> dialog.dismiss());
        mBuilder.create();
        mBuilder.show();
    }

    @Override
    public void onPause() {
        // Pauses the ad while the screen is hidden; onResume resumes it.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the launcher and finishes this activity, instead of returning to
        // any earlier screen.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        System.gc();
        finish();
    }

    /**
     * Empty, but required by the interfaces; the settings check does not depend on these
     * callbacks.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
