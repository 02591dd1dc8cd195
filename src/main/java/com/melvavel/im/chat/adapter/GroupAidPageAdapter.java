/*
 * Supplies ViewPager2 with one page per tab title, each a GroupApplyListFragment for the same
 * group. Page 0 uses type 1 and every other page uses type 2. Only the length of tabArray is used.
 */
package com.melvavel.im.chat.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.melvavel.im.chat.fragment.GroupApplyListFragment;

public class GroupAidPageAdapter extends FragmentStateAdapter {

    public Fragment[] fragments;

    public String groupId;

    public GroupAidPageAdapter(@NonNull FragmentActivity fragmentActivity, String[] tabArray, String groupId) {
        super(fragmentActivity);
        fragments = new Fragment[tabArray.length];
        this.groupId = groupId;
    }

    @Override
    public int getItemCount() {
        return fragments == null ? 0 : fragments.length;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Creates fragments lazily and caches them, so repeated calls for a position return the
        // same instance.
        if (fragments[position] == null) {
            int type = position == 0 ? 1 : 2;
            fragments[position] = GroupApplyListFragment.newInstance(groupId, type);
        }
        return fragments[position];
    }


}
