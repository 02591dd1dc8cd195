/*
 * Builds both tab fragments once and adds them to the same container. Switching tabs shows one and
 * hides the other instead of replacing it, so each tab keeps its list and filter state across
 * switches. The tab index doubles as the index into tabs, which ties the order of the addTab calls
 * to the order of the array.
 */
package com.melvavel.im.chat.activity;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.melvavel.base.activity.BaseActivity;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.databinding.ActivityChatHistoryBinding;
import com.melvavel.im.chat.fragment.FileMsgHistoryFragment;
import com.melvavel.im.chat.fragment.MediaMsgHistoryFragment;

/** A chat's history: the Files and Media tabs, each with its sender filter. */
public class ChatHistoryActivity extends BaseActivity<ActivityChatHistoryBinding> {
    /**
     * Index 0 is the files tab and index 1 the media tab, the same order in which the tabs are
     * added.
     */
    private Fragment[] tabs;

    public static void start(Context context, String chatId, boolean isGroup) {
        context.startActivity(new Intent(context, ChatHistoryActivity.class).putExtra("chatId", chatId).putExtra("isGroup", isGroup));
    }

    @Override
    public void initView() {
        String chatId = getIntent().getStringExtra("chatId");
        boolean isGroup = getIntent().getBooleanExtra("isGroup", false);
        setTitle(getString(R.string.chat_history_title));
        tabs = new Fragment[]{FileMsgHistoryFragment.newInstance(chatId, isGroup, true),
                MediaMsgHistoryFragment.newInstance(chatId, isGroup, true)};
        // The media fragment is hidden from the start because the files tab is the one shown
        // first. commitNow attaches both before any tab switch can run show or hide on them.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, tabs[0]).add(R.id.fl_container, tabs[1])
                .hide(tabs[1]).commitNow();
        mBinding.tabLayout.addTab(mBinding.tabLayout.newTab().setText(R.string.chat_history_tab_files));
        mBinding.tabLayout.addTab(mBinding.tabLayout.newTab().setText(R.string.chat_history_tab_media));
    }

    @Override
    public void onEvent() {
        mBinding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // 1 - position picks the other tab, which works only while there are exactly two.
                // For example, position 1 shows tabs[1] and hides tabs[0].
                getSupportFragmentManager().beginTransaction().show(tabs[tab.getPosition()])
                        .hide(tabs[1 - tab.getPosition()]).commitNow();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }
}
