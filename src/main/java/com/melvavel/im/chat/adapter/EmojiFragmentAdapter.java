/*
 * Supplies the pages of the emoji panel's ViewPager2, one per entry in packages. Page 0 is the
 * emoji grid, page 1 the frequently used emoji, and every later page a big-emoji package. Each
 * created fragment is kept, either in a field or in bigEmojiFragments by position, so the refresh
 * methods can update pages without recreating them. All pages share adapterListener for emoji,
 * sticker and more-button clicks.
 */
package com.melvavel.im.chat.adapter;

import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.melvavel.im.chat.bean.BigEmojiPackage;
import com.melvavel.im.chat.bean.EmojiBean;
import com.melvavel.im.chat.bean.EmojiPackage;
import com.melvavel.im.chat.bean.StickersBean;
import com.melvavel.im.chat.fragment.BigEmojiFragment;
import com.melvavel.im.chat.fragment.EmojiFragment;
import com.melvavel.im.chat.fragment.LikeEmojiFragment;

import java.util.List;

public class EmojiFragmentAdapter extends FragmentStateAdapter {


    public EmojiFragmentAdapterListener adapterListener;
    public List<EmojiPackage> packages;
    public EmojiFragment emojiFragment;
    public LikeEmojiFragment likeEmojiFragment;
    public SparseArray<BigEmojiFragment> bigEmojiFragments;

    public EmojiFragmentAdapter(@NonNull FragmentActivity fragmentActivity, EmojiFragmentAdapterListener adapterListener, List<EmojiPackage> packages) {
        super(fragmentActivity);
        this.adapterListener = adapterListener;
        this.packages = packages;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        if (position == 0) {
            emojiFragment = EmojiFragment.newInstance(position, adapterListener);
            return emojiFragment;
        }
        if (position == 1) {
            likeEmojiFragment = LikeEmojiFragment.newInstance(position, adapterListener);
            return likeEmojiFragment;
        }
        // The array is created only when the first big-emoji page is requested.
        if (bigEmojiFragments == null) {
            bigEmojiFragments = new SparseArray<>();
        }
        // Entries from index 2 on must be BigEmojiPackage, or the cast throws.
        BigEmojiFragment f = BigEmojiFragment.newInstance(position, ((BigEmojiPackage) packages.get(position)).getPackageInfo(), adapterListener);
        // A recreated page replaces the earlier fragment stored under the same position.
        bigEmojiFragments.put(position, f);
        return f;
    }


    @Override
    public int getItemCount() {
        return packages.size();
    }

    /**
     * 刷新常用emoji
     */
    public void refreshLikeFragment(int position) {
        // Nothing happens until page 1 has been created.
        if (likeEmojiFragment != null) {
            likeEmojiFragment.refresh();
        }
    }

    /**
     * 刷新big emoji包
     */
    public void refreshBigEmojiPackages() {
        // With two or fewer packages there are no big-emoji pages to update.
        if (bigEmojiFragments != null && packages != null && packages.size() > 2) {
            // Only the fragments ViewPager2 has created are updated, each by its own key (its
            // position), since their keys need not be contiguous.
            for (int i = 0; i < bigEmojiFragments.size(); i++) {
                int position = bigEmojiFragments.keyAt(i);
                // The type check skips any position whose package is no longer a BigEmojiPackage.
                if (packages.get(position) instanceof BigEmojiPackage) {
                    bigEmojiFragments.valueAt(i).updatePackage((BigEmojiPackage) packages.get(position));
                }
            }
        }
    }


    public interface EmojiFragmentAdapterListener {
        void onEmojiClick(View view, EmojiBean bean);

        void onStickerClick(StickersBean bean);

        void onMoreClick();
    }

}
