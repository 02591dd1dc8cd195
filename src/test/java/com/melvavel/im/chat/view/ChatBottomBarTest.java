package com.melvavel.im.chat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.blankj.utilcode.util.SPUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melvavel.base.ScreenTestBase;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.adapter.EmojiFragmentAdapter;
import com.melvavel.im.chat.bean.BigEmojiPackage;
import com.melvavel.im.chat.bean.StickersBean;
import com.melvavel.im.chat.bean.StickersPackageBean;
import com.melvavel.im.chat.utils.EmojiManage;
import com.owen.im.internal.model.message.TextMsgContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cn.melvavel.im.MelvavelApp;

@RunWith(RobolectricTestRunner.class)
public class ChatBottomBarTest extends ScreenTestBase {

    /** Hosts the bar the way the chat screens do: message list above it, the bar's callbacks. */
    public static class Host extends AppCompatActivity implements ChatBottomBar.ChatBottomBarCallback {
        final List<String> events = new ArrayList<>();
        ArrayList<HashMap<String, Object>> atInfo;
        ChatBottomBar bar;
        RecyclerView list;
        final BaseQuickAdapter<String, BaseViewHolder> messages = new BaseQuickAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_1) {
            @Override
            protected void convert(BaseViewHolder holder, String text) {
                holder.setText(android.R.id.text1, text);
            }
        };

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            FrameLayout content = new FrameLayout(this);
            list = new RecyclerView(this);
            list.setId(R.id.rv_msg_data);
            list.setLayoutManager(new CustomLinearLayoutManager(this));
            list.setAdapter(messages);
            content.addView(list);
            root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            bar = new ChatBottomBar(this, null);
            root.addView(bar);
            setContentView(root);
            bar.setMessageRecyclerView(list).setContentView(content);
            bar.setCallback(this);
            bar.setOnChatBottomMenuClickListener(action -> events.add("menu:" + action));
        }

        @Override public void onStickerSelected(StickersBean sticker) { events.add("sticker:" + sticker.getStickerId()); }
        @Override public void onQuoteCleared() { events.add("quoteCleared"); }
        @Override public void onAudioSent(String filePath) { events.add("audio:" + filePath); }
        @Override public void onEmojiSearchRequested() { events.add("search"); }
        @Override public void onMentionRequested() { events.add("mention"); }

        @Override
        public void onSendMessage(String content, ArrayList<HashMap<String, Object>> atInfo) {
            this.atInfo = atInfo;
            messages.addData(content);
        }
    }

    private Host open() throws Exception {
        signIn("alice");
        return Robolectric.buildActivity(Host.class).setup().get();
    }

    private static void click(Host host, int id) {
        host.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String uid() {
        return MelvavelApp.getCore().getUserId();
    }

    private static StickersBean sticker(String id) {
        return new Gson().fromJson("{\"stickerId\":\"" + id + "\",\"url\":\"stickers/" + id + ".png\"}", StickersBean.class);
    }

    @Test
    public void typedTextIsSentAndTheInputCleared() throws Exception {
        Host host = open();
        EditText input = host.bar.getInput();
        input.requestFocus();
        assertEquals(View.VISIBLE, host.findViewById(R.id.bottom_send_iv).getVisibility());
        click(host, R.id.bottom_send_iv);
        assertEquals(0, host.messages.getItemCount());

        input.setText("a".repeat(600));
        assertEquals(512, input.length());
        input.setText("hello");
        click(host, R.id.bottom_send_iv);
        assertEquals(List.of("hello"), host.messages.getData());
        assertEquals(List.of(), host.atInfo);
        assertEquals("", input.getText().toString());
    }

    @Test
    public void typingAtAsksForAMentionThatIsSentWithTheText() throws Exception {
        Host host = open();
        EditText input = host.bar.getInput();
        input.append("hi ");
        assertEquals(List.of(), host.events);
        input.append("@");
        assertEquals(List.of("mention"), host.events);

        host.bar.insertMentionWithDelete("100000002", "Bob", false);
        input.append("there");
        Editable typed = input.getText();
        assertEquals("hi @Bob there", typed.toString());
        assertEquals(3, typed.getSpanStart(typed.getSpans(0, typed.length(), ForegroundColorSpan.class)[0]));
        click(host, R.id.bottom_send_iv);
        assertEquals(List.of(Map.of("start", 3, "end", 8, "id", "100000002", "name", "Bob")), host.atInfo);

        input.setText("@Bob ");
        click(host, R.id.bottom_send_iv);
        assertEquals(List.of(), host.atInfo);
    }

    @Test
    public void emojisAreTypedFromThePanelAndTheQuickRowAndDeleted() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("softInputHeight", Context.MODE_PRIVATE)
                .edit().putInt("soft_input_height", 1200).apply();
        Host host = open();
        click(host, R.id.bottom_emoji_iv);
        View panel = host.findViewById(R.id.emoji_panel_ll);
        assertTrue(panel.isShown());
        assertEquals(1200, panel.getLayoutParams().height);

        EmojiFragmentAdapter pages = (EmojiFragmentAdapter) ((ViewPager2) host.findViewById(R.id.vp)).getAdapter();
        RecyclerView grid = pages.emojiFragment.getView().findViewById(R.id.rv_emoji);
        grid.getChildAt(0).performClick();
        ((RecyclerView) host.findViewById(R.id.chat_quick_emoji_rv)).getChildAt(6).performClick();
        Editable typed = host.bar.getInput().getText();
        assertEquals("\uD83D\uDE02\uD83D\uDE0F", typed.toString());
        assertEquals(2, typed.getSpans(0, typed.length(), ImageSpan.class).length);

        pages.emojiFragment.getView().findViewById(R.id.tv_delete).performClick();
        assertEquals("\uD83D\uDE02", host.bar.getInput().getText().toString());
        click(host, R.id.emoji_search_iv);
        assertEquals(List.of("search"), host.events);

        click(host, R.id.bottom_emoji_iv);
        assertFalse(panel.isShown());
    }

    @Test
    public void stickersAreSentFromTheUsersStickersAndPackages() throws Exception {
        EmojiManage.getInstance().init(null, "someone else");
        EmojiManage.getInstance().saveSticker(sticker("st9"));
        signIn("alice");
        server.stickerApi.packages.put(uid(), new HashSet<>(Set.of("pk1")));
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        assertEquals(0, EmojiManage.getInstance().stickers.size());

        click(host, R.id.bottom_emoji_iv);
        ViewPager2 pager = host.findViewById(R.id.vp);
        EmojiFragmentAdapter pages = (EmojiFragmentAdapter) pager.getAdapter();
        await(() -> pages.getItemCount() == 3);
        RecyclerView nav = host.findViewById(R.id.rv_emoji_nav);
        nav.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.drawable.shape_emoji_package_nav, shadowOf(nav.getChildAt(2).getBackground()).getCreatedFromResId());

        RecyclerView packageGrid = pages.bigEmojiFragments.get(2).getView().findViewById(R.id.rv_emoji);
        await(() -> packageGrid.getChildCount() == 2);
        assertEquals("Hello", text(packageGrid.getChildAt(0).findViewById(R.id.tv_name)));
        packageGrid.getChildAt(0).performClick();

        EmojiManage.getInstance().saveSticker(sticker("st2"));
        RecyclerView likeGrid = pages.likeEmojiFragment.getView().findViewById(R.id.rv_emoji);
        await(() -> likeGrid.getChildCount() == 1);
        likeGrid.getChildAt(0).performClick();
        assertEquals(List.of("sticker:st1", "sticker:st2"), host.events);

        server.stickerApi.packages.get(uid()).add("pk2");
        EmojiManage.getInstance().saveBigEmojiPackage(new BigEmojiPackage(new Gson().fromJson("{\"packageId\":\"pk2\"}", StickersPackageBean.class)));
        await(() -> pages.getItemCount() == 4);

        // With fifty packages the last tab is opened straight away, so the pages between were
        // never made; a refresh still reaches that tab's page, which then shows a new sticker.
        Object seed = ReflectionHelpers.getField(server, "seed");
        for (int i = 3; i <= 51; i++) {
            if (i > 3) ReflectionHelpers.<List<JsonObject>>getField(seed, "stickerPackages").add(new Gson().fromJson("{\"packageId\":\"pk" + i + "\"}", JsonObject.class));
            if (i < 51) server.stickerApi.packages.get(uid()).add("pk" + i);
        }
        EmojiManage.getInstance().saveBigEmojiPackage(new BigEmojiPackage(new Gson().fromJson("{\"packageId\":\"pk3\"}", StickersPackageBean.class)));
        await(() -> pages.getItemCount() == 52);
        pager.setCurrentItem(51);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ReflectionHelpers.<List<JsonObject>>getField(seed, "stickers").add(new Gson().fromJson("{\"stickerId\":\"st50\",\"name\":\"New\",\"packageId\":\"pk50\"}", JsonObject.class));
        server.stickerApi.packages.get(uid()).add("pk51");
        EmojiManage.getInstance().saveBigEmojiPackage(new BigEmojiPackage(new Gson().fromJson("{\"packageId\":\"pk51\"}", StickersPackageBean.class)));
        RecyclerView lastGrid = pages.bigEmojiFragments.get(51).getView().findViewById(R.id.rv_emoji);
        await(() -> lastGrid.getChildCount() == 1);
        EmojiManage.getInstance().init(null, "someone else");
    }

    @Test
    public void voiceIsRecordedWhileHeldAndCancelledOffTheButton() throws Exception {
        Host host = open();
        click(host, R.id.bottom_send_audio);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(host.findViewById(R.id.audio_panel_ll).isShown());
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.RECORD_AUDIO), List.of(request.requestedPermissions));
        host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Microphone permission denied", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        View button = host.findViewById(R.id.record_button);
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals("Slide off the button to cancel", text(host.findViewById(R.id.tv_tips)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("• 00:02", text(host.findViewById(R.id.tv_voice_length)));
        touch(button, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(1, host.events.size());
        assertTrue(host.events.get(0).matches("audio:.*voice_\\d+\\.m4a"));
        assertEquals("• 00:00", text(host.findViewById(R.id.tv_voice_length)));

        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        touch(button, MotionEvent.ACTION_UP, 10, 10);
        assertEquals("Recording too short", ShadowToast.getTextOfLatestToast());

        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(button, MotionEvent.ACTION_MOVE, -50, -50);
        assertEquals("Release to cancel", text(host.findViewById(R.id.tv_tips)));
        touch(button, MotionEvent.ACTION_UP, -50, -50);
        assertEquals("Recording cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals("Hold to talk", text(host.findViewById(R.id.tv_tips)));
        assertEquals(1, host.events.size());
    }

    @Test
    public void quoteBarShowsTheQuoteUntilClosed() throws Exception {
        Host host = open();
        host.bar.showQuote("Bob", "hi \uD83D\uDE02");
        assertTrue(host.findViewById(R.id.bottom_quote_layout).isShown());
        assertEquals("Bob", text(host.findViewById(R.id.bottom_quote_name_tv)));
        TextView quote = host.bar.getQuoteContent();
        assertEquals(":hi \uD83D\uDE02", quote.getText().toString());
        assertEquals(1, ((android.text.Spanned) quote.getText()).getSpans(0, quote.length(), ImageSpan.class).length);

        click(host, R.id.bottom_quote_delete_iv);
        assertFalse(host.findViewById(R.id.bottom_quote_layout).isShown());
        assertEquals(List.of("quoteCleared"), host.events);
    }

    @Test
    public void menuRowReportsItsActionsAndFollowsTheSendSettings() throws Exception {
        SPUtils.getInstance().put("fileSendEnabled", false);
        Host host = open();
        assertEquals(View.GONE, host.findViewById(R.id.bottom_menu_file_iv).getVisibility());
        assertEquals(View.VISIBLE, host.findViewById(R.id.bottom_menu_image_iv).getVisibility());

        for (int id : new int[]{R.id.bottom_menu_image_iv, R.id.bottom_menu_video_iv, R.id.bottom_menu_voice_iv,
                R.id.bottom_menu_file_iv, R.id.bottom_menu_collect_iv, R.id.bottom_menu_geo_iv,
                R.id.bottom_menu_translate_iv, R.id.bottom_menu_image_iv}) {
            click(host, id);
        }
        assertEquals(List.of("menu:1000", "menu:1001", "menu:1002", "menu:1003", "menu:1004", "menu:1005", "menu:1006"), host.events);
        host.bar.setMenuVisible(1006, false);
        assertEquals(View.GONE, host.findViewById(R.id.bottom_menu_translate_iv).getVisibility());
    }

    @Test
    public void muteHidesTheInputUntilItEnds() throws Exception {
        Host host = open();
        host.bar.getInput().setText("unsent");
        host.bar.showQuote("Bob", "hi");
        host.bar.showPrivateChatMode("You are muted");
        assertFalse(host.findViewById(R.id.area_chat).isShown());
        assertFalse(host.findViewById(R.id.chat_quick_emoji_rv).isShown());
        assertFalse(host.findViewById(R.id.bottom_quote_layout).isShown());
        assertEquals("", host.bar.getInput().getText().toString());
        assertEquals("You are muted", text(host.findViewById(R.id.tv_private_chat)));
        host.bar.setPrivateChatHint("Muted for 5 minutes");
        assertEquals("Muted for 5 minutes", text(host.findViewById(R.id.tv_private_chat)));

        host.bar.showQuote("Bob", "hi");
        host.bar.insertMentionWithDelete("100000002", "Bob", true);
        assertFalse(host.findViewById(R.id.bottom_quote_layout).isShown());
        assertEquals("", host.bar.getInput().getText().toString());

        host.bar.showChatInputArea();
        assertTrue(host.findViewById(R.id.area_chat).isShown());
        assertTrue(host.findViewById(R.id.chat_quick_emoji_rv).isShown());
        assertFalse(host.findViewById(R.id.tv_private_chat).isShown());
    }

    @Test
    public void touchingTheMessageListClosesThePanels() throws Exception {
        Host host = open();
        for (int i = 0; i < 30; i++) host.messages.addData("message " + i);
        shadowOf(Looper.getMainLooper()).idle();
        CustomLinearLayoutManager layout = (CustomLinearLayoutManager) host.list.getLayoutManager();
        host.list.smoothScrollToPosition(30);
        assertFalse(layout.isSmoothScrolling());
        host.list.smoothScrollToPosition(29);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(29, layout.findLastVisibleItemPosition());
        click(host, R.id.bottom_emoji_iv);
        touch(host.list, MotionEvent.ACTION_DOWN, 10, 10);
        assertFalse(host.findViewById(R.id.emoji_panel_ll).isShown());
        assertEquals(View.VISIBLE, host.findViewById(R.id.bottom_send_audio).getVisibility());

        host.bar.getInput().setText("x");
        click(host, R.id.bottom_emoji_iv);
        host.bar.setEnableRecyclerViewTouch(false);
        touch(host.list, MotionEvent.ACTION_DOWN, 10, 10);
        assertTrue(host.findViewById(R.id.emoji_panel_ll).isShown());
        host.bar.setEnableRecyclerViewTouch(true);
        touch(host.list, MotionEvent.ACTION_DOWN, 10, 10);
        assertFalse(host.findViewById(R.id.emoji_panel_ll).isShown());
        assertEquals(View.VISIBLE, host.findViewById(R.id.bottom_send_iv).getVisibility());

    }

    @Test
    public void draftIsRestoredWithItsMentions() throws Exception {
        Host host = open();
        host.bar.setContentWithMentions(TextMsgContent.from(
                "{\"content\":\"hi \\u000b100000002\\u000b there\",\"atUsers\":[{\"id\":\"100000002\",\"name\":\"Bob\"}]}"));
        assertEquals("hi @Bob there", host.bar.getInput().getText().toString());
        assertEquals(List.of(Map.of("start", 3, "end", 8, "id", "100000002", "name", "Bob")), host.bar.getAtInfo());
    }
}
