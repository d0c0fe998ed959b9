/*
 * Shows the user's chat message list in a vertical RecyclerView and loads it from the API one page
 * at a time with Retrofit. init builds one JSON request object holding user_id, country_code and
 * page_count, requests page zero, and registers a broadcast receiver. The scroll listener and that
 * receiver both rewrite page_count in the same object and call getAllMessagesList again.
 * isLoading, isLastPage, page_number and allMessageList are shared between those callers and the
 * asynchronous callbacks. page_number is stepped back when a later page is not sent, fails, or its
 * reply cannot be read, so the next scroll asks for that page again.
 */
package com.talmetec.npf.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmetec.npf.R;
import com.talmetec.npf.activities.UserHomeScreen;
import com.talmetec.npf.adapters.AllMessagesScreenAdapter;
import com.talmetec.npf.classes.ApiServices;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.interfaces.ApiInterface;
import com.talmetec.npf.model.get_all_chat_list_model.GetAllMessagesListModel;
import com.talmetec.npf.model.get_all_chat_list_model.Result;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AllMessagesFragment extends Fragment implements View.OnClickListener{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private TextView no_data_found;
    private RecyclerView message_recycler;
    private Activity activity;
    /**
     * Set while a request is in flight so the scroll listener does not send a second one, and
     * cleared when a non-401 response or a failure arrives.
     */
    private boolean isLoading;
    /**
     * Set when a later page comes back with success false, which stops the scroll listener from
     * asking again, and reset by any successful page.
     */
    private boolean isLastPage;
    /**
     * Zero-based page sent as page_count; zero also means the list is rebuilt and a fresh adapter
     * is set on success.
     */
    private int page_number=0;
    /**
     * Backing list handed to the adapter on page zero; later pages append to this same list, so
     * the adapter sees the new rows without being replaced.
     */
    private ArrayList<Result> allMessageList;
    private JsonObject all_chat_message_credentials;
    private String TAG = "AllMessageScreen";
    /**
     * Action the receiver is registered for; a broadcast carrying it reloads the list from page
     * zero.
     */
    public static final String UPDATE_ALL_MESSAGES_LIST = "UPDATE_ALL_MESSAGES_LIST";

    public AllMessagesFragment() {
    }

    /**
     * Stores the two strings in the arguments bundle so they survive fragment recreation; onCreate
     * reads them back.
     */
    public static AllMessagesFragment newInstance(String param1, String param2) {
        AllMessagesFragment fragment = new AllMessagesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.activity_all_messages_screen, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        activity = getActivity();
        no_data_found = view.findViewById(R.id.no_data_found);
        message_recycler = view.findViewById(R.id.message_recycler);
        // Kept final so the anonymous scroll listener can read item counts and positions from it.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false);
        message_recycler.setLayoutManager(linearLayoutManager);
        message_recycler.setNestedScrollingEnabled(false);

        all_chat_message_credentials = new JsonObject();
        all_chat_message_credentials.addProperty("user_id", HelperClass.getUserIdUserTable(activity));
        all_chat_message_credentials.addProperty("country_code", HelperClass.getCountryISOCode(activity));
        // page_count starts at page_number, which is zero on the first load.
        all_chat_message_credentials.addProperty("page_count", page_number);
        getAllMessagesList("Bearer "+HelperClass.getAuthToken(activity), all_chat_message_credentials);

        Log.d(TAG, HelperClass.getUserIdUserTable(activity)+"");
        Log.d(TAG, HelperClass.getCountryCode(activity));

        // Registered on the host activity rather than the fragment, and removed again in
        // onDestroy.
        activity.registerReceiver(update_all_messages_list, new IntentFilter(UPDATE_ALL_MESSAGES_LIST));

        message_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                if (!isLoading && !isLastPage) {
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                            && firstVisibleItemPosition >= 0 && totalItemCount >= allMessageList.size()) {
                        // Incremented before the request; the failure paths decrement it again.
                        page_number = page_number+1;
                        all_chat_message_credentials.addProperty("page_count", page_number);
                        getAllMessagesList("Bearer "+HelperClass.getAuthToken(activity), all_chat_message_credentials);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
    }

    /**
     * When offline, this shows a snackbar and sends no request, so isLoading stays unchanged, and
     * gives a next page's number back, as a failed request does. On success page zero sets a new
     * adapter over allMessageList and a later page is added to it.
     */
    private void getAllMessagesList(String auth_token, JsonObject all_chat_messages_list_credentials) {
        if (HelperClass.getNetworkInfo(activity)){
            isLoading = true;
            // A load for page zero drops the old rows so a refresh does not duplicate them.
            if (allMessageList == null || page_number == 0) {
                allMessageList = new ArrayList<>();
            }
            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<GetAllMessagesListModel> call = apiInterface.getAllMessagesList(auth_token, all_chat_messages_list_credentials);
            call.enqueue(new Callback<GetAllMessagesListModel>() {
                @Override
                public void onResponse(Call<GetAllMessagesListModel> call, Response<GetAllMessagesListModel> response) {
                    // A 401 ends the session through emergencyLogOut and leaves the list
                    // untouched.
                    if (response.code()==401) {
                        HelperClass.emergencyLogOut(activity);
                        Log.d("tj", "onResponse: getAllMessagesList");
                    } else {
                        try {
                            isLoading = false;
                            // Retrofit's body() is null for non-2xx responses. The resulting
                            // NullPointerException is caught below, giving the page's number back.
                            if (response.body().getSuccess()) {
                                message_recycler.setVisibility(View.VISIBLE);
                                no_data_found.setVisibility(View.GONE);
                                isLastPage = false;
                                allMessageList.addAll(response.body().getResult());
                                if (page_number == 0) {
                                    message_recycler.setAdapter(new AllMessagesScreenAdapter(activity,allMessageList));
                                } else {
                                    // Announces only the new rows. With 20 rows already present
                                    // and a page of 10, the size becomes 30, so the inserted range
                                    // starts at 30 - 10 = 20 and spans 10 items.
                                    message_recycler.getAdapter().notifyItemRangeInserted(allMessageList.size() - response.body().getResult().size(), response.body().getResult().size());
                                }
                            } else {
                                // success false on page zero means there are no messages, so the
                                // empty-state text replaces the list; on a later page it means the
                                // end was reached.
                                if (page_number == 0) {
                                    no_data_found.setVisibility(View.VISIBLE);
                                    message_recycler.setVisibility(View.GONE);
                                } else {
                                    isLastPage = true;
                                    HelperClass.snackbar(activity, ((UserHomeScreen)activity).main_layout, getString(R.string.no_more_messages));
                                }
                            }
                        } catch (Exception e) {
                            // Steps back the page that was counted in advance, so a later scroll
                            // requests it again.
                            if (page_number > 0) page_number--;
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetAllMessagesListModel> call, Throwable t) {
                    t.printStackTrace();
                    if (page_number > 0) page_number--;
                    HelperClass.snackbar(activity, ((UserHomeScreen)activity).main_layout, activity.getString(R.string.try_again));
                    isLoading = false;
                }
            });
        } else {
            if (page_number > 0) page_number--;
            HelperClass.snackbar(activity, ((UserHomeScreen)activity).main_layout, getString(R.string.check_internet_connection));
        }
    }

    /**
     * Restarts paging at page zero, which clears allMessageList and installs a new adapter once
     * the reply succeeds.
     */
    private BroadcastReceiver update_all_messages_list = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            page_number = 0;
            all_chat_message_credentials.addProperty("page_count", page_number);
            getAllMessagesList("Bearer "+HelperClass.getAuthToken(activity), all_chat_message_credentials);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // activity is null if init never ran; the NullPointerException from that case is caught
        // here.
        try {
            activity.unregisterReceiver(update_all_messages_list);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

}
