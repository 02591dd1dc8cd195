/*
 * Lets the user pick forward targets and then forwards chat messages, recommends a friend or
 * shares a QR image to them, with the mode chosen by the "action" intent extra. Recent
 * conversations, contact subsets and groups load on background threads, and the grouped list is
 * shown only after all three report in. Selection is owned by ForwardNodeAdapter, and
 * selectedNodes mirrors it through onSelectResult. Confirming runs checkForwardTargets, which
 * drops groups that fail a local frequency check and then asks the server to precheck the rest. It
 * either sends by mode through markAndForward or shows MessageForwardErrorPopup, whose listener
 * edits the selection and may start the precheck again.
 */
package com.melvavel.im.chat.activity;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.melvavel.base.activity.BaseActivity;
import com.melvavel.base.oss.SimpleUploadListener;
import com.melvavel.base.oss.UploadListener;
import com.melvavel.base.oss.UploadManager;
import com.melvavel.base.oss.core.UploadResult;
import com.melvavel.base.utils.OnlineStatusHelper;
import com.melvavel.base.utils.SpManager;
import com.melvavel.base.utils.ToastUtil;
import com.melvavel.base.view.custom.RecycleViewDivider;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.adapter.ForwardGroupPeasonAdapter;
import com.melvavel.im.chat.adapter.ForwardGroupSelectedAdapter;
import com.melvavel.im.chat.adapter.ForwardNodeAdapter;
import com.melvavel.im.chat.api.MessageForwardPreCheckApi;
import com.melvavel.im.chat.api.RecommendFriendApi;
import com.melvavel.im.chat.databinding.ActivityContactSelectBinding;
import com.melvavel.im.chat.pop.MessageForwardConfirmPopup;
import com.melvavel.im.chat.pop.MessageForwardErrorPopup;
import com.melvavel.im.chat.pop.QrShareConfirmPopup;
import com.melvavel.im.chat.pop.RecommendFriendConfirmPopup;
import com.melvavel.imsdk.contact.bean.FirstNode;
import com.melvavel.imsdk.contact.bean.SecondNode;
import com.melvavel.imsdk.contact.util.SortComparator;
import com.melvavel.jimsdk.db.DbManager;
import com.melvavel.jimsdk.db.entity.ContactEntity;
import com.melvavel.jimsdk.db.entity.GroupListEntity;
import com.melvavel.jimsdk.db.entity.SubsetEntity;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;
import com.melvavel.jimsdk.jetim.JIMSdk;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.model.conversation.ConversationInfoEx;
import com.melvavel.jimsdk.jetim.utils.OIMMsgBeanConverterUtils;
import com.melvavel.jimsdk.jetim.utils.OIMSdkConversationUtils;
import com.melvavel.jimsdk.model.BootInfo;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.logan.Logger;
import com.lxj.xpopup.XPopup;
import com.owen.im.OIM;
import com.owen.im.callback.interfaces.ConversationGetListener;
import com.owen.im.callback.interfaces.SendForwardResultListener;
import com.owen.im.internal.connect.db.model.ConversationEntity;
import com.owen.im.internal.connect.db.model.GroupEntity;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.connect.http.task.SendForwardTask;
import com.owen.im.internal.model.message.ImageMsgContent;
import com.owen.im.internal.model.message.MergeForwardMessage;
import com.owen.im.internal.tool.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

@SuppressLint("NotifyDataSetChanged")
public class ContactsSelectActivity extends BaseActivity<ActivityContactSelectBinding> {

    public ImageView backButton;
    public TextView titleView;
    public TextView confirmButton;
    public MessageForwardConfirmPopup.ForwardRvAdapter forwardAdapter;

    /**
     * 操作类型：274转发，275合并转发，276推荐好友，其它为二维码分享
     */
    public int action = 274;
    /**
     * Read from the stored user info in initView, then used as the owner id of placeholder groups
     * and as the precheck user id.
     */
    public String myUid;

    /**
     * 对话信息的chatId
     */
    public String chatId;

    /**
     * 是否为群聊消息
     */
    public boolean isGroupMsg;
    /**
     * Chooses one combined message per target (sendMergeForward) over forwarding each message
     * separately, and with it the forward count sent to the precheck.
     */
    public boolean isMergeMsg;

    /**
     * Only read when building the merge-forward title for a message that is not from a group.
     */
    public boolean isFileHelper;

    /**
     * Taken from the stored boot info, or "0" when no boot info is stored.
     */
    public String ossConfigType;

    /**
     * 二维码地址
     */
    public String qrPath;
    public ForwardGroupSelectedAdapter selectedAdapter;
    public ForwardGroupPeasonAdapter searchAdapter;

