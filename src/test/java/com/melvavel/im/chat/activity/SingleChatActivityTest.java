/*
 * Drives SingleChatActivity under Robolectric with two sessions on the same server: ALICE is the
 * app's user, and BOB has a separate IMCore and MessageManager. Each test either acts on the
 * screen and checks what BOB's store received, or sends from BOB and checks what the open chat
 * lists. The helpers open the chat the way the app does, read the private binding by reflection,
 * type and send text, search the view tree for a label and long-press a row to open its message
 * menu. Sends, receipts and server replies arrive asynchronously. Most steps therefore idle the
 * main looper or call await before asserting. The tests cover sending, the long-press menu,
 * multi-select, media, recall, translation, paging, links and chat management.
 */
package com.melvavel.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgVoiceContent;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import java.io.FileOutputStream;
import java.util.List;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.melvavel.base.ScreenTestBase;
import com.melvavel.base.activity.NetworkDetectionActivity;
import com.melvavel.base.message.MessageTranslateManage;
import com.melvavel.base.translate.TranslateEntity;
import com.melvavel.base.translate.TranslateManager;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.databinding.ActivityBaseChatBinding;
import com.melvavel.im.chat.viewholder.BaseMessageHolder;
import com.melvavel.im.chat.bean.StickersBean;
import com.melvavel.jimsdk.jetim.builder.MessageModelBuilder;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgTextContent;
import com.melvavel.jimsdk.jetim.utils.OIMMsgBeanConverterUtils;
import com.melvavel.jimsdk.jetim.utils.ViewTypeConvert;
import com.owen.im.OIM;
import com.owen.im.internal.MessageManager;
import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.GroupMemberManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/** The one-to-one chat between two signed-in users: what one sends the other's open chat shows. */
@RunWith(RobolectricTestRunner.class)
public class SingleChatActivityTest extends ScreenTestBase {
    /**
     * User ids of the two accounts. BOB's store files this chat under ALICE, and the app's own
     * store files it under BOB, as the lookups below show.
     */
    static final String ALICE = "100000001", BOB = "100000002";
    /**
     * BOB's message store and sender, built in twoUsers on bobCore. Tests read it to see what
     * reached the peer, and use it to send as BOB.
     */
    MessageManager bob;
    /**
     * BOB's session, kept apart from the app's OIM instance. It is also used to post the
     * schedule-delete request.
     */
    IMCore bobCore;

    /**
     * Runs before each test. ALICE is signed in and connected first, then BOB's core is signed in,
     * connected and awaited until its event log holds status:1, so no test starts before BOB's
     * session has reported that event.
     */
    @Before
    public void twoUsers() throws Exception {
        signIn("alice");
        connect();
        Events bobEvents = new Events();
        bobCore = signedIn(new IMCore(), "bob", bobEvents);
        // The message manager is given a group member manager on the same core, so both share
        // bobCore.
        bob = new MessageManager(bobCore, new GroupMemberManager(bobCore));
        // Connects only after signedIn has set up the core with BOB's account and event sink.
        bobCore.connect(tcpUrl());
        await(() -> bobEvents.seen.contains("status:1"));
    }

    /**
     * Opens the chat as a user would. A plain host activity calls start, and the intent it fires
     * is launched as SingleChatActivity. The wait on the loading view means every test starts once
     * the loading state has ended.
     */
    SingleChatActivity open() throws Exception {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        SingleChatActivity.start(app, BOB, "Bob", "");
        SingleChatActivity chat = launch(SingleChatActivity.class, shadowOf(app).getNextStartedActivity());
        await(() -> b(chat).loadingView.getVisibility() == View.GONE);
        return chat;
    }

    /**
     * Sends text as BOB to ALICE and returns BOB's stored copy. It returns only once that copy has
     * a non-empty getsMsgId, so callers can use the server id for recall or receipts.
     */
    MsgBean fromBob(String text) throws Exception {
        // The JSON body is built by plain concatenation, so text must not contain quotes or
        // backslashes.
        MsgBean m = MsgBean.obtainReceived(ALICE, MsgBean.getFpMsgId(), "", null, 0, 0,
                "{\"content\":\"" + text + "\"}", System.currentTimeMillis());
        m.setSendStatus(1);
        bob.sendMessage(m);
        // A lookup by client sequence alone could return the copy before its server id is filled
        // in. That is why the empty check is needed too.
        await(() -> bob.getMessageById(ALICE, m.getClientSeq()) != null && !bob.getMessageById(ALICE, m.getClientSeq()).getsMsgId().isEmpty());
        return bob.getMessageById(ALICE, m.getClientSeq());
    }

