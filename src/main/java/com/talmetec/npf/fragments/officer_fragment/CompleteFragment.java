/*
 * Shows the signed-in officer's completed cases as a paged list inside a NestedScrollView,
 * fetching each page with Retrofit and a bearer token. init builds the view, sends the page-0
 * request, then wires three triggers that all lead into geCompleteCasesList. Reaching the bottom
 * of the scroll view loads the next page, while pull-to-refresh and a "COMPLETE_BUTTON" broadcast
 * reset to page 0 and clear the list. The shared fields page_number, isLoading and isLastPage gate
 * these triggers, and each successful page is appended to complete_cases_list and shown through a
 * fresh adapter. The progress indicator is a static view on PoliceHomeScreen that
 * IncompleteFragment toggles too.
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
import com.talmetec.npf.adapters.officer_adapters.CompleteFragmentAdapter;
import com.talmetec.npf.classes.ApiServices;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.interfaces.ApiInterface;
import com.talmetec.npf.model.complete_cases_list_model.CompleteCasesListModel;
import com.talmetec.npf.model.complete_cases_list_model.Result;
import com.baoyz.widget.PullRefreshLayout;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CompleteFragment extends Fragment {

    /**
     * Keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private Activity activity;
    public ViewGroup main_layout;
    private TextView no_data_found;
    private NestedScrollView scroll_view;
    private PullRefreshLayout swipeRefreshLayout;
    private RecyclerView recycler_complete;
    /**
     * Holds every page loaded since the last reset: appended to on each successful response and
     * cleared only by refresh or the broadcast.
     */
    private List<Result> complete_cases_list;
    /**
     * Request body reused for every call; police_officer_id stays fixed and page_count is
     * overwritten in place before each request.
     */
    public JsonObject police_officer_id;
    /**
     * Starts true so scroll paging cannot fire before the first response or failure clears it.
     */
    private Boolean isLoading = true;
    /**
     * Set once a page after page 0 comes back unsuccessful, which stops scroll paging until
     * refresh or the broadcast resets it.
     */
    private Boolean isLastPage = false;
    /**
     * Zero-based page index sent as page_count: bumped by scroll, reset to 0 by refresh or the
     * broadcast, and stepped back when a later page cannot be fetched.
     */
    private int page_number = 0;

    public CompleteFragment() {
        // Required empty public constructor
    }


    /**
     * Puts both strings in the arguments Bundle, since the framework re-creates fragments through
     * the empty constructor and only the arguments carry over; onCreate copies them into mParam1
     * and mParam2.
     */
    public static CompleteFragment newInstance(String param1, String param2) {
        CompleteFragment fragment = new CompleteFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_complete, container, false);
        init(view);
        return view;
    }

    /**
     * Runs from onCreateView; the host activity must be PoliceHomeScreen or the cast below throws
     * ClassCastException.
     */
    private void init(View view) {
        activity = getActivity();
        main_layout = ((PoliceHomeScreen) activity).main_layout;
        no_data_found = (TextView)view.findViewById(R.id.no_data_found);
        scroll_view = (NestedScrollView)view.findViewById(R.id.scroll_view);

        swipeRefreshLayout = (PullRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setRefreshStyle(4);
        swipeRefreshLayout.setColor(activity.getResources().getColor(R.color.colorPrimary));

        recycler_complete = (RecyclerView)view.findViewById(R.id.recycler_complete);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false);
        recycler_complete.setLayoutManager(linearLayoutManager);
        // The outer NestedScrollView does the scrolling, so its scroll listener below is what
        // drives paging.
        recycler_complete.setNestedScrollingEnabled(false);
        complete_cases_list = new ArrayList<>();

        police_officer_id = new JsonObject();
        police_officer_id.addProperty("police_officer_id",HelperClass.getUserId(activity));
        police_officer_id.addProperty("page_count",page_number);
        // Initial load of page 0.
        geCompleteCasesList("Bearer "+HelperClass.getAuthToken(activity),police_officer_id);

        //pagination
        scroll_view.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener()
        {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY,
                                       int oldScrollX, int oldScrollY)
            {
                // Skips the check when the scroll view has no child to measure.
                if (scroll_view.getChildAt(scroll_view.getChildCount() - 1) != null)
                {
                    // The bottom counts as reached when the offset is at least the content height
                    // minus the viewport height, and only on downward scrolls; with 2000 px of
                    // content in an 800 px view it fires once scrollY reaches 1200 while moving
                    // down.
                    if(scrollY >= (scroll_view.getChildAt(scroll_view.getChildCount() - 1).getMeasuredHeight() - scroll_view.getMeasuredHeight()) && scrollY > oldScrollY)
                    {
                        if (!isLoading && !isLastPage)
                        {
                            // The page is bumped before the request goes out; the failure and
                            // offline paths step it back.
                            page_number = page_number + 1;
                            police_officer_id.addProperty("page_count",page_number);
                            geCompleteCasesList("Bearer "+HelperClass.getAuthToken(activity),police_officer_id);
                        }
                    }
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears state before fetching page 0 so fresh results are not appended to the old
                // ones.
                page_number = 0;
                isLastPage = false;
                complete_cases_list.clear();
                police_officer_id.addProperty("page_count",page_number);
                geCompleteCasesList("Bearer "+HelperClass.getAuthToken(activity),police_officer_id);
            }
        });

        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // fragment.
        activity.registerReceiver(completeRescueSuccessfully,new IntentFilter("COMPLETE_BUTTON"));
    }

    private BroadcastReceiver completeRescueSuccessfully = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Same reset as pull-to-refresh, run when another screen sends the "COMPLETE_BUTTON"
            // broadcast.
            page_number = 0;
            isLastPage = false;
            complete_cases_list.clear();
            police_officer_id.addProperty("page_count",page_number);
            geCompleteCasesList("Bearer "+HelperClass.getAuthToken(activity),police_officer_id);
        }
    };

    /**
     * With a network it marks a load in progress, shows the shared progress view and enqueues the
     * call asynchronously, and the callbacks below update the list; without a network it sends
     * nothing and leaves isLoading as it was.
     */
    private void geCompleteCasesList(String auth_token, JsonObject police_officer_id) {
        if (HelperClass.getNetworkInfo(activity))
        {
            isLoading = true;
            PoliceHomeScreen.load_more_progress.setVisibility(View.VISIBLE);

            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<CompleteCasesListModel> call = apiInterface.getCompleteCasesListModel(auth_token,police_officer_id);
            call.enqueue(new Callback<CompleteCasesListModel>() {
                @Override
                public void onResponse(Call<CompleteCasesListModel> call, Response<CompleteCasesListModel> response) {
                    // Cleared before the body is handled, so scroll paging works again even if
                    // handling throws.
                    isLoading = false;
                    PoliceHomeScreen.load_more_progress.setVisibility(View.GONE);

                    // A 401 logs the officer out and skips all list handling.
                    if(response.code() == 401){
                        HelperClass.emergencyLogOut(activity);
                    }else {
                        try {
                            swipeRefreshLayout.setRefreshing(false);
                            // A non-401 error status gives a null body, so this throws and control
                            // passes to the catch block.
                            if (response.body().getSuccess()) {
                                recycler_complete.setVisibility(View.VISIBLE);
                                no_data_found.setVisibility(View.GONE);
                                // Appends the page and sets a new adapter over the whole list.
                                complete_cases_list.addAll(response.body().getResult());
                                recycler_complete.setAdapter(new CompleteFragmentAdapter(activity, complete_cases_list));
                            }else {
                                // An unsuccessful reply after page 0 means no more data; on page 0
                                // it means nothing at all, so the empty message is shown.
                                if (page_number > 0) {
                                    isLastPage = true;
                                    HelperClass.snackbar(activity, main_layout,activity.getString(R.string.no_more_complete_cases));
                                }else {
                                    no_data_found.setVisibility(View.VISIBLE);
                                    recycler_complete.setVisibility(View.GONE);
                                }
                            }
                        }catch (Exception e) {
                            // Only for a failed HTTP status: a 500 on page 3 leaves a null body,
                            // the exception lands here, and page_number drops to 2 so the next
                            // scroll asks for 3 again.
                            if (!response.isSuccessful() && page_number > 0) page_number--;
                            e.printStackTrace();
                            HelperClass.snackbar(activity,main_layout,activity.getString(R.string.try_again));
                        }
                    }
                }

                @Override
                public void onFailure(Call<CompleteCasesListModel> call, Throwable t) {
                    isLoading = false;
                    // The page that failed is asked for again on the next scroll.
                    if (page_number > 0) page_number--;
                    PoliceHomeScreen.load_more_progress.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    t.printStackTrace();
                    HelperClass.snackbar(activity,main_layout,activity.getString(R.string.try_again));
                }
            });
        } else {
            // Undoes the increment made by scroll, e.g. 2 back to 1; a refresh at page 0 stays at
            // 0.
            if (page_number > 0) page_number--;
            swipeRefreshLayout.setRefreshing(false);
            HelperClass.snackbar(activity,main_layout,getString(R.string.check_internet_connection));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in init.
        activity.unregisterReceiver(completeRescueSuccessfully);
    }
}
