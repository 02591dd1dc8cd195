/*
 * Lists group join requests and lets the user agree to or refuse them. The group ID and list type
 * come from the arguments, and the list reloads on every onResume after the role configuration has
 * loaded. Agree sends status 4 and refuse sends status 5 for one row's request, or for all
 * selected pending rows when type is 2. Any successful handle request triggers a fresh load, which
 * clears the selection before replacing the rows.
 */
package com.melvavel.im.chat.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melvavel.base.utils.IntentUtil;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.adapter.GroupApplyAdapter;
import com.melvavel.im.chat.api.GroupApplyHandleApi;
import com.melvavel.im.chat.api.GroupApplyListApi;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;
import com.owen.im.OIM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Join requests of one group (groupId) or of every group the user manages. Type 1 rows have agree
 * and refuse; type 2 selects pending rows to agree to or refuse together.
 */
public class GroupApplyListFragment extends Fragment {
    private String groupId;
    private int type;
    private GroupApplyAdapter adapter;

    /**
     * The group ID may be null or empty; the adapter is then told that no single group was given.
     */
    public static Fragment newInstance(String groupId, int type) {
        Bundle args = new Bundle();
        args.putString("groupId", groupId);
        args.putInt("type", type);
        GroupApplyListFragment fragment = new GroupApplyListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_apply_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        groupId = requireArguments().getString("groupId");
        type = requireArguments().getInt("type");
        // The third argument is true only when a non-empty groupId was passed.
        adapter = new GroupApplyAdapter(R.layout.item_group_apply, type, !TextUtils.isEmpty(groupId));
        ((RecyclerView) view.findViewById(R.id.rv)).setAdapter(adapter);
        adapter.setOnItemChildClickListener((a, v, position) -> {
            GroupApplyListApi.Result.RecordsBean item = adapter.getItem(position);
            int id = v.getId();
            if (id == R.id.avatar) {
                startActivity(IntentUtil.createIntent("com.melvavel.imsdk.contact.activity.ContactDetailActivity")
                        .putExtra("userId", item.getUserUid()));
            } else if (id == R.id.agree_btn || id == R.id.refuse_btn) {
                // Row buttons act on that single request, whatever the list type.
                handle(Collections.singletonList(item.getApplyId()), id == R.id.agree_btn ? 4 : 5);
            } else if (type == 2 && item.getBeStatus() == 1) {
                adapter.toggleSelection(position);
            }
        });
        if (type == 2) {
            View selectAll = view.findViewById(R.id.select_all_tv);
            view.findViewById(R.id.batch_bar).setVisibility(View.VISIBLE);
            // The adapter reports select-all changes, and that state drives the select-all view's
            // selected state.
            adapter.setSelectModeListener(selectAll::setSelected);
            selectAll.setOnClickListener(v -> {
                // Acts as a toggle: a full selection is cleared, otherwise every row is selected,
                // and the view then mirrors adapter.allSelected.
                if (adapter.allSelected) {
                    adapter.clearSelection();
                } else {
                    adapter.selectAll();
                }
                v.setSelected(adapter.allSelected);
            });
            view.findViewById(R.id.batch_agree_btn).setOnClickListener(v -> handle(selectedIds(), 4));
            view.findViewById(R.id.batch_refuse_btn).setOnClickListener(v -> handle(selectedIds(), 5));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading in onResume refreshes the list each time the fragment returns to the
        // foreground.
        load();
    }

    private List<String> selectedIds() {
        List<String> ids = new ArrayList<>();
        for (GroupApplyListApi.Result.RecordsBean record : adapter.getSelectedRecords()) {
            // Only rows with beStatus 1 are sent, even if select-all marked others. For example,
            // selected rows with statuses 1, 2 and 1 give two IDs.
            if (record.getBeStatus() == 1) ids.add(record.getApplyId());
        }
        return ids;
    }

    private void load() {
        // The list request is sent only from the role configuration manager's callback, after that
        // configuration has loaded.
        OIM.getInstance().getRoleConfigManager().load(() -> HttpEngine.request(this, new GroupApplyListApi(groupId),
                new SimpleHttpCallback<HttpData<GroupApplyListApi.Result>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<GroupApplyListApi.Result> data) {
                        // Clearing first keeps selections from the old list from applying to rows
                        // in the new one.
                        adapter.clearSelection();
                        adapter.setList(data.getData().getRecords());
                    }
                }));
    }

    /** Agrees to (4) or refuses (5) the requests, then shows the list again. */
    private void handle(List<String> applyIds, int status) {
        // An empty list sends nothing, so a batch button with no selected pending rows has no
        // effect.
        if (applyIds.isEmpty()) return;
        HttpEngine.request(this, new GroupApplyHandleApi(applyIds, status),
                new SimpleHttpCallback<HttpData<Object>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<Object> data) {
                        // Success reloads the list so the handled requests show their new state.
                        load();
                    }
                });
    }
}
