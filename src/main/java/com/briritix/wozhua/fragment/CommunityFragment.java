/*
 * Hosts two pages, a related-to-me page and a topic page, in a ViewPager tied to a scrollable
 * TabLayout, with titles and fragments built in matching order. Each page change posts an
 * EventMessage of type 16 carrying the new page index as a string, then releases all playing
 * videos.
 */
package com.briritix.wozhua.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.netease.nim.uikit.custom.bean.EventMessage;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.briritix.wozhua.R;
import com.briritix.wozhua.adapter.MainPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CommunityFragment extends Fragment {

    private List<String> titleList;
    private List<Fragment> fragmentList;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private RelativeLayout communityContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community, container, false);
        initView(view);
        initAdapter();
        setListener();
        return view;
    }

    private void initView(View view) {
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);
        communityContainer = view.findViewById(R.id.communityContainer);
    }

    /**
     * Titles and fragments must be built before the adapter; index 0 pairs aboutMe with
     * RelatedMeFragment and index 1 pairs topic with TopicFragment.
     */
    private void initAdapter() {
        initTitle();
        initFragment();
        // The child fragment manager keeps the pages owned by this fragment rather than its
        // activity.
        MainPagerAdapter adapter = new MainPagerAdapter(getChildFragmentManager(), titleList, fragmentList);
        viewPager.setAdapter(adapter);
        // Called after setAdapter so the tabs are created from the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    private void initTitle() {
        titleList = new ArrayList<>();
        titleList.add(getResources().getString(R.string.aboutMe));
        titleList.add(getResources().getString(R.string.topic));

    }
    private void initFragment() {
        fragmentList = new ArrayList<>();
        fragmentList.add(new RelatedMeFragment());
        fragmentList.add(new TopicFragment());
    }

    private void setListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                // Sends "0" or "1" for the selected page.
                EventBus.getDefault().post(new EventMessage(16, String.valueOf(position)));
                // Releasing here stops any video left playing on the page just left.
                GSYVideoManager.releaseAllVideos();

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
