/*
 * Shows a chat's file messages in a paged list, with keyword search and an optional filter by
 * sender. On start, an unpaged searchMessages call fills a cached list and the adapter, and
 * load-more is switched off. Keyword searches, sender changes and reset go through applyKeyword,
 * which stores the keyword in the adapter and calls onRefresh. onRefresh empties the adapter and
 * has loadPage request page 1 through searchMessagesByKeyword; onLoadMore requests the following
 * pages, and appendHistory appends each result. The current sender set goes to a picker activity
 * through the ChatHisTransfer singleton, and the picker's choice comes back as a LiveDataBus event
 * that rebuilds selectedUserIds.
 */
package com.melvavel.im.chat.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melvavel.base.fragment.BaseFragment;
import com.melvavel.base.utils.LiveDataBus;
import com.melvavel.base.utils.RegexUtil;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.activity.ChatHisSelectUserActivity;
import com.melvavel.im.chat.activity.FileDetailActivity;
import com.melvavel.im.chat.adapter.FileMsgHistoryAdapter;
import com.melvavel.im.chat.databinding.FragmentFileMsgHistoryBinding;
import com.melvavel.im.chat.utils.ChatHisTransfer;
import com.melvavel.jimsdk.imageloader.ImageLoader;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.utils.OIMMsgBeanConverterUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.owen.im.OIM;
import com.owen.im.callback.interfaces.SearchResultCallback;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as its own refresh and load-more listener, so pull-to-refresh and load-more both reach
 * onRefresh and onLoadMore below.
 */
