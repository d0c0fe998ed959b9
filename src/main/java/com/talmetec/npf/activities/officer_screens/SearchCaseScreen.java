/*
 * Looks up one case by a typed code. Tapping search checks the trimmed input, wraps it as
 * {"search_code": ...} and posts it with the bearer token through Retrofit. A successful answer
 * shows its single Result through a new SearchCaseActivity adapter, and an unsuccessful one swaps
 * the list for the no-data label. Errors and network failures show a try-again snackbar, and a 401
 * goes to HelperClass.emergencyLogOut. Going back, by the icon or the system key, hides the
 * keyboard and finishes the screen.
 */
package com.talmetec.npf.activities.officer_screens;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmetec.npf.R;
import com.talmetec.npf.classes.ApiServices;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.interfaces.ApiInterface;
import com.talmetec.npf.model.search_case_model.Result;
import com.talmetec.npf.model.search_case_model.SearchCaseModel;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchCaseScreen extends AppCompatActivity implements View.OnClickListener {

    private Activity activity;
    private String TAG = "SearchCaseScreenTj";
    private ViewGroup back_icon, main_layout;
    private TextView no_data_found;
    private EditText searched_case_id;
    private ImageView search;
    /**
     * Shows at most one result at a time, because each successful search replaces its adapter.
     */
    private RecyclerView recycler_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_case_screen);
        init();
    }

    private void init() {
        activity = this;
        main_layout = findViewById(R.id.main_layout);
        back_icon = findViewById(R.id.back_icon);
        no_data_found = findViewById(R.id.no_data_found);
        searched_case_id = findViewById(R.id.searched_case_id);
        search = findViewById(R.id.search);

        back_icon.setOnClickListener(this);
        search.setOnClickListener(this);

        recycler_search = findViewById(R.id.recycler_search);
        // The layout manager is set once here, and later searches only swap the adapter.
        recycler_search.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recycler_search.setNestedScrollingEnabled(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == back_icon.getId()) {
            onBackPressed();
        } else if (id == search.getId()) {
            // Input of only whitespace counts as empty. For example, "   " focuses the field,
            // shows a snackbar and sends no request.
            if (searched_case_id.getText().toString().trim().isEmpty()) {
                searched_case_id.requestFocus();
                HelperClass.snackbar(activity, main_layout, getString(R.string.please_enter_case_id));
            } else {
                JsonObject search_case = new JsonObject();
                // The code is sent trimmed, so " AB12 " is sent as "AB12".
                search_case.addProperty("search_code", searched_case_id.getText().toString().trim());

                searchCase("Bearer " + HelperClass.getAuthToken(activity), search_case);
            }
        }
    }

    private void searchCase(String auth_token, JsonObject search_case) {
        // With no connection nothing happens: no loader, no message, and the previous result or
        // label stays.
        if (HelperClass.getNetworkInfo(activity)) {
            HelperClass.showLoader(activity);

            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<SearchCaseModel> call = apiInterface.searchCase(auth_token, search_case);
            call.enqueue(new Callback<SearchCaseModel>() {
                @Override
                public void onResponse(Call<SearchCaseModel> call, Response<SearchCaseModel> response) {
                    if (response.code() == 401) {
                        HelperClass.emergencyLogOut(activity);
                    } else {
                        try {
                            // On a non-401 error response body() is null, so this call throws and
                            // the catch below shows the try-again snackbar.
                            if (response.body().getSuccess()) {
                                HelperClass.hideLoader();

                                recycler_search.setVisibility(View.VISIBLE);
                                no_data_found.setVisibility(View.GONE);
                                Result current = response.body().getResult();

                                // A new adapter holding just this Result replaces any result from
                                // an earlier search.
                                recycler_search.setAdapter(new SearchCaseActivity(activity, current));
                            } else {
                                HelperClass.hideLoader();
                                // The list is hidden, so a result from an earlier search does not
                                // stay visible alongside the empty message.
                                recycler_search.setVisibility(View.GONE);
                                no_data_found.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            // Covers the null body of an error response as well as any failure
                            // while reading or binding the result.
                            HelperClass.hideLoader();

                            HelperClass.snackbar(activity, main_layout, getString(R.string.try_again));
                            Log.d(TAG, "Error while searching case " + e.toString());
                        }
                    }
                }

                @Override
                public void onFailure(Call<SearchCaseModel> call, Throwable t) {
                    // This path is taken when no response arrived at all. The loader is hidden and
                    // a retry message is shown, while the previous result or label stays visible.
                    HelperClass.hideLoader();

                    HelperClass.snackbar(activity, main_layout, getString(R.string.try_again));
                    Log.d(TAG, "OnFailure: " + t.toString());
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The keyboard is hidden after super.onBackPressed() but before finish(), while the
        // activity reference is still usable.
        HelperClass.hideKeyboard(activity);
        finish();
    }
}
