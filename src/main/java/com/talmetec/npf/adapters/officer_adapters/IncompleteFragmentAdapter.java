package com.talmetec.npf.adapters.officer_adapters;

import android.app.Activity;

import com.talmetec.npf.classes.Constants;
import com.talmetec.npf.model.incomplete_cases_list_model.Result;

import java.util.List;

/**
 * Lists the officer's incomplete cases in the rows of CompleteFragmentAdapter.
 */
public class IncompleteFragmentAdapter extends CompleteFragmentAdapter {

    public IncompleteFragmentAdapter(Activity activity, List<Result> incomplete_cases_list) {
        super(activity, incomplete_cases_list, Constants.INCOMPLETED);
    }
}
