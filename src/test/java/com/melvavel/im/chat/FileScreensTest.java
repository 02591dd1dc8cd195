/*
 * Drives the file detail, merged-forward and chat-history screens through Robolectric. The app's
 * own core is signed in as the alice account; a second IMCore with its own Events is signed in as
 * bob and sends through its own MessageManager. Each send waits until the app's message manager
 * holds the message; screens are then started from a plain host activity, and the next one is
 * launched from the Intent the previous screen actually started, so its extras are exactly what
 * the app put there. Loading is asynchronous, so the tests poll with await before reading rows.
 */
package com.melvavel.im.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melvavel.base.ScreenTestBase;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dradario.network.util.ServerConfig;
import com.melvavel.im.chat.activity.ChatHisSelectUserActivity;
import com.melvavel.im.chat.activity.CommonFileDetailActivity;
import com.melvavel.im.chat.activity.ContactsSelectActivity;
import com.melvavel.im.chat.activity.ChatHistoryActivity;
import com.melvavel.im.chat.activity.FileDetailActivity;
import com.melvavel.im.chat.activity.ForwardDetailActivity;
import com.owen.im.OIM;
import com.owen.im.internal.GroupMemberManager;
import com.owen.im.internal.MessageManager;
import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.model.message.MergeForwardMessage;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Random;

/** The file detail, merged-forward and chat-history screens, with alice signed in and bob sending. */
@RunWith(RobolectricTestRunner.class)
public class FileScreensTest extends ScreenTestBase {
    /**
     * User ids of the two accounts; BOB is also the chat id under which the app keeps bob's
     * messages.
     */
    static final String ALICE = "100000001", BOB = "100000002";
    final Application app = RuntimeEnvironment.getApplication();
    MessageManager bob;
    IMCore bobCore;
    Activity host;

    @Before
    public void signInBoth() throws Exception {
        // signIn starts the server on first use and signs the app core in; connect waits for
        // status 1.
        signIn("alice");
        connect();
        // A separate Events keeps bob's status apart from the app's.
        Events events = new Events();
        bobCore = signedIn(new IMCore(), "bob", events);
        bobCore.connect(tcpUrl());
        await(() -> events.seen.contains("status:1"));
        // bob's MessageManager is built on bob's core, so its sends leave over bob's connection.
        bob = new MessageManager(bobCore, new GroupMemberManager(bobCore));
        // A plain activity, used only as the context that starts the screens.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    static MsgBean message(String to, int type, String content) {
        // A received message from BOB to the given id, with a fresh fp id and the given type and
        // content.
        return MsgBean.obtainReceived(to, MsgBean.getFpMsgId(), "", BOB, 0, type, content, 0);
    }

    static MsgBean file(String to, String name, String url, long size) {
        // Type 5 with name, path and size as JSON; name and url are not escaped, so they must be
        // free of quotes. E.g. ("plan.pdf", "/api/oss/file/1/plan.pdf", 10) gives
        // {"name":"plan.pdf","path":"/api/oss/file/1/plan.pdf","size":10}.
        return message(to, 5, "{\"name\":\"" + name + "\",\"path\":\"" + url + "\",\"size\":" + size + "}");
    }

    /** bob sends m to alice; waits until alice's app has it. */
    MsgBean sent(MsgBean m) throws Exception {
        bob.sendMessage(m);
        // The app looks the message up under the BOB chat by its clientSeq, which the tests later
        // pass as msgFp.
        await(() -> OIM.getInstance().getMessageManager().getMessageById(BOB, m.getClientSeq()) != null);
        return m;
    }

    /** The activity the screen started last, started with that Intent. */
    <A extends Activity> A next(Class<A> type) {
        // Takes the latest started Intent off Robolectric's queue and fails if it is for another
        // activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return launch(type, intent);
    }

