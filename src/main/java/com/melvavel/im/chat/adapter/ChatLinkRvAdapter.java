/*
 * Each row is a ChatLinkVO whose type decides its label. Types 1 and 2 show fixed strings, and
 * type 0 shows the link's title, or its url when the title is empty. ChatLinkVO's equals and
 * hashCode compare type and link id only, so list lookups find an entry regardless of its other
 * fields.
 */
package com.melvavel.im.chat.adapter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.api.ChatLinkGetListApi;

import java.util.List;
import java.util.Objects;

/** The chat's link bar: the add entry, the settings entry and the links, each by its title. */
public class ChatLinkRvAdapter extends BaseQuickAdapter<ChatLinkRvAdapter.ChatLinkVO, BaseViewHolder> {
    public ChatLinkRvAdapter(List<ChatLinkVO> data) {
        super(R.layout.item_chat_link, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, ChatLinkVO item) {
        String text;
        if (item.getType() == 1) {
            text = getContext().getString(R.string.chat_link_add);
        } else if (item.getType() == 2) {
            text = getContext().getString(R.string.chat_link_setting);
        } else {
            // A type-0 entry is made by the link constructor, so getLink is set here. An empty or
            // null title falls back to the url.
            text = TextUtils.isEmpty(item.getLink().getTitle()) ? item.getLink().getUrl() : item.getLink().getTitle();
        }
        holder.setText(R.id.tv_link_title, text);
    }

    /** Type 1 the add entry, 2 the settings entry, 0 a link; links are equal when their ids are. */
    public static class ChatLinkVO {
        private final int type;
        private final ChatLinkGetListApi.ChatLinkDTO link;

        /**
         * Leaves link null; used for the add and settings entries, which have no link.
         */
        public ChatLinkVO(int type) {
            this.type = type;
            this.link = null;
        }

        public ChatLinkVO(ChatLinkGetListApi.ChatLinkDTO link) {
            this.type = 0;
            this.link = link;
        }

        public int getType() {
            return type;
        }

        public ChatLinkGetListApi.ChatLinkDTO getLink() {
            return link;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ChatLinkVO)) return false;
            ChatLinkVO other = (ChatLinkVO) o;
            // Entries without a link are equal when their types match, so two add entries count as
            // the same. Links are compared by id alone, so a changed title or url still counts as
            // equal.
            return type == other.type && (link == null ? other.link == null
                    : other.link != null && Objects.equals(link.getId(), other.link.getId()));
        }

        @Override
        public int hashCode() {
            // Hashes the same two parts that equals compares, so equal entries get equal hashes.
            return Objects.hash(type, link == null ? null : link.getId());
        }
    }
}
