/*
 * Binds a text row. Game sticker content shows a prefix plus its result or an ellipsis; other
 * content shows its text with each web URL made tappable. The quote line comes from a lookup of
 * the quoted message in conversationId, which must be set before bindContent. getSelectedText
 * reads the content view's selection for copy actions.
 */
package com.melvavel.im.chat.viewholder;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melvavel.im.chat.R;
import com.melvavel.im.chat.factory.MessageHandlerUtils;
import com.melvavel.im.chat.utils.MessageExtUtils;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgBaseContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgGameStickersContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgTextContent;
import com.owen.im.OIM;
import com.owen.im.internal.connect.db.model.MsgBean;

import java.util.regex.Matcher;

/** A text message (links tappable), a quoting message with the quoted one above it, or a game sticker's roll. */
public class TextMessageHolder extends BaseMessageHolder {
    public final TextView tvQuote;
    public final TextView tvContent;

    public TextMessageHolder(ViewGroup parent) {
        super(row(parent, R.layout.msg_content_text));
        tvQuote = itemView.findViewById(R.id.tv_quote);
        tvContent = itemView.findViewById(R.id.tv_content);
        // LinkMovementMethod lets the ClickableSpans set in links receive taps.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void bindContent(MessageHandlerUtils.Handler handler, MessageModel message) {
        MsgBaseContent content = message.getMessageTypeBaseModel();
        if (content instanceof MsgGameStickersContent) {
            MsgGameStickersContent game = (MsgGameStickersContent) content;
            // Any status other than "1" counts as still rolling.
            boolean rolling = !"1".equals(game.getStatus());
            tvContent.setText((game.getGameType() == 2 ? "✊✌✋ " : "🎲 ") + (rolling ? "…" : game.getResult()));
            // Only a rolling sticker that this user sent asks the handler to play the game.
            if (rolling && message.isMeSend()) handler.playGame(message);
        } else {
            // Content that isn't MsgTextContent gets an empty text.
            tvContent.setText(links(content instanceof MsgTextContent ? ((MsgTextContent) content).getContent() : null, handler));
        }
        String quoteId = message.getQuoteID();
        // A quote id that is empty or the text "null" in any case means there is no quote. In that
        // case no lookup is made and the quote line is hidden.
        MsgBean quoted = TextUtils.isEmpty(quoteId) || "null".equalsIgnoreCase(quoteId) ? null
                : OIM.getInstance().getMessageManager().getMessage(conversationId, quoteId);
        tvQuote.setVisibility(TextUtils.isEmpty(quoteId) || "null".equalsIgnoreCase(quoteId) ? View.GONE : View.VISIBLE);
        // The text is set even while the line is hidden. A quote id whose message isn't found
        // locally shows the missing-quote string.
        tvQuote.setText(quoted == null ? itemView.getContext().getString(R.string.chat_list_quote_missing)
                : MessageExtUtils.getSummary(quoted.getFromNickName(), quoted.getMessageType(), quoted.getContent()));
    }

    private CharSequence links(String text, MessageHandlerUtils.Handler handler) {
        if (text == null) return "";
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            String url = matcher.group();
            // The listener is read at bind time but the position at click time, so a row moved
            // since binding reports its current position.
            MessageExtUtils.OnUrlMsgSpanClickListener listener = handler.urlSpanClickListener;
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (listener != null) listener.click(getBindingAdapterPosition(), url);
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    @Override
    public String getContentText() {
        return tvContent.getText().toString();
    }

    @Override
    public String getSelectedText() {
        // min/max handles a selection that runs backwards, so start 7 and end 3 give substring(3,
        // 7). With no selection both values are -1, and the whole text is returned.
        int start = Math.min(tvContent.getSelectionStart(), tvContent.getSelectionEnd());
        int end = Math.max(tvContent.getSelectionStart(), tvContent.getSelectionEnd());
        return start >= 0 && end > start ? getContentText().substring(start, end) : getContentText();
    }
}