    static Intent fileDetail(String chatId, String msgFp) {
        // A single-chat file detail, addressed by chat id and message fp.
        return new Intent(RuntimeEnvironment.getApplication(), FileDetailActivity.class).putExtra("chatId", chatId)
                .putExtra("msgFp", msgFp).putExtra("isGroup", false);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void fileMessageThatIsNotThereIsReported() {
        // An unknown fp makes the screen finish at once and show a toast.
        FileDetailActivity detail = launch(FileDetailActivity.class, fileDetail(BOB, "no-such-message"));
        assertTrue(detail.isFinishing());
        assertEquals("The message no longer exists", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mergedForwardRecordAndItsNestedRecord() throws Exception {
        // The leaf holds a link; only the outer record is sent, with the file and the nested
        // record travelling inside it.
        MsgBean leaf = message(ALICE, 0, "see https://example.org/notes");
        MsgBean nested = MsgBean.obtainForwardMessage(ALICE, 0, MergeForwardMessage.obtain(0, "nested", new ArrayList<>(Arrays.asList(leaf))));
        MsgBean plan = file(ALICE, "plan.pdf", "/api/oss/file/1/plan.pdf", 10);
        MsgBean record = sent(MsgBean.obtainForwardMessage(ALICE, 0, MergeForwardMessage.obtain(0, "record",
                new ArrayList<>(Arrays.asList(plan, nested)))));
        ForwardDetailActivity.startRoot(host, BOB, record.getClientSeq(), false);
        ForwardDetailActivity outer = next(ForwardDetailActivity.class);
        // Rows load asynchronously; two rows means both inner messages are shown.
        await(() -> ((RecyclerView) outer.findViewById(R.id.rv)).getChildCount() == 2);
        RecyclerView rv = outer.findViewById(R.id.rv);
        assertEquals("record", text(outer, com.melvavel.base.R.id.tv_center_title));
        // A file row shows "[File] " followed by the file name.
        assertEquals("[File] plan.pdf", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());

        // A file row opens the name-and-url file screen, which stays open.
        rv.getChildAt(0).performClick();
        CommonFileDetailActivity detail = next(CommonFileDetailActivity.class);
        assertEquals("plan.pdf", text(detail, R.id.tv_file_name));
        assertFalse(detail.isFinishing());

        // A nested record opens another forward screen titled with its own title.
        rv.getChildAt(1).performClick();
        ForwardDetailActivity inner = next(ForwardDetailActivity.class);
        await(() -> ((RecyclerView) inner.findViewById(R.id.rv)).getChildCount() == 1);
        assertEquals("nested", text(inner, com.melvavel.base.R.id.tv_center_title));
        ((RecyclerView) inner.findViewById(R.id.rv)).getChildAt(0).performClick();
        // Tapping a text row with a link starts an activity whose "url" extra is that link.
        assertEquals("https://example.org/notes", shadowOf(app).getNextStartedActivity().getStringExtra("url"));

        // An unknown record id finishes the screen later, once its lookup fails, so the test waits
        // rather than checks at once.
        ForwardDetailActivity.startRoot(host, BOB, "no-such-record", false);
        ForwardDetailActivity missing = next(ForwardDetailActivity.class);
        await(missing::isFinishing);
        assertEquals("The message no longer exists", ShadowToast.getTextOfLatestToast());
    }

    ChatHistoryActivity history() {
        // The history of the BOB chat, as a single chat.
        ChatHistoryActivity.start(host, BOB, false);
        return next(ChatHistoryActivity.class);
    }

    /**
     * Counts adapter items, not laid-out children, so rows that are off screen count too.
     */
    static int rows(Activity a, int list) {
        RecyclerView rv = a.findViewById(list);
        return rv.getAdapter().getItemCount();
    }

    @Test
    public void filesTabSearchesByKeywordAndPages() throws Exception {
        // 21 reports plus one image file make 22 file rows.
        for (int i = 0; i < 21; i++) sent(file(ALICE, "report-" + i + ".pdf", "/api/oss/file/" + i + "/report.pdf", 100));
        sent(file(ALICE, "photo.png", "/api/oss/file/p/photo.png", 100));
        ChatHistoryActivity screen = history();
        await(() -> rows(screen, R.id.chat_history_file_rv) == 22);
        TextView search = screen.findViewById(R.id.chat_history_search_edt);

        // A keyword of two percent signs still leaves all 22 rows.
        search.setText("%%");
        screen.findViewById(R.id.search_iv).performClick();
        assertEquals(22, rows(screen, R.id.chat_history_file_rv));

        search.setText("report");
        screen.findViewById(R.id.search_iv).performClick();
        RecyclerView rv = screen.findViewById(R.id.chat_history_file_rv);
        // The row is tapped while the search is still loading; the paged result is expected
        // afterwards all the same.
        rv.getChildAt(0).findViewById(R.id.area_content).performClick(); // a row tapped while the search loads
        // "report" matches 21 files; the first page holds 20.
        await(() -> rows(screen, R.id.chat_history_file_rv) == 20);
        rv.scrollToPosition(19);
        // Scrolling to the last loaded row fetches the second page, bringing the count to 21.
        await(() -> rows(screen, R.id.chat_history_file_rv) == 21);
        rv.scrollToPosition(20);
        await(() -> rv.findViewHolderForAdapterPosition(20) != null);
        // Rows run newest first, so the first report sent, report-0, is the last row.
        assertEquals("report-0.pdf", ((TextView) rv.findViewHolderForAdapterPosition(20).itemView.findViewById(R.id.item_file_name_tv)).getText().toString());

        // Clearing the search brings back all 22 rows without a wait.
        screen.findViewById(R.id.clear_iv).performClick();
        assertEquals(22, rows(screen, R.id.chat_history_file_rv));
    }

    @Test
    public void filterBySenderAndOpenAFileFromHistory() throws Exception {
        MsgBean mine = file(BOB, "mine.txt", "/api/oss/file/m/mine.txt", 5);
        // The app sends to BOB; the wait ensures bob has it before bob's own file is sent.
        OIM.getInstance().getMessageManager().sendMessage(mine);
        await(() -> bob.getMessageById(ALICE, mine.getClientSeq()) != null);
        MsgBean theirs = sent(file(ALICE, "theirs.txt", "/api/oss/file/t/theirs.txt", 2048));
        ChatHistoryActivity screen = history();
        await(() -> rows(screen, R.id.chat_history_file_rv) == 2);

        screen.findViewById(R.id.ll_select_user).performClick();
        ChatHisSelectUserActivity select = next(ChatHisSelectUserActivity.class);
        ((android.widget.ListView) select.findViewById(R.id.lv_users)).setItemChecked(1, true);
        select.findViewById(R.id.bt_confirm).performClick();
        await(() -> rows(screen, R.id.chat_history_file_rv) == 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_reset).getVisibility());

        RecyclerView rv = screen.findViewById(R.id.chat_history_file_rv);
        rv.getChildAt(0).findViewById(R.id.area_content).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        // The tapped row opens the file detail for bob's message, by its clientSeq.
        assertEquals(theirs.getClientSeq(), open.getStringExtra("msgFp"));
        FileDetailActivity detail = launch(FileDetailActivity.class, open);
        assertEquals("theirs.txt", text(detail, R.id.tv_file_name));
        // 2048 bytes are shown as 2048 / 1024 = "2.00KB".
        assertEquals("Size: 2.00KB", text(detail, R.id.tv_file_size));
        // Not yet downloaded, so the button offers a download.
        assertEquals("Download", text(detail, R.id.tv_download_progress));

        TextView search = screen.findViewById(R.id.chat_history_search_edt);
        search.setText("theirs");
        // Typing and clearing the keyword keeps the sender filter, so one row remains.
        search.setText("");
        await(() -> ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size() == 1);

        // Reset drops the sender filter, bringing back both files.
        screen.findViewById(R.id.tv_reset).performClick();
        await(() -> rows(screen, R.id.chat_history_file_rv) == 2);
    }

    @Test
    public void mediaTabListsImagesAndPreviewsOne() throws Exception {
        // Type 1 messages are images named by their path; the file sent after them must not reach
        // the media tab.
        sent(message(ALICE, 1, "{\"name\":\"/api/oss/file/a/a.png\"}"));
        sent(message(ALICE, 1, "{\"name\":\"/api/oss/file/b/b.png\"}"));
        sent(file(ALICE, "notes.txt", "/api/oss/file/n/notes.txt", 5));
        ChatHistoryActivity screen = history();
        ((com.google.android.material.tabs.TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(1).select();
        await(() -> rows(screen, R.id.chat_history_media_rv) == 2);
        RecyclerView media = screen.findViewById(R.id.chat_history_media_rv);
        ((RefreshLayout) media.getParent()).autoRefresh();
        media.getChildAt(1).performClick(); // a row tapped while the refresh loads
        await(() -> rows(screen, R.id.chat_history_media_rv) == 2);
        // Newest first, so index 1 is the earlier image, a.png, which opens in an ACTION_VIEW
        // Intent.
        media.getChildAt(1).performClick();
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, preview.getAction());
        assertTrue(preview.getDataString().endsWith("/api/oss/file/a/a.png"));
    }

    /** bob uploads the bytes as the app does before sending a file; returns their url. */
    String upload(String name, byte[] bytes) throws Exception {
        // The upload body: the name, type 5 and the bytes in Base64.
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        body.addProperty("type", 5);
        body.addProperty("data", Base64.getEncoder().encodeToString(bytes));
        // Sent with bob's token in the token header, as the app does.
        HttpResponse<String> reply = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(ServerConfig.apiUrl() + "/api/oss/upload"))
                .header("token", bobCore.getToken()).POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofString());
        // The file's url is read from data.url in the JSON reply.
        return JsonParser.parseString(reply.body()).getAsJsonObject().getAsJsonObject("data").get("url").getAsString();
    }

    /** Storage permission and room; FileProvider forgets the roots it cached for an earlier test's files dir. */
    void allowDownloads() throws Exception {
        // The cache is a private static field, so it is reached by reflection.
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // READ_MEDIA_IMAGES is the permission granted before any download here.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Registers free blocks for the files dir so the download's space check passes.
        ShadowStatFs.registerStats(app.getFilesDir(), 100_000, 100_000, 100_000);
    }

    @Test
    public void fileMessageDownloadsPausesResumesOpensAndForwards() throws Exception {
        allowDownloads();
        byte[] bytes = new byte[300_000];
        // Seed 1 gives the same 300,000 bytes on every run.
        new Random(1).nextBytes(bytes);
        MsgBean m = sent(file(ALICE, "slides.pdf", upload("slides.pdf", bytes), bytes.length));
        FileDetailActivity detail = launch(FileDetailActivity.class, fileDetail(BOB, m.getClientSeq()));
        assertEquals("slides.pdf", text(detail, R.id.header_title_tv));
        // The extension is shown in upper case.
        assertEquals("PDF", text(detail, R.id.tv_file_extension));

        // The first tap starts the download and the second pauses it, so the button reads
        // "Continue".
        detail.findViewById(R.id.bt_download).performClick();
        detail.findViewById(R.id.bt_download).performClick();
        await(() -> text(detail, R.id.tv_download_progress).equals("Continue"));
        // A third tap resumes it until the button reads "Open".
        detail.findViewById(R.id.bt_download).performClick();
        await(() -> text(detail, R.id.tv_download_progress).equals("Open"));
        String path = detail.messageModel.getMessageTypeBaseModel().getLocalPath();
        // The saved file must hold exactly the uploaded bytes.
        assertTrue(Arrays.equals(bytes, Files.readAllBytes(Paths.get(path))));
        // The stored message's content later records the local path.
        await(() -> OIM.getInstance().getMessageManager().getMessageById(BOB, m.getClientSeq()).getContent().contains(path));

        detail.findViewById(R.id.bt_download).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is shared through the app's FileProvider under the "files" root with the path
        // relative to the files dir; e.g. a path of filesDir + "/d/slides.pdf" gives
        // ".../files/d/slides.pdf".
        assertEquals("content://cn.melvavel.im.fileprovider/files/" + path.substring(app.getFilesDir().getPath().length() + 1), view.getDataString());

        // The header menu offers forwarding, which starts contact selection with the message's fp
        // and chat id.
        detail.findViewById(R.id.header_right_icon_iv).performClick();
        detail.findViewById(R.id.tv_forward).performClick();
        Intent forward = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactsSelectActivity.class.getName(), forward.getComponent().getClassName());
        assertEquals(m.getClientSeq(), forward.getStringExtra("msgFp"));
        assertEquals(BOB, forward.getStringExtra("chatId"));
    }

