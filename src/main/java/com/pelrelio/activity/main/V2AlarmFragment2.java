/*
 * Shows two alarm pages as tabs over a swipeable pager: a CloudAlarmFragment first and a
 * V2AlarmFragment second, each with a fixed title. onAttach requires the host to implement
 * FragmentInteractionListener, and onCreateView inflates the layout. onViewCreated then injects
 * the tab and pager views and builds the pager. Because the pager setup uses the injected views,
 * it can only run after injection.
 */
package com.pelrelio.activity.main;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrelio.R;
import com.pelrelio.activity.alarm.CloudAlarmFragment;
import com.pelrelio.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class V2AlarmFragment2 extends BaseFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    @ViewInject(R.id.home_tab)
    private TabLayout tabLayout;

    @ViewInject(R.id.home_viewpage)
    private ViewPager viewPager;

    /**
     * Parallel to titles: the page at index i is labelled by titles.get(i), and the adapter reads
     * both lists by the same position.
     */
    private List<Fragment> fragments;

    private List<String> titles;

    private TabPagerAdapter adapter;

    private String mParam1;
    private String mParam2;

    private FragmentInteractionListener listener;

    public V2AlarmFragment2() {
        // Required empty public constructor
    }

    /**
     * Creates new page instances and a new adapter on each call, so every new view gets fresh
     * pages. It needs tabLayout and viewPager to be injected first.
     */
    private void setupViewPager() {
        fragments = new ArrayList<>();
        fragments.add(new CloudAlarmFragment());
        fragments.add(new V2AlarmFragment());

        titles = new ArrayList<>();
        titles.add("云存储");
        titles.add("本地TF卡");

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // The adapter is built on this fragment's child manager, not the activity's fragment
        // manager, so the pages are owned by this fragment.
        adapter = new TabPagerAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        // The tabs are created from the adapter's page count and getPageTitle, so the adapter must
        // already be set on the pager before this call.
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that lacks the listener interface fails at once with a
        // RuntimeException, not later at first use.
        if (context instanceof FragmentInteractionListener) {
            listener = (FragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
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
        return inflater.inflate(R.layout.fragment_v2_alarm_fragment2, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the detached fragment no longer points at its activity.
        listener = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the @ViewInject fields; setupViewPager would fail on null views if it ran before
        // this.
        ViewUtils.inject(this, view);
        setupViewPager();
    }

    public interface FragmentInteractionListener {
    }

    /**
     * Serves pages from the lists it was given rather than from copies, so its count follows
     * fragments.size(). The titles list must be at least that long, or getPageTitle goes out of
     * range.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;
        private List<String> titles;

        public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }


        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
