/*
 * Shows a paged list of one chat's media messages, optionally filtered by sender, and opens a
 * full-screen preview of them. Pull-to-refresh resets to page 1 and clears the rows, and load-more
 * moves to the next page. Both then call loadMessages, which asks the chat manager for that page
 * with the current sender ids, and addMessages appends the converted results. Senders are picked
 * on a separate screen: the ids go out through the shared ChatHisTransfer singleton, and the picks
 * come back as a "chatHisMediaSelectUser" bus event that reads the singleton's results. The
 * preview list is a cache built from the adapter rows and dropped whenever rows are added.
 */
package com.melvavel.im.chat.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.melvavel.base.fragment.BaseFragment;
import com.melvavel.base.utils.LiveDataBus;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.activity.ChatHisSelectUserActivity;
import com.melvavel.im.chat.adapter.MediaMsgHistoryAdapter;
import com.melvavel.im.chat.databinding.FragmentMediaMsgHistoryBinding;
import com.melvavel.im.chat.utils.ChatHisTransfer;
import com.melvavel.im.chat.utils.MessageExtUtils;
import com.melvavel.jimsdk.imageloader.ImageLoader;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.utils.OIMMsgBeanConverterUtils;
import com.melvavel.mediapick.PicturePreviewUtil;
import com.melvavel.mediapick.PreviewModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.owen.im.OIM;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MediaMsgHistoryFragment extends BaseFragment<FragmentMediaMsgHistoryBinding> implements OnRefreshLoadMoreListener {
    public String chatId;
    public boolean isGroup;
    public MediaMsgHistoryAdapter adapter;
    /**
     * Cache for the preview screen, in the same order as the adapter rows; null means it must be
     * rebuilt on the next tap.
     */
    public List<PreviewModel> previewList;
    public List<ChatHisTransfer.ResultModel> hisResults = new ArrayList<>();
    /**
     * Sender filter sent with every page request; it is rebuilt from the picked users and emptied
     * by reset.
     */
    public Set<String> selectedUserIds = new HashSet<>();
    /**
     * One-based page number of the last page requested.
     */
    public int pageIndex = 1;

    /**
     * Arguments go into the bundle under the same keys initView reads back.
     */
    public static MediaMsgHistoryFragment newInstance(String chatId, boolean isGroup, boolean isCloseSearchUser) {
        MediaMsgHistoryFragment fragment = new MediaMsgHistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("chatId", chatId);
        bundle.putBoolean("isGroup", isGroup);
        bundle.putBoolean("isCloseSearchUser", isCloseSearchUser);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_media_msg_history;
    }

    @Override
    public void initView() {
        Bundle bundle = getArguments();
        chatId = bundle.getString("chatId");
        isGroup = bundle.getBoolean("isGroup");
        // Defaults to false when the key is missing; only a true value shows the filter bar.
        boolean isCloseSearchUser = bundle.getBoolean("isCloseSearchUser", false);
        binding.llFilter.setVisibility(isCloseSearchUser ? View.VISIBLE : View.GONE);
        adapter = new MediaMsgHistoryAdapter(R.layout.item_chat_history_for_media);

        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_chat_hist_no_data, null);
        adapter.setEmptyView(emptyView);

        binding.chatHistoryMediaRv.setAdapter(adapter);
        binding.srlRefresh.setOnRefreshLoadMoreListener(this);
        // The first page is fetched through the same path as pull-to-refresh.
        onRefresh(binding.srlRefresh);
    }

    @Override
    public void initListener() {
        // The event payload is ignored; the picked users are read from the ChatHisTransfer
        // singleton instead.
        LiveDataBus.getInstance().with("chatHisMediaSelectUser").observe(this, this::updateSelectedUsers);
        setClickListener(binding.llSelectUser, this::openSelectUser);
        setClickListener(binding.tvReset, this::resetFilter);
        adapter.setOnItemClickListener(this::openPreview);
    }

    /**
     * Does nothing when the results are null or empty, so the current filter stays. Otherwise the
     * filter button shows the avatar of the last picked user, and any others are counted in a
     * badge: three picks show the third avatar and "+2". The singleton's results are then cleared,
     * the id set is rebuilt from the saved list, and the list reloads from page 1.
     */
    private void updateSelectedUsers(Object object) {
        hisResults = ChatHisTransfer.getInstance().getResults();
        if (hisResults != null && hisResults.size() != 0) {
            ChatHisTransfer.ResultModel resultModel;
            if (hisResults.size() == 1) {
                resultModel = hisResults.get(0);
                binding.tvTipsMore.setVisibility(View.GONE);
            } else {
                resultModel = hisResults.get(hisResults.size() - 1);
                binding.tvTipsMore.setVisibility(View.VISIBLE);
                binding.tvTipsMore.setText("+" + (hisResults.size() - 1));
            }

            binding.tvReset.setVisibility(View.VISIBLE);

            String avatar = resultModel.getAvatar();
            ImageLoader.getInstance().load(avatar).placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).into(binding.ivArrow);

            ChatHisTransfer.getInstance().clearResults();
            selectedUserIds.clear();
            for (ChatHisTransfer.ResultModel model : hisResults) {
                selectedUserIds.add(model.getUserId());
            }

            onRefresh(binding.srlRefresh);
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The page number goes up before the request, so addMessages appends the new page after
        // the rows already shown.
        pageIndex++;
        loadMessages();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        pageIndex = 1;
        // The backing list is cleared in place and the list told, so no old row stays on screen
        // (or takes a tap) while the new page loads.
        adapter.getData().clear();
        adapter.notifyDataSetChanged();
        loadMessages();
    }

    private void openSelectUser(View view) {
        // The current ids are handed to the shared transfer object before the selection screen
        // starts.
        ChatHisTransfer.getInstance().setSelectedUserIds(selectedUserIds);
        Intent intent = new Intent(getActivity(), ChatHisSelectUserActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("isGroup", isGroup);
        intent.putExtra("hisType", 1);
        startActivity(intent);
    }

    private void loadMessages() {
        OIM.getInstance().getChatManager().getMediaHistory(chatId, pageIndex, selectedUserIds, this::addMessages);
    }

    /**
     * Takes the SDK's raw message list and appends it. It ends both the refresh and the load-more
     * spinners because one callback serves both kinds of load.
     */
    public final void addMessages(List messages) {
        List<MessageModel> newMsgs = OIMMsgBeanConverterUtils.toMessageModels(messages);
        adapter.addData(newMsgs);
        // the preview list mirrors the adapter data and is rebuilt on next click
        previewList = null;
        binding.srlRefresh.finishRefresh();
        binding.srlRefresh.finishLoadMore();
    }

    /**
     * The preview list is built in adapter order, so the tapped position is also the index of the
     * first item shown. Messages of type 2 are marked as video, and each entry pairs the full URL
     * with the second of the media paths.
     */
    private void openPreview(BaseQuickAdapter adapter, View view, int position) {
        if (previewList == null) {
            previewList = new ArrayList<>();
            for (MessageModel m : this.adapter.getData()) {
                boolean isVideo = m.getMessageType() == 2;

                Pair<String, String> pair = MessageExtUtils.getMediaPaths(m);
                PreviewModel mediaModel = new PreviewModel(
                        MessageExtUtils.toFullUrl(m.getMessageTypeBaseModel().getUrl()),
                        pair.second,
                        isVideo);
                previewList.add(mediaModel);
            }
        }

        PicturePreviewUtil.preview(getActivity(), previewList, position);
    }

    /**
     * Clears the filter, puts the arrow icon back where the avatar was, hides the badge and reset
     * button, and reloads from page 1.
     */
    private void resetFilter(View view) {
        selectedUserIds.clear();
        hisResults.clear();
        binding.tvReset.setVisibility(View.GONE);
        binding.ivArrow.setImageResource(R.drawable.icon_arrow_down);
        binding.tvTipsMore.setVisibility(View.GONE);
        onRefresh(binding.srlRefresh);
    }
}
