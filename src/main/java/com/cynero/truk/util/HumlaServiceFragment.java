package com.cynero.truk.util;

import android.content.Context;
import android.widget.ArrayAdapter;

import androidx.fragment.app.ListFragment;

import com.cynero.truk.service.IMumlaService;

import java.util.ArrayList;
import java.util.List;

import se.lublin.humla.model.IChannel;

/**
 * Lists the room's channels, depth first. Registers with its HumlaServiceProvider activity while
 * attached and fills the list when the provider hands it the service.
 */
public class HumlaServiceFragment extends ListFragment {
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((HumlaServiceProvider) context).addServiceFragment(this);
    }

    @Override
    public void onDetach() {
        ((HumlaServiceProvider) requireActivity()).removeServiceFragment(this);
        super.onDetach();
    }

    public void onServiceBound(IMumlaService service) {
        List<String> names = new ArrayList<>();
        for (IChannel channel : ModelUtils.getChannelList(service.getRootChannel())) {
            names.add(channel.getName());
        }
        setListAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names));
    }
}
