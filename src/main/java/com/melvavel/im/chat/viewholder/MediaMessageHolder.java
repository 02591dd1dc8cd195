/*
 * Loads one picture into the media view, showing the placeholder while loading and on failure, and
 * shows the play mark only for type 2.
 */
package com.melvavel.im.chat.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.blankj.utilcode.util.FileUtils;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.factory.MessageHandlerUtils;
import com.melvavel.im.chat.utils.MessageExtUtils;
import com.melvavel.jimsdk.imageloader.ImageLoader;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgBaseContent;

/** An image (the local file when there is one), a video's thumbnail with a play mark, or a sticker. */
public class MediaMessageHolder extends BaseMessageHolder {
    public final ImageView ivMedia;
    public final View tvPlay;

    public MediaMessageHolder(ViewGroup parent) {
        super(row(parent, R.layout.msg_content_media));
        ivMedia = itemView.findViewById(R.id.iv_media);
        tvPlay = itemView.findViewById(R.id.tv_play);
    }

    @Override
    public void bindContent(MessageHandlerUtils.Handler handler, MessageModel message) {
        MsgBaseContent content = message.getMessageTypeBaseModel();
        String url = message.getMessageType() == 1 && FileUtils.isFileExists(content.getLocalPath()) ? "file://" + content.getLocalPath()
                : MessageExtUtils.toFullUrl(content.getThumbUrl() != null ? content.getThumbUrl() : content.getUrl());
        ImageLoader.getInstance().load(url).placeholder(R.drawable.ic_placeholder).error(R.drawable.ic_placeholder).into(ivMedia);
        // Set on every bind, in both directions, because holders are reused across rows.
        tvPlay.setVisibility(message.getMessageType() == 2 ? View.VISIBLE : View.GONE);
    }
}
