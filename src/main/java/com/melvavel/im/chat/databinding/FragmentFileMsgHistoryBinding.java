/*
 * Binds fragment_file_msg_history: a LinearLayout root and ten views found under it. These are two
 * LinearLayouts, four TextViews, an ImageView, a SmartRefreshLayout, a RecyclerView and an
 * EditText. inflate builds the tree, and bind looks up every view once and stores it through the
 * private constructor.
 */
package com.melvavel.im.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.melvavel.im.chat.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public final class FragmentFileMsgHistoryBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final LinearLayout llFilter;
    @NonNull
    public final LinearLayout llSelectUser;
    @NonNull
    public final TextView tvReset;
    @NonNull
    public final TextView tvTipsMore;
    @NonNull
    public final ImageView ivArrow;
    /**
     * Unlike in ActivityGroupSendMemberBinding, the refresh layout here is a child found by id,
     * not the root.
     */
    @NonNull
    public final SmartRefreshLayout srlRefresh;
    @NonNull
    public final RecyclerView chatHistoryFileRv;
    @NonNull
    public final EditText chatHistorySearchEdt;
    @NonNull
    public final TextView clearIv;
    @NonNull
    public final TextView searchIv;

    /**
     * Arguments are positional; the two LinearLayout and four TextView parameters can be swapped
     * by mistake in bind without a compile error.
     */
    private FragmentFileMsgHistoryBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout llFilter, @NonNull LinearLayout llSelectUser, @NonNull TextView tvReset, @NonNull TextView tvTipsMore, @NonNull ImageView ivArrow, @NonNull SmartRefreshLayout srlRefresh, @NonNull RecyclerView chatHistoryFileRv, @NonNull EditText chatHistorySearchEdt, @NonNull TextView clearIv, @NonNull TextView searchIv) {
        this.rootView = rootView;
        this.llFilter = llFilter;
        this.llSelectUser = llSelectUser;
        this.tvReset = tvReset;
        this.tvTipsMore = tvTipsMore;
        this.ivArrow = ivArrow;
        this.srlRefresh = srlRefresh;
        this.chatHistoryFileRv = chatHistoryFileRv;
        this.chatHistorySearchEdt = chatHistorySearchEdt;
        this.clearIv = clearIv;
        this.searchIv = searchIv;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentFileMsgHistoryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentFileMsgHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params only; it must be non-null when attachToParent is true,
        // because addView is then called on it.
        View root = inflater.inflate(R.layout.fragment_file_msg_history, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentFileMsgHistoryBinding bind(@NonNull View rootView) {
        // The root must be a LinearLayout. Each lookup's type comes from the matching constructor
        // parameter; for example, R.id.srl_refresh must resolve to a SmartRefreshLayout or
        // ClassCastException is thrown.
        return new FragmentFileMsgHistoryBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.ll_filter),
                rootView.findViewById(R.id.ll_select_user),
                rootView.findViewById(R.id.tv_reset),
                rootView.findViewById(R.id.tv_tips_more),
                rootView.findViewById(R.id.iv_arrow),
                rootView.findViewById(R.id.srl_refresh),
                rootView.findViewById(R.id.chat_history_file_rv),
                rootView.findViewById(R.id.chat_history_search_edt),
                rootView.findViewById(R.id.clear_iv),
                rootView.findViewById(R.id.search_iv));
    }
}
