/*
 * Shows one sticker package as a four-column grid inside the emoji panel. The fragment asks the
 * server for the package's stickers when its view is created and again whenever updatePackage
 * swaps the package, and each successful response replaces the adapter's whole list. Tapping a
 * sticker hands the adapter's item at that position to the panel's listener.
 */
package com.melvavel.im.chat.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melvavel.im.chat.R;
import com.melvavel.im.chat.adapter.EmojiFragmentAdapter;
import com.melvavel.im.chat.adapter.FrgStickersMallFeaturedRvAdapter;
import com.melvavel.im.chat.api.StickersPackageDetailApi;
import com.melvavel.im.chat.bean.BigEmojiPackage;
import com.melvavel.im.chat.bean.StickersBean;
import com.melvavel.im.chat.bean.StickersPackageBean;
import com.melvavel.im.chat.view.CustomGridLayoutManager;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;

import java.util.List;

/** A page of the emoji panel for one of the user's sticker packages: the package's stickers. */
public class BigEmojiFragment extends Fragment {
    private EmojiFragmentAdapter.EmojiFragmentAdapterListener listener;
    private StickersPackageBean packageInfo;
    private final FrgStickersMallFeaturedRvAdapter adapter = new FrgStickersMallFeaturedRvAdapter();

    /**
     * Stores the package and listener straight into fields instead of fragment arguments; position
     * is accepted but not stored.
     */
    public static BigEmojiFragment newInstance(int position, StickersPackageBean packageInfo, EmojiFragmentAdapter.EmojiFragmentAdapterListener listener) {
        BigEmojiFragment fragment = new BigEmojiFragment();
        fragment.packageInfo = packageInfo;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emoji, container, false);
        // listener must be non-null by the time an item is tapped, since it is called without a
        // check.
        adapter.setOnItemClickListener((a, v, position) -> listener.onStickerClick(adapter.getItem(position)));
        RecyclerView recyclerView = view.findViewById(R.id.rv_emoji);
        recyclerView.setLayoutManager(new CustomGridLayoutManager(getContext(), 4));
        recyclerView.setAdapter(adapter);
        load();
        return view;
    }

    /**
     * The adapter is created with the fragment, so a response from this reload lands in it whether
     * or not the view is currently shown.
     */
    public void updatePackage(BigEmojiPackage emojiPackage) {
        packageInfo = emojiPackage.getPackageInfo();
        load();
    }

    private void load() {
        // packageInfo must be non-null here; the request is tied to this fragment, and only
        // success is handled, leaving the current list on failure.
        HttpEngine.request(this, new StickersPackageDetailApi().packageId(packageInfo.getPackageId()),
                new SimpleHttpCallback<HttpData<List<StickersBean>>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<List<StickersBean>> result) {
                        adapter.setList(result.getData());
                    }
                });
    }
}
