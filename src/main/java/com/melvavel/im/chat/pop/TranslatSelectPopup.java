/*
 * Shows a bottom-sheet list that is filled asynchronously from TranslateOptionsApi. With isChannel
 * true the request carries an empty code; otherwise it carries channelCode to ask for that
 * channel's languages. A tap passes the tapped item to the listener in either the channel slot or
 * the language slot, sets the other slot to null, and then dismisses. The list is padded at the
 * bottom by navigationBarHeight so its last rows sit above that height.
 */
package com.melvavel.im.chat.pop;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.core.BottomPopupView;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.adapter.TranslateModifyRvAdapter;
import com.melvavel.im.chat.api.TranslateOptionsApi;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;

import java.util.List;

/** Lists the translation channels, or the languages of a channel, and reports the one tapped. */
public class TranslatSelectPopup extends BottomPopupView {
    private final boolean isChannel;
    private final String channelCode;
    private final int navigationBarHeight;
    private final OnSelectListener listener;

    public interface OnSelectListener {
        void onSelect(TranslateModifyRvAdapter.ModifyVO channel, TranslateModifyRvAdapter.ModifyVO language);
    }

    public TranslatSelectPopup(@NonNull Context context, String userId, boolean isChannel, String channelCode,
                               int navigationBarHeight, OnSelectListener listener) {
        super(context);
        this.isChannel = isChannel;
        this.channelCode = channelCode;
        this.navigationBarHeight = navigationBarHeight;
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_bottom_list;
    }

    @Override
    protected void onCreate() {
        RecyclerView list = findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setPadding(0, 0, 0, navigationBarHeight);
        TranslateModifyRvAdapter adapter = new TranslateModifyRvAdapter();
        adapter.setOnItemClickListener((a, view, position) -> {
            TranslateModifyRvAdapter.ModifyVO item = adapter.getItem(position);
            // Exactly one argument is non-null; for example, isChannel false with tapped item X
            // gives onSelect(null, X).
            listener.onSelect(isChannel ? item : null, isChannel ? null : item);
            dismiss();
        });
        list.setAdapter(adapter);
        // In language mode an empty channelCode also sends an empty code, which is the same
        // request that channel mode sends.
        HttpEngine.requestWithoutLifecycle(new TranslateOptionsApi(isChannel || TextUtils.isEmpty(channelCode) ? "" : channelCode),
                new SimpleHttpCallback<HttpData<List<TranslateModifyRvAdapter.ModifyVO>>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<List<TranslateModifyRvAdapter.ModifyVO>> result) {
                        // Rows appear only after a successful response; nothing in this class
                        // fills the list on failure.
                        adapter.setList(result.getData());
                    }
                });
    }
}