    @Test
    public void fileKnownByNameAndUrlDownloadsAndOpensAndAFailedDownloadIsReported() throws Exception {
        allowDownloads();
        byte[] bytes = "minutes of the meeting".getBytes();
        String url = upload("minutes.txt", bytes);
        // A file known only by name, url and size downloads the same way.
        CommonFileDetailActivity.start(host, "minutes.txt", url, bytes.length);
        CommonFileDetailActivity detail = next(CommonFileDetailActivity.class);
        assertEquals("Download", text(detail, R.id.tv_download_progress));
        detail.findViewById(R.id.bt_download).performClick();
        await(() -> text(detail, R.id.tv_download_progress).equals("Open"));

        CommonFileDetailActivity.start(host, "minutes.txt", url, bytes.length);
        CommonFileDetailActivity again = next(CommonFileDetailActivity.class);
        // Started again with the same name and url, the screen finds the file already saved and
        // offers "Open" at once.
        assertEquals("Open", text(again, R.id.tv_download_progress));
        again.findViewById(R.id.bt_download).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith("/minutes.txt"));

        // Nothing was uploaded at this url, so the download fails with a toast and the button goes
        // back to "Download".
        CommonFileDetailActivity.start(host, "gone.txt", "/api/oss/file/none/gone.txt", 10);
        CommonFileDetailActivity missing = next(CommonFileDetailActivity.class);
        missing.findViewById(R.id.bt_download).performClick();
        await(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Download", text(missing, R.id.tv_download_progress));
    }
}
