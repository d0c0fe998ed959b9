package com.talmetec.npf.fragments.officer_fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmetec.npf.R;
import com.talmetec.npf.activities.officer_screens.PoliceHomeScreen;
import com.talmetec.npf.adapters.officer_adapters.TodoFragmentAdapter;
import com.talmetec.npf.classes.ApiServices;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.classes.firebase_services.MyFirebaseMessagingServices;
import com.talmetec.npf.interfaces.ApiInterface;
import com.talmetec.npf.model.get_todo_list_model.GetTodoListModel;
import com.talmetec.npf.model.get_todo_list_model.Result;
import com.baoyz.widget.PullRefreshLayout;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TodoFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private RecyclerView todo_recycler;
    private Activity activity;
    public ViewGroup main_layout;
    private NestedScrollView scroll_view;
    /**
     * True while a request is in flight; the scroll listener sends no page request while it is
     * set.
     */
    private Boolean isLoading = false;
    /**
     * Set when a page past 0 answers with success false; only a refresh clears it, so after that
     * scrolling loads nothing more.
     */
    private Boolean isLastPage = false;
    private List<Result> todo_list;
    /**
     * Zero-based page index sent as page_count: raised by the scroll listener, reset to 0 by a
     * refresh, lowered by one when the request for it fails.
     */
    private int page_number = 0;
    /**
     * One request body reused for every call; its page_count property is overwritten before each
     * request instead of building a new object.
     */
    public JsonObject police_officer_id;
    private TextView no_data_found;
    private MediaPlayer player = null;
    private String TAG = "TodoFragmentTj";
    public static final String CONFIRM_RESCUE = "CONFIRM_RESCUE";
    private PullRefreshLayout swipeRefreshLayout;
    /**
     * The most recently enqueued call; onResponse compares its own call against this to drop
     * answers to requests that were superseded.
     */
    private Call<GetTodoListModel> todo_call;

    public TodoFragment() {
    }

    public static TodoFragment newInstance(String param1, String param2) {
        TodoFragment fragment = new TodoFragment();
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
        View view = inflater.inflate(R.layout.fragment_to_do, container, false);
        init(view);

        return view;
    }

    private void init(View view) {
        activity = getActivity();
        // The cast means this fragment only works inside PoliceHomeScreen, whose main_layout is
        // the anchor for every snackbar shown here.
        main_layout = ((PoliceHomeScreen) activity).main_layout;
        no_data_found = view.findViewById(R.id.no_data_found);
        scroll_view = view.findViewById(R.id.scroll_view);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setRefreshStyle(4);
        swipeRefreshLayout.setColor(activity.getResources().getColor(R.color.colorPrimary));


        todo_recycler = view.findViewById(R.id.todo_recycler);
        LinearLayoutManager layout_manager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        todo_recycler.setLayoutManager(layout_manager);
        // With nested scrolling off the outer NestedScrollView moves the whole list, and the
        // paging check below reads that view's scroll position.
        todo_recycler.setNestedScrollingEnabled(false);

        police_officer_id = new JsonObject();
        police_officer_id.addProperty("police_officer_id", String.valueOf(HelperClass.getUserId(activity)));
        police_officer_id.addProperty("page_count", page_number);
        Log.d(TAG, String.valueOf(HelperClass.getUserId(activity)));
        Log.d(TAG, String.valueOf(page_number));

        todo_list = new ArrayList<>();
        // First load: page 0, no animation and no refresh, so the empty list built just above is
        // filled by appending.
        getTodoList("Bearer " + HelperClass.getAuthToken(activity), police_officer_id, false, false);

        // Unregistered only in onDestroy. Every new emergency or accepted case reloads the list
        // from page 0.
        activity.registerReceiver(new_emergency_assigned, new IntentFilter("NEW_EMERGENCY_ASSIGNED"));
        activity.registerReceiver(new_emergency_assigned, new IntentFilter(CONFIRM_RESCUE));

        // Load the next page once the list is scrolled to its bottom
        scroll_view.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Bottom test, e.g. a child 3000 px tall in a 1200 px viewport: scrollY of 1800 or
                // more while moving down (scrollY greater than oldScrollY) counts as the end.
                if (scroll_view.getChildAt(scroll_view.getChildCount() - 1) != null) {
                    if (scrollY >= (scroll_view.getChildAt(scroll_view.getChildCount() - 1).getMeasuredHeight() - scroll_view.getMeasuredHeight()) &&
                            scrollY > oldScrollY) {
                        if (!isLoading && !isLastPage) {
                            // The page is raised before the request; if it fails, getTodoList's
                            // handlers step it back so the next scroll asks for the same page.
                            page_number++;
                            police_officer_id.addProperty("page_count", page_number);
                            getTodoList("Bearer " + HelperClass.getAuthToken(activity), police_officer_id, false, false);
                            Log.d("tj", "onScrollStateChanged: " + page_number);
                        }
                    }
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Because refresh is true, getTodoList overwrites this page_count with 0 before
                // the request is built.
                police_officer_id.addProperty("page_count", page_number);
                getTodoList("Bearer " + HelperClass.getAuthToken(activity), police_officer_id, false, true);
            }
        });
    }

    public void getTodoList(String auth_token, JsonObject police_officer_id, final boolean animate,
                            boolean refresh) {
        // Offline, nothing is sent and isLoading is left untouched; only a scroll's page step is
        // undone in the else branch.
        if (HelperClass.getNetworkInfo(activity)) {
            isLoading = true;
            // Resetting before the request is built makes a refresh always send page_count 0 and
            // start from an empty list.
            if (refresh) {
                page_number = 0;
                isLastPage = false;
                todo_list.clear();
                police_officer_id.addProperty("page_count", page_number);
            }
            // Shared progress view on the host activity: shown for every request, hidden again by
            // the response or failure callback.
            PoliceHomeScreen.load_more_progress.setVisibility(View.VISIBLE);

            ApiInterface apiInterface = ApiServices.apiService(activity).create(ApiInterface.class);
            Call<GetTodoListModel> call = apiInterface.getTodoList(auth_token, police_officer_id);
            // Recording the call before enqueue lets callbacks of older calls see they are no
            // longer current.
            todo_call = call;
            call.enqueue(new Callback<GetTodoListModel>() {
                @Override
                public void onResponse(Call<GetTodoListModel> call, Response<GetTodoListModel> response) {
                    // A page asked for before a refresh answers into the cleared list: it is dropped.
                    if (call != todo_call) return;
                    PoliceHomeScreen.load_more_progress.setVisibility(View.GONE);
                    isLoading = false;
                    // A 401 logs the user out and skips every list update, including stopping the
                    // refresh indicator.
                    if (response.code() == 401) {
                        HelperClass.emergencyLogOut(activity);
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                        try {
                            // Retrofit gives a null body for non-2xx responses. The resulting
                            // exception is caught below, the views are left as they were, the
                            // page is asked for again on the next scroll and the user is asked to
                            // try again.
                            if (response.body().getSuccess()) {
                                no_data_found.setVisibility(View.GONE);
                                todo_recycler.setVisibility(View.VISIBLE);
                                // Each page is appended to the shared list and a new adapter is
                                // set over the whole list, so the view is rebuilt rather than
                                // notified of changes.
                                todo_list.addAll(response.body().getResult());
                                // When the host was opened from the messaging service the adapter
                                // always gets animate true; otherwise the caller's flag decides.
                                if (((PoliceHomeScreen) activity).from.equals("MY_FIREBASE_MESSAGING_SERVICE")) {
                                    todo_recycler.setAdapter(new TodoFragmentAdapter(activity,
                                            todo_list, TodoFragment.this, true));
                                } else todo_recycler.setAdapter(new TodoFragmentAdapter(activity,
                                        todo_list, TodoFragment.this, animate));
                            } else if (page_number > 0) {
                                // success false after page 0 means there are no further pages, so
                                // paging stops until a refresh.
                                isLastPage = true;
                                HelperClass.snackbar(activity, main_layout, activity.getString(R.string.no_more_todo_list));
                            } else {
                                // success false on page 0 means there is nothing to show, so the
                                // empty message replaces the list.
                                no_data_found.setVisibility(View.VISIBLE);
                                todo_recycler.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            // Only a non-2xx answer past page 0 steps page_number back, so the
                            // next scroll asks for that page again.
                            if (!response.isSuccessful() && page_number > 0) page_number--;
                            e.printStackTrace();
                            HelperClass.snackbar(activity, main_layout, activity.getString(R.string.try_again));
                        }

                    }

                }

                @Override
                public void onFailure(Call<GetTodoListModel> call, Throwable t) {
                    // Clearing isLoading lets the next scroll send another request, for the page
                    // that failed.
                    isLoading = false;
                    // Example: a failed page 3 leaves page_number at 2, so the next scroll raises
                    // it to 3 again; page 0 stays at 0.
                    if (page_number > 0) page_number--;
                    PoliceHomeScreen.load_more_progress.setVisibility(View.GONE);
                    Log.d(TAG, t.toString());
                    swipeRefreshLayout.setRefreshing(false);
                    t.printStackTrace();
                    HelperClass.snackbar(activity, main_layout, activity.getString(R.string.try_again));
                }
            });
        } else {
            // A refresh resets page_number only once the network check passes, so offline it is
            // left as is; a scroll's raise is undone.
            if (!refresh && page_number > 0) page_number--;
            swipeRefreshLayout.setRefreshing(false);
            HelperClass.snackbar(activity, main_layout, getString(R.string.check_internet_connection));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the update dialog can appear each time the fragment comes back
        // to the front.
        checkForAppUpdate();
    }

    private void checkForAppUpdate() {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(activity);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo result) {
                try {
                    PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                    // Installed build's version code, compared below with the code Play reports as
                    // available.
                    int availableVersionCode = pInfo.versionCode;
                    try {
                        // Play's code is compared as a float with the installed int; the dialog
                        // shows only when Play's is strictly greater, and a parse failure is
                        // logged and ignored.
                        float latestVersionCode = Float.parseFloat(String.valueOf(result.availableVersionCode()));
                        if (latestVersionCode > availableVersionCode) {
                            updateApplication(activity, "Your application version is getting old, " +
                                    "where as we have a newer version on PlayStore");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Records the current date through HelperClass, then shows a dialog that back or outside taps
     * cannot close. Update Now opens the store page through the market scheme and falls back to
     * the web page when no app handles that scheme; Ignore only dismisses.
     */
    public static void updateApplication(final Activity activity, String message) {
        HelperClass.setRemindForUpdateAppOn(HelperClass.getCurrentDate(), activity);

        AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
        builder1.setMessage(message);
        builder1.setCancelable(false);
        builder1.setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                final String appPackageName = activity.getPackageName();
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id="
                                    + appPackageName)));
                }
            }
        });
        builder1.setNegativeButton("Ignore", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Any earlier player is stopped and released first, so at most one sound plays; the clip plays
     * once.
     */
    private void playEmergencySound() {
        stopEmergencySound();
        player = MediaPlayer.create(activity, R.raw.emergency_arrived_sound);
        player.setLooping(false);
        player.start();
    }

    /**
     * Nulling the player after release makes a second call do nothing.
     */
    private void stopEmergencySound() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing silences both this fragment's sound and the one started by the messaging
        // service.
        stopEmergencySound();
        MyFirebaseMessagingServices.stopEmergencySound();
    }


    // Reloads the list from the start when a new emergency is assigned or a case is accepted
    private BroadcastReceiver new_emergency_assigned = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            police_officer_id.addProperty("page_count", page_number);
            // refresh is true, so paging restarts at page 0 and the list is cleared. animate is
            // true for the rebuilt adapter when a new emergency came.
            getTodoList("Bearer " + HelperClass.getAuthToken(activity), police_officer_id, !CONFIRM_RESCUE.equals(intent.getAction()), true);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; catching it lets destruction go on.
        try {
            activity.unregisterReceiver(new_emergency_assigned);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
