/*
 * Loads each media message's thumbnail into iv_media, or its full URL when no thumbnail is set.
 */
package com.melvavel.im.chat.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melvavel.base.R;
import com.melvavel.im.chat.utils.MessageExtUtils;
import com.melvavel.jimsdk.imageloader.ImageLoader;
import com.melvavel.jimsdk.jetim.model.MessageModel;

/** The image and video messages of a chat's history, as thumbnails. */
public class MediaMsgHistoryAdapter extends BaseQuickAdapter<MessageModel, BaseViewHolder> {
    public MediaMsgHistoryAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, MessageModel item) {
        String thumb = item.getMessageTypeBaseModel().getThumbUrl();
        // A null thumbUrl falls back to getUrl, but an empty string is still used. Either one goes
        // through MessageExtUtils.toFullUrl before loading.
        ImageLoader.getInstance().load(MessageExtUtils.toFullUrl(thumb != null ? thumb : item.getMessageTypeBaseModel().getUrl()))
                .placeholder(R.drawable.ic_placeholder).into(holder.getView(com.melvavel.im.chat.R.id.iv_media));
    }
}
