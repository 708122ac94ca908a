/*
 * Supplies a fixed list of fragments to a ViewPager, one page per fragment, with optional tab
 * titles taken by position from a parallel list.
 */
package com.briritix.wozhua.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter {
    private List<String> titleList;
    private List<Fragment> fragmentList;
    public MainPagerAdapter(@NonNull FragmentManager fm, List<String> titleList, List<Fragment> fragmentList) {
        super(fm);
        this.titleList=titleList;
        this.fragmentList=fragmentList;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // A null title list gives every page an empty title. A non-null list must have an entry
        // for each fragment position.
        if (titleList!=null){
            return titleList.get(position);
        }
        return "";
    }
}
