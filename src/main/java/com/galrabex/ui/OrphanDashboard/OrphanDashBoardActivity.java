package com.galrabex.ui.OrphanDashboard;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.galrabex.Analytics;
import com.galrabex.R;
import com.galrabex.core.BaseActivity;

/**
 * Screen of a user whom no campus takes: the posts of every campus, read only, and a page to sign
 * in again or ask for a new campus. The new-post button leads to that page.
 */
public class OrphanDashBoardActivity extends BaseActivity {

    private static final String[] TITLES = {"All campuses", "Your campus"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.ScreenTracking(getClass().getName(), "0", this);
        setContentView(R.layout.activity_orphan_dashboard);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbarTitle)).setText(R.string.app_name);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new OrphanAllMessageFragment() : new OrphanCampusFragment();
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);

        ((FloatingActionButton) findViewById(R.id.buttton_float)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
    }
}
