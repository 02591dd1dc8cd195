/*
 * View binding for the base chat screen. inflate or bind turns the inflated layout, whose root
 * must be a LinearLayout, into an object whose public final fields hold each child view looked up
 * by id. All lookups happen once, in the constructor, so the fields keep the views found at bind
 * time. None of the lookups is checked, so an id absent from the layout leaves its field null.
 */
package com.melvavel.im.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.view.ChatBottomBar;
import com.melvavel.im.chat.view.ExpandLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * Final, with a private constructor, so instances come only from bind or inflate.
 */
public final class ActivityBaseChatBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final ExpandLayout areaCallPanel;
    @NonNull
    public final View areaGroupNotice;
    @NonNull
    public final View areaLink;
    @NonNull
    public final View btGroupNoticeClose;
    @NonNull
    public final View bottomMultiLl;
    @NonNull
    public final View btLinkAdd;
    @NonNull
    public final View btLinkSetting;
    @NonNull
    public final View btNetworkDetection;
    /**
     * findViewById is generic and infers the field type, so a view of another class under this id
     * throws ClassCastException at bind time.
     */
    @NonNull
    public final ChatBottomBar chatBottomBar;
    @NonNull
    public final TextView deleteTv;
    @NonNull
    public final View flMultiple;
    @NonNull
    public final View headerLeftBackIv;
    @NonNull
    public final View ivChatSchedule;
    @NonNull
    public final View ivChatSetting;
    @NonNull
    public final View ivOnline;
    @NonNull
    public final View loadingView;
    @NonNull
    public final TextView mergeForwardTv;
    @NonNull
    public final View rlChatContentListRoot;
    @NonNull
    public final RecyclerView rvLink;
    @NonNull
    public final RecyclerView rvMsgData;
    @NonNull
    public final View scrollBottomIv;
    @NonNull
    public final TextView singleForwardTv;
    @NonNull
    public final SmartRefreshLayout srlMsg;
    @NonNull
    public final View tvCancel;
    @NonNull
    public final TextView tvGroupNotice;
    @NonNull
    public final TextView tvIp;
    @NonNull
    public final View tvMultiple;
    @NonNull
    public final TextView tvNickname;
    @NonNull
    public final TextView tvTips;
    @NonNull
    public final View vLine2;
    @NonNull
    public final View viewLinkHolder;

    /**
     * Each lookup searches the whole subtree of the root, so the order of these assignments does
     * not matter.
     */
    private ActivityBaseChatBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.areaCallPanel = rootView.findViewById(R.id.area_call_panel);
        this.areaGroupNotice = rootView.findViewById(R.id.area_group_notice);
        this.areaLink = rootView.findViewById(R.id.area_link);
        this.btGroupNoticeClose = rootView.findViewById(R.id.bt_group_notice_close);
        this.bottomMultiLl = rootView.findViewById(R.id.bottom_multi_ll);
        this.btLinkAdd = rootView.findViewById(R.id.bt_link_add);
        this.btLinkSetting = rootView.findViewById(R.id.bt_link_setting);
        this.btNetworkDetection = rootView.findViewById(R.id.bt_network_detection);
        this.chatBottomBar = rootView.findViewById(R.id.chat_bottom_bar);
        this.deleteTv = rootView.findViewById(R.id.delete_tv);
        this.flMultiple = rootView.findViewById(R.id.fl_multiple);
        this.headerLeftBackIv = rootView.findViewById(R.id.header_left_back_iv);
        this.ivChatSchedule = rootView.findViewById(R.id.iv_chat_schedule);
        this.ivChatSetting = rootView.findViewById(R.id.iv_chat_setting);
        this.ivOnline = rootView.findViewById(R.id.iv_online);
        this.loadingView = rootView.findViewById(R.id.loading_view);
        this.mergeForwardTv = rootView.findViewById(R.id.merge_forward_tv);
        this.rlChatContentListRoot = rootView.findViewById(R.id.rl_chat_content_list_root);
        this.rvLink = rootView.findViewById(R.id.rv_link);
        this.rvMsgData = rootView.findViewById(R.id.rv_msg_data);
        this.scrollBottomIv = rootView.findViewById(R.id.scroll_bottom_iv);
        this.singleForwardTv = rootView.findViewById(R.id.single_forward_tv);
        this.srlMsg = rootView.findViewById(R.id.srl_msg);
        this.tvCancel = rootView.findViewById(R.id.tv_cancel);
        this.tvGroupNotice = rootView.findViewById(R.id.tv_group_notice);
        this.tvIp = rootView.findViewById(R.id.tv_ip);
        this.tvMultiple = rootView.findViewById(R.id.tv_multiple);
        this.tvNickname = rootView.findViewById(R.id.tv_nickname);
        this.tvTips = rootView.findViewById(R.id.tv_tips);
        this.vLine2 = rootView.findViewById(R.id.v_line2);
        this.viewLinkHolder = rootView.findViewById(R.id.view_link_holder);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityBaseChatBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the layout_* attributes on the layout's root element are not applied.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityBaseChatBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflated unattached, so the parent only supplies layout params, and the root view
        // rather than the parent is what gets bound.
        View root = inflater.inflate(R.layout.activity_base_chat, parent, false);
        if (attachToParent) {
            // With attachToParent true and a null parent, this throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityBaseChatBinding bind(@NonNull View rootView) {
        // Throws ClassCastException if the root view is not a LinearLayout.
        return new ActivityBaseChatBinding((LinearLayout) rootView);
    }
}
