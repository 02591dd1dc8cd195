/*
 * Edits a chat link in a centered dialog and saves it with ChatLinkSaveApi. With a null link the
 * fields start with an empty title and the given url. With a link they start with that link's
 * title and url. On a successful save the popup closes and the saved link from the response goes
 * to the listener.
 */
package com.melvavel.im.chat.pop;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.CenterPopupView;
import com.melvavel.base.utils.SpManager;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.api.ChatLinkGetListApi;
import com.melvavel.im.chat.api.ChatLinkSaveApi;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;

/** Adds a link to the chat, or edits one; the saved link goes to the listener. */
public class ChatLinkModifyPopup extends CenterPopupView {
    private final String chatId;
    private final boolean isGroup;
    /**
     * Null when adding; otherwise the link being edited, whose id goes into the save request.
     */
    private final ChatLinkGetListApi.ChatLinkDTO link;
    /**
     * Used only to prefill the url field when adding.
     */
    private final String url;
    private OnSaveListener saveListener;

    public interface OnSaveListener {
        void onSave(ChatLinkGetListApi.ChatLinkDTO link);

        void onRefresh();
    }

    public ChatLinkModifyPopup(@NonNull Context context, String chatId, boolean isGroup, ChatLinkGetListApi.ChatLinkDTO link, String url) {
        super(context);
        this.chatId = chatId;
        this.isGroup = isGroup;
        this.link = link;
        this.url = url;
    }

    public void setOnSaveListener(OnSaveListener saveListener) {
        this.saveListener = saveListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_chat_link_modify;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        EditText title = findViewById(R.id.et_link_title);
        EditText urlInput = findViewById(R.id.et_link_url);
        title.setText(link == null ? "" : link.getTitle());
        urlInput.setText(link == null ? url : link.getUrl());
        findViewById(R.id.pop_cancel_tv).setOnClickListener(v -> dismiss());
        findViewById(R.id.pop_sure_tv).setOnClickListener(v -> {
            // A url that is empty after trimming ends the tap here, so nothing is sent and the
            // popup stays open; the title may be empty.
            if (TextUtils.isEmpty(urlInput.getText().toString().trim())) {
                return;
            }
            save(title.getText().toString().trim(), urlInput.getText().toString().trim());
        });
    }

    private void save(String title, String linkUrl) {
        // Sends the current user's uid, the chat id, chat type 2 for a group or 1 otherwise, the
        // trimmed title and url, and an id that is null when adding and the edited link's id when
        // editing.
        HttpEngine.requestWithoutLifecycle(new ChatLinkSaveApi()
                        .setUserUid(SpManager.getInstance().getUserInfo().getUserUid())
                        .setChatId(chatId)
                        .setChatType(isGroup ? 2 : 1)
                        .setId(link == null ? null : link.getId())
                        .setTitle(title)
                        .setUrl(linkUrl),
                new SimpleHttpCallback<HttpData<ChatLinkGetListApi.ChatLinkDTO>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<ChatLinkGetListApi.ChatLinkDTO> result) {
                        // Closes first, then passes the link from the response to the listener if
                        // one was set.
                        dismiss();
                        if (saveListener != null) {
                            saveListener.onSave(result.getData());
                        }
                    }
                });
    }
}
