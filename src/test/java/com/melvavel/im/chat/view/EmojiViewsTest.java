/*
 * Robolectric tests of the chat emoji views: an EmojiAdapter grid laid out by
 * CustomGridLayoutManager, and the text outline drawn by StrokeTextView. Both grid tests build the
 * same 162-item list through emojiGrid and put it in a real activity before any check reads child
 * views. They differ only in the span lookup they install. The stroke test renders the view into a
 * bitmap and counts its pixels.
 */
package com.melvavel.im.chat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvavel.im.chat.R;
import com.melvavel.im.chat.adapter.EmojiAdapter;
import com.melvavel.im.chat.bean.EmojiBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmojiViewsTest {

    /** Two sections of 80 emojis, each under its title. */
    private static RecyclerView emojiGrid(Activity activity, GridLayoutManager layoutManager) {
        // Positions run from 0 to 161, with the titles at 0 and 81 and 80 icons after each, so any
        // index outside that range lies past the adapter's data.
        List<EmojiBean> items = new ArrayList<>();
        for (String section : new String[]{"Recent", "Smileys"}) {
            EmojiBean title = new EmojiBean(0, 2, -1);
            title.title = section;
            items.add(title);
            for (int i = 0; i < 80; i++) items.add(new EmojiBean(R.drawable.error_image_icon, 1, i));
        }
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(layoutManager);
        grid.setAdapter(new EmojiAdapter(items));
        activity.setContentView(grid);
        // Idling runs the pending layout pass, so the children exist when the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return grid;
    }

    @Test
    public void emojiGridShowsSectionTitlesAndIcons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(activity, 8);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Only positions 0 and 81 are titles, so they take the whole row of 8 and each
                // icon takes 1: 81 % 81 == 0 gives 8, and 82 gives 1.
                return position % 81 == 0 ? 8 : 1;
            }
        });
        RecyclerView grid = emojiGrid(activity, layoutManager);
        EmojiAdapter adapter = (EmojiAdapter) grid.getAdapter();

        assertEquals("Recent", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        ImageView icon = grid.getChildAt(1).findViewById(R.id.emoji_iv);
        assertEquals(R.drawable.error_image_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Children 1 to 8 fill the first row under the title, so they share a top edge and child 9
        // wraps to the next row.
        assertEquals(grid.getChildAt(1).getTop(), grid.getChildAt(8).getTop());
        assertTrue(grid.getChildAt(9).getTop() > grid.getChildAt(8).getTop());
        // Indexes on both sides of the 0..161 range give null rather than an exception.
        assertNull(adapter.getItem(-1));
        assertNull(adapter.getItem(162));
    }

    @Test
    public void gridLayoutManagerScrollsSmoothlyAndSurvivesABadIndex() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(activity, 8);
        RecyclerView grid = emojiGrid(activity, layoutManager);

        // 161 is the last item; no span lookup is set here, so each item takes one span.
        grid.smoothScrollToPosition(161);
        // Two seconds of looper time let the smooth scroll run to its end before the last visible
        // position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(161, layoutManager.findLastVisibleItemPosition());

        // Only positions 0 to 2 have a span, so List.get throws IndexOutOfBoundsException from the
        // fourth item on the next layout pass.
        List<Integer> spans = List.of(1, 1, 1);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return spans.get(position);
            }
        });
        grid.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        // The layout pass must end without the exception reaching the test, and it leaves a log
        // entry under this tag instead.
        assertTrue(ShadowLog.getLogsForTag("Logan").get(0).msg.startsWith("ChatListAdapter："));
    }

    /**
     * Native graphics mode makes the canvas really rasterise the text, so the pixel counts reflect
     * what StrokeTextView draws.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void strokeTextViewOutlinesItsText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The stroke settings come from an attribute set, as if inflated from XML: a red outline 8
        // wide around a fill that is set to black below.
        StrokeTextView view = new StrokeTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.strokeTextColor, "#FFFF0000")
                .addAttribute(R.attr.strokeTextWidth, "8")
                .build());
        view.setText("Hi");
        view.setTextSize(60);
        view.setTextColor(Color.BLACK);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        // Only exact colour matches count, so antialiased edge pixels are ignored; more than 50 of
        // each shows that both the outline and the fill were drawn.
        int red = 0, black = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                if (pixel == Color.RED) red++;
                if (pixel == Color.BLACK) black++;
            }
        }
        assertTrue(red > 50);
        assertTrue(black > 50);
    }
}
