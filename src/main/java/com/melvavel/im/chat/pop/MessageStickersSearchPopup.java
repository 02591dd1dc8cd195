/*
 * Bottom sheet with a search field. Pressing the keyboard's search action requests matching
 * stickers for the user and lists them as rows. Tapping a row closes the sheet and sends the
 * sticker, and a long press only collects it. The mall button closes the sheet and asks the
 * listener to open the mall. Each search replaces the rows of the one before.
 */
package com.melvavel.im.chat.pop;

import android.content.Context;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BottomPopupView;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.api.StickersSearchListApi;
import com.melvavel.im.chat.bean.StickersBean;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;

/** Searches the stickers by name: a tap sends one, a long press collects it; the mall is a tap away. */
public class MessageStickersSearchPopup extends BottomPopupView {
    private final String userUid;
    private final OnActionListener actionListener;

    public interface OnActionListener {
        void onCollect(StickersBean stickers);

        void onSend(StickersBean stickers);

        void onOpenMall();
    }

    public MessageStickersSearchPopup(@NonNull Context context, String userUid, String chatId, OnActionListener actionListener) {
        super(context);
        this.userUid = userUid;
        this.actionListener = actionListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_message_stickers_search;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        EditText search = findViewById(R.id.et_search);
        search.setOnEditorActionListener((v, actionId, event) -> {
            // Any other editor action returns false and gets the default handling; the search
            // itself runs even when the trimmed text is empty.
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
            search(search.getText().toString().trim());
            return true;
        });
        findViewById(R.id.tv_mall).setOnClickListener(v -> {
            dismiss();
            actionListener.onOpenMall();
        });
    }

    private void search(String keyword) {
        // Asks for the first page: offset 0, up to 50 stickers.
        HttpEngine.requestWithoutLifecycle(new StickersSearchListApi().uid(userUid).keyword(keyword).offset(0).size(50),
                new SimpleHttpCallback<HttpData<StickersSearchListApi.Response>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<StickersSearchListApi.Response> result) {
                        ViewGroup list = findViewById(R.id.ll_stickers);
                        // Clears the previous search's rows, so results never mix.
                        list.removeAllViews();
                        for (StickersBean sticker : result.getData().getList()) {
                            TextView row = new TextView(getContext());
                            row.setPadding(0, 16, 0, 16);
                            row.setText(sticker.getName());
                            row.setOnClickListener(v -> {
                                dismiss();
                                actionListener.onSend(sticker);
                            });
                            row.setOnLongClickListener(v -> {
                                actionListener.onCollect(sticker);
                                // Returning true consumes the long press, so the same touch does
                                // not also fire the click and send the sticker; the sheet stays
                                // open.
                                return true;
                            });
                            list.addView(row);
                        }
                    }
                });
    }
}
