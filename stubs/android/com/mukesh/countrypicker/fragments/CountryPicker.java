// Stand-in for CountryPicker: a dialog listing Locale's countries with libphonenumber's dial codes, and a search
// field (tag "country_code_picker_search") that filters them by name, ISO code or dial code; it has no flags.
package com.mukesh.countrypicker.fragments;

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

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.mukesh.countrypicker.interfaces.CountryPickerListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CountryPicker extends DialogFragment {
    private CountryPickerListener listener;
    private final List<String[]> countries = new ArrayList<>();
    private final List<String[]> shown = new ArrayList<>();
    private ArrayAdapter<String> rows;

    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString("title", dialogTitle);
        picker.setArguments(args);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getArguments().getString("title"));
        countries.clear();
        for (String iso : Locale.getISOCountries()) {
            int dialCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso);
            if (dialCode != 0) {
                countries.add(new String[]{new Locale("", iso).getDisplayCountry(), iso, "+" + dialCode});
            }
        }
        Collections.sort(countries, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return a[0].compareTo(b[0]);
            }
        });
        rows = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        filter("");
        EditText search = new EditText(inflater.getContext());
        search.setTag("country_code_picker_search");
        search.setHint("Search");
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(rows);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String[] country = shown.get(position);
                listener.onSelectCountry(country[0], country[1], country[2], 0);
            }
        });
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(search);
        layout.addView(list);
        return layout;
    }

    private void filter(String text) {
        String query = text.trim().toLowerCase(Locale.ROOT);
        shown.clear();
        rows.clear();
        for (String[] country : countries) {
            if (country[0].toLowerCase(Locale.ROOT).contains(query) || country[1].equalsIgnoreCase(query)
                    || country[2].contains(query)) {
                shown.add(country);
                rows.add(country[0] + " (" + country[2] + ")");
            }
        }
    }
}
