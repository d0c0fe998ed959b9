/*
 * Lets the user pick one of three search types from a spinner, type a value and pass it to the
 * host VehicleDetailScreen as a vehicle lookup. The spinner position sets the input hint and also
 * decides which of getVehicleDetail's three argument slots gets the typed text; the other two are
 * sent as empty strings. The dialog cannot be cancelled, so a back press is forwarded to the host
 * activity instead.
 */
package com.talmetec.npf.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.talmetec.npf.R;
import com.talmetec.npf.activities.officer_screens.VehicleDetailScreen;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;
import java.util.List;

public class SearchVehicleDialog extends Dialog implements android.view.View.OnClickListener
{
    private Button search;
    private EditText unique_id;
    private Spinner spinner;
    /**
     * Self-reference set in init and used by onClick to dismiss the dialog.
     */
    private SearchVehicleDialog dialog;
    private Activity activity;
    private String uniqueId;

    /**
     * A non-empty unique_id is pre-filled into the input field. It must not be null, because init
     * calls isEmpty on it.
     */
    public SearchVehicleDialog(Activity activity, String unique_id)
    {
        super(activity);
        this.activity = activity;
        this.uniqueId = unique_id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_search_vehicle_dialog);
        init();
    }

    private void init()
    {
        dialog = this;
        // Not cancelable, so neither back nor an outside touch closes the dialog through cancel;
        // onBackPressed below handles back instead.
        dialog.setCancelable(false);
        search = findViewById(R.id.search);
        unique_id = findViewById(R.id.unique_id);
        spinner = findViewById(R.id.spinner);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Show a hint matching the selected search type
                switch (position)
                {
                    // These positions follow the order in which categories are added below, and
                    // the switch in onClick uses the same order, so all three must change
                    // together.
                    case 0:
                        unique_id.setHint("NPF-XX-0000");
                        break;
                    case 1:
                        unique_id.setHint("Chassis / VIN number");
                        break;
                    case 2:
                        unique_id.setHint("Registration number");
                        break;

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
        List<String> categories = new ArrayList<>();
        categories.add("Unique Id");
        categories.add("Chassis / VIN number");
        categories.add("Registration number");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);

        if (!uniqueId.isEmpty())
        {
            unique_id.setText(uniqueId);
        }

        search.setOnClickListener(this);
    }

    @Override
    public void onBackPressed()
    {
        // The dialog is not cancelable, so this super call does not close it; the press is then
        // passed to the host activity, and its own back handling decides what happens.
        super.onBackPressed();
        activity.onBackPressed();
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == search.getId())
        {
            // The text is not trimmed here, so input made only of spaces counts as a value and is
            // sent.
            if (!unique_id.getText().toString().isEmpty())
            {
                // If the host is not a VehicleDetailScreen, a click with text does nothing and the
                // dialog stays open.
                if (activity instanceof VehicleDetailScreen)
                {
                    dialog.dismiss();
                    // The dialog is dismissed before the lookup starts. For example, at position 2
                    // with text "ABC123" the call is getVehicleDetail("", "", "ABC123").
                    switch (spinner.getSelectedItemPosition())
                    {
                        case 0:
                            ((VehicleDetailScreen) activity).getVehicleDetail(unique_id.getText().toString(), "", "");
                            break;
                        case 1:
                            ((VehicleDetailScreen) activity).getVehicleDetail("", unique_id.getText().toString(), "");
                            break;
                        case 2:
                            ((VehicleDetailScreen) activity).getVehicleDetail("", "", unique_id.getText().toString());
                            break;
                    }
                }
            } else
            {
                // Empty input shakes the field for 500 ms and leaves the dialog open.
                YoYo.with(Techniques.Shake)
                        .duration(500)
                        .playOn(unique_id);
            }
        }
    }
}
