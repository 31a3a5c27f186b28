/*
 * A dialog listing the city names from a string resource as a plain ListView. A tap reports the
 * chosen name to an optional listener and then closes the dialog, so each pick ends the dialog.
 */
package com.drabedex.module.common.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.drabedex.edu.module.main.R;

/***
 * AddressDialog: picks a city from the list in R.array.cities
 ***/
public class AddressDialog extends DialogFragment {
    private OnAddressSelectListener listener;

    public interface OnAddressSelectListener {
        void onAddressSelected(String address);
    }

    public static AddressDialog create() {
        return new AddressDialog();
    }

    public void setListener(OnAddressSelectListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The adapter and the click lookup share this one array, so a tapped position always maps
        // to the name shown in that row.
        final String[] cities = getResources().getStringArray(R.array.cities);
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, cities));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, the pick is dropped but the dialog still closes.
                if (listener != null) {
                    listener.onAddressSelected(cities[position]);
                }
                dismiss();
            }
        });
        return listView;
    }
}
