/*
 * UpdateActivity is the signed-in user's profile editor, backed by Firebase Realtime Database and
 * Firebase Storage. onCreate fetches the user's record from the "users" node once, fills the form
 * and shows the stored photo with Glide. Tapping the image starts a picker; onActivityResult keeps
 * the chosen Uri and shows a preview. The update button checks the form, starts the photo upload
 * and writes the field values under the user's uid in the "users", "statuses" and "location"
 * nodes, then opens BerandaActivity without waiting for any write. The photo URL is written later,
 * in the upload's own success callback.
 */
package com.cynero.truk;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.cynero.truk.model.UserDAO;

import java.io.IOException;
import java.util.UUID;

public class UpdateActivity extends AppCompatActivity {

    private EditText polnumEditText, nameEditText, phonenumEditText, regionEditText, kotaEditText, nraUpdateText;
    private Button updateButton;
    private ImageView back_to_beranda, updateImageView;
    private FirebaseAuth mAuth;
    private static final String TAG = "U_PROFILE_";
    private ProgressBar progressBar;
    /**
     * The request code that links chooseImage's picker to the matching branch in onActivityResult.
     */
    private final int PICK_IMAGE_REQUEST = 71;
    /**
     * Set only when the picker returns an image; while it is null, uploadImage does nothing, so a
     * save keeps the old photo.
     */
    private Uri filePath;
    FirebaseStorage storage;
    StorageReference storageReference;
    Uri uri;

