/*
 * Runs a sticker store tab in one of two modes, chosen by the "type" argument. Type 1 shows a
 * four-column grid of single stickers, and a long press offers to save one to the user's
 * collection. Any other type shows a list of sticker packages, each with an add button and a
 * detail screen. initView reads the arguments and user uid, sets the page size and title, builds
 * the adapter for the mode and loads the first page. initListener then attaches handlers to that
 * same adapter. Paging is driven only by load-more, and a package row's add state is updated while
 * its add request runs and when the detail screen returns.
 */
package com.melvavel.im.chat.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.melvavel.base.fragment.BaseFragment;
import com.melvavel.base.http.HttpExceptionHandler;
import com.melvavel.base.http.api.UserInfoApi;
import com.melvavel.base.utils.SpManager;
import com.melvavel.base.utils.ToastUtil;
import com.melvavel.base.view.custom.xdivider.builder.XGridBuilder;
import com.melvavel.base.view.custom.xdivider.builder.XLinearBuilder;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.activity.StickersPackageActivity;
import com.melvavel.im.chat.adapter.FrgStickersMallFeaturedRvAdapter;
import com.melvavel.im.chat.adapter.FrgStickersMallPackageRvAdapter;
import com.melvavel.im.chat.api.StickersCollectAddApi;
import com.melvavel.im.chat.api.StickersPackageMallGetListApi;
import com.melvavel.im.chat.api.StickersPackageUsedAddApi;
import com.melvavel.im.chat.api.StickersSearchListApi;
import com.melvavel.im.chat.bean.BigEmojiPackage;
import com.melvavel.im.chat.bean.StickersBean;
import com.melvavel.im.chat.bean.StickersPackageBean;
import com.melvavel.im.chat.databinding.FragmentStickersMallBinding;
import com.melvavel.im.chat.pop.StickersConfirmPopup;
import com.melvavel.im.chat.utils.EmojiManage;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.enums.PopupPosition;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class StickersMallFragment extends BaseFragment<FragmentStickersMallBinding> {
    /**
     * Only the value 1 is treated specially; every other value selects package mode.
     */
    public int fragmentType;
    /**
     * Only one of the two adapters is created, the one for the current mode; the other stays null.
     */
    public FrgStickersMallPackageRvAdapter packageAdapter;
    public FrgStickersMallFeaturedRvAdapter featuredAdapter;
    public String chatId;
    public String userUid;

    /**
     * This default is always replaced in initView, by 32 in sticker mode or 15 in package mode.
     */
    public int pageSize = 30;
    /**
     * One-based page to request next; it only moves forward after a non-empty page arrives.
     */
    public int pageIndex = 1;

    /**
     * Registered as a field initializer, because the Activity Result API needs launchers
     * registered before the fragment is created. An added package is marked with state 2 only when
     * the screen returned RESULT_OK and this tab's type is 0.
     */
    public ActivityResultLauncher<Intent> pickPackageLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (fragmentType == 0 && result.getResultCode() == Activity.RESULT_OK) {
                        String addedPackageId = result.getData().getStringExtra("addedPackageId");
                        if (addedPackageId != null) {
                            updatePackageState(addedPackageId, 2);
                        }
                    }
                }
            }
    );

    /**
     * Stores the mode under "type" and the chat id, the keys initView reads back.
     */
    public static StickersMallFragment newInstance(int fragmentType, String chatId) {
        StickersMallFragment fragment = new StickersMallFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", fragmentType);
        bundle.putString("chatId", chatId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_stickers_mall;
    }

    @Override
    public void initView() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            fragmentType = arguments.getInt("type");
            chatId = arguments.getString("chatId");
        }

        UserInfoApi.UserInfo user = SpManager.getInstance().getUserInfo();
        // When no user info is stored, an empty uid is sent with every request.
        userUid = user == null ? "" : user.getUserUid();

        // Sticker mode gets the featured-stickers title, and every other mode the
        // featured-packages title.
        binding.tvTitle.setText(fragmentType == 1 ? R.string.chat_stickers_featured : R.string.chat_stickers_package_featured);

        // 每页数量按类型区分
        if (fragmentType == 1) {
            pageSize = 32;
        } else {
            pageSize = 15;
        }

        setupRecyclerView();
        loadData();
    }

    @Override
    public void initListener() {
        // Pull-to-refresh is off, so load-more is the only way to fetch pages after the first.
        binding.srl.setEnableRefresh(false);
        binding.srl.setEnableLoadMore(true);
        binding.srl.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadData();
            }
        });

        if (fragmentType == 1) {

            // Returning true consumes the long press, so no plain click fires after it.
            featuredAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                    StickersBean item = featuredAdapter.getItemOrNull(position);
                    if (item != null) {
                        showConfirmPopup(view, item);
                    }
                    return true;
                }
            });

        } else {

            // Only the add button is registered for child clicks; a tap anywhere else on the row
            // goes to the item click, which opens the package screen.
            packageAdapter.addChildClickViewIds(R.id.bt_add);
            packageAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                    FrgStickersMallPackageRvAdapter.MallPackageVO item = packageAdapter.getItemOrNull(position);
                    if (item != null && item.getPackageBean() != null) {
                        addPackage(item.getPackageBean());
                    }
                }
            });

            packageAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                    FrgStickersMallPackageRvAdapter.MallPackageVO item = packageAdapter.getItemOrNull(position);
                    if (item != null && item.getPackageBean() != null) {
                        openPackageActivity(item.getPackageBean().getPackageId());
                    }
                }
            });

        }
    }

    /**
     * Sticker mode gets a four-column grid, and package mode a vertical list with a colour-0
     * spacer of 14 between rows. Both modes show the same no-data layout when the adapter is
     * empty.
     */
    private void setupRecyclerView() {
        if (fragmentType == 1) {
            // 精选
            featuredAdapter = new FrgStickersMallFeaturedRvAdapter();
            View noDataView = LayoutInflater.from(getContext()).inflate(R.layout.layout_chat_list_no_data, null);
            featuredAdapter.setEmptyView(noDataView);
            binding.rv.setLayoutManager(new GridLayoutManager(getContext(), 4));
            binding.rv.addItemDecoration(new XGridBuilder(getContext())
                    .setHLineSpacing(20f)
                    .setHLineSpacing(16f)
                    .build());
            binding.rv.setAdapter(featuredAdapter);
        } else {
            // 商城
            packageAdapter = new FrgStickersMallPackageRvAdapter();
            View noDataView = LayoutInflater.from(getContext()).inflate(R.layout.layout_chat_list_no_data, null);
            packageAdapter.setEmptyView(noDataView);
            binding.rv.setLayoutManager(new LinearLayoutManager(getContext()));
            binding.rv.setAdapter(packageAdapter);
            binding.rv.addItemDecoration(new XLinearBuilder(getContext())
                    .setSpacing(14f)
                    .setColor(0)
                    .build());
        }
    }

    /**
     * Each load-more goes to the request for the current mode.
     */
    private void loadData() {
        if (fragmentType == 1) {
            searchStickers();
        } else {
            loadMallPackages();
        }
    }

    /**
     * The offset is derived from the page. In sticker mode, page 3 with size 32 gives offset 32 ×
     * 2 = 64. If the response has no data or list, or the request fails, only the spinner stops
     * and the page stays the same, so the next load-more asks for that page again. An empty list
     * ends paging with the no-more-data state.
     */
    public final void searchStickers() {
        HttpEngine.request(this, new StickersSearchListApi()
                        .uid(userUid)
                        .page(pageIndex)
                        .size(pageSize)
                        .offset(pageSize * (pageIndex - 1)),
                new SimpleHttpCallback<HttpData<StickersSearchListApi.Response>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<StickersSearchListApi.Response> result) {
                        if (result.getData() == null || result.getData().getList() == null) {
                            binding.srl.finishLoadMore();
                            return;
                        }
                        // New stickers are appended, never replacing rows that are already loaded.
                        featuredAdapter.addData(result.getData().getList());
                        if (result.getData().getList().isEmpty()) {
                            binding.srl.finishLoadMoreWithNoMoreData();
                        } else {
                            pageIndex++;
                            binding.srl.finishLoadMore();
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        HttpExceptionHandler.handle(e);
                        binding.srl.finishLoadMore();
                    }
                });
    }

    /**
     * Uses the same paging rules as searchStickers, but with 15 per page, so page 2 asks for
     * offset 15. Each package is wrapped in a row object that also carries its add state.
     */
    public final void loadMallPackages() {
        HttpEngine.request(this, new StickersPackageMallGetListApi()
                        .uid(userUid)
                        .page(pageIndex)
                        .size(pageSize)
                        .offset(pageSize * (pageIndex - 1)),
                new SimpleHttpCallback<HttpData<StickersPackageMallGetListApi.Response>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<StickersPackageMallGetListApi.Response> result) {
                        if (result.getData() == null || result.getData().getList() == null) {
                            binding.srl.finishLoadMore();
                            return;
                        }
                        List<FrgStickersMallPackageRvAdapter.MallPackageVO> list = new ArrayList<>();
                        for (StickersPackageBean item : result.getData().getList()) {
                            list.add(new FrgStickersMallPackageRvAdapter.MallPackageVO(item));
                        }
                        packageAdapter.addData(list);
                        if (result.getData().getList().isEmpty()) {
                            binding.srl.finishLoadMoreWithNoMoreData();
                        } else {
                            pageIndex++;
                            binding.srl.finishLoadMore();
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        HttpExceptionHandler.handle(e);
                        binding.srl.finishLoadMore();
                    }
                });
    }

    /**
     * Skipped if the fragment has no activity, since the popup needs one. The popup sits above the
     * pressed cell, centred horizontally, and is destroyed on dismiss. Cancel does nothing.
     */
    private void showConfirmPopup(View view, StickersBean item) {
        if (getActivity() == null) {
            return;
        }

        StickersConfirmPopup popupView = new StickersConfirmPopup(getActivity(), StringUtils.getString(R.string.chat_stickers_save), false);
        popupView.setOnConfirmClickListener(new StickersConfirmPopup.OnConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                collectSticker(item);
            }

            @Override
            public void onCancelClick() {

            }
        });
        new XPopup.Builder(getActivity())
                .isDestroyOnDismiss(true)
                .atView(view)
                .isCenterHorizontal(true)
                .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                .popupPosition(PopupPosition.Top)
                .asCustom(popupView)
                .show();
    }

    /**
     * Sends every field of the sticker to the collect endpoint. On success the sticker is marked
     * collected under its own sticker id and saved locally, so it shows in the user's sticker set
     * without a reload.
     */
    public final void collectSticker(StickersBean item) {
        if (getActivity() == null) {
            return;
        }

        HttpEngine.request(this, new StickersCollectAddApi()
                        .uid(userUid)
                        .stickerId(item.getStickerId())
                        .url(item.getUrl())
                        .name(item.getName())
                        .type(item.getType())
                        .packageId(item.getPackageId())
                        .extra(item.getExtra()),
                new SimpleHttpCallback<HttpData<String>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<String> result) {
                        item.setCollectedId(item.getStickerId());

                        EmojiManage.getInstance().saveSticker(item);

                        ToastUtil.show(R.string.chat_link_toast_add_success);
                    }
                });
    }

    /**
     * The package id is captured once so that the start, success and failure callbacks all update
     * the same row.
     */
    public final void addPackage(StickersPackageBean item) {
        if (getActivity() == null) {
            return;
        }

        final String packageId = item.getPackageId();
        HttpEngine.request(this, new StickersPackageUsedAddApi()
                        .uid(userUid)
                        .packageId(packageId),
                new SimpleHttpCallback<HttpData<String>>(new HttpListener<>()) {
                    @Override
                    public void onStart(Call call) {
                        super.onStart(call);
                        updatePackageState(packageId, 1);
                    }

                    @Override
                    public void onSucceed(HttpData<String> result) {
                        // The package is saved locally before the row is marked as added (state
                        // 2).
                        EmojiManage.getInstance().saveBigEmojiPackage(new BigEmojiPackage(item));

                        updatePackageState(packageId, 2);
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        // On failure the row goes back to state 0, so the add button can be tried
                        // again.
                        updatePackageState(packageId, 0);
                    }
                });
    }

    /**
     * Linear search by package id that stops at the first match and refreshes only that row. An id
     * that isn't in the list changes nothing. The id must be non-null, because equals is called on
     * it.
     */
    public final void updatePackageState(String packageId, int collectState) {
        int targetIndex = -1;
        for (int i = 0; i < packageAdapter.getData().size(); i++) {
            FrgStickersMallPackageRvAdapter.MallPackageVO item = packageAdapter.getData().get(i);
            if (packageId.equals(item.getPackageBean().getPackageId())) {
                targetIndex = i;
                break;
            }
        }
        if (targetIndex >= 0) {
            packageAdapter.getData().get(targetIndex).setStatus(collectState);
            packageAdapter.notifyItemChanged(targetIndex);
        }
    }

    public final void openPackageActivity(String packageId) {
        // Opens the package screen from the top activity and passes this fragment's launcher, so
        // the screen's result comes back to pickPackageLauncher.
        StickersPackageActivity.start(ActivityUtils.getTopActivity(), chatId, packageId, pickPackageLauncher);
    }
}
