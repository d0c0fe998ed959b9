/*
 * Sets up one ViewPager and fills it from an adapter that builds one fragment page per position.
 * The pager sits in a public static field, so it is null until the first onCreate and then points
 * at the pager of the most recently created instance. The offscreen limit lets every page keep its
 * fragment view at once.
 */
package com.talmetec.npf.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.talmetec.npf.R;
import com.talmetec.npf.classes.AppBaseActivity;
import com.talmetec.npf.classes.Constants;
import com.talmetec.npf.fragments.EmergencyContactFragment;
import com.talmetec.npf.fragments.HealthDetailFragment;
import com.talmetec.npf.fragments.PersonalDetailsFragment;

/**
 * Three-page registration pager: personal details, health details, emergency contacts.
 */
public class PersonalDetails extends AppBaseActivity {
    /**
     * Public and static, so the pages move it to the next page.
     */
    public static ViewPager view_pager_prsnl_details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The edit screen's layout is the same single pager.
        setContentView(R.layout.activity_edit_personal_details);
        view_pager_prsnl_details = findViewById(R.id.edit_view_pager_prsnl_details);
        // With three pages, a limit of two keeps the other two pages' views created whichever page
        // is showing, so they are not rebuilt on each swipe.
        view_pager_prsnl_details.setOffscreenPageLimit(2);
        view_pager_prsnl_details.setAdapter(new PagerFragmentAdapter(getSupportFragmentManager()));
    }

    public class PagerFragmentAdapter extends FragmentPagerAdapter {
        /**
         * Must match the number of cases in getItem, because the pager only asks for positions
         * below this count.
         */
        final int PAGE_COUNT = 3;

        private PagerFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case Constants.PersonalDetailsFragmentPos:
                    // The first argument is the position with a page digit appended as text, so a
                    // position of 0 would give "01".
                    fragment = PersonalDetailsFragment.newInstance(position + "1", "");
                    break;
                case Constants.HealthDetailsFragmentPos:
                    fragment = HealthDetailFragment.newInstance(position + "2", "");
                    break;
                case Constants.EmergencyContactsFragmentPos:
                    fragment = EmergencyContactFragment.newInstance(position + "3", "");
                    break;
            }
            return fragment;
        }
    }
}
