/*
 * Hosts three tabs of online tests (LIVE, UPCOMING and RECENT) in a ViewPager2 that a
 * TabLayoutMediator links to a TabLayout. A local broadcast with action "data_action" and a
 * "fragid" extra of "1" or "2" rebuilds the pager and switches to that tab. The receiver is
 * registered in onResume and removed in onPause, so it hears broadcasts only while the activity is
 * in the foreground. When the stored repeatexam flag is "yes", onCreate resets it to "no" and
 * posts fragid "1". Back and up both open MainActivity and finish; the refresh menu item
 * relaunches this activity.
 */
package com.zaltedex.nursing_examination_app.onlinetests;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.zaltedex.nursing_examination_app.R;
import com.zaltedex.nursing_examination_app.activity.MainActivity;
import com.zaltedex.nursing_examination_app.activity.MyPersonalData;
import com.zaltedex.nursing_examination_app.databinding.TabLayoutBinding;
import com.zaltedex.nursing_examination_app.onlinetests.attempted.AttemptedTestsFragment;
import com.zaltedex.nursing_examination_app.onlinetests.live.LiveTestsFragment;
import com.zaltedex.nursing_examination_app.onlinetests.upcoming.UpComingTestsFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public class OnlineTestsListActivity extends AppCompatActivity {

    Toolbar toolbar;

    MyPersonalData personalData;
    ViewPager2 viewPager;
    TabLayout tabLayout;
    TabLayoutMediator mediator;
    TabLayoutBinding binding;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = TabLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        toolbar = binding.toolbarLayout.getRoot();
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Online Tests");

        }

        personalData = new MyPersonalData(this);

        String repeatexam = personalData.getString(getResources().getString(R.string.repeatexam));
        // The flag is cleared before the broadcast is posted, so a single "yes" causes only one
        // tab switch.
        if (repeatexam.equals("yes")) {
            personalData.saveString(getResources().getString(R.string.repeatexam), "no");
            personalData.postBroadcastOnMain("1", "fragid", this);
        }

        viewPager = binding.viewPager;
        // Keeps one page on each side alive, so with three pages the middle tab also holds both of
        // its neighbours.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new SimpleFragmentPagerAdapter(this));
        tabLayout = binding.tabLayout;
        // The mediator takes its tab titles from the adapter positions; it must be detached before
        // the adapter is replaced, as selectTab does.
        mediator = new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> setTabLabel(tab, position)
        );
        mediator.attach();

        personalData.showAd(this, binding.adContainer, getResources().getString(R.string.testlist_bottom_ad));


        final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                navigateToMain();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);

    }

    public void navigateToMain() {
        final Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);

        finish();
    }

    /**
     * Finishes this instance and starts a fresh one from the same intent, so all three fragments
     * reload with the original extras.
     */
    public void restartActivity() {
        finish();
        startActivity(getIntent());
    }


    /**
     * A new adapter recreates all three fragments so their data reloads. A fresh mediator is
     * attached in place of the old one so the tab titles follow the new adapter.
     */
    public void selectTab(Integer position) {
        // Detaching first releases the old mediator's hold on the tabs before a new adapter
        // replaces the pages.
        mediator.detach();
        viewPager.setAdapter(new SimpleFragmentPagerAdapter(this));

        mediator = new TabLayoutMediator(
                tabLayout,
                viewPager,
                (tab, position1) -> setTabLabelForMediator(tab, position1)
        );
        mediator.attach();

        // Position 1 is UPCOMING and position 2 is RECENT.
        viewPager.setCurrentItem(position);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.onlinetestlist, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            navigateToMain();
            return true;
        } else if (id == R.id.action_pullrefresh) {

            restartActivity();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private void setTabLabel(TabLayout.Tab tab, int position) {
        // Only positions 0 to 2 have titles, which matches the three pages the adapter reports.
        final String[] tabNames = {"LIVE", "UPCOMING", "RECENT"};
        tab.setText(tabNames[position]);
    }

    private void setTabLabelForMediator(TabLayout.Tab tab, int position) {
        final String[] tabNames = {"LIVE", "UPCOMING", "RECENT"};
        tab.setText(tabNames[position]);
    }


    @Override
    public void onPause() {
        super.onPause();

        if (fragmentReceiver != null) {
            LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(fragmentReceiver);
        }

    }

    @Override
    public void onResume() {
        super.onResume();


        if (fragmentReceiver != null) {
            // The filter accepts only "data_action", and pairing register in onResume with
            // unregister in onPause means broadcasts sent while paused are not delivered.
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(fragmentReceiver, new IntentFilter("data_action"));
        }


    }

    public final BroadcastReceiver fragmentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String fragId = "";
            // fragId stays "" for any other action, and getString can return null when the extra
            // is missing; both cases are rejected on the check below.
            if (intent.getAction() != null && intent.getAction().equals("data_action")) {

                fragId = intent.getExtras().getString("fragid");

            }
            // Only "1" and "2" switch tabs, so a broadcast never selects LIVE. For example, "2"
            // rebuilds the pager and opens RECENT.
            if (fragId != null && (fragId.equals("1") || fragId.equals("2"))) {
                selectTab(Integer.parseInt(fragId));

            }
        }

    };


    /**
     * Gives each tab a fresh fragment; FragmentStateAdapter creates them on demand and saves their
     * state as pages scroll out of range.
     */
    public static class SimpleFragmentPagerAdapter extends FragmentStateAdapter {

        final int pageCount = 3;


        public SimpleFragmentPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public int getItemCount() {
            return pageCount;
        }

        @Override
        public Fragment createFragment(int position) {

            // Each fragment receives position + 1, so LIVE gets 1, UPCOMING 2 and RECENT 3. The
            // last branch falls back to LIVE and is reached only for a position above 2.
            return
                    position == 0 ? LiveTestsFragment.newInstance(position + 1) :
                            position == 1 ? UpComingTestsFragment.newInstance(position + 1) :
                                    position == 2 ? AttemptedTestsFragment.newInstance(position + 1) :
                                    LiveTestsFragment.newInstance(position + 1);
        }

    }

}
