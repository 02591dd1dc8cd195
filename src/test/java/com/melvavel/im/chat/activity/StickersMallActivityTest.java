/*
 * Drives the sticker mall screen in Robolectric as the signed-in user and checks three things at
 * once: what the screen shows, what the base class's server stub recorded per user id, and what
 * EmojiManage holds and announces. Each test collects a featured sticker by long press and
 * confirm, or adds packages from the list and from their own page. Repeats must be refused with a
 * toast.
 */
package com.melvavel.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.melvavel.im.MelvavelApp;
import com.melvavel.base.ScreenTestBase;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.bean.BigEmojiPackage;
import com.melvavel.im.chat.utils.EmojiManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class StickersMallActivityTest extends ScreenTestBase {
    /**
     * Listener callbacks in arrival order; tests compare it to exact lists, so an extra or missing
     * notification fails them.
     */
    private final List<String> changes = new ArrayList<>();

    /**
     * EmojiManage is bound to the signed-in user's id before the listener is added. The mall is
     * then reached through the intent start() fires from a plain activity, so it gets the extras
     * the real start helper sets.
     */
    private StickersMallActivity openMall() throws Exception {
        signIn("alice");
        EmojiManage.getInstance().init(null, "");
        EmojiManage.getInstance().init(null, uid());
        EmojiManage.getInstance().addOnEmojiModifyListener(new EmojiManage.OnEmojiModifyListener() {
            @Override public void onPackagesChanged() { changes.add("packages"); }
            @Override public void onPageContentChanged() { changes.add("stickers"); }
        });
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        StickersMallActivity.start(chat, "100000002");
        return launch(StickersMallActivity.class, shadowOf(chat).getNextStartedActivity());
    }

    private static String uid() {
        return MelvavelApp.getCore().getUserId();
    }

    /**
     * Both lists use the inner id rv, so the container id decides which one is found.
     */
    private static RecyclerView list(Activity activity, int containerId) {
        return activity.findViewById(containerId).findViewById(R.id.rv);
    }

    /**
     * Scrolls and idles the main looper first, because a row that is not laid out has no view
     * holder. The button is looked up again on every call, since a rebound row may sit in a
     * different holder.
     */
    private static Button addButton(RecyclerView list, int row) {
        list.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.bt_add);
    }

    @Test
    public void featuredStickersAreCollectedWithALongPress() throws Exception {
        StickersMallActivity mall = openMall();
        RecyclerView featured = list(mall, R.id.fl_featured);
        await(() -> featured.getChildCount() == 5);
        assertEquals("Sleepy", ((TextView) featured.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());

        // The long press opens a confirm view, found from the window's decor view. Confirming must
        // store st2 for this user on the server, put it first in the local list and fire only the
        // stickers notification.
        featured.getChildAt(1).performLongClick();
        mall.getWindow().getDecorView().findViewById(R.id.tv_confirm).performClick();
        await(() -> "Added successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Set.of("st2"), server.stickerApi.collected.get(uid()));
        assertEquals("st2", EmojiManage.getInstance().stickers.get(0).getStickerId());
        assertEquals(List.of("stickers"), changes);

        // Collecting the same sticker again is refused with a toast and leaves the local list at
        // one entry.
        featured.getChildAt(1).performLongClick();
        mall.getWindow().getDecorView().findViewById(R.id.tv_confirm).performClick();
        await(() -> "This sticker is already in your stickers".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, EmojiManage.getInstance().stickers.size());
    }

    @Test
    public void packagesAreAddedFromTheListAndFromTheirPage() throws Exception {
        StickersMallActivity mall = openMall();
        RecyclerView packages = list(mall, R.id.fl_package);
        await(() -> packages.getAdapter().getItemCount() == 3);

        addButton(packages, 0).performClick();
        await(() -> "Added".contentEquals(addButton(packages, 0).getText()));
        assertFalse(addButton(packages, 0).isEnabled());
        assertEquals(Set.of("pk1"), server.stickerApi.packages.get(uid()));
        List<BigEmojiPackage> added = EmojiManage.getInstance().getBigEmojiPackages();
        assertEquals("Everyday", added.get(0).getPackageInfo().getTitle());
        assertEquals(List.of("packages"), changes);

        // Tapping the second row opens the package page for a result. Robolectric does not deliver
        // that result by itself, so receiveResult hands it back once the page finishes, and only
        // then does row 1 read Added.
        packages.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent pageIntent = shadowOf(mall).getNextStartedActivityForResult().intent;
        StickersPackageActivity page = launch(StickersPackageActivity.class, pageIntent);
        ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0).performClick();
        await(page::isFinishing);
        shadowOf(mall).receiveResult(pageIntent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        await(() -> "Added".contentEquals(addButton(packages, 1).getText()));
        assertEquals(Set.of("pk1", "pk2"), server.stickerApi.packages.get(uid()));

        // pk3 is recorded on the server without the app knowing, so the add request is refused: a
        // toast is shown, and the button is enabled again and reads Add.
        server.stickerApi.packages.get(uid()).add("pk3");
        addButton(packages, 2).performClick();
        await(() -> "This sticker package is already added".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> addButton(packages, 2).isEnabled());
        assertEquals("Add", addButton(packages, 2).getText().toString());
    }
}
