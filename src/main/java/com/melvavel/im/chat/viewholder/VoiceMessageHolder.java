/*
 * Shows a voice message as one line of text built from a string resource.
 */
package com.melvavel.im.chat.viewholder;

import android.view.ViewGroup;
import android.widget.TextView;

import com.melvavel.im.chat.R;
import com.melvavel.im.chat.factory.MessageHandlerUtils;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgVoiceContent;

/** A voice message: play or pause mark and its length in seconds. */
public class VoiceMessageHolder extends BaseMessageHolder {
    public final TextView tvVoice;

    public VoiceMessageHolder(ViewGroup parent) {
        super(row(parent, R.layout.msg_content_voice));
        tvVoice = itemView.findViewById(R.id.tv_voice);
    }

    @Override
    public void bindContent(MessageHandlerUtils.Handler handler, MessageModel message) {
        MsgVoiceContent voice = (MsgVoiceContent) message.getMessageTypeBaseModel();
        // The playing flag picks one of two format strings, and the duration is the format
        // argument of either. A change of playing state shows on the next bind.
        tvVoice.setText(itemView.getContext().getString(voice.isPlaying() ? R.string.chat_list_voice_playing : R.string.chat_list_voice, voice.getDuration()));
    }
}
