/*
 * Lists the chat's links as rows in an attached popup, each with an edit and a delete button that
 * are reported to the listener. refresh rebuilds the rows from the list; it runs on creation and
 * after removeLink. Edit closes the popup. Delete leaves it open, so the caller can call
 * removeLink and the row disappears.
 */
package com.melvavel.im.chat.pop;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.AttachPopupView;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.adapter.ChatLinkRvAdapter;

import java.util.List;

/** The chat's links, each with edit and delete; the list is the chat screen's own. */
public class ChatLinksSettingPopup extends AttachPopupView {
    /**
     * Held by reference, not copied, so removeLink also removes the entry from the caller's list.
     */
    private final List<ChatLinkRvAdapter.ChatLinkVO> links;
    private OnOperateListener operateListener;

    public interface OnOperateListener {
        void onEdit(ChatLinkRvAdapter.ChatLinkVO chatLink);

        void onDelete(ChatLinkRvAdapter.ChatLinkVO chatLink);
    }

    public ChatLinksSettingPopup(@NonNull Context context, List<ChatLinkRvAdapter.ChatLinkVO> links) {
        super(context);
        this.links = links;
    }

    public void setOnOperateListener(OnOperateListener operateListener) {
        this.operateListener = operateListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_chat_links_setting;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        refresh();
    }

    public void removeLink(ChatLinkRvAdapter.ChatLinkVO chatLink) {
        links.remove(chatLink);
        refresh();
    }

    public void refresh() {
        ViewGroup list = findViewById(R.id.ll_links);
        // Clears the old rows first, so each refresh rebuilds the list rather than appending to
        // it.
        list.removeAllViews();
        for (ChatLinkRvAdapter.ChatLinkVO vo : links) {
            // Only entries of type 0 get a row; the others stay in the list but are not shown.
            if (vo.getType() != 0) {
                continue;
            }
            // The row shows the link's title, or its url when the title is empty.
            View row = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_link_setting, list, false);
            ((TextView) row.findViewById(R.id.tv_link_title)).setText(
                    TextUtils.isEmpty(vo.getLink().getTitle()) ? vo.getLink().getUrl() : vo.getLink().getTitle());
            row.findViewById(R.id.tv_link_edit).setOnClickListener(v -> {
                dismiss();
                operateListener.onEdit(vo);
            });
            row.findViewById(R.id.tv_link_delete).setOnClickListener(v -> operateListener.onDelete(vo));
            list.addView(row);
        }
    }
}
