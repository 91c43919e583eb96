/*
 * Lets the signed-in user edit their profile and copies it into three database trees. On create it
 * reads the user's record from "users" by matching its uid child, fills the form, and loads the
 * stored photo with Glide. Tapping the image opens a picker, and onActivityResult keeps the chosen
 * Uri in filePath for later upload. The update button checks that all six fields are filled, then
 * starts the photo upload. It then writes the profile fields under the uid key in "users",
 * "statuses" and "location", and returns to BerandaActivity. The upload sets the user's photo
 * field only after both the upload and the download-URL request succeed.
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
import androidx.annotation.Nullable;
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
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.cynero.truk.model.UserDAO;

import java.io.IOException;
import java.util.UUID;

public class UpdateActivity1 extends AppCompatActivity {
    //Firebase
    private static final String TAG = "U_PROFILE_" ;
    /**
     * Storage root, set in onCreate; uploadImage builds each upload path under it.
     */
    FirebaseStorage storage;
    StorageReference storageReference;
    private FirebaseAuth mAuth;
    Uri uri;

    //model
    UserDAO user =new UserDAO();

    //Sistem
    private EditText polnumEditText,nameEditText,phonenumEditText,regionEditText,kotaEditText,nraUpdateText;
    /**
     * Shows the stored photo or the picked bitmap; tapping it opens the image chooser.
     */
    private ImageView updateImageView;
    /**
     * Stays null until a picture is picked, and uploadImage does nothing while it is null, so an
     * update without a new pick leaves the photo field as it was.
     */
    private Uri filePath;
    /**
     * Request code that onActivityResult matches to recognise the chooser's result.
     */
    private final int PICK_IMAGE_REQUEST = 71;
    private ProgressBar progressBar;

    //Firebase
    private FirebaseDatabase database = FirebaseDatabase.getInstance();
    /**
     * Three sibling trees under the root; the update button writes under the same uid key in each.
     */
    private DatabaseReference myRef = database.getReference().child("users");
    private DatabaseReference mRef = database.getReference().child("statuses");
    private DatabaseReference mLoc = database.getReference().child("location");



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        // The bar stays visible while the profile read is pending.
        progressBar =findViewById(R.id.update_progressbar);
        progressBar.setVisibility(View.VISIBLE);

        storage =FirebaseStorage.getInstance();
        storageReference= storage.getReference();
        mAuth= FirebaseAuth.getInstance();


        //initialization
        polnumEditText= findViewById(R.id.update_polnumb_edit_text);
        nameEditText = findViewById(R.id.update_name_edit_text);
        phonenumEditText= findViewById(R.id.update_number_edit_text);
        regionEditText= findViewById(R.id.update_region_edit_text);
        kotaEditText =findViewById(R.id.update_kota_edit_text);
        Button updateButton = findViewById(R.id.update_button);
        ImageView back = findViewById(R.id.back_to_beranda);
        updateImageView = findViewById(R.id.update_image_view);
        nraUpdateText = findViewById(R.id.update_nra);




        updateImageView.setOnClickListener(v ->{
            chooseImage();

        });

        // The single-value listener fires once. If several children have a matching uid, the last
        // one iterated wins. If none match, user stays the UserDAO created at field
        // initialisation.
        myRef.orderByChild("uid").equalTo(mAuth.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot snapshot: dataSnapshot.getChildren()){
                    user =snapshot.getValue(UserDAO.class);
                }
                // The region and city fields are not filled from the record, so the user must type
                // them on every update, because the button requires them.
                polnumEditText.setText(user.getPolnum());
                nameEditText.setText(user.getName());
                phonenumEditText.setText(user.getPhone());
                nraUpdateText.setText(user.getNra());
                // With no stored photo, the view keeps the image from the layout.
                if (user.getPhoto() != null){
                    // Requests a 500 px image and lets Glide cache both the original and the
                    // transformed result on disk.
                    RequestOptions options =new RequestOptions()
                            .override(500)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.ic_stub)
                            .error(R.drawable.ic_stub);

                    Glide.with(getApplicationContext())
                            .applyDefaultRequestOptions(options)
                            .load(user.getPhoto())
                            .into(updateImageView);
                }
                // The progress bar shown in onCreate is hidden once the read ends.
                progressBar.setVisibility(View.GONE);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On a cancelled read the bar is hidden and the database error is shown; the form
                // stays empty.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(UpdateActivity1.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();

            }
        });

        updateButton.setOnClickListener(v -> {
            // Checks emptiness of the raw text only, so a field holding just spaces counts as
            // filled.
            if(!polnumEditText.getText().toString().isEmpty() && !nameEditText.getText().toString().isEmpty() &&!phonenumEditText.getText().toString().isEmpty()&& !nraUpdateText.getText().toString().isEmpty()&& !kotaEditText.getText().toString().isEmpty()&& !regionEditText.getText().toString().isEmpty()){
                progressBar.setVisibility(View.VISIBLE);
                // The upload runs asynchronously and returns at once. The writes below do not wait
                // for it, and the photo field is set later from the upload's success callback.
                uploadImage();
                // Each setValue is a separate write, so the fields are not updated together as one
                // atomic change.
                myRef.child(mAuth.getUid()).child("polnum").setValue(polnumEditText.getText().toString());
                myRef.child(mAuth.getUid()).child("name").setValue(nameEditText.getText().toString());
                myRef.child(mAuth.getUid()).child("phone").setValue(phonenumEditText.getText().toString());
                // City and region are joined with a comma: a city of "Bogor" and a region of "Jawa
                // Barat" are stored as "Bogor, Jawa Barat".
                myRef.child(mAuth.getUid()).child("regional").setValue(kotaEditText.getText()+", "+ regionEditText.getText().toString());
                myRef.child(mAuth.getUid()).child("nra").setValue(nraUpdateText.getText().toString());
                // Every update resets the vehicle status to "normal" and the activity status to
                // "tidak aktif", whatever they were before.
                myRef.child(mAuth.getUid()).child("statusKendaraan").setValue("normal");
                myRef.child(mAuth.getUid()).child("status").setValue("tidak aktif");
                myRef.child(mAuth.getUid()).child("email").setValue(mAuth.getCurrentUser().getEmail());
                myRef.child(mAuth.getUid()).child("uid").setValue(mAuth.getCurrentUser().getUid());

                // The statuses tree keeps only vehicle status, NRA and name.
                mRef.child(mAuth.getUid()).child("statusKendaraan").setValue("normal").toString();
                mRef.child(mAuth.getUid()).child("nra").setValue(nraUpdateText.getText().toString());
                mRef.child(mAuth.getUid()).child("name").setValue(nameEditText.getText().toString());

                // Location resets bearing, Long and lat to the string "0" and marks the user
                // inactive, besides copying the identifying fields.
                mLoc.child(mAuth.getUid()).child("bearing").setValue("0").toString();
                mLoc.child(mAuth.getUid()).child("statusKendaraan").setValue("normal").toString();
                mLoc.child(mAuth.getUid()).child("nra").setValue(nraUpdateText.getText().toString());
                mLoc.child(mAuth.getUid()).child("name").setValue(nameEditText.getText().toString());
                mLoc.child(mAuth.getUid()).child("polnum").setValue(polnumEditText.getText().toString());
                mLoc.child(mAuth.getUid()).child("Long").setValue("0").toString();
                mLoc.child(mAuth.getUid()).child("lat").setValue("0").toString();
                mLoc.child(mAuth.getUid()).child("status").setValue("tidak aktif").toString();
                mLoc.child(mAuth.getUid()).child("uid").setValue(mAuth.getUid());

                // The confirmation and navigation happen right after the writes are queued,
                // without waiting for them to complete.
                Toast.makeText(this, "Data telah terupdate", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this,BerandaActivity.class));

            }else {
                // Shown when any field is empty; nothing is written and no upload starts.
                Toast.makeText(this, "Data yang anda masukkan salah", Toast.LENGTH_SHORT).show();
            }
        });

        back.setOnClickListener(v -> {
            startActivity(new Intent(this,BerandaActivity.class));
        });



    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only this activity's request code with an OK result that carries a Uri. A
        // cancelled pick leaves filePath as it was.
        if(requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null ){
            filePath = data.getData();
            try{
                // Decodes the whole picture just for the preview. On IOException the trace is
                // printed, but filePath is already set, so the upload is still attempted.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),filePath);
                updateImageView.setImageBitmap(bitmap);
            } catch (IOException e){
                e.printStackTrace();
            }
        }
    }

    private void chooseImage(){
        Intent intent = new Intent( );
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,"Select Picture"),PICK_IMAGE_REQUEST);
    }

    /**
     * Uploads the picked file with a progress dialog, then stores its download URL in the user's
     * photo field.
     */
    private void uploadImage() {
        if (filePath != null){
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Uploading...");
            progressDialog.show();
            // A random UUID names each upload under "tovolity/", so a new upload never overwrites
            // an earlier file.
            final StorageReference ref = storageReference.child("tovolity/"+ UUID.randomUUID().toString());
            ref.putFile(filePath)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            progressDialog.dismiss();
                            Toast.makeText(UpdateActivity1.this, "Uploaded", Toast.LENGTH_SHORT).show();

                            // The download URL exists only once the upload is done, so it is
                            // requested here, once per upload.
                            ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    // The saved URL string is what onCreate later passes to Glide
                                    // when the form is opened again.
                                    myRef.child(mAuth.getUid()).child("photo").setValue(uri.toString());
                                }
                            });
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // On failure the dialog closes and the error message is shown; the
                            // photo field is left unchanged.
                            progressDialog.dismiss();
                            Toast.makeText(UpdateActivity1.this, "Failed "+e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    })
                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(@NonNull UploadTask.TaskSnapshot snapshot) {
                            // Percent of bytes sent, truncated for display: 250000 of 1000000
                            // bytes gives 25.0, shown as "Uploaded 25%".
                            double progress =(100.0*snapshot.getBytesTransferred() / snapshot.getTotalByteCount());
                            progressDialog.setMessage("Uploaded "+(int)progress +"%");
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        finish();
        super.onDestroy();
    }

}
