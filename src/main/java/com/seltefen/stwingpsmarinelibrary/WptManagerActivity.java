/*
 * Hosts the waypoint screens in one of two forms. If the layout has a single pane and the intent
 * asks to show info, it shows only a WptInfoFragment in a frame. Otherwise it shows a ViewPager of
 * tabs supplied by TabsAdapter. Intent extras are copied into one Bundle that goes to the info
 * fragment or to the waypoint-manager tab. TabsAdapter maps tab positions to tab types and records
 * the tag of each fragment it instantiates, so the page listener can find the live fragment and
 * reload or refresh it when its tab is selected.
 */
package com.seltefen.stwingpsmarinelibrary;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.seltefen.fragments.WptGroupsFragment;
import com.seltefen.fragments.WptListFragment;
import com.seltefen.fragments.WptInfoFragment;
import com.seltefen.fragments.WptManagerFragment;
import com.seltefen.util.UnitConverter;
import com.seltefen.waypoint.WaypointManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class WptManagerActivity extends FragmentActivity
{
    private WptManagerActivity.TabsAdapter pagerAdapter;
    private ViewPager viewPager;
    private boolean isTwoPane;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme has to be set before super.onCreate and setContentView, so the views are
        // created with it.
        setTheme(ResourceIds.StyleIds.AppBaseTheme);

        super.onCreate(savedInstanceState);

        setContentView(ResourceIds.LayoutResources.activity_wpt_manager);

        // The WptInfo container view will be present only in the two-pane layout.
        // If it is present, the activity is in two pane mode.
        isTwoPane = findViewById(ResourceIds.Ids.fragments_WptInfo) != null;

        Intent intent = getIntent();
        // Each extra has a default, so a bare intent opens the tab view with position format 0 and
        // kilometre and metre units.
        boolean showInfo = intent.getBooleanExtra("ShowInfo", false);
        int posFormat = intent.getIntExtra("PosFormat", 0);
        String guid = intent.getStringExtra("WptGUID");
        double activeWptLat = intent.getDoubleExtra("LocLat", 10.0);
        double activeWptLon = intent.getDoubleExtra("LocLon", 10.0);
        int unitDistLarge = intent.getIntExtra("UnitDistLarge", UnitConverter.Unit.KM.getCode());
        int unitDistSmall = intent.getIntExtra("UnitDistSmall", UnitConverter.Unit.M.getCode());

        Bundle arguments = new Bundle();
        arguments.putString("WptGUID", guid);
        arguments.putDouble("LocLat", activeWptLat);
        arguments.putDouble("LocLon", activeWptLon);
        arguments.putInt("PosFormat", posFormat);
        arguments.putInt("UnitDistLarge", unitDistLarge);
        arguments.putInt("UnitDistSmall", unitDistSmall);

        FragmentManager fragmentManager = getSupportFragmentManager();

        viewPager = (ViewPager) findViewById(ResourceIds.Ids.wptManager_Pager);

        // Info-only mode needs both a single pane and ShowInfo; otherwise the tab pager is built,
        // and pagerAdapter then exists only in that branch.
        if (!isTwoPane && showInfo)
        {
            FrameLayout frameLayout = (FrameLayout) findViewById(ResourceIds.Ids.wptManager_Fragments);
            frameLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);

            // Display the WptInfo fragment
            Fragment fragment = fragmentManager.findFragmentByTag("wptInfoFragment");
            // After recreation, the fragment manager restores the fragment under this tag, so
            // looking it up first keeps a second copy from being added.
            if (fragment == null)
            {
                fragment = new WptInfoFragment();
                fragment.setArguments(arguments);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(ResourceIds.Ids.wptManager_Fragments, fragment, "wptInfoFragment");
                transaction.commit();
            }
        }
        else
        {
            pagerAdapter = new WptManagerActivity.TabsAdapter(this, fragmentManager, arguments);
            viewPager.setAdapter(pagerAdapter);

            // Display the WptManager fragment
            viewPager.setCurrentItem(pagerAdapter.positionOf(1));

            viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
            {
                @Override
                public void onPageSelected(int position)
                {
                    int tabType = pagerAdapter.tabTypeAt(position);

                    if (tabType == 1)
                    {
                        // Reload the waypoints when the WptManager tab is selected.
                        WptManagerFragment wptManagerFragment = (WptManagerFragment)pagerAdapter.getFragment(1);
                        if (wptManagerFragment != null)
                            wptManagerFragment.reloadWpts();
                    }
                    else if (tabType == 0)
                    {
                        // Refresh the list when the list tab is selected.
                        WptListFragment wptListFragment = (WptListFragment)pagerAdapter.getFragment(0);
                        if (wptListFragment != null)
                            wptListFragment.refreshList();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int pageState)
                {
                    // In two-pane mode, hide the WptInfo view when the pager rests on the WptManager tab
                    // and no waypoint is selected.
                    int currentItem = viewPager.getCurrentItem();
                    // A pageState of 0 is the pager's idle state, so the check runs only once
                    // scrolling has settled. isTwoPane is checked first, so the fragments_WptInfo
                    // view looked up below exists.
                    if (isTwoPane && pagerAdapter.tabTypeAt(currentItem) == 1 && pageState == 0)
                    {
                        WptManagerFragment fragment = (WptManagerFragment) pagerAdapter.getFragment(1);
                        if (fragment != null && !fragment.hasSelection())
                        {
                            FrameLayout frameLayout = (FrameLayout) findViewById(ResourceIds.Ids.fragments_WptInfo);
                            if (frameLayout.getVisibility() == View.VISIBLE)
                            {
                                frameLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });

            // When no WaypointManager instance exists, the pager stays on the tab selected above.
            if (WaypointManager.getInstance() != null)
            {
                // Display the WptManager fragment automatically when a track is recording
                if (WaypointManager.getInstance().isTracking())
                {
                    viewPager.setCurrentItem(pagerAdapter.positionOf(1));
                }
            }
        }
    }


    //-------------------------------------------------------------------------
    /** Provides the fragments holding the tabbed list. */
    public class TabsAdapter extends FragmentPagerAdapter
    {
        private Context context;
        private FragmentManager fragmentManager;
        private Bundle arguments;
        /**
         * Tab type by position: in getItem, type 0 gives WptListFragment, type 2 gives
         * WptGroupsFragment and any other type gives WptManagerFragment.
         */
        private int[] tabTypes;

        /** A map from tab positions to the corresponding fragment tags. */
        private Map<Integer, String> fragmentTags;

        /**
         * True only when both resource integers hold exactly -1 and 999; the extra tab then comes
         * first.
         */
        private boolean hasDatabasesTab;

        public TabsAdapter(Context context, FragmentManager fragmentManager, Bundle arguments)
        {
            super(fragmentManager);

            this.fragmentManager = fragmentManager;
            fragmentTags = new HashMap<>();

            this.context = context;
            this.arguments = arguments;

            int pid = context.getResources().getInteger(ResourceIds.IntegerResources.pid);
            int module = context.getResources().getInteger(ResourceIds.IntegerResources.module);

            hasDatabasesTab = (pid == -1) && (module == 999);

            if (hasDatabasesTab)
            {
                // Set up the list of tab types, in tab order
                tabTypes = new int[3];
                tabTypes[0] = 2;
                tabTypes[1] = 0;
                tabTypes[2] = 1;
            }
            else
            {
                tabTypes = new int[2];
                tabTypes[0] = 0;
                tabTypes[1] = 1;
            }
        }

        @Override
        public int getCount()
        {
            // Matches the length of tabTypes set in the constructor.
            return hasDatabasesTab ? 3 : 2;
        }

        @Override
        public Fragment getItem(int position)
        {
            // Only the waypoint-manager fragment receives the arguments from the intent; the list
            // and groups fragments get none.
            int tabType = tabTypes[position];

            if (tabType == 0)
                return Fragment.instantiate(context, WptListFragment.class.getName(), null);
            else if (tabType == 2)
                return Fragment.instantiate(context, WptGroupsFragment.class.getName(), null);
            else
                return Fragment.instantiate(context, WptManagerFragment.class.getName(), arguments);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // The base class reuses a fragment the manager already holds under its generated tag
            // and calls getItem only when there is none. Recording the tag here lets getFragment
            // also find fragments restored after recreation.
            Object res = super.instantiateItem(container, position);
            if (res instanceof Fragment)
            {
                String tag = ((Fragment) res).getTag();
                fragmentTags.put(position, tag);
            }

            return res;
        }

        /** Returns the fragment held by the specified tab, or null if the tab does not contain a fragment.
         *
         * @param tabIndex The tab type of the tab.
         * @return The fragment held by the specified tab, or null.
         */
        public Fragment getFragment(int tabIndex)
        {
            // Convert the tab type to a position index.
            tabIndex = Arrays.binarySearch(tabTypes, tabIndex);
            String tag = fragmentTags.get(tabIndex);
            if (tag == null)
            {
                return null;
            }
            return fragmentManager.findFragmentByTag(tag);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            Resources resources = getResources();

            // Type 0 is titled with the groups string, type 2 with the databases string, and every
            // other type with the waypoints string.
            int tabType = tabTypes[position];

            if (tabType == 0)
                return resources.getString(ResourceIds.StringIds.wptmanager_tab_groups);
            else if (tabType == 2)
                return resources.getString(ResourceIds.StringIds.wptmanager_tab_dbs);
            else
                return resources.getString(ResourceIds.StringIds.wptmanager_tab_wpts);
        }

        /** Returns the position of the tab with the specified tab type. */
        public int positionOf(int tabType)
        {
            // Also used by getFragment. With two tabs {0, 1}, positionOf(1) returns 1, which
            // onCreate uses to open the waypoint-manager tab.
            return Arrays.binarySearch(tabTypes, tabType);
        }

        /** Returns the tab type of the tab at the specified position. */
        public int tabTypeAt(int position)
        {
            // There is no range check, so the position must be below getCount.
            return tabTypes[position];
        }
    }
}