public class FileMsgHistoryFragment extends BaseFragment<FragmentFileMsgHistoryBinding> implements OnRefreshLoadMoreListener {
    /**
     * The adapter also holds the current search keyword; loadPage reads it back from here, so the
     * keyword sent to the server is whatever applyKeyword last set.
     */
    private FileMsgHistoryAdapter historyAdapter;
    private String chatId;
    private boolean isGroup;
    /**
     * 1-based page number sent with keyword searches.
     */
    private int pageIndex = 1;
    /**
     * Cached result of searchMessages from searchHistory, which runs once with an empty user
     * set, so it is the unfiltered list. Clearing the keyword or reset restores the adapter from
     * it without a new query.
     */
    private List<MessageModel> messages=new ArrayList<>();
    /**
     * Users last returned by the picker, in selection order; they are used only to draw the filter
     * row and are cleared on reset.
     */
    private List<ChatHisTransfer.ResultModel> selectedResults = new ArrayList<>();
    /**
     * Sender ids passed to both query methods; an empty set means no sender filter. The set is
     * rebuilt from the picker's results and handed to ChatHisTransfer before the picker opens.
     */
    private Set<String> selectedUserIds = new HashSet<>();
    /**
     * No-data text inside the adapter's empty view; it is null if the layout lacks that id, hence
     * the null checks wherever it is shown.
     */
    private TextView noDataView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_file_msg_history;
    }

    /**
     * Arguments go in a Bundle so they survive fragment recreation; initView reads them back under
     * the same keys.
     */
    public static FileMsgHistoryFragment newInstance(String chatId, boolean isGroup,boolean closeSearchUser) {

        Bundle args = new Bundle();
        args.putString("chatId", chatId);
        args.putBoolean("isGroup", isGroup);
        args.putBoolean("isCloseSearchUser",closeSearchUser);
        FileMsgHistoryFragment fragment = new FileMsgHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initView() {
        chatId = getArguments().getString("chatId");
        isGroup = getArguments().getBoolean("isGroup");
        // Defaults to false when absent, which hides the filter row.
        boolean isCloseSearchUser = getArguments().getBoolean("isCloseSearchUser",false);
        binding.llFilter.setVisibility(isCloseSearchUser?View.VISIBLE:View.GONE);
        historyAdapter = new FileMsgHistoryAdapter(R.layout.item_chat_history_for_file);
        // Inflated without a parent because the adapter attaches it. The no-data text starts
        // hidden, so the list stays blank while the first load runs.
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_chat_hist_no_data, null);
        noDataView = emptyView.findViewById(R.id.no_data_tv);
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }

        historyAdapter.setEmptyView(emptyView);
        binding.chatHistoryFileRv.setAdapter(historyAdapter);
        binding.srlRefresh.setOnRefreshLoadMoreListener(this);
        searchHistory();
    }

    private void loadPage() {
        // The lambda parameter shadows the messages field: this page goes to appendHistory and
        // never into the cache.
        OIM.getInstance().getMessageManager().searchMessagesByKeyword(chatId, historyAdapter.getKeyword(), pageIndex,selectedUserIds, messages -> {
            appendHistory(messages);
        });
    }

    @Override
    public void initListener() {

        // After a selection the picker posts on this key; because the fragment is the lifecycle
        // owner, delivery stops once the fragment's lifecycle ends.
        LiveDataBus.getInstance().with("chatHisFileSelectUser").observe(this,this::onSelectUserChanged);
        setClickListener(binding.llSelectUser,this::openSelectUser);
        setClickListener(binding.tvReset,this::onResetClick);
        // Only taps on the content area reach the child click listener below.
        historyAdapter.addChildClickViewIds(R.id.area_content);
        historyAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                if (view.getId() == R.id.area_content) {
                    MessageModel msg = historyAdapter.getItem(position);
                    Intent intent = new Intent(getActivity(), FileDetailActivity.class);
                    intent.putExtra("chatId", chatId);
                    // The detail screen finds the file message by its client sequence under the
                    // "msgFp" key, together with chatId and isGroup.
                    intent.putExtra("msgFp", msg.getClientSeq());
                    intent.putExtra("isGroup", isGroup);

                    FileMsgHistoryFragment.this.startActivity(intent);
                }
            }
        });

        binding.chatHistorySearchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the clear button's space, so the field does not
                // shift as text appears.
                binding.clearIv.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                // Emptying the field, by hand or through onClearClick: with users selected, the
                // cached list does not match the user filter, so a fresh query with an empty keyword
                // is needed. Otherwise the cached list is restored directly.
                if(s.length()==0){
                    if(!selectedUserIds.isEmpty()){
                        applyKeyword("");
                    }else {
                        historyAdapter.setKeyword("");
                        historyAdapter.setList(messages);
                    }
                }
            }
        });
        setClickListener(binding.clearIv,this::onClearClick);
        setClickListener(binding.searchIv,this::onSearchClick);
        binding.chatHistorySearchEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // actionId 0 covers the hardware Enter key
                if(actionId == EditorInfo.IME_ACTION_SEARCH||actionId==0){
                    // Trimmed, so a field holding only spaces counts as empty and the action is
                    // consumed without a query.
                    String keyword = binding.chatHistorySearchEdt.getText().toString().trim();
                    if(TextUtils.isEmpty(keyword)){
                        return true;
                    }
                    // When filtering leaves nothing, no query runs; the no-data text is shown and
                    // the current list stays as it is.
                    String filtered = RegexUtil.filterKeyword(keyword);
                    if(TextUtils.isEmpty(filtered)){
                        if (noDataView != null) {
                            noDataView.setVisibility(View.VISIBLE);
                            noDataView.setText(R.string.chat_history_no_data_text);
                        }
                        return true;
                    }else {
                        applyKeyword(filtered);
                        return true;
                    }

                }
                return false;
            }
        });
    }

    private void searchHistory(){
        pageIndex = 1;
        // Sends the current selectedUserIds. This method is called only from initView, before any
        // selection exists, which is why the cached result counts as unfiltered.
        OIM.getInstance().getMessageManager().searchMessages(chatId,selectedUserIds,new SearchResultCallback() {
            @Override
            public void onResult(List<MsgBean> list) {
                List<MessageModel> list2= OIMMsgBeanConverterUtils.toMessageModels(list);
                messages.clear();
                messages.addAll(list2);
                historyAdapter.setList(messages);
                // This result is the whole list, so load-more is switched off; onRefresh turns it
                // back on.
                binding.srlRefresh.finishLoadMoreWithNoMoreData();
            }
        });
    }

    /**
     * Handles the picker's event. The payload object is ignored and the selection is read from
     * ChatHisTransfer instead; a missing or empty result leaves the current filter as it was.
     */
    private void onSelectUserChanged(Object object){
        selectedResults = ChatHisTransfer.getInstance().getResults();
        if(selectedResults==null||selectedResults.size()==0){
            return;
        }
        ChatHisTransfer.ResultModel resultModel;
        // For example, with three users chosen the badge reads "+2" and the third user's avatar is
        // shown; with one user the badge is hidden.
        if(selectedResults.size()==1){
            resultModel = selectedResults.get(0);
            binding.tvTipsMore.setVisibility(View.GONE);
        }else {
            resultModel = selectedResults.get(selectedResults.size()-1);
            binding.tvTipsMore.setVisibility(View.VISIBLE);
            binding.tvTipsMore.setText("+"+(selectedResults.size()-1));
        }
        binding.tvReset.setVisibility(View.VISIBLE);
        // the last selected user's avatar replaces the arrow icon
            String url =resultModel.getAvatar();
            ImageLoader.getInstance().load(url).placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).into(binding.ivArrow);
        // Results are cleared from the singleton once read, so a later event without a fresh
        // selection returns early above.
        ChatHisTransfer.getInstance().clearResults();
        selectedUserIds.clear();
        for (ChatHisTransfer.ResultModel model : selectedResults) {
            selectedUserIds.add(model.getUserId());
        }
        // Reruns the current keyword under the new filter. An empty field leads to
        // applyKeyword(""), which queries the server for all file messages from the selected
        // senders.
        String keyword = binding.chatHistorySearchEdt.getText().toString().trim();
        if(!TextUtils.isEmpty(keyword)){
            keyword = RegexUtil.filterKeyword(keyword);
        }
        applyKeyword(keyword);
    }
    /**
     * Drops the sender filter and restores the arrow icon. With a keyword present the search
     * reruns without a filter; otherwise the cached unfiltered list comes back without a query.
     */
    private void onResetClick(View view){
        selectedUserIds.clear();
        selectedResults.clear();
        binding.tvReset.setVisibility(View.GONE);
        binding.ivArrow.setImageResource(R.drawable.icon_arrow_down);
        binding.tvTipsMore.setVisibility(View.GONE);
        String keyword = binding.chatHistorySearchEdt.getText().toString().trim();
        if(!TextUtils.isEmpty(keyword)){
            keyword = RegexUtil.filterKeyword(keyword);
            applyKeyword(keyword);
        }else {
            historyAdapter.setKeyword("");
            historyAdapter.setList(messages);
        }

    }
    /**
     * The current selection travels to the picker through the ChatHisTransfer singleton rather
     * than the Intent, and the new selection returns through the LiveDataBus event observed in
     * initListener.
     */
    private void openSelectUser(View view){
        ChatHisTransfer.getInstance().setSelectedUserIds(selectedUserIds);
        Intent intent = new Intent(getActivity(), ChatHisSelectUserActivity.class);
        intent.putExtra("chatId",chatId);
        intent.putExtra("isGroup",isGroup);
        intent.putExtra("hisType",2);
        startActivity(intent);
    }
    /**
     * Search button path: the same checks as the keyboard search action, but the keyboard is
     * hidden first, even when nothing is searched.
     */
    private void onSearchClick(View view) {
        KeyboardUtils.hideSoftInput(getActivity());
        String keyword = binding.chatHistorySearchEdt.getText().toString().trim();
        if(TextUtils.isEmpty(keyword)){
            return;
        }
        String filtered= RegexUtil.filterKeyword(keyword);
        if(TextUtils.isEmpty(filtered)){
            if (noDataView != null) {
                noDataView.setVisibility(View.VISIBLE);
                noDataView.setText(R.string.chat_history_no_data_text);
            }
            return ;
        }
        applyKeyword(filtered);
    }
    private void onClearClick(View view) {
        // The text watcher restores the list for the current user filter.
        binding.chatHistorySearchEdt.setText("");
    }
    /**
     * Single entry point for keyword searches. The keyword is stored in the adapter before
     * onRefresh, so loadPage picks it up, and every search starts again from page 1.
     */
    private void applyKeyword(String keyword){
        KeyboardUtils.hideSoftInput(binding.chatHistorySearchEdt);
        historyAdapter.setKeyword(keyword);
        onRefresh(binding.srlRefresh);
    }


    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        pageIndex = 1;
        // The unpaged first load ended paging; a search pages again from here.
        refreshLayout.setNoMoreData(false);
        // Clears the adapter's data in place before loading page 1, and tells the list, whose
        // rows would otherwise stand for items no longer there. Without it, appendHistory's
        // addData would stack the new first page onto the old results.
        historyAdapter.getData().clear();
        historyAdapter.notifyDataSetChanged();
        loadPage();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // pageIndex starts at 1 and is reset to 1 by onRefresh and searchHistory, so the first load-more
        // requests page 2.
        pageIndex++;
        loadPage();
    }

    /**
     * Takes the raw page from searchMessagesByKeyword and converts it as searchHistory does. After
     * a refresh the adapter is empty, so this becomes page 1; after load-more it extends the list.
     */
    private void appendHistory(List messages) {
        List<MessageModel>list= OIMMsgBeanConverterUtils.toMessageModels(messages);
        historyAdapter.addData(list);
        // The size is checked after appending, so the no-data text appears only when the whole
        // result is empty. For example, if page 1 held 20 items and page 2 returns none, the size
        // is 20 and nothing is shown.
        if (historyAdapter.getData().size() == 0) {
            if (noDataView != null) {
                noDataView.setVisibility(View.VISIBLE);
                noDataView.setText(R.string.chat_history_no_data_text);
            }
        }
        // Both finish calls run on every response, because the same callback serves refresh and
        // load-more.
        binding.srlRefresh.finishRefresh();
        binding.srlRefresh.finishLoadMore();

    }


}
