/*
 * Exercises ChatListExtAdapter bound to a RecyclerView inside a bare activity, with every adapter
 * callback recorded into lists that the tests compare exactly. The configured screen is 3000dp
 * tall, so every row of the short lists is laid out and reachable by position. Tests cover how
 * each message type renders, which taps reach the screen with what position and click type,
 * multi-select limits, status, content and read updates, list insertions and the highlight flash.
 */
package com.melvavel.im.chat.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.melvavel.base.ScreenTestBase;
import com.melvavel.base.http.api.GroupActiveConfigurationApi;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.viewholder.BaseMessageHolder;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.owen.im.OIM;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.model.message.MergeForwardMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The message list on a RecyclerView in a plain activity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class ChatListExtAdapterTest extends ScreenTestBase {
    /**
     * Action and long-click callbacks as text. A click gives position, inner view id, click type
     * and extra data, so "click 0 -1 6 url" is a link tap on row 0.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Messages handed to the unread counter while rows are bound.
     */
    private final List<MessageModel> unread = new ArrayList<>();
    /**
     * Every selected-count report in order, including repeats and zeros.
     */
    private final List<Integer> counts = new ArrayList<>();
    /**
     * Replaced by each show(), so row() always reads the list shown most recently.
     */
    private RecyclerView list;

    /**
     * Every message belongs to chat bob; own messages start at status 2 and received ones at 0.
     * The time is a fixed base plus whole minutes, so minute 20 lands 1,200,000 ms after the base.
     * The long multiplier keeps the product in long range.
     */
    private static MessageModel msg(String seq, int type, String content, boolean me, int minute) {
        MessageModel model = new MessageModel("bob", seq, type, content);
        model.setSender(me ? "alice" : "bob", me ? "Alice" : "Bob", me, 1_700_000_000_000L + minute * 60_000L);
        model.setMsgStatus(me ? 2 : 0);
        return model;
    }

    /**
     * The text is pasted into the JSON unescaped, so it must not contain quotes or backslashes.
     */
    private static MessageModel text(String seq, String text, boolean me) {
        return msg(seq, 0, "{\"content\":\"" + text + "\"}", me, 0);
    }

    /**
     * Builds a fresh host and list on each call and wires every listener to the recording fields.
     * It then idles the looper so rows are bound before the caller asserts.
     */
    private ChatListExtAdapter show(List<MessageModel> messages, boolean group) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChatListExtAdapter adapter = new ChatListExtAdapter(messages, "bob", group);
        adapter.setOnMsgUnReadCounter(unread::add);
        adapter.setOnMultiSelectCountChangeListener(counts::add);
        adapter.setOnMsgActionCallback(new BaseMessageHolder.OnMsgActionCallback() {
            @Override
            public void onMsgClick(int position, int innerViewId, int clickType, boolean isChecked, String extData) {
                calls.add("click " + position + " " + innerViewId + " " + clickType + " " + extData);
            }

            @Override
            public void onResendClick(MessageModel item) {
                calls.add("resend " + item.getClientSeq());
            }
        });
        adapter.setOnLongClickCallback(new BaseMessageHolder.OnLongClickCallback() {
            @Override
            public void onAvatarLongClick(View view, int position) {
                calls.add("avatar long " + position);
            }

            @Override
            public void onBubbleLongClick(int adapterPosition, View targetView, int itemPosition, BaseMessageHolder holder) {
                calls.add("bubble long " + itemPosition);
            }
        });
        list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        // With no item animator, notify calls rebind rows in place, so assertions made right after
        // idle see the final views.
        list.setItemAnimator(null);
        list.setAdapter(adapter);
        host.setContentView(list);
        idle();
        return adapter;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws if the position has no laid-out holder, because the lookup then returns null.
     */
    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private boolean shown(int position, int id) {
        return row(position).findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void rendersEachKindOfMessage() throws Exception {
        signIn("alice");
        String url = com.dradario.network.util.ServerConfig.apiUrl();
        // Stored with server id s9, so the later quote of s9 resolves to Bob's hello. The image is
        // never stored and only appears inside the forwarded record.
        MsgBean quoted = MsgBean.obtainReceived("bob", "c9", "s9", "bob", 0, 0, "{\"content\":\"hello\"}", 1L);
        quoted.setFromNickName("Bob");
        OIM.getInstance().getMessageManager().upsertMessage(quoted);
        MsgBean image = MsgBean.obtainReceived("bob", "c8", "s8", "bob", 0, 1, "{\"name\":\"/f/a.png\"}", 2L);
        image.setFromNickName("Bob");
        MessageModel link = text("c1", "see https://example.com/a", false);
        link.setsMsgId("s1");
        MessageModel quote = text("c7", "yes", true);
        quote.setQuoteID("s9");
        // The rows are text, image, video, voice, file, sticker, quoted text, two recalls and a
        // merged record. The image comes one minute after the link and, unlike the link, shows no
        // time.
        List<MessageModel> messages = new ArrayList<>(Arrays.asList(link,
                msg("c2", 1, "{\"name\":\"/f/a.png\"}", true, 1),
                msg("c3", 2, "{\"name\":\"/f/v.mp4\",\"cImg\":\"/f/v.jpg\"}", false, 20),
                msg("c4", 4, "{\"name\":\"/f/a.amr\",\"duration\":3}", false, 21),
                msg("c5", 5, "{\"name\":\"report.pdf\",\"path\":\"/f/r\",\"size\":2048}", true, 22),
                msg("c6", 12, "{\"name\":\"smile\",\"url\":\"/f/s.gif\"}", false, 23), quote,
                msg("c10", 8, "{}", false, 24), msg("c11", 8, "{}", true, 25),
                msg("c12", 18, new Gson().toJson(MergeForwardMessage.obtain(0, "Chat with Bob", new ArrayList<>(Arrays.asList(quoted, image)))), false, 26)));
        ChatListExtAdapter adapter = show(messages, false);
        adapter.setMyAvatar(url + "/me.png");
        adapter.setMyNickname("Alice");
        adapter.setChatAvatar(url + "/bob.png");
        adapter.setChatName("Bob");
        // A disabled chat user dims only the other side's avatar, to 0.4, while the own avatar
        // stays at full alpha.
        adapter.setUserDisabled(true);
        adapter.notifyDataSetChanged();
        idle();

        assertEquals("see https://example.com/a", text(0, R.id.tv_content));
        assertEquals(url + "/bob.png", row(0).findViewById(R.id.iv_avatar).getTag());
        assertEquals(0.4f, row(0).findViewById(R.id.iv_avatar).getAlpha(), 0.01);
        assertEquals(url + "/me.png", row(1).findViewById(R.id.iv_avatar).getTag());
        assertEquals(1f, row(1).findViewById(R.id.iv_avatar).getAlpha(), 0.01);
        assertTrue(shown(0, R.id.tv_time));
        assertFalse(shown(1, R.id.tv_time));
        // Media paths from the content are joined to the API url, so /f/a.png becomes url +
        // /f/a.png. A video shows its cover image and the play mark.
        assertEquals(url + "/f/a.png", row(1).findViewById(R.id.iv_media).getTag());
        assertFalse(shown(1, R.id.tv_play));
        assertEquals(url + "/f/v.jpg", row(2).findViewById(R.id.iv_media).getTag());
        assertTrue(shown(2, R.id.tv_play));
        assertEquals("▶ 3\"", text(3, R.id.tv_voice));
        assertEquals("report.pdf", text(4, R.id.tv_card_title));
        // 2048 bytes / 1024 = 2.0, shown with one decimal as 2.0KB.
        assertEquals("2.0KB", text(4, R.id.tv_card_desc));
        assertEquals(url + "/f/s.gif", row(5).findViewById(R.id.iv_media).getTag());
        assertEquals("yes", text(6, R.id.tv_content));
        assertEquals("Bob: hello", text(6, R.id.tv_quote));
        assertFalse(shown(0, R.id.tv_quote));
        assertEquals("Bob recalled a message", text(7, R.id.tv_tip));
        assertEquals("Alice recalled a message", text(8, R.id.tv_tip));
        assertEquals("Chat with Bob", text(9, R.id.tv_card_title));
        // Each forwarded message becomes a "sender: summary" line, with the image shown as
        // [Image], and the lines are joined with a newline.
        assertEquals("Bob: hello\nBob: [Image]", text(9, R.id.tv_card_desc));
        // The received link reaches the unread counter, but the own image does not.
        assertTrue(unread.contains(link));
        assertFalse(unread.contains(messages.get(1)));
    }

    @Test
    public void tapsReachTheScreenWithTheirRow() {
        MessageModel failed = text("c2", "oops", true);
        failed.setMsgStatus(3);
        show(new ArrayList<>(Arrays.asList(text("c1", "go to https://example.com/x now", false), failed,
                msg("c3", 5, "{\"name\":\"a.txt\",\"size\":1}", false, 1))), false);

        // The link span is clicked directly and reports row 0, inner view id -1, click type 6 and
        // the URL as extra data.
        TextView link = row(0).findViewById(R.id.tv_content);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        row(2).findViewById(R.id.fl_content).performClick();
        // Only the failed own message (status 3) shows a resend icon, and tapping it reports the
        // message's client seq.
        assertTrue(shown(1, R.id.iv_resend));
        row(1).findViewById(R.id.iv_resend).performClick();
        row(1).findViewById(R.id.fl_content).performLongClick();
        row(2).findViewById(R.id.iv_avatar).performClick();
        row(2).findViewById(R.id.iv_avatar).performLongClick();

        // An avatar tap reports click type 4 with no extra data, while a long press on it goes to
        // the separate long-click callback.
        assertEquals(Arrays.asList("click 0 -1 6 https://example.com/x", "click 2 5 0 null", "resend c2",
                "bubble long 1", "click 2 -1 4 null", "avatar long 2"), calls);
    }

    @Test
    public void multiSelectTicksRowsAndExitKeepsTheSelection() {
        ChatListExtAdapter adapter = show(new ArrayList<>(Arrays.asList(text("c1", "a https://example.com", false),
                text("c2", "b", true), text("c3", "c", false))), false);

        // Selecting one message switches multi-select on with that row ticked. After that, taps on
        // rows and bubbles toggle selection instead of reaching the screen, so the counts run 1,
        // 2, 3 and back to 2 when row 1 is unticked. Even the link span stays silent.
        adapter.selectSingleMessage(1);
        idle();
        assertTrue(adapter.isMultiSelectMode());
        assertTrue(((CheckBox) row(1).findViewById(R.id.cb_select)).isChecked());
        row(0).performClick();
        row(2).findViewById(R.id.fl_content).performClick();
        row(1).performClick();
        TextView link = row(0).findViewById(R.id.tv_content);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);

        assertTrue(((CheckBox) row(0).findViewById(R.id.cb_select)).isChecked());
        assertFalse(((CheckBox) row(1).findViewById(R.id.cb_select)).isChecked());
        assertEquals(Arrays.asList("c1", "c3"), Arrays.asList(adapter.getSelectedMessages().get(0).getClientSeq(), adapter.getSelectedMessages().get(1).getClientSeq()));
        assertEquals(Arrays.asList(1, 2, 3, 2), counts);
        assertTrue(calls.isEmpty());

        // Leaving the mode hides the check boxes but keeps both selected messages.
        adapter.exitMultiSelect();
        idle();
        assertFalse(shown(0, R.id.cb_select));
        assertEquals(2, adapter.getSelectedMessages().size());
    }

    @Test
    public void selectAllSkipsNoticesCardsAndGameStickers() {
        List<MessageModel> messages = new ArrayList<>();
        // Starting at index 1, only the image (1) and the file (5) are taken, and the type-0 text
        // at index 0 lies before the start. The type 18 entry gets real record JSON, while the
        // others get empty objects.
        int[] types = {0, 19, -1, 1, 6, 8, 9, 15, 20, 16, 21, 100, 18, 5};
        String record = new Gson().toJson(MergeForwardMessage.obtain(0, "record", new ArrayList<>()));
        for (int i = 0; i < types.length; i++) messages.add(msg("c" + i, types[i], types[i] == 18 ? record : "{}", false, i));
        ChatListExtAdapter adapter = show(messages, false);

        adapter.selectAllFrom(1);

        List<Integer> selected = new ArrayList<>();
        for (MessageModel m : adapter.getSelectedMessages()) selected.add(m.getMessageType());
        assertEquals(Arrays.asList(1, 5), selected);
        // The counts report 0 first, then the final 2.
        assertEquals(Arrays.asList(0, 2), counts);
    }

    @Test
    public void selectionStopsAtOneHundred() {
        List<MessageModel> messages = new ArrayList<>();
        for (int i = 0; i < 102; i++) messages.add(text("c" + i, "m" + i, false));
        ChatListExtAdapter adapter = show(messages, false);

        // With 102 messages, selecting from 0 stops at 100 and shows the limit toast.
        adapter.selectAllFrom(0);
        assertEquals(100, adapter.getSelectedMessages().size());
        assertEquals("You can select up to 100 messages", ShadowToast.getTextOfLatestToast());

        adapter.selectSingleMessage(0);
        for (int i = 1; i < 100; i++) assertTrue(adapter.onItemSelectChange(true, i));
        // The toast is cleared, so the toast read below can only come from tapping row 101. That
        // tap must be refused and leave the row unticked.
        ShadowToast.reset();
        list.scrollToPosition(101);
        idle();
        row(101).performClick();
        assertFalse(((CheckBox) row(101).findViewById(R.id.cb_select)).isChecked());
        assertEquals(100, adapter.getSelectedMessages().size());
        assertEquals("You can select up to 100 messages", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownGameStickerRollsOnceThenShowsItsResult() {
        List<String> rolls = new ArrayList<>();
        ChatListExtAdapter adapter = show(new ArrayList<>(), false);
        // Only the own dice message in its pending state (-1) asks the listener to roll. Binding
        // it again through notifyDataSetChanged does not ask a second time.
        adapter.setOnGameMsgListener((id, message) -> rolls.add(id));
        adapter.addMessage(msg("c1", 21, "{\"gameType\":1,\"result\":\"4\",\"status\":\"-1\"}", true, 0));
        adapter.addMessage(msg("c2", 21, "{\"gameType\":1,\"result\":\"2\",\"status\":\"-1\"}", false, 0));
        idle();
        adapter.notifyDataSetChanged();
        idle();
        assertEquals(Arrays.asList("c1"), rolls);
        // While pending, the row shows the dice and an ellipsis. A content update with status 1
        // for the same client seq then shows the result 4.
        assertEquals("🎲 …", text(0, R.id.tv_content));

        adapter.updateMessageContent(msg("c1", 21, "{\"gameType\":1,\"result\":\"4\",\"status\":\"1\"}", true, 0));
        idle();
        assertEquals("🎲 4", text(0, R.id.tv_content));
    }

    @Test
    public void statusUpdateShowsFailureServerIdAndTranslation() {
        MessageModel sending = msg("c1", 0, "{\"content\":\"hi\"}", true, 0);
        sending.setMsgStatus(1);
        ChatListExtAdapter adapter = show(new ArrayList<>(Arrays.asList(sending, text("c2", "x", false))), false);
        // Status 1 on an own message shows the sending spinner.
        assertTrue(shown(0, R.id.pb_sending));

        MessageModel update = msg("c1", 0, "{\"content\":\"hi\",\"sendTranslation\":\"salut\"}", true, 0);
        update.setsMsgId("s1");
        // After this update the spinner is gone, the resend icon shows, the send translation salut
        // appears and the new server id s1 is copied onto the stored message.
        adapter.updateMessageStatus(update, 3, 2);
        idle();

        assertFalse(shown(0, R.id.pb_sending));
        assertTrue(shown(0, R.id.iv_resend));
        assertEquals("salut", text(0, R.id.tv_translate));
        assertEquals("s1", adapter.getMessageAt(0).getsMsgId());
        // An update with an empty server id keeps s1. This call switches the translation line to
        // its failure text, and tapping that line reports click type 8.
        update.setsMsgId("");
        adapter.updateMessageStatus(update, 2, 3);
        idle();
        assertEquals("s1", adapter.getMessageAt(0).getsMsgId());
        assertEquals("Translation failed, tap to retry", text(0, R.id.tv_translate));
        row(0).findViewById(R.id.tv_translate).performClick();
        assertEquals(Arrays.asList("click 0 -1 8 null"), calls);
    }

    @Test
    public void contentUpdateRedrawsTheRow() {
        MessageModel voice = msg("c1", 4, "{\"duration\":3}", false, 0);
        ChatListExtAdapter adapter = show(new ArrayList<>(Arrays.asList(voice)), false);

        // A separate model with the same client seq and its voice content set to playing;
        // updateMessageContent redraws the row with the pause mark.
        MessageModel playing = msg("c1", 4, "{\"duration\":3}", false, 0);
        ((com.melvavel.jimsdk.jetim.model.content.chat.MsgVoiceContent) playing.getMessageTypeBaseModel()).setPlaying(true);
        adapter.updateMessageContent(playing);
        idle();

        assertEquals("❚❚ 3\"", text(0, R.id.tv_voice));
    }

    @Test
    public void readCountsShowPerChatKind() {
        // Gold needs 100 points and Iron 0. Bob's activity score of 150 clears Gold's 100, so his
        // row shows Gold once activity is enabled.
        GroupActiveConfigurationApi.Result config = new Gson().fromJson(
                "{\"levels\":[{\"levelName\":\"Gold\",\"integral\":100},{\"levelName\":\"Iron\",\"integral\":0}]}", GroupActiveConfigurationApi.Result.class);
        com.melvavel.base.utils.SpManager.getInstance().setGroupActiveConfig(config);
        MessageModel mine = text("c1", "hi", true);
        mine.setChatType(1);
        MessageModel theirs = text("c2", "yo", false);
        theirs.setActivityScore(150);
        ChatListExtAdapter group = show(new ArrayList<>(Arrays.asList(mine, theirs)), true);
        group.setActiveEnabled(true);
        group.notifyDataSetChanged();
        // In a group, the own message shows read counts as read/total, here 2/5. Tapping a level
        // reports click type 9.
        group.updateReadCount("c1", 2, 5);
        idle();
        assertEquals("2/5 read", text(0, R.id.tv_read));
        assertEquals("Bob", text(1, R.id.tv_name));
        assertEquals("Gold", text(1, R.id.tv_level));
        row(1).findViewById(R.id.tv_level).performClick();
        assertEquals(Arrays.asList("click 1 -1 9 null"), calls);

        // A single chat shows Unread until a read update, then just Read with no counts. It hides
        // sender names, and as a file helper it hides the read label.
        ChatListExtAdapter single = show(new ArrayList<>(Arrays.asList(text("c1", "hi", true))), false);
        assertEquals("Unread", text(0, R.id.tv_read));
        single.updateReadCount("c1", 0, 9);
        idle();
        assertEquals("Read", text(0, R.id.tv_read));
        assertFalse(shown(0, R.id.tv_name));
        single.setFileHelper(true);
        single.notifyDataSetChanged();
        idle();
        assertFalse(shown(0, R.id.tv_read));
    }

    @Test
    public void upsertReplacesOrAppendsAndHistoryGoesOnTop() {
        ChatListExtAdapter adapter = show(new ArrayList<>(Arrays.asList(text("c1", "one", false))), false);
        // What the list is told: a replaced row changed, an appended one was inserted.
        List<String> notified = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notified.add("changed " + positionStart + "+" + itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notified.add("inserted " + positionStart + "+" + itemCount);
            }
        });

        // Upsert matches by client seq. Replacing c1 returns false and notifies a change at 0,
        // while the new c2 returns true and is inserted at 1. History goes in at 0, and addMessage
        // then appends at 3 because the list already holds three.
        assertFalse(adapter.upsertMessage(text("c1", "one edited", false)));
        assertTrue(adapter.upsertMessage(text("c2", "two", true)));
        adapter.addHistoryMessages(Arrays.asList(text("c0", "zero", false)));
        adapter.addMessage(text("c3", "three", false));
        idle();

        assertEquals(Arrays.asList("changed 0+1", "inserted 1+1", "inserted 0+1", "inserted 3+1"), notified);
        assertEquals(4, list.getChildCount());
        assertEquals("zero", text(0, R.id.tv_content));
        assertEquals("one edited", text(1, R.id.tv_content));
        assertEquals("two", text(2, R.id.tv_content));
        assertEquals("three", text(3, R.id.tv_content));
    }

    @Test
    public void highlightFlashesTheRowOnceAndEndsHidden() {
        ChatListExtAdapter adapter = show(new ArrayList<>(Arrays.asList(text("c1", "a", false), text("c2", "b", false))), false);
        // Both highlight views start opaque, so the test can tell a flash that fades to 0 from a
        // row that was left alone.
        row(0).findViewById(R.id.v_highlight).setAlpha(1f);
        row(1).findViewById(R.id.v_highlight).setAlpha(1f);

        adapter.setHighlightPosition(1);
        adapter.notifyItemChanged(1);
        adapter.notifyItemChanged(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(0f, row(1).findViewById(R.id.v_highlight).getAlpha(), 0.001);
        assertEquals(1f, row(0).findViewById(R.id.v_highlight).getAlpha(), 0.001);
        // The highlight position is back at -1 after the flash.
        assertEquals(-1, adapter.highlightPosition);
    }
}
