/*
 * Keeps, in one shared instance, the current user's stickers and sticker packages in copy-on-write
 * lists, and notifies registered listeners of local additions. init binds the store to a user, and
 * loadBigEmojiPackages replaces the packages with the server's list. saveSticker fires
 * onPageContentChanged and saveBigEmojiPackage fires onPackagesChanged; a server load fires
 * neither and reports only through its callback. The static page lists are built fresh on each
 * call and do not touch this state.
 */
package com.melvavel.im.chat.utils;

import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.melvavel.im.chat.api.StickersPackageUsedListApi;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.bean.BigEmojiPackage;
import com.melvavel.im.chat.bean.EmojiPackage;
import com.melvavel.im.chat.bean.EmojiPackageNav;
import com.melvavel.im.chat.bean.StickersBean;
import com.melvavel.im.chat.bean.StickersPackageBean;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The signed-in user's stickers and sticker packages; tells its listeners when either changes.
 */
public class EmojiManage {
    private static final EmojiManage instance = new EmojiManage();

    /**
     * Copy-on-write, so a listener can add or remove listeners while being notified without a
     * ConcurrentModificationException.
     */
    private final List<OnEmojiModifyListener> listeners = new CopyOnWriteArrayList<>();
    private final List<BigEmojiPackage> bigEmojiPackages = new CopyOnWriteArrayList<>();
    /**
     * Public and mutable: callers read and change it directly, and only saveSticker notifies
     * listeners.
     */
    public final List<StickersBean> stickers = new CopyOnWriteArrayList<>();
    private String userUid;

    public static EmojiManage getInstance() {
        return instance;
    }

    /** Binds the store to the user: another user's stickers and packages are dropped. */
    public void init(Context context, String userUid) {
        // userUid must be non-null. Calling init with the same id again keeps both lists; for
        // example, init(a) then init(a) keeps the stickers.
        if (!userUid.equals(this.userUid)) {
            this.userUid = userUid;
            bigEmojiPackages.clear();
            stickers.clear();
        }
    }

    public void addOnEmojiModifyListener(OnEmojiModifyListener listener) {
        listeners.add(listener);
    }

    public void removeOnEmojiModifyListener(OnEmojiModifyListener listener) {
        listeners.remove(listener);
    }

    /** Loads the user's packages from the server; the callback is told whether that worked. */
    public void loadBigEmojiPackages(Utils.Consumer<Boolean> callback) {
        HttpEngine.requestWithoutLifecycle(new StickersPackageUsedListApi(),
                new SimpleHttpCallback<HttpData<List<StickersPackageBean>>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<List<StickersPackageBean>> result) {
                        // Converts into a local list before clearing, so the shared list is empty
                        // only between clear and addAll.
                        List<BigEmojiPackage> packages = new ArrayList<>();
                        for (StickersPackageBean bean : result.getData()) {
                            packages.add(new BigEmojiPackage(bean));
                        }
                        bigEmojiPackages.clear();
                        bigEmojiPackages.addAll(packages);
                        callback.accept(true);
                    }

                    @Override
                    public void onFail(Exception e) {
                        callback.accept(false);
                    }
                });
    }

    public List<BigEmojiPackage> getBigEmojiPackages() {
        // Returns a copy, so changes to the returned list do not affect the store.
        return new ArrayList<>(bigEmojiPackages);
    }

    /** Adds a sticker to the user's stickers, newest first. */
    public void saveSticker(StickersBean sticker) {
        stickers.add(0, sticker);
        for (OnEmojiModifyListener listener : listeners) {
            listener.onPageContentChanged();
        }
    }

    /** Adds a package to the user's packages, once. */
    public void saveBigEmojiPackage(BigEmojiPackage emojiPackage) {
        for (BigEmojiPackage added : bigEmojiPackages) {
            // Compares by id, so a second package with an id already present is ignored and no
            // listener fires.
            if (added.id.equals(emojiPackage.id)) {
                return;
            }
        }
        bigEmojiPackages.add(emojiPackage);
        for (OnEmojiModifyListener listener : listeners) {
            listener.onPackagesChanged();
        }
    }

    /** The built-in pages: the emoji grid and the user's stickers; a new list each call. */
    public static List<EmojiPackage> getAllEmojiPackages() {
        List<EmojiPackage> packages = new ArrayList<>();
        packages.add(new EmojiPackageNav("emoji", R.drawable.ic_chat_emoji));
        packages.add(new EmojiPackageNav("like", R.drawable.ic_emoji_like));
        return packages;
    }

    /** The emoji grid alone. */
    public static List<EmojiPackage> getSimpleEmojiPackages() {
        // subList(0, 1) keeps the first entry, the emoji page; copying it detaches the result from
        // the temporary list.
        return new ArrayList<>(getAllEmojiPackages().subList(0, 1));
    }

    public interface OnEmojiModifyListener {
        void onPackagesChanged();

        void onPageContentChanged();
    }
}