    /**
     * Wires the header buttons and the search box. Typing any text shows the search list and
     * refilters it on each change, and clearing the text brings back the grouped list.
     */
    @Override
    public void onEvent() {
        click(backButton, this::onBackClick);
        click(confirmButton, this::onConfirmClick);
        mBinding.contactSearchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    if (mBinding.recListSearch.getVisibility() == View.GONE) {
                        mBinding.recList.setVisibility(View.GONE);
                        mBinding.recListSearch.setVisibility(View.VISIBLE);
                    }
                    searchContacts(s.toString());
                } else if (mBinding.recListSearch.getVisibility() == View.VISIBLE || mBinding.recList.getVisibility() == View.GONE) {
                    mBinding.recList.setVisibility(View.VISIBLE);
                    mBinding.recListSearch.setVisibility(View.GONE);
                }
            }
        });
    }

    public int defaultAction = -1;

    /**
     * 转发/二次转发的消息
     */
    public MsgBean forwardMsg;
    /**
     * Filled only in merge mode (action 275), from the message fingerprints in the intent.
     */
    public ArrayList<MsgBean> forwardMsgs = new ArrayList<>();

    /**
     * Each of these lists is filled by its own background loader. allNodes joins them in a fixed
     * order once all three loaders have finished.
     */
    public List<FirstNode> recentNodes = new ArrayList<>();
    public List<FirstNode> subsetNodes = new ArrayList<>();
    public List<FirstNode> groupNodes = new ArrayList<>();
    public List<FirstNode> allNodes = new ArrayList<>();

    public ForwardNodeAdapter nodeAdapter;

    public List<SecondNode> searchResults = new ArrayList<>();
    /**
     * The same list object is kept for the activity's life. onSelectResult clears and refills it,
     * and checkForwardTargets also removes entries from it.
     */
    public List<SecondNode> selectedNodes = new ArrayList<>();

    /**
     * Handed to the node adapter as its excluded set when the loaded data is shown.
     */
    public Set<SecondNode> checkedNodes = new HashSet<>();

    /**
     * Counts finished loaders. It is only changed inside the synchronized onLoadFinished, and the
     * data is shown when it reaches 3.
     */
    public int loadCount = 0;

    /**
     * Reads the intent for the chosen mode. On missing input it shows a toast and finishes before
     * any view is bound. After that it binds the header views, starts the asynchronous loading
     * under a loading dialog and builds the adapters. refreshConfirmButton has to come after
     * initAdapter, because it reads nodeAdapter.
     */
    @Override
    public void initView() {
        BootInfo bootInfo = SpManager.getInstance().getBootInfo();
        if (bootInfo == null) {
            ossConfigType = "0";
        } else {
            ossConfigType = bootInfo.getConfigInfo().getOss_config_type();
        }

        myUid = SpManager.getInstance().getUserInfo().getUserUid();
        action = getIntent().getIntExtra("action", 274);
        if (action == 274) {
            // 转发
            chatId = getIntent().getStringExtra("chatId");
            isGroupMsg = getIntent().getBooleanExtra("isGroupMsg", false);
            String msgFp = getIntent().getStringExtra("msgFp");
            // Single forward needs a message fingerprint and a chat id that is not blank.
            if (TextUtils.isEmpty(msgFp) || chatId == null || TextUtils.isEmpty(chatId.trim())) {
                ToastUtil.show(R.string.chat_message_toast_forward_load_error);
                finish();
                return;
            }

            // 从sdk查询转发/二次转发的消息
            forwardMsg = OIM.getInstance().getMessageManager().getMessage(chatId, msgFp);
            if (forwardMsg == null) {
                ToastUtil.show(R.string.chat_message_toast_forward_load_error);
                finish();
                return;
            }

            // For a single-chat message, the sender's name and disable status are replaced by the
            // local contact's nickname-or-remark and status when that contact exists.
            if (!isGroupMsg && forwardMsg != null) {
                ContactEntity contactEntity = DbManager.getInstance().getContactDao().getContact(forwardMsg.getFromRealUid());
                if (contactEntity != null) {
                    forwardMsg.setFromNickName(contactEntity.getNickNameOrRemark());
                    forwardMsg.setFromDisableStatus(contactEntity.getDisableStatus());
                }
            }
        } else if (action == 275) {
            // 转发合并
            chatId = getIntent().getStringExtra("chatId");
            ArrayList<String> msgFps = getIntent().getStringArrayListExtra("msgFpList");
            if (msgFps == null || msgFps.isEmpty() || chatId == null || TextUtils.isEmpty(chatId.trim())) {
                ToastUtil.show(R.string.chat_message_toast_forward_load_error);
                finish();
                return;
            }
            // getMessages fills the list that already exists, so only the empty case can fail the
            // check below.
            forwardMsgs.addAll(OIM.getInstance().getMessageManager().getMessages(chatId, msgFps));
            if (forwardMsgs == null || forwardMsgs.isEmpty()) {
                ToastUtil.show(R.string.chat_message_toast_forward_load_error);
                finish();
                return;
            }
            isGroupMsg = getIntent().getBooleanExtra("isGroupMsg", false);
            isMergeMsg = getIntent().getBooleanExtra("isMergeMsg", false);
            isFileHelper = getIntent().getBooleanExtra("isFileHelper", false);
        } else if (action == 276) {
            // 推荐好友
            recommendId = getIntent().getStringExtra("recommendId");
            recommendName = getIntent().getStringExtra("recommendName");
        } else {
            // 二维码分享
            qrPath = getIntent().getStringExtra("qrPath");
            // QR mode listens for upload results, and onDestroy removes the listener again.
            UploadManager.getInstance().addUploadListener(uploadListener);
        }

        backButton = mBinding.getRoot().findViewById(R.id.header_left_back_iv);
        titleView = mBinding.getRoot().findViewById(R.id.header_title_tv);
        confirmButton = mBinding.getRoot().findViewById(R.id.header_right_tv);
        // Only action 274 gets the forward title; every other mode, merge forward included, uses
        // the recommend title.
        titleView.setText(getString(action == 274 ? R.string.chat_contacts_select_forward : R.string.chat_contacts_select_recommend));

        forwardAdapter = new MessageForwardConfirmPopup.ForwardRvAdapter(R.layout.item_contacts_select_seleted_rv, selectedNodes);
        mBinding.rvSelected.setAdapter(forwardAdapter);
        mBinding.rvSelected.addItemDecoration(new RecycleViewDivider(getApplicationContext(),
                LinearLayoutManager.HORIZONTAL, R.drawable.divider_forward_popup, false));

        showLoadingDialog("");
        loadInitialData();
        initAdapter();
        refreshConfirmButton();
    }

    /**
     * Only starts the three loaders from a background thread, and each of them finishes its own
     * work asynchronously. A throw while starting them only shows its message as a toast.
     */
    public final void loadInitialData() {
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Void>() {
            @Override
            public Void doInBackground() throws Throwable {
                // 查询最近会话
                loadRecentsFromActivity(ContactsSelectActivity.this);

                // 查询分组
                loadSubsetsOf(ContactsSelectActivity.this);

                // 查询群聊
                loadGroupNodes(ContactsSelectActivity.this);

                return null;
            }

            @Override
            public void onSuccess(Void result) {

            }

            @Override
            public void onFail(Throwable t) {
                ToastUtil.show(t.getMessage());
            }
        });
    }
    
    private void initAdapter() {
        nodeAdapter = new ForwardNodeAdapter();
        // Clicks go through the adapter, and onSelectResult keeps selectedNodes in step with the
        // adapter's selection.
        nodeAdapter.setListener(new ForwardNodeAdapter.onClickListener() {
            @Override
            public void onNodeClick(BaseNode baseNode) {
                toggleNodeSelection((SecondNode) baseNode);
            }

            @Override
            public void onRootClick(FirstNode node) {
                onParentSelect(node);
            }

            // The list passed in comes from the adapter. Copying it into the activity's list keeps
            // the selected strip, the confirm button and the later sends working from one set.
            @Override
            public void onSelectResult(List<SecondNode> selectedNodes) {
                // 更新已选结果列表
                ContactsSelectActivity.this.selectedNodes.clear();
                ContactsSelectActivity.this.selectedNodes.addAll(selectedNodes);
                selectedAdapter.notifyDataSetChanged();

                // 控制选中区域显示
                mBinding.areaSelectRv.setVisibility(selectedNodes.isEmpty() ? View.GONE : View.VISIBLE);

                // 更新确认按钮状态
                refreshConfirmButton();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mBinding.recList.setLayoutManager(layoutManager);
        mBinding.recList.setAdapter(nodeAdapter);

        // 已选择列表
        selectedAdapter = new ForwardGroupSelectedAdapter(selectedNodes);
        selectedAdapter.setOnItemChildClickListener(this::onSelectedChildClick);
        LinearLayoutManager selectedLayoutManager = new LinearLayoutManager(this);
        selectedLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mBinding.rvSelected.setLayoutManager(selectedLayoutManager);
        mBinding.rvSelected.setAdapter(selectedAdapter);

        // 搜索列表
        mBinding.recListSearch.setLayoutManager(new LinearLayoutManager(this));
        searchAdapter = new ForwardGroupPeasonAdapter(searchResults, -1);
        searchAdapter.setOnItemClickListener(this::onSearchItemClick);
        mBinding.recListSearch.setAdapter(searchAdapter);
    }

    /**
     * Releases the SDK messages held under this screen's tag and stops listening for uploads.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        UploadManager.getInstance().removeUploadListener(uploadListener);
        OIM.getInstance().getMessageManager().releaseByTag("ContactsSelectActivity");
    }

    /**
     * Builds the "recent" root from the SDK's conversations. Dialog type 0 is resolved against
     * local contacts and type 1 against local groups, and any other type is skipped. Conversations
     * with no local contact or group, and disabled contacts, are left out. The root is added only
     * when the SDK returned conversations, but onAllLoaded is posted to the UI thread in every
     * case, failure included, so the load count still advances.
     */
    public final void loadRecentConversations() {
        // 查询最近会话信息
        OIM.getInstance().getConversationManager().loadConversations(false, 50, new ConversationGetListener() {
            @Override
            public void onResult(int code, List<ConversationEntity> conversations) {
                if (conversations != null && !conversations.isEmpty()) {
                    FirstNode node = new FirstNode();
                    node.setShowChiled(true);
                    node.setType(0);
                    node.setExpanded(true);
                    List<BaseNode> nodes = new ArrayList<>();
                    List<ConversationInfoEx> infos = OIMSdkConversationUtils.toConversationInfoExList(conversations);
                    for (int i = 0; i < infos.size(); i++) {
                        ConversationInfoEx info = infos.get(i);
                        int dialogType = info.getDialogType();
                        if (dialogType != 0) {
                            if (dialogType != 1) {
                                continue;
                            }
                            info.setGroup(DbManager.getInstance().getGroupListDao().getGroup(info.getConversationInfo().getTarget().getId()));
                            if (info.getGroup() == null) {
                                continue;
                            }
                        } else {
                            info.setContact(DbManager.getInstance().getContactDao().getContact(info.getConversationInfo().getTarget().getId()));
                            if (info.getContact() == null || info.getContact().isStatusDisabled()) {
                                continue;
                            }
                        }
                        // Each conversation is built inside its own try, so an exception drops
                        // only that entry and the rest still load.
                        try {
                            SecondNode contactRecord = new SecondNode("");
                            contactRecord.setEnabled(true);
                            contactRecord.setType(0);
                            contactRecord.setPeerUid(info.getConversationInfo().getTarget().getId());
                            contactRecord.setDialogTime(info.getConversationInfo().getDialogTime());
                            contactRecord.setDialogType(info.getDialogType());
                            contactRecord.setDnd(info.getConversationInfo().getDnd());
                            // A single chat copies its fields from the contact. A group copies its
                            // name into the name, remark and nickname fields as well, so the
                            // shared display and search fields show the group name.
                            if (info.getDialogType() == 0) {
                                contactRecord.setFriendUserUID(info.getConversationInfo().getTarget().getId());
                                contactRecord.setDisableStatus(info.getContact().getDisableStatus());
                                contactRecord.setAvatar(info.getContact().getAvatar());
                                contactRecord.setRemarks(info.getContact().getRemarks());
                                contactRecord.setUserType(info.getContact().getUserType());
                                contactRecord.setUserName(info.getContact().getUserName());
                                contactRecord.setNickname(info.getContact().getNickname());
                                contactRecord.setRoleName(info.getContact().getRoleName());
                                contactRecord.setRoleNameEn(info.getContact().getRoleNameEn());
                            } else if (1 == info.getDialogType()) {
                                contactRecord.setGroupId(info.getConversationInfo().getTarget().getId());
                                contactRecord.setGroupName(info.getGroup().getGroupName());
                                contactRecord.setGroupAvatar(info.getGroup().getGroupAvatar());
                                contactRecord.setAvatar(info.getGroup().getGroupAvatar());
                                contactRecord.setRemarks(info.getGroup().getGroupName());
                                contactRecord.setUserName(info.getGroup().getGroupName());
                                contactRecord.setNickname(info.getGroup().getGroupName());
                            }
                            nodes.add(contactRecord);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    node.setChildNode(nodes);
                    // The title shows the number of entries that survived filtering, not the
                    // number of conversations returned.
                    node.setTitle(getString(com.melvavel.imsdk.contact.R.string.contact_contacts_select_recent_conversation, "" + nodes.size()));
                    getRecentNodes(ContactsSelectActivity.this).add(node);
                }
                runOnUiThread(() -> onAllLoaded(ContactsSelectActivity.this));
            }

            @Override
            public void onFailed() {
                runOnUiThread(() -> onAllLoaded(ContactsSelectActivity.this));
            }
        });
    }

    /**
     * Adds one collapsed root of type 1 per stored subset, titled with the subset name, or the
     * default name when that is empty, and its child count. Completion is reported from onSuccess,
     * which the SimpleTask runs on the main thread.
     */
    public final void loadSubsets() {
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Void>() {
            @Override
            public Void doInBackground() throws Throwable {
                List<SubsetEntity> subsets = DbManager.getInstance().getSubsetDao().getAllSubsets();
                for (SubsetEntity subset : subsets) {
                    FirstNode node = new FirstNode();
                    node.setType(1);
                    List<BaseNode> nodes = buildSubsetNodesOf(ContactsSelectActivity.this, subset);
                    node.setTitle(getString(com.melvavel.imsdk.contact.R.string.chat_contacts_select_subset, TextUtils.isEmpty(subset.getUgName()) ? StringUtils.getString(com.melvavel.imsdk.contact.R.string.contact_subset_default_name) : subset.getUgName(), nodes != null && nodes.size() > 0 ? "" + nodes.size() : "0"));
                    node.setChildNode(nodes);
                    getSubsetNodes(ContactsSelectActivity.this).add(node);
                }
                return null;
            }

            @Override
            public void onSuccess(Void result) {
                onAllLoaded(ContactsSelectActivity.this);
            }
        });
    }

    /**
     * Returns one subset's enabled contacts with online ones first. The contacts are sorted with
     * SortComparator before being split, so each part keeps the sorted order. Example: sorted
     * A(off), B(on), C(off), D(on) becomes B, D, A, C. The sorted list and the online count are
     * also written back into the entity.
     */
    public final List<BaseNode> buildSubsetNodes(SubsetEntity subsetEntity) {
        List<BaseNode> offlineNodes = new ArrayList<>();
        List<BaseNode> onlineNodes = new ArrayList<>();
        List<BaseNode> contactReports = new ArrayList<>();

        List<ContactEntity> contacts = DbManager.getInstance().getContactDao().getContactsBySubset(subsetEntity.getUgUuid(),
                subsetEntity.isDefaultSubset());
        Collections.sort(contacts, new SortComparator());
        subsetEntity.setContactList(contacts);
        for (ContactEntity contact : subsetEntity.getContactList()) {
            if (contact.isStatusDisabled()) {
                // 跳过已禁用的用户
                continue;
            }
            if (OnlineStatusHelper.getInstance().isOnline(contact.getFriendUserUID())) {
                onlineNodes.add(contactToNode(contact));
            } else {
                offlineNodes.add(contactToNode(contact));
            }
        }
        subsetEntity.setOnlineCount(onlineNodes.size());
        // 在线用户排在前面
        offlineNodes.addAll(0, onlineNodes);
        offlineNodes.addAll(contactReports);
        return offlineNodes;
    }

    /**
     * Nodes made from contacts get dialog type 0 and node type 1, which matches the subset roots.
     */
    public final SecondNode contactToNode(ContactEntity contact) {
        SecondNode node = new SecondNode("");
        node.setFriendUserUID(contact.getFriendUserUID());
        node.setNickname(contact.getNickname());
        node.setRemarks(contact.getRemarks());
        node.setDescRemark(contact.getDescRemark());
        node.setUserName(contact.getUserName());
        node.setAvatar(contact.getAvatar());
        node.setMsgTop(contact.getMsgTop());
        node.setMsgNoPromt(contact.getMsgNoPromt());
        node.setPinyin(contact.getPinyin());
        node.setJianpin(contact.getJianpin());
        node.setWord(contact.getWord());
        node.setDisableStatus(contact.getDisableStatus());
        node.setUserType(contact.getUserType());
        node.setOnlineStatus(contact.getOnlineStatus());
        node.setUgUuid(contact.getUgUuid());
        node.setRoleName(contact.getRoleName());
        node.setRoleNameEn(contact.getRoleNameEn());
        node.setHeadWearUrl(contact.getHeadWearUrl());
        node.setDialogType(0);
        node.setType(1);
        node.setEnabled(true);
        return node;
    }

    /**
     * Only subset and group roots are searched, not recent conversations. Each root is scanned
     * separately, so a node under several roots is added once for each of them.
     */
    private void searchContacts(final String key) {
        searchResults.clear();
        subsetNodes.forEach(firstNode -> searchContactNodes(key, firstNode));
        groupNodes.forEach(firstNode -> filterGroupNodes(key, firstNode));
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * Matches are case-sensitive substring matches on user name, then nickname, then remarks. The
     * else-if chain adds a node at most once even when several fields match.
     */
    public final void searchContactNodes(String str, FirstNode firstNode) {
        for (BaseNode baseNode : firstNode.getChildNode()) {
            SecondNode contactRecord = (SecondNode) baseNode;
            if (contactRecord.getUserName() != null && contactRecord.getUserName().contains(str)) {
                searchResults.add(contactRecord);
            } else if (contactRecord.getNickname() != null && contactRecord.getNickname().contains(str)) {
                searchResults.add(contactRecord);
            } else if (contactRecord.getRemarks() != null && contactRecord.getRemarks().contains(str)) {
                searchResults.add(contactRecord);
            }
        }
    }

    /**
     * Group nodes are matched only on the group name, also case-sensitively.
     */
    public final void filterGroupNodes(String query, FirstNode concernNode) {
        for (BaseNode baseNode : concernNode.getChildNode()) {
            SecondNode record = (SecondNode) baseNode;
            if (record.getGroupName() != null && record.getGroupName().contains(query)) {
                searchResults.add(record);
            }
        }
    }

    /**
     * Synchronized so that increments coming from different callbacks are not lost. Only the third
     * call shows the data: it hides the loading dialog and joins the roots in the order recent,
     * groups, subsets before handing them to the adapter. Any later call does nothing, because the
     * count is then past 3.
     */
    public final synchronized void onLoadFinished() {
        loadCount++;
        // 最近会话、分组、群聊三部分都加载完成后再展示
        if (loadCount == 3) {
            hideDialog();
            allNodes.addAll(recentNodes);
            allNodes.addAll(groupNodes);
            allNodes.addAll(subsetNodes);
            nodeAdapter.addData(allNodes);
            nodeAdapter.setExcludedNodes(checkedNodes);
            nodeAdapter.addRootNodes(allNodes);
        }
    }

    /**
     * Always adds exactly one group root of type 2, even with no groups, in which case its title
     * count is "0".
     */
    public final void loadGroups() {
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Void>() {
            @Override
            public Void doInBackground() throws Throwable {
                FirstNode node = new FirstNode();
                node.setType(2);
                List<BaseNode> nodes = queryGroupNodes();
                node.setTitle(getString(com.melvavel.imsdk.contact.R.string.chat_contacts_select_subset, getString(com.melvavel.imsdk.contact.R.string.chat_contacts_select_group), nodes != null && nodes.size() > 0 ? "" + nodes.size() : "0"));
                node.setChildNode(nodes);
                getGroupNodes(ContactsSelectActivity.this).add(node);
                return null;
            }

            @Override
            public void onSuccess(Void result) {
                runOnUiThread(() -> onLoadFinished());
            }
        });
    }

    public final List<BaseNode> queryGroupNodes() {
        List<BaseNode> nodes = new ArrayList<>();
        List<GroupListEntity> groups = DbManager.getInstance().getGroupListDao().getAllGroups();
        for (GroupListEntity group : groups) {
            nodes.add(groupToNode(group));
        }
        return nodes;
    }

    /**
     * Nodes made from groups get dialog type 1 and node type 2, which matches the group root.
     */
    public final SecondNode groupToNode(GroupListEntity group) {
        SecondNode node = new SecondNode("");
        node.setGroupId(group.getGroupId());
        node.setGroupName(group.getGroupName());
        node.setGroupAvatar(group.getGroupAvatar());
        node.setPinyin(group.getPinyin());
        node.setJianpin(group.getJianpin());
        node.setWord(group.getWord());
        node.setDialogType(1);
        node.setType(2);
        node.setEnabled(true);
        return node;
    }

    /**
     * Selects all children of a root, or deselects them all when the root is already selected. A
     * root with no children is ignored. The time taken is logged.
     */
    public final void onParentSelect(FirstNode parentNode) {
        if (parentNode.getChildNode() == null || parentNode.getChildNode().isEmpty()) {
            return;
        }

        long t1 = System.currentTimeMillis();
        if (parentNode.isSelected()) {
            nodeAdapter.selectNodeChildren(parentNode, false, -1);
            Logger.info("onParentSelect 选择耗时: " + (System.currentTimeMillis() - t1));
        } else {
            nodeAdapter.selectNodeChildren(parentNode, true, -1);
            Logger.info("onParentSelect 选择耗时: " + (System.currentTimeMillis() - t1));
        }
    }

    /**
     * Nodes that are not enabled are ignored without a message. Disabled users get a toast.
     * Otherwise the selection is flipped through the adapter with reporting on, unlike the batch
     * removals in ContactSelectItemListener, which pass false and report once at the end.
     */
    public final void toggleNodeSelection(SecondNode node) {
        if (!node.isEnabled()) {
            return;
        }
        if (node.isStatusDisabled()) {
            ToastUtil.show(getString(com.melvavel.imsdk.contact.R.string.member_user_disabled));
            return;
        }
        nodeAdapter.onSelectChanged(node, !node.isSelected(), true);
    }

    /**
     * The count comes from the adapter's result nodes. For example, 3 selected makes the label the
     * "complete" text followed by "(3)" and enables the button, while 0 leaves the plain text and
     * disables it.
     */
    @SuppressLint("SetTextI18n")
    private void refreshConfirmButton() {
        // 已选择数量
        int selectedCount = nodeAdapter.getResultNodes().size();
        String prefix = selectedCount > 0 ? "(" + selectedCount + ")" : "";
        // 至少选择一个
        confirmButton.setEnabled(selectedCount > 0);
        confirmButton.setText(StringUtils.getString(com.melvavel.imsdk.contact.R.string.complete) + (selectedCount != 0 ? prefix : ""));
    }

    /**
     * Only the delete button reacts. Its position indexes selectedNodes, the list the selected
     * strip was built with, and the deselection is reported so the strip refreshes.
     */
    private void onSelectedChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == com.melvavel.imsdk.contact.R.id.bt_delete) {
            nodeAdapter.onSelectChanged(selectedNodes.get(position), false, true);
        }
    }

    private void onSearchItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Toggles the node in every root of the grouped list, which then refreshes selectedNodes
        // through onSelectResult.
        toggleNodeSelection(searchResults.get(position));
        // Redraws the search rows so their check state follows the toggle.
        searchAdapter.notifyDataSetChanged();
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Every mode first shows its own confirmation popup. Each popup's confirm then leads to the
     * same precheck, and the mode is looked at again in markAndForward.
     */
    private void onConfirmClick(View view) {
        if (action == 274) {
            showSingleForwardConfirm();
        } else if (action == 275) {
            showMergeConfirm();
        } else if (action == 276) {
            showRecommendConfirm();
        } else {
            showQrShareConfirm();
        }
    }

    /**
     * The single message is turned into a MessageModel so the popup can preview it next to the
     * chosen targets.
     */
    public final void showSingleForwardConfirm() {
        if (selectedNodes == null || selectedNodes.isEmpty()) {
            return;
        }

        MessageModel messageModel = OIMMsgBeanConverterUtils.toMessageModel(forwardMsg);
        MessageForwardConfirmPopup messageForwardPopup = new MessageForwardConfirmPopup(ContactsSelectActivity.this,
                messageModel, selectedNodes);
                new XPopup.Builder(ContactsSelectActivity.this).hasNavigationBar(false)
                .asCustom(messageForwardPopup)
                .show();

        messageForwardPopup.setOnConfirmClickListener(this::confirmSingleForward);
    }

    public final void showMergeConfirm() {
        if (selectedNodes == null || selectedNodes.isEmpty()) {
            return;
        }

        // The merge popup gets the message count and the merge flag in place of a preview.
        MessageForwardConfirmPopup messageForwardPopup = new MessageForwardConfirmPopup(ContactsSelectActivity.this,
                forwardMsgs.size(), isMergeMsg, selectedNodes);
        new XPopup.Builder(ContactsSelectActivity.this).hasNavigationBar(false)
                .asCustom(messageForwardPopup)
                .show();

        messageForwardPopup.setOnConfirmClickListener(this::confirmMergeForward);
    }

    public final void showQrShareConfirm() {
        if (selectedNodes == null || selectedNodes.isEmpty()) {
            return;
        }

        QrShareConfirmPopup popup = new QrShareConfirmPopup(ContactsSelectActivity.this, selectedNodes);
        new XPopup.Builder(ContactsSelectActivity.this).hasNavigationBar(false)
                .asCustom(popup)
                .show();

        popup.setOnConfirmClickListener(this::confirmQrShare);
    }

    /**
     * The single-forward, merge and QR confirmations (and confirmRecommend below) each show the
     * loading dialog and run the same precheck.
     */
    public final void confirmSingleForward() {
        showLoadingDialog("");
        checkForwardTargets();
    }

    public final void confirmMergeForward() {
        showLoadingDialog("");
        checkForwardTargets();
    }

    public final void confirmQrShare() {
        showLoadingDialog("");
        checkForwardTargets();
    }

    /**
     * Group targets are first checked locally. Members with role 1 or 2 skip the check; otherwise,
     * when SpManager refuses forwarding to that group, a response with code -9999 and the too-fast
     * message is added to errorResponses and the target is removed from selectedNodes. Groups
     * missing locally are saved as placeholders with status -1. Targets that are not groups pass
     * this step untouched. What remains goes to the server precheck, and the result either starts
     * the send or opens the error popup.
     */
    public final void checkForwardTargets() {
        if (selectedNodes == null || selectedNodes.isEmpty()) {
            hideDialog();
            return;
        }

        // An iterator is used so that failing targets can be removed from selectedNodes while
        // walking it.
        Iterator<SecondNode> iterator = selectedNodes.iterator();
        while (iterator.hasNext()) {
            SecondNode node = iterator.next();
            if (node.getDialogType() == 1) {
                GroupEntity group = OIM.getInstance().getGroupManager().getGroup(node.getPeerUid());
                if (group != null) {
                    if (getGroupRole(group) == 2 || getGroupRole(group) == 1) {
                        // 群角色为1或2时不做发送频率检查
                        continue;
                    }
                    if (!SpManager.getInstance().canForwardTo(node.getPeerUid())) {
                        MessageForwardPreCheckApi.Response response = new MessageForwardPreCheckApi.Response();
                        MessageForwardPreCheckApi.Response.DialogInfoDTO dto = new MessageForwardPreCheckApi.Response.DialogInfoDTO();
                        dto.setAvatar(node.getAvatar());
                        dto.setPeerUid(node.getPeerUid());
                        dto.setDialogType(node.getDialogType());
                        // A group's display name falls back to the node's user name when its group
                        // name is empty. The placeholder group below uses the same fallback.
                        String groupName = node.getGroupName();
                        if (TextUtils.isEmpty(groupName)) {
                            groupName = node.getUserName();
                        }
                        dto.setName(groupName);
                        response.setDialogInfo(dto);
                        MessageForwardPreCheckApi.Response.ExceptionInfoDTO err = new MessageForwardPreCheckApi.Response.ExceptionInfoDTO();
                        err.setCode(-9999);
                        err.setMessage(StringUtils.getString(R.string.chat_forward_error_sending_frequency_too_fast));
                        err.setDescription(StringUtils.getString(R.string.chat_forward_error_sending_frequency_too_fast));
                        response.setExceptionInfo(err);
                        errorResponses.add(response);
                        // 从已选列表移除
                        iterator.remove();
                    }
                } else {
                    // 当前群没找到，补一条本地群记录
                    GroupEntity groupEntity = new GroupEntity();
                    groupEntity.setMyId(myUid);
                    groupEntity.setGroupId(node.getPeerUid());
                    String groupName = node.getGroupName();
                    if (TextUtils.isEmpty(groupName)) {
                        groupName = node.getUserName();
                    }
                    groupEntity.setGroupName(groupName);
                    groupEntity.setGroupAvatar(node.getAvatar());
                    groupEntity.setGroupStatus(-1);
                    OIM.getInstance().getGroupManager().saveGroup(groupEntity);
                }
            }
        }

        // Every target failed the local check, so the popup shows only the local errors and no
        // request is made.
        if (selectedNodes.isEmpty()) {
            // 提示转发失败
            hideDialog();
            showErrorPopup(errorResponses);
            return;
        }

        // One-by-one forwarding counts every message. For example, 5 messages sent separately
        // count 5, while a merge, a single message, a recommendation or a QR share count 1.
        int forwardCount = (action == 275 && !isMergeMsg) ?
                forwardMsgs.size() : 1;
        List<MessageForwardPreCheckApi.Body> bodies = selectedNodes.stream()
                .map(ContactsSelectActivity::toPreCheckBody)
                .collect(Collectors.toList());
        MessageForwardPreCheckApi api = new MessageForwardPreCheckApi();
        api.setUserId(myUid);
        api.setBodies(bodies);
        api.setForwardCount(forwardCount);
        HttpEngine.requestWithoutLifecycle(api, new SimpleHttpCallback<HttpData<List<MessageForwardPreCheckApi.Response>>>(
                new HttpListener<>()) {
                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        ContactsSelectActivity.this.hideDialog();
                    }

                    @Override
                    public void onSucceed(HttpData<List<MessageForwardPreCheckApi.Response>> result) {
                        List<MessageForwardPreCheckApi.Response> responses = result.getData();
                        // An empty server answer means the server found no errors. The send goes
                        // ahead only if the local check found none either; otherwise the popup
                        // lists the local ones.
                        if (responses == null || responses.isEmpty()) {
                            if (errorResponses.isEmpty()) {
                                // 没有不可转发项，转发
                                markAndForward();
                            } else {
                                // 之前有不可转发项，全部不可转发
                                ContactsSelectActivity.this.hideDialog();
                                showErrorPopup(errorResponses);
                            }
                        } else {
                            // 提示转发失败
                            ContactsSelectActivity.this.hideDialog();
                            // Server failures come first in the list, with the local ones appended
                            // after them.
                            responses.addAll(errorResponses);
                            showErrorPopup(responses);
                        }
                    }
                });
    }

    public static MessageForwardPreCheckApi.Body toPreCheckBody(SecondNode node) {
        return toForwardBody(node);
    }

    /**
     * Collects locally detected failures across prechecks. It is cleared only by the error popup's
     * remove and confirm actions, so after a cancel the same entries are shown again on the next
     * precheck.
     */
    public List<MessageForwardPreCheckApi.Response> errorResponses = new ArrayList<>();

    /**
     * The popup cannot be dismissed with back or an outside touch, so it closes only through one
     * of its buttons, which ContactSelectItemListener handles with the same response list.
     */
    public final void showErrorPopup(List<MessageForwardPreCheckApi.Response> responses) {
        MessageForwardErrorPopup errorPopup = new MessageForwardErrorPopup(ContactsSelectActivity.this,
                hasForwardErrors(responses));
        new XPopup.Builder(this).hasNavigationBar(false)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(errorPopup).show();
        errorPopup.setOnConfirmClickListener(new ContactSelectItemListener(this, responses));
    }

    /**
     * Returns false when no target is left. Otherwise it compares counts: with 2 local errors, 3
     * remaining targets and a 4-entry response list, 2 + 3 != 4 gives true, while a 5-entry list
     * would give false.
     */
    public final boolean hasForwardErrors(List<MessageForwardPreCheckApi.Response> responses) {
        if (selectedNodes.isEmpty()) {
            return false;
        }

        return errorResponses.size() + selectedNodes.size() != responses.size();
    }

    /**
     * Stamps every target with the current time in both the group manager and SpManager before
     * sending, then sends according to the mode.
     */
    public final void markAndForward() {
        if (selectedNodes == null || selectedNodes.isEmpty()) {
            return;
        }
        for (SecondNode node : selectedNodes) {
            long cacheTime = TimeUtils.currentTime();
            OIM.getInstance().getGroupManager().updateForwardTime(node.getPeerUid(), cacheTime);
            SpManager.getInstance().saveForwardTime(node.getPeerUid(), cacheTime);
        }

        if (action == 274) {
            sendSingleMessage();
        } else if (action == 275) {
            dispatchForward();
        } else if (action == 276) {
            recommendFriends();
        } else {
            uploadQrCode();
        }
    }

    /**
     * The merge flag from the intent chooses between one combined message per target and separate
     * forwards.
     */
    public final void dispatchForward() {
        if (isMergeMsg) {
            sendMergeForward();
        } else {
            sendSingleForward();
        }
    }

    /**
     * Forwards all the messages to all targets in one SDK call, with the group flag taken from
     * dialog type 1. Success closes the screen with RESULT_OK. A failure with code 0 or an
     * unlisted code shows the generic failure text, and the four listed codes show their own text
     * with the returned data inserted; in every failure case the screen stays open.
     */
    public final void sendSingleForward() {
        ArrayList<SendForwardTask.ForwardInfo> infos = new ArrayList<>();
        for (SecondNode item : selectedNodes) {
            SendForwardTask.ForwardInfo forwardInfo = new SendForwardTask.ForwardInfo(
                    item.getPeerUid(),
                    item.getDialogType() == 1
            );
            infos.add(forwardInfo);
        }

        OIM.getInstance().getMessageManager().forwardMessages(forwardMsgs, infos, true, "",
                new SendForwardResultListener() {
                    @Override
                    public void onResult(boolean isSuccess, int code, String data) {
                        hideDialog();
                        if (isSuccess) {
                            ToastUtil.show(R.string.chat_message_toast_forward_success);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            if (code == 0) {
                                ToastUtil.show(R.string.chat_message_toast_forward_fail);
                            } else {
                                switch (code) {
                                    case 41003:
                                        ToastUtil.show(getString(R.string.business_code_41003_ext, "" + data));
                                        break;
                                    case 41046:
                                        ToastUtil.show(getString(R.string.business_code_41046_ext, "" + data));
                                        break;
                                    case 41002:
                                        ToastUtil.show(StringUtils.getString(R.string.business_code_41002_ext, "" + data));
                                        break;
                                    case 41045:
                                        ToastUtil.show(getString(R.string.business_code_41045_ext, "" + data));
                                        break;
                                    default:
                                        ToastUtil.show(R.string.chat_message_toast_forward_fail);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Sends the merged message for each target from a cached background thread. The title depends
     * on the source chat: a group; the file helper, using the user's own nickname; or a single
     * chat, using both nicknames, where the peer's nickname is empty when chatId has no local
     * contact. Each send has its own try, so one failure does not stop the rest. Every completion
     * path hides the dialog, shows the same toast, sets RESULT_OK and finishes.
     */
    public final void sendMergeForward() {
        ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<Void>() {
            @Override
            public void onSuccess(Void result) {
                hideDialog();
                ToastUtil.show(R.string.chat_message_toast_forward_success);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFail(Throwable t) {
                hideDialog();
                ToastUtil.show(R.string.chat_message_toast_forward_success);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onCancel() {
                hideDialog();
                ToastUtil.show(R.string.chat_message_toast_forward_success);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public Void doInBackground() throws Throwable {
                ArrayList<SendForwardTask.ForwardInfo> forwardInfos = new ArrayList<>();

                // 获取多选数据
                for (SecondNode item : getSelectedNodes(ContactsSelectActivity.this)) {
                    SendForwardTask.ForwardInfo forwardInfo = new SendForwardTask.ForwardInfo(
                            item.getPeerUid(),
                            item.getDialogType() == 1
                    );
                    forwardInfos.add(forwardInfo);
                }

                String desc = "";
                if (isGroupMsgMode(ContactsSelectActivity.this)) {
                    // from group
                    desc = StringUtils.getString(R.string.chat_contacts_select_merge_forward_title_group);
                } else {
                    if (isFileHelperMode(ContactsSelectActivity.this)) {
                        // from 文件助手
                        String myNickName = SpManager.getInstance().getUserInfo().getNickname();
                        desc = StringUtils.getString(R.string.chat_contacts_select_merge_forward_title_file_helper, myNickName);
                    } else {
                        // from single
                        String myNickName = SpManager.getInstance().getUserInfo().getNickname();
                        ContactEntity contactEntity = DbManager.getInstance().getContactDao().getContact(getChatIdOf(ContactsSelectActivity.this));
                        String friendNickName = contactEntity != null ? contactEntity.getNickname() : "";
                        desc = StringUtils.getString(R.string.chat_contacts_select_merge_forward_title_single, myNickName, friendNickName);
                    }
                }
                for (SendForwardTask.ForwardInfo info : forwardInfos) {
                    try {
                        // The first argument is 1 when the source chat is a group and 0 otherwise,
                        // and the content carries all the messages being forwarded.
                        MergeForwardMessage chatMessageContent = MergeForwardMessage.obtain(
                                isGroupMsgMode(ContactsSelectActivity.this) ? 1 : 0,
                                desc, getForwardMsgs(ContactsSelectActivity.this));
                        MsgBean mergeForwardTextMessage = MsgBean.obtainForwardMessage(
                                info.getPeerUid(),
                                info.isGroup() ? 1 : 0,
                                chatMessageContent);

                        OIM.getInstance().getMessageManager().sendMessage(mergeForwardTextMessage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        });
    }

    /**
     * Same flow and result handling as sendSingleForward, but it sends only the one message loaded
     * in initView.
     */
    public final void sendSingleMessage() {
        ArrayList<SendForwardTask.ForwardInfo> infos = new ArrayList<>();
        for (SecondNode item : selectedNodes) {
            SendForwardTask.ForwardInfo forwardInfo = new SendForwardTask.ForwardInfo(
                    item.getPeerUid(),
                    item.getDialogType() == 1
            );
            infos.add(forwardInfo);
        }

        ArrayList<MsgBean> messages = new ArrayList<>();
        messages.add(forwardMsg);


        OIM.getInstance().getMessageManager().forwardMessages(messages, infos, true, "",
                new SendForwardResultListener() {
                    @Override
                    public void onResult(boolean isSuccess, int code, String data) {
                        hideDialog();
                        if (isSuccess) {
                            ToastUtil.show(R.string.chat_message_toast_forward_success);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            if (code == 0) {
                                ToastUtil.show(R.string.chat_message_toast_forward_fail);
                            } else {
                                switch (code) {
                                    case 41003:
                                        ToastUtil.show(getString(R.string.business_code_41003_ext, "" + data));
                                        break;
                                    case 41046:
                                        ToastUtil.show(getString(R.string.business_code_41046_ext, "" + data));
                                        break;
                                    case 41002:
                                        ToastUtil.show(StringUtils.getString(R.string.business_code_41002_ext, "" + data));
                                        break;
                                    case 41045:
                                        ToastUtil.show(getString(R.string.business_code_41045_ext, "" + data));
                                        break;
                                    default:
                                        ToastUtil.show(R.string.chat_message_toast_forward_fail);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Read from the intent only in recommend mode (action 276).
     */
    public String recommendId;
    public String recommendName;
    public final void showRecommendConfirm() {
        if (selectedNodes == null || selectedNodes.isEmpty()) {
            return;
        }

        RecommendFriendConfirmPopup recommendPopup = new RecommendFriendConfirmPopup(ContactsSelectActivity.this,
                recommendName,
                selectedNodes);
        new XPopup.Builder(ContactsSelectActivity.this).hasNavigationBar(false)
                .asCustom(recommendPopup)
                .show();

        recommendPopup.setOnConfirmClickListener(this::confirmRecommend);
    }

    public final void confirmRecommend() {
        showLoadingDialog("");
        checkForwardTargets();
    }

    /**
     * Sends one recommendation request holding every target, flagged as a group when the dialog
     * type is 1. Success finishes the screen without setting a result. Failure shows a toast and
     * keeps the screen open, so the user can try again.
     */
    public final void recommendFriends() {
        ArrayList<RecommendFriendApi.Request> requests = new ArrayList<>();
        for (SecondNode node : selectedNodes) {
            requests.add(new RecommendFriendApi.Request(node.getPeerUid(), node.getDialogType() == 1));
        }
        // The request is tied to this activity's lifecycle through request.
        HttpEngine.request(ContactsSelectActivity.this,
                new RecommendFriendApi()
                        .setUserId(JIMSdk.getInstance().getUserInfo().getUserId())
                        .setRecommendId(recommendId)
                        .setTargets(requests),
                new SimpleHttpCallback<HttpData<RecommendFriendApi.Response>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<RecommendFriendApi.Response> result) {
                        ContactsSelectActivity.this.hideDialog();
                        ToastUtil.show(R.string.chat_message_toast_recommend_friend_success);
                        ContactsSelectActivity.this.finish();
                    }

                    @Override
                    public void onFail(Exception e) {
                        ContactsSelectActivity.this.hideDialog();
                        ToastUtil.show(R.string.chat_message_toast_recommend_friend_error);
                    }
                }
        );
    }

    /**
     * Only starts the upload. Sending happens in uploadListener once an upload whose path equals
     * qrPath succeeds.
     */
    public final void uploadQrCode() {
        // 上传二维码
        UploadManager.getInstance().upload(qrPath, 4, qrPath);
    }

    public UploadListener uploadListener = new SimpleUploadListener() {
        @Override
        public void onUploadSuccess(String filePath, UploadResult result) {
            // A null result is treated as failure. A successful upload of another file is passed
            // over; only this screen's QR image is sent and closes the screen.
            if (result != null) {
                if (getQrPath(ContactsSelectActivity.this).equals(filePath)) {
                    // 发送给对方
                    for (SecondNode node : getSelectedNodes(ContactsSelectActivity.this)) {
                        String chatId = node.getPeerUid();
                        // Group targets send with dialog type 1, and every other target with 0.
                        int dialogType = node.getDialogType() == 1 ? 1 : 0;
                        ImageMsgContent chatMessageContent = ImageMsgContent.obtain(
                                getQrPath(ContactsSelectActivity.this), null
                        );
                        // The uploaded URL is set for both network paths of the image.
                        chatMessageContent.setNetPath(result.getUrl(), result.getUrl());

                        MsgBean imageMessage = MsgBean.obtainImageMsg(
                                chatId,
                                dialogType,
                                chatMessageContent);
                        OIM.getInstance().getMessageManager().sendMessage(imageMessage);
                    }
                    ContactsSelectActivity.this.hideDialog();
                    ContactsSelectActivity.this.finish();
                }
            } else {
                ContactsSelectActivity.this.hideDialog();
                ToastUtil.show(R.string.common_operate_fail);
            }
        }

        // A failed upload only hides the dialog, which keeps the screen and the selection so the
        // user can confirm again.
        @Override
        public void onUploadFail(String filePath, Exception e) {
            ContactsSelectActivity.this.hideDialog();
        }
    };

    /**
     * These static accessors let inner classes and ContactSelectItemListener reach the activity's
     * state. The list accessors return the live fields, not copies.
     */
    public static boolean isGroupMsgMode(ContactsSelectActivity activity) {
        return activity.isGroupMsg;
    }

    /**
     * A missing group counts as role 0, which never skips the frequency check.
     */
    public int getGroupRole(GroupEntity groupEntity) {
        return groupEntity != null ? groupEntity.getUserGroupRole() : 0;
    }

    public static List<FirstNode> getSubsetNodes(ContactsSelectActivity activity) {
        return activity.subsetNodes;
    }

    public static List<SecondNode> getSelectedNodes(ContactsSelectActivity activity) {
        return activity.selectedNodes;
    }

    public static ForwardNodeAdapter getNodeAdapter(ContactsSelectActivity activity) {
        return activity.nodeAdapter;
    }

    public static List<MessageForwardPreCheckApi.Response> getErrorResponses(ContactsSelectActivity activity) {
        return activity.errorResponses;
    }

    public static void refreshConfirmButtonOf(ContactsSelectActivity activity) {
        activity.refreshConfirmButton();
    }

    public static String getQrPath(ContactsSelectActivity activity) {
        return activity.qrPath;
    }

    public static String getChatIdOf(ContactsSelectActivity activity) {
        return activity.chatId;
    }

    public static void loadRecentsFromActivity(ContactsSelectActivity activity) {
        activity.loadRecentConversations();
    }

    public static void loadSubsetsOf(ContactsSelectActivity activity) {
        activity.loadSubsets();
    }

    public static void loadGroupNodes(ContactsSelectActivity activity) {
        activity.loadGroups();
    }

    public static List<BaseNode> buildSubsetNodesOf(ContactsSelectActivity activity, SubsetEntity subsetEntity) {
        return activity.buildSubsetNodes(subsetEntity);
    }

    /**
     * Posted from each loader, so three calls in total trigger the display in onLoadFinished.
     */
    public static void onAllLoaded(ContactsSelectActivity activity) {
        activity.onLoadFinished();
    }

    public static List<FirstNode> getRecentNodes(ContactsSelectActivity activity) {
        return activity.recentNodes;
    }

    public static boolean isFileHelperMode(ContactsSelectActivity activity) {
        return activity.isFileHelper;
    }

    public static ArrayList<MsgBean> getForwardMsgs(ContactsSelectActivity activity) {
        return activity.forwardMsgs;
    }

    public static void precheckTargets(ContactsSelectActivity activity) {
        activity.checkForwardTargets();
    }

    public static List<FirstNode> getGroupNodes(ContactsSelectActivity activity) {
        return activity.groupNodes;
    }

    /**
     * Builds one precheck entry per target from its peer uid, dialog type, nickname-or-remark and
     * avatar.
     */
    public static MessageForwardPreCheckApi.Body toForwardBody(SecondNode node) {
        MessageForwardPreCheckApi.Body body = new MessageForwardPreCheckApi.Body();
        body.setPeerUid(node.getPeerUid());
        body.setDialogType(node.getDialogType());
        body.setName(node.getNickNameOrRemark());
        body.setAvatar(node.getAvatar());
        return body;
    }
}