    /**
     * Replaced by the query result; if no record matches, the form is filled from this initial
     * object.
     */
    UserDAO user = new UserDAO();
    private FirebaseDatabase database = FirebaseDatabase.getInstance();
    /**
     * The three nodes written on save, each keyed by the Firebase auth uid.
     */
    private DatabaseReference myRef = database.getReference().child("users");
    private DatabaseReference mRef = database.getReference().child("statuses");
    private DatabaseReference mLoc = database.getReference().child("location");




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update);

        progressBar = findViewById(R.id.update_progressbar);
        // Stays visible until the profile query calls back, on success or on cancellation.
        progressBar.setVisibility(View.VISIBLE);

        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();
        mAuth = FirebaseAuth.getInstance();

        polnumEditText = findViewById(R.id.update_polnumb_edit_text);
        nameEditText = findViewById(R.id.update_name_edit_text);
        phonenumEditText = findViewById(R.id.update_number_edit_text);
        regionEditText = findViewById(R.id.update_region_edit_text);
        kotaEditText = findViewById(R.id.update_kota_edit_text);
        updateButton = findViewById(R.id.update_button);
        back_to_beranda = findViewById(R.id.back_to_beranda);
        updateImageView = findViewById(R.id.update_image_view);
        nraUpdateText = findViewById(R.id.update_nra);

        updateImageView.setOnClickListener(v -> {
            chooseImage();
        });

        // A one-time read that filters "users" by the uid field; it does not go straight to the
        // uid child that the save writes to.
        myRef.orderByChild("uid").equalTo(mAuth.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // If several records match, each one overwrites user, so the last child in the
                // snapshot ends up in the form.
                for(DataSnapshot snapshot : dataSnapshot.getChildren()){
                    user = snapshot.getValue(UserDAO.class);
                }

                // The city and region fields are not filled from the record, so the user must type
                // them before the save check passes.
                polnumEditText.setText(user.getPolnum());
                nameEditText.setText(user.getName());
                phonenumEditText.setText(user.getPhone());
                nraUpdateText.setText(user.getNra());
                // Without a stored photo URL, the image view keeps whatever the layout set.
                if(user.getPhoto() != null){

                    // Resizes to a 500-pixel target and shows the stub drawable both while loading
                    // and when loading fails.
                    RequestOptions requestOptions = new RequestOptions()
                            .override(500)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.ic_stub)
                            .error(R.drawable.ic_stub);

                    // Glide is given the application context, so the load is tied to the app's
                    // lifetime and not to this activity's.
                    Glide.with(getApplicationContext())
                            .applyDefaultRequestOptions(requestOptions)
                            .load(user.getPhoto())
                            .into(updateImageView);
                }

                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(UpdateActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();

            }
        });


        updateButton.setOnClickListener(view -> {

            // All six fields must be non-empty; a field holding only spaces still passes because
            // isEmpty does not trim.
            if (!(polnumEditText.getText().toString().isEmpty()) && !(nameEditText.getText().toString().isEmpty()) &&
                    !(phonenumEditText.getText().toString().isEmpty()) && !(nraUpdateText.getText().toString().isEmpty()) &&
                    !(kotaEditText.getText().toString().isEmpty()) && !(regionEditText.getText().toString().isEmpty())) {

                progressBar.setVisibility(View.VISIBLE);
                // The upload runs in the background; the field writes below are issued at once and
                // do not wait for it.
                uploadImage();
                myRef.child(mAuth.getUid()).child("polnum").setValue(polnumEditText.getText().toString());
                myRef.child(mAuth.getUid()).child("name").setValue(nameEditText.getText().toString());
                myRef.child(mAuth.getUid()).child("phone").setValue(phonenumEditText.getText().toString());
                // City and region are joined into one value, for example "Bandung" and "Jawa
                // Barat" become "Bandung, Jawa Barat".
                myRef.child(mAuth.getUid()).child("regional").setValue(kotaEditText.getText() + ", " + regionEditText.getText().toString());
                myRef.child(mAuth.getUid()).child("nra").setValue(nraUpdateText.getText().toString());
                // Every save sets the vehicle status and account status to fixed values in both
                // "users" and "location".
                myRef.child(mAuth.getUid()).child("statusKendaraan").setValue("normal");
                myRef.child(mAuth.getUid()).child("status").setValue("aktif");

                // Only nra and name are copied into "statuses".
                mRef.child(mAuth.getUid()).child("nra").setValue(nraUpdateText.getText().toString());
                mRef.child(mAuth.getUid()).child("name").setValue(nameEditText.getText().toString());
                mLoc.child(mAuth.getUid()).child("name").setValue(nameEditText.getText().toString());
                mLoc.child(mAuth.getUid()).child("polnum").setValue(polnumEditText.getText().toString());
                mLoc.child(mAuth.getUid()).child("nra").setValue(nraUpdateText.getText().toString());
                // The location record also stores the uid as a field, matching the field the
                // "users" query in onCreate filters on.
                mLoc.child(mAuth.getUid()).child("uid").setValue(mAuth.getCurrentUser().getUid());

                mLoc.child(mAuth.getUid()).child("statusKendaraan").setValue("normal");
                mLoc.child(mAuth.getUid()).child("status").setValue("aktif");
                // The toast and navigation follow right after the writes are issued, so they
                // appear even if a write later fails.
                Toast.makeText(this, "Data telah terupdate", Toast.LENGTH_SHORT).show();

                startActivity(new Intent(this, BerandaActivity.class));
            } else {
                Toast.makeText(this, "Data yang anda masukkan salah", Toast.LENGTH_SHORT).show();
                return;
            }
        });

        back_to_beranda.setOnClickListener(v -> {
            startActivity(new Intent( this, BerandaActivity.class));
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful picker result that carries a content Uri is used.
        if (requestCode ==  PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null){
            // The Uri is kept before decoding, so a later save still uploads it even if the
            // preview below fails.
            filePath = data.getData();
            try {
                // Decodes the full image for the preview; on IOException the trace is printed and
                // the previous image stays.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                updateImageView.setImageBitmap(bitmap);
            }catch (IOException e){
                e.printStackTrace();
            }

        }



    }

    private void chooseImage() {
        // Asks for any image type with ACTION_GET_CONTENT, wrapped in a chooser so the user picks
        // the source app.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
    }

    private void uploadImage() {
        if (filePath != null){

            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Uploading...");
            progressDialog.show();

            // A random UUID name means each upload creates a new storage object; earlier photos
            // stay in storage.
            StorageReference ref = storageReference.child("tovolity/"+ UUID.randomUUID().toString());
            ref.putFile(filePath)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            progressDialog.dismiss();
                            Toast.makeText(UpdateActivity.this, "Uploaded", Toast.LENGTH_SHORT).show();

                            // The URL exists only once the upload is done, so it is fetched here,
                            // once per upload.
                            ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    // Only the "users" record gets the photo URL.
                                    myRef.child(mAuth.getUid()).child("photo").setValue(uri.toString());
                                }
                            });
                        }
                    })
                    .addOnFailureListener(new OnFailureListener(){
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            progressDialog.dismiss();
                            Toast.makeText(UpdateActivity.this, "Failed "+e.getMessage(), Toast.LENGTH_SHORT).show();

                        }
                    })
                    .addOnProgressListener(snapshot -> {
                        // Percentage of bytes sent, for example 250 of 1000 bytes gives 25.0,
                        // shown as "Uploaded 25%".
                        double progress = (100.0 * snapshot.getBytesTransferred() / snapshot.getTotalByteCount());
                        progressDialog.setMessage("Uploaded " + (int) progress + "%");
                    });
        }

    }

    @Override
    protected void onDestroy() {
        finish();
        super.onDestroy();
    }
}