    /**
     * The binding lives in the private field mBinding and is read by reflection, so renaming that
     * field breaks every test here.
     */
    static ActivityBaseChatBinding b(BaseChatActivity chat) {
        return ReflectionHelpers.getField(chat, "mBinding");
    }

    /**
     * Casts without checking, so it works only on text messages. A row of any other type throws
     * ClassCastException.
     */
    static String text(MessageModel m) {
        return ((MsgTextContent) m.getMessageTypeBaseModel()).getContent();
    }

    /**
     * Fills the bottom bar's input, clicks send, then idles the main looper so the posted UI work
     * runs. The network send may still be pending, which is why tests then wait on the message
     * status.
     */
    static void send(BaseChatActivity chat, String text) {
        b(chat).chatBottomBar.getInput().setText(text);
        chat.findViewById(R.id.bottom_send_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for a TextView whose text equals text exactly, returning null if none
     * matches. Children are visited from last to first, so when several views match, the one drawn
     * on top is returned.
     */
    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Left edge of the view in screen coordinates, used to compare where the avatar and the bubble
     * sit.
     */
    static int x(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[0];
    }

    /**
     * Clicks the view carrying this label anywhere in the activity's window, then idles the
     * looper. If no view has the label, the test fails with the label as the message.
     */
    static void clickText(Activity activity, String text) {
        TextView view = findText(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scrolls first because findViewHolderForAdapterPosition returns null for rows that are not
     * laid out. It then long-presses the row's content area to open the message menu.
     */
    static void longPress(BaseChatActivity chat, int position) {
        b(chat).rvMsgData.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        BaseMessageHolder holder = (BaseMessageHolder) b(chat).rvMsgData.findViewHolderForAdapterPosition(position);
        holder.flContent.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the title, the guard against empty input, a send reaching BOB, a reply from BOB
     * appearing, which side each bubble is drawn on, and read receipts in both directions.
     */
    @Test
    public void sendTextReceiveAndReadReceipts() throws Exception {
        SingleChatActivity chat = open();
        assertEquals("Bob", b(chat).tvNickname.getText().toString());
        // Whitespace alone counts as empty: a toast appears and nothing is added to messageList.
        send(chat, "   ");
        assertEquals("Cannot send an empty message", ShadowToast.getTextOfLatestToast());
        assertTrue(chat.messageList.isEmpty());

        send(chat, "hello bob");
        // Status 2 is the value every test awaits after a send. Waiting for it here means mine has
        // its server id before the receipt below uses it.
        await(() -> chat.messageList.size() == 1 && chat.messageList.get(0).getMsgStatus() == 2);
        MessageModel mine = chat.messageList.get(0);
        assertEquals("hello bob", text(mine));
        await(() -> bob.getMessageById(ALICE, mine.getClientSeq()) != null);

        MsgBean in = fromBob("hi alice");
        await(() -> chat.messageList.size() == 2);
        assertEquals("hi alice", text(chat.messageList.get(1)));
        assertNotNull(findText(b(chat).rvMsgData, "hi alice"));
        // Own messages are drawn on the other side: the avatar right of the bubble.
        BaseMessageHolder own = (BaseMessageHolder) b(chat).rvMsgData.findViewHolderForAdapterPosition(0);
        BaseMessageHolder received = (BaseMessageHolder) b(chat).rvMsgData.findViewHolderForAdapterPosition(1);
        assertTrue(x(own.ivAvatar) > x(own.flContent));
        assertTrue(x(received.ivAvatar) < x(received.flContent));

        // Alice's open chat reports what she read; Bob's read receipt marks her message read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The idleFor above advances the looper clock by two seconds first. Without it, work the
        // chat has posted would not run, and this wait could not see read status 1 at BOB.
        await(() -> bob.getMessageById(ALICE, in.getClientSeq()).getReadStatus() == 1);
        // BOB's receipt lists ALICE's message by its server id, in a JSON array built by
        // concatenation.
        bob.sendMessageNoCache(MsgBean.obtainUnReadMessages(ALICE, false, "[\"" + mine.getsMsgId() + "\"]"));
        await(() -> chat.messageList.get(0).isRead());
    }

    @Test
    public void menuCopyQuoteCollectRecallDelete() throws Exception {
        SingleChatActivity chat = open();
        send(chat, "first");
        send(chat, "second");
        await(() -> chat.messageList.size() == 2 && chat.messageList.get(1).getMsgStatus() == 2);

        longPress(chat, 0);
        clickText(chat, "Copy");
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold exactly the message text, with no prefix or formatting.
        assertEquals("first", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        longPress(chat, 0);
        clickText(chat, "Quote");
        assertEquals(View.VISIBLE, b(chat).chatBottomBar.getQuoteContent().getVisibility());
        // quoteModel must be the very model at row 0, and the bar's quote preview must be shown.
        assertEquals(chat.messageList.get(0), chat.quoteModel);
        send(chat, "reply");
        await(() -> chat.messageList.size() == 3 && chat.messageList.get(2).getMsgStatus() == 2);
        // Sending the reply clears quoteModel, so the next message is not quoted again.
        assertEquals(null, chat.quoteModel);
        // Reads the reply from the app's own store, filed under BOB, and converts it. This
        // confirms that the quote id was persisted, not just set on the row in memory.
        MessageModel stored = OIMMsgBeanConverterUtils.toMessageModel(OIM.getInstance().getMessageManager().getMessageById(BOB, chat.messageList.get(2).getClientSeq()));
        assertEquals(chat.messageList.get(0).getsMsgId(), stored.getQuoteID());
        // The reply row's adapter view type maps back to message type 500.
        assertEquals(500, ViewTypeConvert.toMessageType(chat.adapter.getItemViewType(2)));

        longPress(chat, 0);
        clickText(chat, "Collect");
        await(() -> "Collected".equals(ShadowToast.getTextOfLatestToast()));

        longPress(chat, 1);
        // Recall asks for confirmation. After OK the list drops from three rows to two.
        clickText(chat, "Recall");
        clickText(chat, "OK");
        await(() -> chat.messageList.size() == 2);

        longPress(chat, 0);
        // Delete for me on the first row leaves a single message.
        clickText(chat, "Delete");
        clickText(chat, "Delete for me");
        await(() -> chat.messageList.size() == 1);
    }

    @Test
    public void menuShareLinksStickerAndEarpiece() throws Exception {
        SingleChatActivity chat = open();
        send(chat, "see https://example.com/a");
        File voice = new File(chat.getCacheDir(), "voice.m4a");
        // A few bytes are written so the voice path points at an existing file.
        Files.write(voice.toPath(), "voice".getBytes());
        chat.sendStickerMessage(new com.google.gson.Gson().fromJson("{\"stickerId\":\"st1\",\"packageId\":\"pk1\",\"name\":\"Hello\"}", StickersBean.class));
        chat.sendMessage(MessageModelBuilder.getInstance().buildVoiceMessage(voice.getPath()));
        // All three must reach status 2 before any menu is used. Rows 0, 1 and 2 are assumed to
        // hold the text, sticker and voice in the order they were sent.
        await(() -> chat.messageList.size() == 3 && chat.messageList.stream().allMatch(m -> m.getMsgStatus() == 2));

        longPress(chat, 0);
        clickText(chat, "Share");
        Intent share = shadowOf(chat).getNextStartedActivity();
        assertEquals(274, share.getIntExtra("action", 0));
        // msgFp carries the client sequence, not the server id, next to action 274.
        assertEquals(chat.messageList.get(0).getClientSeq(), share.getStringExtra("msgFp"));
        longPress(chat, 0);
        clickText(chat, "Links");
        clickText(chat, "https://example.com/a");
        // Links lists the URLs found in the message. Picking one fills the URL field of the link
        // editor with it.
        assertEquals("https://example.com/a", ((EditText) chat.findViewById(R.id.et_link_url)).getText().toString());

        longPress(chat, 1);
        clickText(chat, "Add sticker");
        // Add sticker on the sticker row reports success by toast, which is awaited because it
        // arrives asynchronously.
        await(() -> "Added successfully".equals(ShadowToast.getTextOfLatestToast()));
        longPress(chat, 1);
        clickText(chat, "Sticker package");
        // Sticker package opens StickersPackageActivity.
        assertEquals(StickersPackageActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

        longPress(chat, 2);
        clickText(chat, "Earpiece");
        // Earpiece on the voice row answers at once with a toast, so no wait is needed.
        assertEquals("Playing through the earpiece", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void multiSelectForwardAndDelete() throws Exception {
        SingleChatActivity chat = open();
        send(chat, "one");
        send(chat, "two");
        await(() -> chat.messageList.size() == 2 && chat.messageList.get(1).getMsgStatus() == 2);
        longPress(chat, 0);
        // Select enters multi-select with the pressed row already chosen. Tapping row 1 adds the
        // second row, so the delete label counts 2.
        clickText(chat, "Select");
        assertEquals(View.VISIBLE, b(chat).bottomMultiLl.getVisibility());
        b(chat).rvMsgData.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Delete (2)", b(chat).deleteTv.getText().toString());

        b(chat).singleForwardTv.performClick();
        Intent forward = shadowOf(chat).getNextStartedActivity();
        assertEquals(275, forward.getIntExtra("action", 0));
        assertEquals(2, forward.getStringArrayListExtra("msgFpList").size());
        // The default of true makes a missing isMergeMsg extra fail, so the forward must say
        // explicitly that the messages are not merged.
        assertFalse(forward.getBooleanExtra("isMergeMsg", true));

        b(chat).deleteTv.performClick();
        clickText(chat, "Delete for me");
        await(() -> chat.messageList.isEmpty());
        // Deleting the whole selection empties the list and leaves multi-select, which hides the
        // multi-select bottom bar.
        assertEquals(View.GONE, b(chat).bottomMultiLl.getVisibility());
    }

    @Test
    public void sendFileFailedUploadAndResend() throws Exception {
        SingleChatActivity chat = open();
        File file = new File(chat.getFilesDir(), "notes.txt");
        Files.write(file.toPath(), "some notes".getBytes());
        // Bottom menu item 1003 leads to FileSelectorActivity, as the wait below checks.
        chat.onBottomMenuClick(1003);
        Intent[] picker = new Intent[1];
        // The picker starts asynchronously, so the wait keeps polling for started-for-result
        // intents. It holds the last one it saw in a one-element array, which the lambda is
        // allowed to write.
        await(() -> {
            ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
            if (started != null) picker[0] = started.intent;
            return picker[0] != null && FileSelectorActivity.class.getName().equals(picker[0].getComponent().getClassName());
        });
        ArrayList<String> paths = new ArrayList<>(Collections.singletonList(file.getPath()));
        // Returns the chosen path under pathList, the extra the chat reads back.
        shadowOf(chat).receiveResult(picker[0], Activity.RESULT_OK, new Intent().putStringArrayListExtra("pathList", paths));
        // The file is deleted right after the result is delivered. assertTrue also confirms that
        // the file existed until then.
        assertTrue(file.delete());
        await(() -> chat.messageList.size() == 1 && chat.messageList.get(0).getMsgStatus() == 3);

        Files.write(file.toPath(), "some notes".getBytes());
        BaseMessageHolder holder = (BaseMessageHolder) b(chat).rvMsgData.findViewHolderForAdapterPosition(0);
        // The resend control on the failed row asks for confirmation before sending again.
        holder.ivResend.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickText(chat, "OK");
        await(() -> chat.messageList.size() == 1 && chat.messageList.get(0).getMsgStatus() == 2);
        String sent = chat.messageList.get(0).getClientSeq();
        await(() -> bob.getMessageById(ALICE, sent) != null);
        MsgBean atBob = bob.getMessageById(ALICE, sent);
        assertEquals(5, atBob.getMessageType());
        assertTrue(atBob.getContent().contains("/api/oss/file/"));
    }

    @Test
    public void sendVoicePhotoAndVideoAndPlayTheVoice() throws Exception {
        SingleChatActivity chat = open();
        // The permission is granted before the audio button is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        chat.findViewById(R.id.bottom_send_audio).performClick();
        // Two hundred milliseconds of looper time let the record panel show, so record_button can
        // be found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        View record = chat.findViewById(R.id.record_button);
        // The button is held down for 2.5 seconds of looper time before the finger is lifted.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // What the device's recorder writes.
        File voice = ReflectionHelpers.getField(record, "file");
        // The button's private field file is read by reflection. Bytes are written there before
        // ACTION_UP ends the recording and sends it.
        Files.write(voice.toPath(), "voice".getBytes());
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        await(() -> chat.messageList.size() == 1 && chat.messageList.get(0).getMsgStatus() == 2);
        // The voice row has type 4, which the loop below expects at BOB for row 0.
        assertEquals(4, chat.messageList.get(0).getMessageType());

        // The picker's config is captured before the menu is opened. The wait then requires a new
        // instance with a result listener, so the listener used below belongs to this chat and not
        // to an earlier test.
        SelectorConfig before = SelectorProviders.getInstance().getSelectorConfig();
        chat.onBottomMenuClick(1000);
        await(() -> SelectorProviders.getInstance().getSelectorConfig() != before && SelectorProviders.getInstance().getSelectorConfig().onResultCallListener != null);
        File photo = new File(chat.getFilesDir(), "photo.png"), video = new File(chat.getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The photo is a real 8 by 8 PNG, while the video file holds only a few text bytes.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Files.write(video.toPath(), "video".getBytes());
        // ShadowMediaMetadataRetriever is given a frame at time 0 for the video path, so a frame
        // can be read from it.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video.getPath()), 0, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        LocalMedia pickedPhoto = LocalMedia.generateLocalMedia(photo.getPath(), "image/png"), pickedVideo = LocalMedia.generateLocalMedia(video.getPath(), "video/mp4");
        pickedPhoto.setRealPath(photo.getPath());
        pickedVideo.setRealPath(video.getPath());
        // Both picks carry their real paths and are handed straight to the listener, as if the
        // picker had returned them.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(new ArrayList<>(List.of(pickedPhoto, pickedVideo)));
        // The picker's double-tap guard keeps its time (on the test clock) across tests.
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
        // Row 0 is the voice message. Rows 1 and 2 are the photo and video in the order they were
        // picked.
        await(() -> chat.messageList.size() == 3 && chat.messageList.get(1).getMsgStatus() == 2 && chat.messageList.get(2).getMsgStatus() == 2);
        for (int i = 0; i < 3; i++) {
            String sent = chat.messageList.get(i).getClientSeq();
            await(() -> bob.getMessageById(ALICE, sent) != null);
            // Expected types by row: 4 for row 0, 1 for row 1, 2 for row 2. Every one must reach
            // BOB with content that has a server file path.
            assertEquals(new int[]{4, 1, 2}[i], bob.getMessageById(ALICE, sent).getMessageType());
            assertTrue(bob.getMessageById(ALICE, sent).getContent().contains("/api/oss/file/"));
        }

        b(chat).rvMsgData.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        b(chat).rvMsgData.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // A tapped photo opens in the viewer. FileProvider keeps the roots of the first test's app for good.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(androidx.core.content.FileProvider.class, "sCache").clear();
        ((BaseMessageHolder) b(chat).rvMsgData.findViewHolderForAdapterPosition(1)).flContent.performClick();
        await(() -> {
            Intent viewer = shadowOf(chat).getNextStartedActivity();
            return viewer != null && "image/*".equals(viewer.getType());
        });
        // The MediaPlayer shadow is told that the voice file lasts 1000 ms with no preparation
        // delay. Playback then ends within the two seconds idled below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The voice content model carries the playing state checked before and after the idle.
        MsgVoiceContent played = (MsgVoiceContent) chat.messageList.get(0).getMessageTypeBaseModel();
        ((BaseMessageHolder) b(chat).rvMsgData.findViewHolderForAdapterPosition(0)).flContent.performClick();
        // Playing starts on the tap itself, with no idling in between.
        assertTrue(played.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(played.isPlaying());
        // A tapped video opens in the viewer too.
        b(chat).rvMsgData.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idle();
        ((BaseMessageHolder) b(chat).rvMsgData.findViewHolderForAdapterPosition(2)).flContent.performClick();
        await(() -> {
            Intent viewer = shadowOf(chat).getNextStartedActivity();
            return viewer != null && "video/*".equals(viewer.getType());
        });
    }

    @Test
    public void thePeersRecallAndScheduledDeleteRemoveMessages() throws Exception {
        SingleChatActivity chat = open();
        MsgBean oops = fromBob("oops");
        fromBob("keep");
        fromBob("more");
        fromBob("last");
        await(() -> chat.messageList.size() == 4);
        // The recall's result callback is ignored. The outcome is checked on the chat instead.
        bob.withdrawMessage(oops, (clientSeq, ok) -> { });
        // The recalled message is matched by server id, which is why fromBob waits until that id
        // is set.
        await(() -> chat.messageList.stream().noneMatch(m -> oops.getsMsgId().equals(m.getsMsgId())));
        await(() -> findText(b(chat).rvMsgData, "Bob recalled a message") != null);
        // With the recalled message gone, what was the second message is now at index 0.
        assertEquals("keep", text(chat.messageList.get(0)));
        // The rows after the recalled one move up, each still showing its own message.
        assertNotNull(findText(b(chat).rvMsgData, "last"));

        // An older page with a message of eight days ago, then bob has the chat's messages deleted after seven days.
        MsgBean old = MsgBean.obtainReceived(BOB, MsgBean.getFpMsgId(), "1", BOB, 0, 0, "{\"content\":\"old\"}", System.currentTimeMillis() - 8 * 86400000L);
        // The old message is both stored, so the schedule can remove it from the store, and passed
        // to the history callback, which puts it at index 0.
        OIM.getInstance().getMessageManager().insertMessage(old);
        chat.historyCallback.onHistoryLoaded(Collections.singletonList(old), false);
        assertEquals("old", text(chat.messageList.get(0)));
        // The schedule is posted over BOB's session for the chat with ALICE, using the request
        // helper from GroupChatActivityTest.
        GroupChatActivityTest.post(bobCore, "/api/chat/schedule/set", "{\"chatId\":\"" + ALICE + "\",\"days\":7}");
        // Back to four rows with keep first: the eight-day-old row is gone and the recent ones
        // stay.
        await(() -> chat.messageList.size() == 4 && "keep".equals(text(chat.messageList.get(0))));
        assertNull(OIM.getInstance().getMessageManager().getMessageById(BOB, old.getClientSeq()));
    }

    @Test
    public void aSendWhoseTranslationFailedIsResentTranslated() throws Exception {
        TranslateManager.getInstance().saveRealtimeTranslateConfig(ALICE, BOB, "google", "Google", "xx", "None");
        TranslateManager.getInstance().setRealtimeTranslateOpen(ALICE, BOB, true);
        // The finally block switches realtime translation off even when an assertion fails, so the
        // setting does not carry into other tests.
        try {
            SingleChatActivity chat = open();
            send(chat, "hello");
            await(() -> chat.messageList.size() == 1 && chat.messageList.get(0).getTranslateStatus() == 3 && chat.messageList.get(0).getMsgStatus() == 3);
            b(chat).rvMsgData.scrollToPosition(0);
            shadowOf(Looper.getMainLooper()).idle();
            ((BaseMessageHolder) b(chat).rvMsgData.findViewHolderForAdapterPosition(0)).tvTranslate.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(findText(chat.getWindow().getDecorView(), "Resend this message?"));
            // Back from the settings with a known language, the resend is translated and sent.
            TranslateManager.getInstance().saveRealtimeTranslateConfig(ALICE, BOB, "google", "Google", "en", "English");
            // Called before OK, so the resend works from the English config just saved.
            chat.refreshTranslateIcon();
            clickText(chat, "OK");
            await(() -> chat.messageList.size() == 1 && chat.messageList.get(0).getMsgStatus() == 2);
            String sent = chat.messageList.get(0).getClientSeq();
            await(() -> bob.getMessageById(ALICE, sent) != null);
            // BOB receives the translated text, marked with its language code.
            assertTrue(bob.getMessageById(ALICE, sent).getContent().contains("[en] hello"));
        } finally {
            TranslateManager.getInstance().setRealtimeTranslateOpen(ALICE, BOB, false);
        }
    }

    @Test
    public void translateReceivedMessage() throws Exception {
        SingleChatActivity chat = open();
        fromBob("bonjour");
        await(() -> chat.messageList.size() == 1);
        longPress(chat, 0);
        clickText(chat, "Translate");
        assertEquals(TranslateSettingActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

        // A language the server does not know fails with a toast.
        TranslateEntity entity = new TranslateEntity();
        entity.setTranslateChannelCode("google");
        entity.setTranslateLanguageCode("xx");
        entity.setTranslateLanguageName("None");
        TranslateManager.getInstance().saveTranslateConfig(ALICE, BOB, entity);
        // Each save is followed by refreshTranslateConfig, so MessageTranslateManage works from
        // the entity just saved.
        MessageTranslateManage.getInstance().refreshTranslateConfig(ALICE, BOB);
        longPress(chat, 0);
        clickText(chat, "Translate");
        await(() -> chat.messageList.get(0).getTranslateStatus() == 3);
        await(() -> "Operation failed".equals(ShadowToast.getTextOfLatestToast()));

        entity.setTranslateLanguageCode("en");
        entity.setTranslateLanguageName("English");
        TranslateManager.getInstance().saveTranslateConfig(ALICE, BOB, entity);
        MessageTranslateManage.getInstance().refreshTranslateConfig(ALICE, BOB);
        ((BaseMessageHolder) b(chat).rvMsgData.findViewHolderForAdapterPosition(0)).tvTranslate.performClick();
        // Status 2 and then the rendered text are awaited separately, because the row may be
        // redrawn after the status changes.
        await(() -> chat.messageList.get(0).getTranslateStatus() == 2);
        await(() -> findText(b(chat).rvMsgData, "[en] bonjour") != null);

        longPress(chat, 0);
        clickText(chat, "Hide translation");
        assertEquals(0, chat.messageList.get(0).getTranslateStatus());
    }

    @Test
    public void pagingAndJumpToMessage() throws Exception {
        MsgBean first = fromBob("message 0");
        for (int i = 1; i < 30; i++) fromBob("message " + i);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SingleChatActivity.start(host, BOB, "Bob", "");
        // An ActivityController is used instead of launch, so the test can deliver a new intent
        // and destroy the chat.
        ActivityController<SingleChatActivity> controller = Robolectric.buildActivity(SingleChatActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        SingleChatActivity chat = controller.get();
        await(() -> !chat.messageList.isEmpty());
        // The first page's size is kept, because later openings are expected to load the same
        // page.
        int page = chat.messageList.size();
        assertTrue(page < 30);
        assertEquals("message 29", text(chat.messageList.get(page - 1)));
        // A chat open already jumps when asked again for a message (singleTop: a new intent).
        MessageModel jump = OIMMsgBeanConverterUtils.toMessageModel(OIM.getInstance().getMessageManager().getMessageById(BOB, first.getClientSeq()));
        // Started from the open chat itself, and the intent is delivered through newIntent, so the
        // same instance must move its list to begin at message 0.
        SingleChatActivity.startWithJumpMessage(chat, BOB, "Bob", "", jump);
        controller.newIntent(shadowOf(chat).getNextStartedActivity());
        await(() -> "message 0".equals(text(chat.messageList.get(0))));
        // Destroyed, so the next launch makes a fresh instance.
        controller.destroy();
        // Opened straight at a message, the chat loads the newest page, then locates it.
        SingleChatActivity.startWithJumpMessage(host, BOB, "Bob", "", jump);
        controller = Robolectric.buildActivity(SingleChatActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        SingleChatActivity opened = controller.get();
        await(() -> opened.messageList.size() == page);
        // Going to the bottom before then reloads the newest page, while the list may still be scrolled.
        opened.onScrollBottomClick(b(opened).scrollBottomIv);
        // Scrolled 3000 pixels up while the newest page reloads. The jump must still end with
        // message 0 at the top.
        b(opened).rvMsgData.scrollBy(0, -3000);
        await(() -> opened.messageList.size() == page);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> "message 0".equals(text(opened.messageList.get(0))));
        controller.destroy();

        // A plain opening shows the first page. Pull-to-refresh then loads the rest, for 30 in all
        // with message 0 first.
        SingleChatActivity paged = open();
        await(() -> paged.messageList.size() == page);
        b(paged).srlMsg.autoRefresh();
        await(() -> paged.messageList.size() == 30);
        assertEquals("message 0", text(paged.messageList.get(0)));
        // An older page that overlaps the rows shown adds only the new one, and the row below it
        // is redrawn: a minute after its new neighbour, it no longer opens with the time.
        b(paged).rvMsgData.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // A minute older than the current first row.
        MsgBean earlier = MsgBean.obtainReceived(BOB, MsgBean.getFpMsgId(), "", BOB, 0, 0, "{\"content\":\"earlier\"}",
                paged.messageList.get(0).getMsgTime() - 60000);
        // The page holds the new message plus a copy of the current first row, so only one row is
        // added: 30 becomes 31.
        paged.historyCallback.onHistoryLoaded(List.of(earlier, OIMMsgBeanConverterUtils.toMsgBean(paged.messageList.get(0))), false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(31, paged.messageList.size());
        // Row 1, the former first row, no longer shows its time label.
        assertEquals(View.GONE, ((BaseMessageHolder) b(paged).rvMsgData.findViewHolderForAdapterPosition(1)).tvTime.getVisibility());
    }

    @Test
    public void chatLinksAndScheduledDelete() throws Exception {
        SingleChatActivity chat = open();
        b(chat).btLinkAdd.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) chat.findViewById(R.id.et_link_title)).setText("Docs");
        ((EditText) chat.findViewById(R.id.et_link_url)).setText("https://example.com/docs");
        // pop_sure_tv confirms the popup. The new title is awaited because the list updates
        // asynchronously.
        chat.findViewById(R.id.pop_sure_tv).performClick();
        await(() -> findText(b(chat).rvLink, "Docs") != null);

        b(chat).btLinkSetting.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        chat.findViewById(R.id.tv_link_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The same confirm control also confirms the deletion of the link.
        chat.findViewById(R.id.pop_sure_tv).performClick();
        await(() -> "Link deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(findText(b(chat).rvLink, "Docs"));

        b(chat).ivChatSchedule.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickText(chat, "Delete messages after 7 days");
        // scheduleDeleteEnabled becomes true only after the choice is handled, so it is awaited.
        await(() -> chat.scheduleDeleteEnabled);
    }

    @Test
    public void mentionStickerNetworkCheckAndClearHistory() throws Exception {
        SingleChatActivity chat = open();
        // Appending @ opens the mention list, where BOB is shown by his display name.
        b(chat).chatBottomBar.getInput().append("@");
        shadowOf(Looper.getMainLooper()).idle();
        clickText(chat, "Bob");
        assertTrue(b(chat).chatBottomBar.getInput().getText().toString().contains("@Bob"));
        // The mention info must hold BOB's id, not just the displayed name.
        assertTrue(b(chat).chatBottomBar.getAtInfo().toString().contains(BOB));
        b(chat).chatBottomBar.getInput().setText("");

        chat.findViewById(R.id.bottom_emoji_iv).performClick();
        chat.findViewById(R.id.emoji_search_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText search = chat.findViewById(R.id.et_search);
        search.setText("Hello");
        // The search runs on the keyboard's search action, not on each keystroke.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search's own results: the emoji panel may show a sticker of that name too.
        await(() -> findText(chat.findViewById(R.id.ll_stickers), "Hello") != null);
        findText(chat.findViewById(R.id.ll_stickers), "Hello").performClick();
        await(() -> chat.messageList.size() == 1);
        // The sticker row has message type 12.
        assertEquals(12, chat.messageList.get(0).getMessageType());

        b(chat).btNetworkDetection.performClick();
        assertEquals(NetworkDetectionActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

        b(chat).ivChatSetting.performClick();
        Intent manage = shadowOf(chat).getNextStartedActivity();
        // The manage screen is launched from the intent the chat started.
        SingleChatManageActivity manager = launch(SingleChatManageActivity.class, manage);
        clickText(manager, "Clear chat history");
        await(manager::isFinishing);
        // Clearing history finishes the manage screen with a result. Handing its result intent
        // back to the chat makes the chat empty its list.
        shadowOf(chat).receiveResult(manage, Activity.RESULT_OK, shadowOf(manager).getResultIntent());
        await(() -> chat.messageList.isEmpty());
    }

    @Test
    public void tapFileAndSender() throws Exception {
        SingleChatActivity chat = open();
        // Sent with type 5, the type the file test expects at BOB. The path has the server file
        // form.
        MsgBean m = MsgBean.obtainReceived(ALICE, MsgBean.getFpMsgId(), "", null, 0, 5,
                "{\"name\":\"plan.txt\",\"path\":\"/api/oss/file/1/plan.txt\",\"size\":4}", System.currentTimeMillis());
        m.setSendStatus(1);
        bob.sendMessage(m);
        await(() -> chat.messageList.size() == 1);
        BaseMessageHolder holder = (BaseMessageHolder) b(chat).rvMsgData.findViewHolderForAdapterPosition(0);
        holder.flContent.performClick();
        Intent detail = shadowOf(chat).getNextStartedActivity();
        assertEquals(FileDetailActivity.class.getName(), detail.getComponent().getClassName());
        // msgFp is the client sequence, so the detail screen can find the message in the local
        // store.
        assertEquals(m.getClientSeq(), detail.getStringExtra("msgFp"));

        holder.ivAvatar.performClick();
        // The received row's avatar leads to the sender, so userId is BOB.
        assertEquals(BOB, shadowOf(chat).getNextStartedActivity().getStringExtra("userId"));
    }
}
