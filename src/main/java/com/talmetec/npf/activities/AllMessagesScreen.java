/*
 * Shows the signed-in user's chat messages as a vertical list that loads from the server one page
 * at a time. init builds one JSON request body with the stored user id, country ISO code and
 * page_count, and fetches page 0. It then attaches a scroll listener that raises page_number,
 * writes it into that same body and fetches again. getAllMessagesList appends each page to
 * allMessageList, the list the adapter reads, so rows build up across pages. The isLoading and
 * isLastPage flags stop the listener from sending more requests while one is running or after the
 * end.
 */
package com.talmetec.npf.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmetec.npf.R;
import com.talmetec.npf.adapters.AllMessagesScreenAdapter;
import com.talmetec.npf.classes.ApiServices;
import com.talmetec.npf.classes.AppBaseActivity;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.interfaces.ApiInterface;
import com.talmetec.npf.model.get_all_chat_list_model.GetAllMessagesListModel;
import com.talmetec.npf.model.get_all_chat_list_model.Result;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AllMessagesScreen extends AppBaseActivity implements View.OnClickListener {
    private ViewGroup main_layout, back_icon;
    private TextView no_data_found;
    private RecyclerView message_recycler;
    private Activity activity;
    /**
     * Reused for every page request; addProperty on an existing key replaces its value, so only
     * page_count changes between calls.
     */
    private JsonObject all_chat_message_credentials;
    /**
     * Null until the first online request, then the same list object the adapter reads; it is only
     * replaced when page_number is 0.
     */
    private ArrayList<Result> allMessageList;
    /**
     * Zero-based page sent as page_count.
     */
    private int page_number = 0;
    private boolean isLoading, isLastPage;
    private String TAG = "AllMessageScreenTj";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_massages_screen);
        init();
    }

    private void init() {
        activity = this;
        main_layout = findViewById(R.id.main_layout);
        no_data_found = findViewById(R.id.no_data_found);
        back_icon = findViewById(R.id.back_icon);
        message_recycler = findViewById(R.id.message_recycler);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        message_recycler.setLayoutManager(linearLayoutManager);
        message_recycler.setNestedScrollingEnabled(false);

        all_chat_message_credentials = new JsonObject();
        all_chat_message_credentials.addProperty("user_id", HelperClass.getUserIdUserTable(activity));
        all_chat_message_credentials.addProperty("country_code", HelperClass.getCountryISOCode(activity));
        all_chat_message_credentials.addProperty("page_count", page_number);
        Log.d(TAG, HelperClass.getUserIdUserTable(activity) + "");
        Log.d(TAG, HelperClass.getCountryCode(activity));
        getAllMessagesList("Bearer " + HelperClass.getAuthToken(activity), all_chat_message_credentials);

        message_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                if (!isLoading && !isLastPage) {
                    // Fires when the last adapter row is on screen. Example: with 10 rows, first
                    // visible row 4 and 6 rows visible, 4 + 6 = 10 >= 10, so page 1 is requested.
                    // firstVisibleItemPosition is -1 (NO_POSITION) when nothing is laid out, and
                    // the second check rejects that.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                            && firstVisibleItemPosition >= 0
                            && totalItemCount >= allMessageList.size()) {
                        // Raised before the call. Example: after page 0, scrolling to the end
                        // sends page_count 1; if that fails it drops back to 0, and the next
                        // end-of-list scroll sends 1 again.
                        page_number++;
                        all_chat_message_credentials.addProperty("page_count", page_number);
                        getAllMessagesList("Bearer " + HelperClass.getAuthToken(activity), all_chat_message_credentials);
                    }
                }
            }
        });
        back_icon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == back_icon.getId()) {
            onBackPressed();
        }
    }

    /**
     * When offline this shows a snackbar and gives a next page's number back, as a failed request
     * does. When online, isLoading stays true until onResponse or onFailure clears it.
     */
    private void getAllMessagesList(String auth_token, JsonObject all_chat_messages_list_credentials) {
        if (HelperClass.getNetworkInfo(activity)) {
            isLoading = true;
            // Keep earlier pages when loading the next one
            if (allMessageList == null || page_number == 0) {
                // A new list is made on page 0, so a reload from page 0 drops earlier rows; the
                // new list reaches the screen only when page 0's response sets a new adapter.
                allMessageList = new ArrayList<>();
            }
            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<GetAllMessagesListModel> call = apiInterface.getAllMessagesList(auth_token, all_chat_messages_list_credentials);
            call.enqueue(new Callback<GetAllMessagesListModel>() {
                @Override
                public void onResponse(Call<GetAllMessagesListModel> call, Response<GetAllMessagesListModel> response) {
                    // A 401 logs the user out and leaves the list as it is; no other status is
                    // checked, so every other code goes through the body checks below.
                    if (response.code() == 401) {
                        HelperClass.emergencyLogOut(activity);
                        Log.d("tj", "onResponse: getAllMessagesList police ");
                    } else {
                        // Retrofit gives a null body for non-2xx replies. The exception that
                        // follows is caught here and gives the page's number back.
                        try {
                            isLoading = false;
                            if (response.body().getSuccess()) {
                                message_recycler.setVisibility(View.VISIBLE);
                                no_data_found.setVisibility(View.GONE);
                                isLastPage = false;
                                allMessageList.addAll(response.body().getResult());
                                // Page 0 sets the adapter; a later page is inserted below the rows
                                // shown, which keeps the scroll position.
                                if (page_number == 0) {
                                    message_recycler.setAdapter(new AllMessagesScreenAdapter(activity, allMessageList));
                                } else {
                                    // Example: 10 rows are shown and a page of 10 arrives; after
                                    // addAll the list holds 20, so rows 10 to 19 are announced as
                                    // inserted.
                                    message_recycler.getAdapter().notifyItemRangeInserted(allMessageList.size() - response.body().getResult().size(), response.body().getResult().size());
                                }
                            } else {
                                // success false on page 0 means the user has no messages, so the
                                // empty-state text replaces the list; on a later page it marks the
                                // end, and the scroll listener stops asking for more.
                                if (page_number == 0) {
                                    no_data_found.setVisibility(View.VISIBLE);
                                    message_recycler.setVisibility(View.GONE);
                                } else {
                                    isLastPage = true;
                                    HelperClass.snackbar(activity, main_layout, getString(R.string.no_more_messages));
                                }
                            }
                        } catch (Exception e) {
                            HelperClass.hideLoader();
                            if (page_number > 0) page_number--;
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onFailure(Call<GetAllMessagesListModel> call, Throwable t) {
                    // Network errors and replies that can't be converted end here; isLoading is
                    // cleared after the page is rolled back, so a later scroll can retry that
                    // page.
                    t.printStackTrace();
                    if (page_number > 0) page_number--;
                    HelperClass.snackbar(activity, main_layout, getString(R.string.try_again));
                    isLoading = false;
                }
            });
        } else {
            if (page_number > 0) page_number--;
            HelperClass.snackbar(activity, main_layout, getString(R.string.check_internet_connection));
        }
    }


    @Override
    public void onBackPressed() {
        // Hides the soft keyboard before leaving, then lets the default back handling close the
        // activity.
        HelperClass.hideKeyboard(activity);
        super.onBackPressed();
    }
}
