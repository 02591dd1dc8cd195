/*
 * Hosts a tabbed pager whose tab names come from a string array and whose page adapter receives
 * the optional groupId. TabLayoutMediator links the tabs to the pager. A selection listener bolds
 * the newly selected tab and sets the one left back to normal.
 */
package com.melvavel.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import androidx.annotation.NonNull;

import com.melvavel.base.activity.BaseActivity;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.adapter.GroupAidPageAdapter;
import com.melvavel.im.chat.databinding.ActivityGroupAidBinding;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

// Group notices, or the join requests of one group when a groupId is passed.
public class GroupApplyListActivity extends BaseActivity<ActivityGroupAidBinding> {

    public GroupAidPageAdapter pageAdapter;
    public String groupId;

    public static void startWithGroup(Context context, String groupId) {
        Intent intent = new Intent(context, GroupApplyListActivity.class);
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, GroupApplyListActivity.class));
    }

    /**
     * Rebuilds the tab text as a span covering the whole trimmed string, bold or normal.
     */
    private void setTabBold(TabLayout.Tab tab, boolean isBold) {
        String text = tab.getText().toString().trim();

        SpannableString spannableString = new SpannableString(text);
        StyleSpan styleSpan = new StyleSpan(isBold ? Typeface.BOLD : Typeface.NORMAL);
        spannableString.setSpan(styleSpan, 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tab.setText(spannableString);
    }

    @Override
    public void initView() {
        setViewNavigationHeight(mBinding.groupAidVp);
        groupId = getIntent().getStringExtra("groupId");
        setTitle(getString(R.string.group_notice_title));
        // A non-empty groupId replaces the default title set just above.
        if (!TextUtils.isEmpty(groupId)) {
            setTitle(getString(R.string.group_apply_list_title));
        }
        String[] tabName = getResources().getStringArray(R.array.group_aid_tab);

        pageAdapter = new GroupAidPageAdapter(this, tabName, groupId);
        mBinding.groupAidVp.setAdapter(pageAdapter);
        // attach links each pager page to a tab and names it from tabName at the same position.
        new TabLayoutMediator(mBinding.groupAidTab, mBinding.groupAidVp, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                tab.setText(tabName[position]);
            }
        }).attach();
        mBinding.groupAidTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTabBold(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTabBold(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The listener only fires on later selection changes, so the first tab, selected at start,
        // is bolded here by hand.
        String tabTitle = tabName[0];
        SpannableString ss = new SpannableString(tabTitle);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        ss.setSpan(styleSpan, 0, tabTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mBinding.groupAidTab.getTabAt(0).setText(ss);
    }

    @Override
    public void onEvent() {

    }
}
