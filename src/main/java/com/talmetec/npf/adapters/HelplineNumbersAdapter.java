/*
 * Lists the helpline numbers stored as one comma-separated string, labelling each row only by its
 * 1-based index. Tapping a row closes the hosting dialog and hands the matching raw number to the
 * home fragment's askToCall.
 */
package com.talmetec.npf.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmetec.npf.R;
import com.talmetec.npf.classes.HelperClass;
import com.talmetec.npf.dialog.HelplineNumbersDialog;
import com.talmetec.npf.fragments.UserHomeFragment;

public class HelplineNumbersAdapter extends RecyclerView.Adapter<HelplineNumbersAdapter.ViewHolder> {
    private Activity activity;
    private LayoutInflater inflater;
    private String[] helplineNumbers;
    private UserHomeFragment userHomeFragment;
    private HelplineNumbersDialog helplineNumbersDialog;

    public HelplineNumbersAdapter(Activity activity, UserHomeFragment userHomeFragment, HelplineNumbersDialog helplineNumbersDialog) {
        this.activity = activity;
        // Split once at construction, so a later change to the stored value is not seen by this
        // adapter; Java's split drops trailing empty entries, so "a,b," yields two rows.
        helplineNumbers = HelperClass.getHelplineNumbers(activity).split(",");
        inflater = LayoutInflater.from(activity);
        this.userHomeFragment = userHomeFragment;
        this.helplineNumbersDialog = helplineNumbersDialog;
    }

    @Override
    public HelplineNumbersAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new HelplineNumbersAdapter.ViewHolder(inflater.inflate(R.layout.item_helpline_numbers_adapter, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(HelplineNumbersAdapter.ViewHolder viewHolder, int position) {
        try {
            // The number itself is not shown; row 0 reads "Helpline Number 1".
            viewHolder.value.setText("Helpline Number " + (position + 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return helplineNumbers.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView value;
        private ViewGroup item_layout;

        public ViewHolder(View itemView) {
            super(itemView);
            value = (TextView) itemView.findViewById(R.id.value);
            item_layout = (ViewGroup) itemView.findViewById(R.id.item_layout);

            // Set once per holder and reads the position at tap time, so it stays right after the
            // holder is reused for another row.
            item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is closed before the call request is passed on.
                    helplineNumbersDialog.dismiss();
                    userHomeFragment.askToCall(helplineNumbers[getAdapterPosition()]);
                }
            });

        }
    }

}
