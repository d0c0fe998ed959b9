/*
 * Shows the signed-in officer's incomplete cases as a paged list inside a NestedScrollView,
 * fetched through Retrofit with a bearer token. init builds the view, sends the first request,
 * then routes three triggers into getIncompleteCasesList. Scrolling to the bottom loads the next
 * page, while pull-to-refresh and an "INCOMPLETE_BUTTON" broadcast reset to page 0 and clear the
 * list. The fields page_number, isLoading and isLastPage gate those triggers, and results build up
 * in incomplete_cases_list behind a new adapter after each success. The load-more progress view is
 * a static field on PoliceHomeScreen that CompleteFragment toggles as well.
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
import com.talmetec.npf.adapters.officer_adapters.IncompleteFragmentAdapter;
import com.talmetec.npf.classes.ApiServices;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.interfaces.ApiInterface;
import com.talmetec.npf.model.incomplete_cases_list_model.IncompleteCasesListModel;
import com.talmetec.npf.model.incomplete_cases_list_model.Result;
import com.baoyz.widget.PullRefreshLayout;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IncompleteFragment extends Fragment {

    /**
     * Keys shared by newInstance for writing and onCreate for reading.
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
    private RecyclerView recycler_incomplete;
    /**
     * Every page fetched since the last reset, cleared only by refresh or the broadcast.
     */
    private List<Result> incomplete_cases_list;
    /**
     * One request body reused for all calls, with page_count replaced in place before each paged
     * request.
     */
    public JsonObject police_officer_id;
    /**
     * True until the first response or failure arrives, so scrolling cannot request a page while
     * the first load is pending.
     */
    private Boolean isLoading = true;
    /**
     * Becomes true when a page after page 0 returns unsuccessful, and stays so until refresh or
     * the broadcast.
     */
    private Boolean isLastPage = false;
    /**
     * Zero-based page index: scroll increments it, and refresh or the broadcast resets it to 0.
     */
    private int page_number = 0;

    public IncompleteFragment() {
        // Required empty public constructor
    }


    /**
     * Arguments go in a Bundle because the framework re-creates fragments with the empty
     * constructor and keeps only the arguments.
     */
    public static IncompleteFragment newInstance(String param1, String param2) {
        IncompleteFragment fragment = new IncompleteFragment();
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
        View view = inflater.inflate(R.layout.fragment_incomplete, container, false);
        init(view);
        return view;
    }

    /**
     * Called from onCreateView; casting the host to PoliceHomeScreen throws ClassCastException
     * under any other activity.
     */
    private void init(View view) {
        activity = getActivity();
        main_layout = ((PoliceHomeScreen) activity).main_layout;
        no_data_found = (TextView)view.findViewById(R.id.no_data_found);
        scroll_view = (NestedScrollView)view.findViewById(R.id.scroll_view);

        swipeRefreshLayout = (PullRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setRefreshStyle(4);
        swipeRefreshLayout.setColor(activity.getResources().getColor(R.color.colorPrimary));

        recycler_incomplete = (RecyclerView)view.findViewById(R.id.recycler_incomplete);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false);
        recycler_incomplete.setLayoutManager(linearLayoutManager);
        // Leaves scrolling to the enclosing NestedScrollView, whose listener handles paging.
        recycler_incomplete.setNestedScrollingEnabled(false);
        incomplete_cases_list = new ArrayList<>();

        police_officer_id = new JsonObject();
        police_officer_id.addProperty("police_officer_id",HelperClass.getUserId(activity));
        // This first body holds only police_officer_id; page_count appears once scroll, refresh or
        // the broadcast sets it.
        getIncompleteCasesList("Bearer "+HelperClass.getAuthToken(activity),police_officer_id);

        //pagination
        scroll_view.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener()
        {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY,
                                       int oldScrollX, int oldScrollY)
            {
                if (scroll_view.getChildAt(scroll_view.getChildCount() - 1) != null)
                {
                    // Fires on a downward scroll once the offset reaches content height minus
                    // viewport height, e.g. 1500 px of content in a 600 px view triggers at
                    // scrollY 900.
                    if(scrollY >= (scroll_view.getChildAt(scroll_view.getChildCount() - 1).getMeasuredHeight() - scroll_view.getMeasuredHeight()) && scrollY > oldScrollY)
                    {
                        if (!isLoading && !isLastPage)
                        {
                            // Incremented before the request is sent.
                            page_number = page_number + 1;
                            police_officer_id.addProperty("page_count",page_number);
                            getIncompleteCasesList("Bearer "+HelperClass.getAuthToken(activity),police_officer_id);
                        }
                    }
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets paging and empties the list first, so page 0 replaces rather than extends
                // the old data.
                page_number = 0;
                isLastPage = false;
                incomplete_cases_list.clear();
                police_officer_id.addProperty("page_count",page_number);
                getIncompleteCasesList("Bearer "+HelperClass.getAuthToken(activity),police_officer_id);
            }
        });

        // Registration paired with unregisterReceiver in onDestroy.
        activity.registerReceiver(incompleteRescueSuccessfully,new IntentFilter("INCOMPLETE_BUTTON"));
    }

    private BroadcastReceiver incompleteRescueSuccessfully = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Same reset as a pull-to-refresh, triggered by the "INCOMPLETE_BUTTON" broadcast.
            page_number = 0;
            isLastPage = false;
            incomplete_cases_list.clear();
            police_officer_id.addProperty("page_count",page_number);
            getIncompleteCasesList("Bearer "+HelperClass.getAuthToken(activity),police_officer_id);
        }
    };

    /**
     * When online it sets isLoading, shows the shared progress view and enqueues the call; when
     * offline it only stops the refresh spinner and shows a message.
     */
    private void getIncompleteCasesList(String auth_token, JsonObject police_officer_id) {
        if (HelperClass.getNetworkInfo(activity))
        {
            isLoading = true;
            PoliceHomeScreen.load_more_progress.setVisibility(View.VISIBLE);

            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<IncompleteCasesListModel> call = apiInterface.getIncompleteCasesListModel(auth_token,police_officer_id);
            call.enqueue(new Callback<IncompleteCasesListModel>() {
                @Override
                public void onResponse(Call<IncompleteCasesListModel> call, Response<IncompleteCasesListModel> response) {
                    // Cleared before parsing, so a later scroll can request pages even if the body
                    // handling below throws.
                    isLoading = false;
                    PoliceHomeScreen.load_more_progress.setVisibility(View.GONE);

                    // A 401 forces logout and skips list updates.
                    if(response.code() == 401){
                        HelperClass.emergencyLogOut(activity);
                    }else {
                        try {
                            swipeRefreshLayout.setRefreshing(false);
                            // For an error status other than 401 the body is null, so this throws
                            // and the catch block only prints the trace.
                            if (response.body().getSuccess()) {
                                recycler_incomplete.setVisibility(View.VISIBLE);
                                no_data_found.setVisibility(View.GONE);
                                // Adds the new page to the accumulated list, then binds a new
                                // adapter over all of it.
                                incomplete_cases_list.addAll(response.body().getResult());
                                recycler_incomplete.setAdapter(new IncompleteFragmentAdapter(activity, incomplete_cases_list));
                            }else {
                                // After page 0 an unsuccessful reply marks the end of the list; on
                                // page 0 it shows the empty-state text instead.
                                if (page_number > 0){
                                    isLastPage = true;
                                    HelperClass.snackbar(activity, main_layout,getString(R.string.no_more_incomplete_list));
                                }else {
                                    no_data_found.setVisibility(View.VISIBLE);
                                    recycler_incomplete.setVisibility(View.GONE);
                                }
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<IncompleteCasesListModel> call, Throwable t) {
                    isLoading = false;
                    PoliceHomeScreen.load_more_progress.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    t.printStackTrace();
                    HelperClass.snackbar(activity,main_layout,getString(R.string.try_again));
                }
            });
        } else {
            swipeRefreshLayout.setRefreshing(false);
            HelperClass.snackbar(activity,main_layout,getString(R.string.check_internet_connection));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in init.
        activity.unregisterReceiver(incompleteRescueSuccessfully);
    }
}
