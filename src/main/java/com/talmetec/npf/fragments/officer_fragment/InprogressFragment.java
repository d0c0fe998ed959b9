/*
 * Shows the officer's in-progress cases as a paged list: each page is fetched with Retrofit and
 * appended to one shared list, and a new adapter over that whole list is set after every
 * successful response. Paging state (page_number, isLoading, isLastPage) lives in fields written
 * by the scroll listener, the pull-to-refresh listener, two broadcast receivers and the network
 * callbacks. One JsonObject serves as the request body for every call, with its page_count
 * overwritten just before each request. Refresh and both broadcasts reset to page 0, clear the
 * list and reload. Each successful response also tunes the host activity's location service, so
 * the fragment must sit in a PoliceHomeScreen.
 */
package com.talmetec.npf.fragments.officer_fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmetec.npf.R;
import com.talmetec.npf.activities.officer_screens.PoliceHomeScreen;
import com.talmetec.npf.adapters.officer_adapters.InprogressFragmentAdapter;
import com.talmetec.npf.classes.ApiServices;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.interfaces.ApiInterface;
import com.talmetec.npf.model.inprogress_list_model.InprogressListModel;
import com.talmetec.npf.model.inprogress_list_model.Result;
import com.talmetec.npf.services.LocationService;
import com.baoyz.widget.PullRefreshLayout;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InprogressFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    public static final String COMPLETE_BUTTON = "COMPLETE_BUTTON";
    public static final String INCOMPLETE_BUTTON = "INCOMPLETE_BUTTON";

    private String mParam1;
    private String mParam2;
    private Activity activity;
    public ViewGroup main_layout;
    private RecyclerView inprogress_recycler;
    private List<Result> inprogress_List;
    /**
     * Request body shared by every page request; it carries police_officer_id and page_count, and
     * since page_count is rewritten in place, the value present when the call is built is the page
     * requested.
     */
    public JsonObject police_officer_id;
    /**
     * True while a request is in flight; the scroll listener checks it so repeated scroll events
     * at the bottom do not send the same page twice.
     */
    private Boolean isLoading = false;
    /**
     * Set once a later page comes back unsuccessful, and cleared only by a reset to page 0.
     */
    private Boolean isLastPage = false;
    /**
     * Zero-based page index; it is incremented before a scroll load and decremented again when
     * that load fails or cannot start.
     */
    private int page_number = 0;
    private NestedScrollView scroll_view;
    private PullRefreshLayout swipeRefreshLayout;
    private TextView no_data_found;

    /**
     * Puts the two strings into the arguments bundle so they survive fragment re-creation;
     * onCreate reads them back.
     */
    public static InprogressFragment newInstance(String param1, String param2) {
        InprogressFragment fragment = new InprogressFragment();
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
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_inrogress, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        activity = getActivity();
        // Throws ClassCastException if the host is not a PoliceHomeScreen; the borrowed layout
        // serves as the anchor for every snackbar here.
        main_layout = ((PoliceHomeScreen) activity).main_layout;
        no_data_found = view.findViewById(R.id.no_data_found);
        scroll_view = view.findViewById(R.id.scroll_view);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setRefreshStyle(4);
        swipeRefreshLayout.setColor(activity.getResources().getColor(R.color.colorPrimary));
        inprogress_recycler = view.findViewById(R.id.inprogress_recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        inprogress_recycler.setLayoutManager(linearLayoutManager);
        // With nested scrolling off, the enclosing NestedScrollView does all the scrolling, which
        // the bottom-detection listener below depends on.
        inprogress_recycler.setNestedScrollingEnabled(false);
        police_officer_id = new JsonObject();
        // The user id is sent as a string and page_count as a number.
        police_officer_id.addProperty("police_officer_id", String.valueOf(HelperClass.getUserId(activity)));
        police_officer_id.addProperty("page_count", page_number);
        inprogress_List = new ArrayList<>();
        // Initial load of page 0.
        getInprogressList("Bearer " + HelperClass.getAuthToken(activity), police_officer_id);

        // Load the next page when scrolled down to the bottom
        scroll_view.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The last child is the scrolled content; the check skips the test while it is
                // absent.
                if (scroll_view.getChildAt(scroll_view.getChildCount() - 1) != null) {
                    // Bottom test: content height minus viewport height is the largest scrollY.
                    // Example: content 2400px and viewport 1600px, so loading starts once scrollY
                    // reaches 800, and only while scrolling down.
                    if (scrollY >= (scroll_view.getChildAt(scroll_view.getChildCount() - 1).getMeasuredHeight() - scroll_view.getMeasuredHeight()) &&
                            scrollY > oldScrollY) {
                        if (!isLoading && !isLastPage) {
                            page_number++;
                            police_officer_id.addProperty("page_count", page_number);
                            getInprogressList("Bearer " + HelperClass.getAuthToken(activity), police_officer_id);
                        }
                    }
                }
            }
        });

        // Pull-to-refresh restarts paging; the list is cleared before the request so the response
        // rebuilds it rather than appending to old rows.
        swipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page_number = 0;
                isLastPage = false;
                inprogress_List.clear();
                police_officer_id.addProperty("page_count", page_number);
                getInprogressList("Bearer " + HelperClass.getAuthToken(activity), police_officer_id);
            }
        });

        // Both receivers are registered on the host activity, so they must be unregistered from
        // that same activity in onDestroy.
        activity.registerReceiver(confirmRescueSuccessfully, new IntentFilter("CONFIRM_RESCUE"));
        activity.registerReceiver(report_submitted, new IntentFilter("REPORT_SUBMITTED"));
    }


    /**
     * On a CONFIRM_RESCUE broadcast, reloads from page 0 exactly as pull-to-refresh does.
     */
    private BroadcastReceiver confirmRescueSuccessfully = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            page_number = 0;
            isLastPage = false;
            inprogress_List.clear();
            police_officer_id.addProperty("page_count", page_number);
            getInprogressList("Bearer " + HelperClass.getAuthToken(activity), police_officer_id);
        }
    };

    /**
     * On a REPORT_SUBMITTED broadcast, reloads from page 0 the same way.
     */
    private BroadcastReceiver report_submitted = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            page_number = 0;
            isLastPage = false;
            inprogress_List.clear();
            police_officer_id.addProperty("page_count", page_number);
            getInprogressList("Bearer " + HelperClass.getAuthToken(activity), police_officer_id);
        }
    };

    /**
     * Without a network, sends no request and only rolls back the page. Otherwise marks loading,
     * shows the activity's shared progress view and enqueues the call; Retrofit runs the callbacks
     * on the main thread, so they touch views directly.
     */
    public void getInprogressList(String auth_token, JsonObject police_officer_id) {
        if (HelperClass.getNetworkInfo(activity)) {
            isLoading = true;
            PoliceHomeScreen.load_more_progress.setVisibility(View.VISIBLE);
            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<InprogressListModel> call = apiInterface.getInprogressList(auth_token, police_officer_id);
            call.enqueue(new Callback<InprogressListModel>() {
                @Override
                public void onResponse(Call<InprogressListModel> call, Response<InprogressListModel> response) {
                    isLoading = false;
                    PoliceHomeScreen.load_more_progress.setVisibility(View.GONE);
                    // A 401 hands off to the emergency logout and skips all list handling.
                    if (response.code() == 401) {
                        HelperClass.emergencyLogOut(activity);
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                        try {
                            // Retrofit gives a null body for non-2xx responses, so this throws and
                            // lands in the catch below.
                            if (response.body().getSuccess()) {
                                inprogress_recycler.setVisibility(View.VISIBLE);
                                no_data_found.setVisibility(View.GONE);
                                // Appends to rows already loaded, so the list grows page by page
                                // until a reset clears it.
                                inprogress_List.addAll(response.body().getResult());
                                if (activity instanceof PoliceHomeScreen) {
                                    if (inprogress_List.size() > 0) {
                                        if (!((PoliceHomeScreen) activity).update_latlng_service_running || LocationService.notify_interval != 3000) {
                                            // Case in progress: start the location service with a
                                            // 3000 interval, once per running service and again
                                            // after the list was empty slowed it.
                                            LocationService.notify_interval = 3000;
                                            activity.startService(((PoliceHomeScreen) activity).get_current_location_service);
                                            ((PoliceHomeScreen) activity).update_latlng_service_running = true;
                                        }
                                    } else {
                                        // A successful but empty list slows the running service by
                                        // broadcasting 300000 under the action and extra key
                                        // LocationService.str_interval, sent as a string.
                                        if (((PoliceHomeScreen) activity).update_latlng_service_running) {
                                            Intent intent = new Intent(LocationService.str_interval);
                                            intent.putExtra(LocationService.str_interval, "300000");
                                            activity.sendBroadcast(intent);
                                        }
                                    }
                                }
                                // A new adapter is built over the whole accumulated list on every
                                // successful page, so the recycler rebinds all rows each time.
                                InprogressFragmentAdapter inprogressFragmentAdapter = new InprogressFragmentAdapter(activity, inprogress_List, InprogressFragment.this);
                                inprogress_recycler.setAdapter(inprogressFragmentAdapter);
                            } else {
                                // A failed result after page 0 marks the end of the data, which
                                // stops further scroll loads. On page 0 it shows the empty state
                                // instead and slows the location service, as an empty list does.
                                if (page_number > 0) {
                                    isLastPage = true;
                                    HelperClass.snackbar(activity, main_layout, activity.getString(R.string.no_more_cases_inprogress));
                                } else {
                                    no_data_found.setVisibility(View.VISIBLE);
                                    inprogress_recycler.setVisibility(View.GONE);
                                    if (((PoliceHomeScreen) activity).update_latlng_service_running) {
                                        Intent intent = new Intent(LocationService.str_interval);
                                        intent.putExtra(LocationService.str_interval, "300000");
                                        activity.sendBroadcast(intent);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Reached on a null body or any parsing error. For a non-2xx status on
                            // a later page the page is rolled back so the next scroll asks for it
                            // again; for example, a 500 on page 2 sets page_number to 1, and the
                            // next scroll requests 2.
                            if (!response.isSuccessful() && page_number > 0) page_number--;
                            e.printStackTrace();
                            HelperClass.snackbar(activity, main_layout, activity.getString(R.string.try_again));
                        }
                    }
                }

                @Override
                public void onFailure(Call<InprogressListModel> call, Throwable t) {
                    isLoading = false;
                    // The page that failed is asked for again on the next scroll.
                    if (page_number > 0) page_number--;
                    PoliceHomeScreen.load_more_progress.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    t.printStackTrace();
                    HelperClass.snackbar(activity, main_layout, activity.getString(R.string.try_again));
                }
            });
        } else {
            // Rolls back the increment made by the scroll listener; isLoading was never set here,
            // so the next scroll retries the same page.
            if (page_number > 0) page_number--;
            swipeRefreshLayout.setRefreshing(false);
            HelperClass.snackbar(activity, main_layout, getString(R.string.check_internet_connection));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in init on the same activity.
        activity.unregisterReceiver(confirmRescueSuccessfully);
        activity.unregisterReceiver(report_submitted);
    }
}
