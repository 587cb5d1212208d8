// Stand-in for the CountryPicker library's dialog (com.countrypicker, not served by any registry):
// lists the countries the JDK knows by name, filtered by a search field.
package com.countrypicker;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/** A dialog listing country names; a tap hands name and ISO code to the listener. */
public class CountryPicker extends DialogFragment {

    private CountryPickerListener listener;
    private final List<String> names = new ArrayList<String>();
    private final List<String> codes = new ArrayList<String>();

    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle bundle = new Bundle();
        bundle.putString("dialogTitle", dialogTitle);
        picker.setArguments(bundle);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getArguments().getString("dialogTitle"));
        TreeMap<String, String> countries = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        for (String code : Locale.getISOCountries()) {
            countries.put(new Locale("", code).getDisplayCountry(), code);
        }
        LinearLayout view = new LinearLayout(getActivity());
        view.setOrientation(LinearLayout.VERTICAL);
        final EditText search = new EditText(getActivity());
        search.setHint(android.R.string.search_go);
        final ListView list = new ListView(getActivity());
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names);
        list.setAdapter(adapter);
        view.addView(search);
        view.addView(list);
        show(countries, "", adapter);
        search.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                show(countries, s.toString(), adapter);
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                if (listener != null) {
                    listener.onSelectCountry(names.get(position), codes.get(position));
                }
            }
        });
        return view;
    }

    private void show(TreeMap<String, String> countries, String filter, ArrayAdapter<String> adapter) {
        names.clear();
        codes.clear();
        for (String name : countries.keySet()) {
            if (name.toLowerCase(Locale.getDefault()).contains(filter.toLowerCase(Locale.getDefault()))) {
                names.add(name);
                codes.add(countries.get(name));
            }
        }
        adapter.notifyDataSetChanged();
    }
}
