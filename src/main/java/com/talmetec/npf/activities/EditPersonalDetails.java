/*
 * Hosts profile editing as a two-page swipeable pager, with personal details first and health
 * details second. The pager is held in a public static field, so other code can reach it without a
 * reference to this activity; the field points at the pager of the most recently created instance.
 * Back replaces this screen with a new EditProfileScreen instead of going back through the stack.
 */
package com.talmetec.npf.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.talmetec.npf.R;
import com.talmetec.npf.classes.AppBaseActivity;
import com.talmetec.npf.fragments.EditProfileHealthDetailFragment;
import com.talmetec.npf.fragments.EditProfilePersonalDetailsFragment;

public class EditPersonalDetails extends AppBaseActivity {
    public static ViewPager edit_view_pager_prsnl_details;
    private Activity activity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_personal_details);
        init();
    }

    private void init() {
        activity = this;
        edit_view_pager_prsnl_details = findViewById(R.id.edit_view_pager_prsnl_details);
        // A limit of 2 covers both pages, so neither page is torn down while the user swipes
        // between them.
        edit_view_pager_prsnl_details.setOffscreenPageLimit(2);
        edit_view_pager_prsnl_details.setAdapter(new PagerFragmentAdapter(getSupportFragmentManager(), activity));

    }



    public class PagerFragmentAdapter extends FragmentPagerAdapter {
        final int PAGE_COUNT = 2;
        private Context context;

        private PagerFragmentAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        /**
         * Position 0 gives the personal fragment with first argument "01" (0 + "1"), and position
         * 1 gives the health fragment with "12" (1 + "2"); getCount keeps any other position from
         * being requested.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = EditProfilePersonalDetailsFragment.newInstance(position + "1", "");
                    break;
                case 1:
                    fragment = EditProfileHealthDetailFragment.newInstance(position + "2", "");
                    break;
            }
            return fragment;
        }
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(activity, EditProfileScreen.class));
        finish();
    }

}
