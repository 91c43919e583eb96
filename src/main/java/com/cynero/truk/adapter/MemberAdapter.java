/*
 * Binds a list of UserDAO members to member_list rows. Each row shows the plate, the uppercased
 * name with NRA and region, the photo, and a marker for vehicle status. The map icon opens
 * MapsActivity for members in "sos" and MapsActivity2 otherwise, passing the member's uid as
 * "uidFocus". The WhatsApp icon turns the phone number into international form and opens a chat
 * whose greeting uses AllMethods' static name, NRA and region. The list is stored as passed in, so
 * the adapter reads the caller's list directly.
 */
package com.cynero.truk.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.cynero.truk.BerandaActivity;
import com.cynero.truk.MapsActivity;
import com.cynero.truk.MapsActivity2;
import com.cynero.truk.R;
import com.cynero.truk.model.UserDAO;
import com.cynero.truk.util.AllMethods;

import java.util.List;

public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.MainHolder> {

    private List<UserDAO> mData;
    private boolean premium;
    private BerandaActivity activity;
    /**
     * Shared by all rows and rebuilt from scratch on each WhatsApp tap.
     */
    private String convert;


    public MemberAdapter(List<UserDAO> mData, boolean premium, BerandaActivity activity) {
        this.mData = mData;
        this.premium =premium;
        this.activity =activity;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @NonNull
    @Override
    public MemberAdapter.MainHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.member_list, parent, false);
            return new MainHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull MainHolder holder, int position) {

        UserDAO item = mData.get(position);
        holder.polnumTextView.setText(item.getPolnum());
        // Three lines: uppercased name, NRA, then regional. getName must not return null, since
        // toUpperCase is called on it.
        holder.desc.setText(item.getName().toUpperCase()+"\n"+item.getNra()+"\n"+item.getRegional());

        if (item.getPhoto() != null){

            // Requests a 300 px image, fit centred, with only the transformed result cached on
            // disk.
            RequestOptions options = new RequestOptions()
                    .override(300)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.ic_stub)
                    .error(R.drawable.ic_stub);

            Glide.with(holder.profilImageView.getContext())
                    .applyDefaultRequestOptions(options)
                    .load(item.getPhoto())
                    .into(holder.profilImageView);

        } else {
            // Clears any Glide request still attached to a recycled row, so an earlier member's
            // photo cannot load in after the stub is set.
            Glide.with(holder.profilImageView.getContext()).clear(holder.profilImageView);
            holder.profilImageView.setImageResource(R.drawable.ic_stub);
        }
        // "kopdar" and "sos" get their own markers and any other value gets the normal one. A
        // String switch dereferences its value, so statusKendaraan must not be null here.
        switch ( item.getStatusKendaraan()){
        case "kopdar" :
            holder.markerImageView.setImageResource(R.mipmap.kopdarb);
            break;
        case "sos" :
            holder.markerImageView.setImageResource(R.mipmap.sosb);
            break;
        default:
            holder.markerImageView.setImageResource(R.mipmap.normalb);
            break;

    }
        // Listeners are set again on every bind, so each click uses the item bound to the row at
        // that moment.
        holder.mapImageView.setOnClickListener(v -> {
            Intent intent;
            if(item.getStatusKendaraan().equals("sos")){
                intent = new Intent(v.getContext(),MapsActivity.class);
                }else {
                intent = new Intent(v.getContext(),MapsActivity2.class);
                }

            intent.putExtra("uidFocus",item.getUid());
            ContextCompat.startActivity(v.getContext(),intent,null);
        });
        holder.waImageView.setOnClickListener(v->{

            convert = "";
            // For "08123" the loop produces "+628123". A number not starting with 0, such as
            // "628123", is copied unchanged. A null or empty phone leaves convert empty, so the
            // link carries no number.
            if(item.getPhone() != null && !item.getPhone().isEmpty()){

                // replace a leading 0 with the +62 country code
                for (int i=0; i<= item.getPhone().length() -1; i++){
                    if (i > 0){
                        convert += item.getPhone().charAt(i);

                    }else if(item.getPhone().charAt(0) == '0'){
                        convert ="+62";
                    }else {
                        convert = String.valueOf(item.getPhone().charAt(0));
                    }

                }
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The greeting combines the member's name with the sender's details from AllMethods'
            // static fields.
            intent.setData(Uri.parse("https://api.whatsapp.com/send?phone="+convert+"&text=" +
                    "from I.M.N App. Hai "+item.getName()+
                    ". saya "+AllMethods.name+", "+AllMethods.NRA+", dari"+AllMethods.region+"."));

            // Restricting the intent to the WhatsApp package makes only that app handle the link.
            intent.setPackage("com.whatsapp");
            ContextCompat.startActivity(v.getContext(),intent,null);

        });

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids equal positions, so an id follows the row's position, not the member.
        return position;
    }

    /**
     * Looks up the row's views once, so binds reuse the references.
     */
    public class MainHolder extends RecyclerView.ViewHolder{

        private TextView desc,polnumTextView;
        private ImageView mapImageView,waImageView,profilImageView,markerImageView;

        public MainHolder(@NonNull View itemView) {
            super(itemView);
            desc= itemView.findViewById(R.id.desc);
            polnumTextView= itemView.findViewById(R.id.polnumb_list_text_view);
            profilImageView= itemView.findViewById(R.id.profil_list_image_view);
            markerImageView = itemView.findViewById(R.id.status_kendaraan2_image_view);
            waImageView =itemView.findViewById(R.id.whatsapp_image_view);
            mapImageView = itemView.findViewById(R.id.map2_image_view);




        }

    }

}
