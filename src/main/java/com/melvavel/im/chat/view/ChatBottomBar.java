package com.melvavel.im.chat.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.melvavel.base.http.api.UserInfoApi;
import com.melvavel.base.utils.SpManager;
import com.melvavel.base.utils.ToastUtil;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.adapter.EmojiFragmentAdapter;
import com.melvavel.im.chat.adapter.EmojiPackageAdapter;
import com.melvavel.im.chat.adapter.QuickEmojiAdapter;
import com.melvavel.im.chat.bean.BigEmojiPackage;
import com.melvavel.im.chat.bean.EmojiBean;
import com.melvavel.im.chat.bean.EmojiPackage;
import com.melvavel.im.chat.bean.StickersBean;
import com.melvavel.im.chat.utils.EmojiManage;
import com.melvavel.im.chat.utils.KeyBoardUtils;
import com.melvavel.im.chat.view.audio.AudioRecorderButton;
import com.melvavel.im.chat.view.emoji.EmojiInputFilter;
import com.melvavel.im.chat.view.emoji.EmojiLargeInputFilter;
import com.melvavel.im.chat.view.listener.KeyboardChangeListener;
import com.melvavel.jimsdk.permissions.PermissionsUtils;
import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.owen.im.internal.model.message.TextMsgContent;
import com.owen.im.internal.model.message.at.AtUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ChatBottomBar extends LinearLayout {

    private static final int MAX_INPUT_TEXT_LENGTH = 512;

    private View rootView;
    private View contentView;
    private KeyboardChangeListener keyboardChangeListener;
    private String prefsName = "softInputHeight";
    private int softInputHeight;
    private InputMethodManager inputMethodManager;
    private AppCompatActivity activity;
    private SharedPreferences preferences;
    private boolean enableKeyboardChange = true;
    private boolean enableRecyclerViewTouch = true;
    private ViewPager2 emojiViewPager;

    private EmojiFragmentAdapter emojiFragmentAdapter;
    private EmojiPackageAdapter emojiPackageAdapter;
    private List<EmojiPackage> emojiPackages;

    private ChatBottomBarCallback callback;
    private String mentionText;
    private boolean isQuoting = false;

    private List<Integer> emojiCodes;
    private int maxLength;

    private RecyclerView messageRecyclerView;

    private boolean useDefaultEmojis = true;

    private LinearLayout emojiPanel;
    private LinearLayout chatLayout;
    private LinearLayout quoteLayout;
    private TextView quoteNameTv;
    private TextView quoteContentTv;
    private ImageView quoteDeleteIv;
    private TextView privateChatTv;
    private ChatInputEditText inputEditText;
    private ImageView leftMenuIv;
    private View anchorView;
    private View chatArea;
    private ImageView emojiIv;
    private ImageView emojiSearchIv;
    private ImageView sendIv;
    private ImageView sendAudioIv;

    private ImageView menuImageIv;
    private ImageView menuFileIv;
    private ImageView menuVideoCallIv;
    private ImageView menuVoiceCallIv;
    private ImageView menuCollectIv;
    private ImageView menuGeoIv;
    private ImageView menuTranslateIv;

    private RecyclerView emojiNavRecycler;
    private RecyclerView quickEmojiRecycler;

    public interface ChatBottomBarCallback {
        void onStickerSelected(StickersBean sticker);

        void onQuoteCleared();

        void onAudioSent(String filePath);

        void onEmojiSearchRequested();

        void onMentionRequested();

        void onSendMessage(String content, ArrayList<HashMap<String, Object>> atInfo);
    }

    public interface OnChatBottomMenuClickListener {
        void onMenuClick(int action);
    }

    private OnChatBottomMenuClickListener menuClickListener;

    private ConstraintLayout audioPanel;
    private AudioRecorderButton recordButton;
    private TextView voiceLengthTv;
    private TextView tipsTv;
    private ImageView cancelIv;

    private EmojiFragmentAdapter.EmojiFragmentAdapterListener emojiFragmentListener = new EmojiFragmentAdapter.EmojiFragmentAdapterListener() {

        @Override
        public void onEmojiClick(View v, EmojiBean emoji) {
            if (emoji.itemType == 2) {
                return;
            }
            String emojiText = EmojiInputFilter.emojiTexts[emoji.index];
            if (inputEditText.getText().length() + emojiText.length() > MAX_INPUT_TEXT_LENGTH) {
                return;
            }
            int start = Selection.getSelectionEnd(getInput().getText());
            if (inputEditText.getText() == null) {
                inputEditText.append(emojiText);
            } else if (start == -1) {
                inputEditText.append(emojiText);
            } else {
                inputEditText.getText().insert(start, emojiText);
            }
        }

        @Override
        public void onMoreClick() {
            inputEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }

        @Override
        public void onStickerClick(StickersBean sticker) {
            if (callback != null) {
                callback.onStickerSelected(sticker);
            }
        }
    };

    private EmojiManage.OnEmojiModifyListener emojiModifyListener = new EmojiManage.OnEmojiModifyListener() {
        @Override
        public void onPackagesChanged() {
            refreshEmojiPackages();
        }

        @Override
        public void onPageContentChanged() {
            refreshEmojiPage();
        }
    };

    public ImageView getTranslateMenuWidget() {
        return menuTranslateIv;
    }

    public ChatBottomBar(Context context) {
        super(context);
        initView(context, null);
    }

    public ChatBottomBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
        UserInfoApi.UserInfo userInfo = SpManager.getInstance().getUserInfo();
        EmojiManage.getInstance().init(context, userInfo == null ? "" : userInfo.getUserUid());
    }

    private void initView(Context context, AttributeSet attrs) {
        initActivity((AppCompatActivity) context);
        softInputHeight = preferences.getInt("soft_input_height", 0);
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.bottom_chat_layout, this, true);
        chatLayout = rootView.findViewById(R.id.chat_layout);
        quoteLayout = rootView.findViewById(R.id.bottom_quote_layout);
        quoteNameTv = rootView.findViewById(R.id.bottom_quote_name_tv);
        quoteContentTv = rootView.findViewById(R.id.bottom_quote_content_tv);
        quoteDeleteIv = rootView.findViewById(R.id.bottom_quote_delete_iv);
        privateChatTv = rootView.findViewById(R.id.tv_private_chat);
        inputEditText = rootView.findViewById(R.id.bottom_input_edt);
        leftMenuIv = rootView.findViewById(R.id.bottom_left_menu_iv);
        anchorView = rootView.findViewById(R.id.bottom_chat_pop_anchor_view);
        chatArea = rootView.findViewById(R.id.area_chat);
        emojiIv = rootView.findViewById(R.id.bottom_emoji_iv);
        sendIv = rootView.findViewById(R.id.bottom_send_iv);
        sendAudioIv = rootView.findViewById(R.id.bottom_send_audio);
        menuImageIv = rootView.findViewById(R.id.bottom_menu_image_iv);
        menuFileIv = rootView.findViewById(R.id.bottom_menu_file_iv);
        menuVideoCallIv = rootView.findViewById(R.id.bottom_menu_video_iv);
        menuVoiceCallIv = rootView.findViewById(R.id.bottom_menu_voice_iv);
        menuCollectIv = rootView.findViewById(R.id.bottom_menu_collect_iv);
        menuGeoIv = rootView.findViewById(R.id.bottom_menu_geo_iv);
        menuTranslateIv = rootView.findViewById(R.id.bottom_menu_translate_iv);
        quoteContentTv.setFilters(
                new InputFilter[]{new EmojiInputFilter(getContext(), 18)});
        setMaxLength(MAX_INPUT_TEXT_LENGTH);
        emojiCodes = new ArrayList<>();
        for (int i = 0; i < EmojiInputFilter.emojiResIds.length; i++) {
            emojiCodes.add(EmojiInputFilter.emojiResIds[i]);
        }
        setupClickListeners();
        setupInputListeners();

        // 快捷表情
        quickEmojiRecycler = rootView.findViewById(R.id.chat_quick_emoji_rv);
        GridLayoutManager manager = new GridLayoutManager(activity, 7);
        quickEmojiRecycler.setLayoutManager(manager);

        List<EmojiBean> quickEmojis = new ArrayList<>();
        quickEmojis.add(new EmojiBean(R.drawable.e_02_joy, 1, emojiCodes.indexOf(R.drawable.e_02_joy)));
        quickEmojis.add(new EmojiBean(R.drawable.e_04_sweat_smile, 1, emojiCodes.indexOf(R.drawable.e_04_sweat_smile)));
        quickEmojis.add(new EmojiBean(R.drawable.e_23_sob, 1, emojiCodes.indexOf(R.drawable.e_23_sob)));
        quickEmojis.add(new EmojiBean(R.drawable.e_03_heart_eyes, 1, emojiCodes.indexOf(R.drawable.e_03_heart_eyes)));
        quickEmojis.add(new EmojiBean(R.drawable.e_07_yum, 1, emojiCodes.indexOf(R.drawable.e_07_yum)));
        quickEmojis.add(new EmojiBean(R.drawable.e_12_scream, 1, emojiCodes.indexOf(R.drawable.e_12_scream)));
        quickEmojis.add(new EmojiBean(R.drawable.e_14_smirk, 1, emojiCodes.indexOf(R.drawable.e_14_smirk)));
        QuickEmojiAdapter quickEmojiAdapter = new QuickEmojiAdapter(quickEmojis);
        quickEmojiRecycler.setAdapter(quickEmojiAdapter);
        quickEmojiAdapter.setOnItemClickListener((adapter, view, position) -> {
            EmojiBean emoji = quickEmojis.get(position);
            if (emoji.getItemType() == 2) {
                return;
            }
            switchSendButton(true);
            if (null != emojiFragmentListener) {
                emojiFragmentListener.onEmojiClick(view, emoji);
            }
        });

        EmojiManage.getInstance().addOnEmojiModifyListener(emojiModifyListener);

        // 根据权限显示/隐藏按钮
        updateMenuVisibility();
    }

    private void setupClickListeners() {
        quoteDeleteIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeQuote();
            }
        });

        emojiIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inflateEmojiPanel(softInputHeight);
                if (null != emojiPanel && emojiPanel.isShown()) {
                    resetContentLayoutWeight();
                    hideEmojiPanel(true);
                    scheduleLayout();
                } else {
                    if (KeyBoardUtils.isSoftInputShown(activity)) {
                        resetContentLayoutWeight();
                        showEmotionLayout();
                        scheduleLayout();
                    } else {
                        showEmotionLayout();
                    }
                    refreshEmojiPackages();
                    refreshEmojiPage();
                    hideAudioPanel();
                    switchSendButton(true);
                }
            }
        });

        sendIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = inputEditText.getText().toString();
                if (null == callback) {
                    return;
                }
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                callback.onSendMessage(content, getAtInfo());
                inputEditText.setText("");
            }
        });

        sendAudioIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                hideEmojiPanel(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setupAudioRecorder();
                    }
                }, 200);
            }
        });

        ClickUtils.applySingleDebouncing(menuImageIv, v -> onImageMenuClick(v));
        ClickUtils.applySingleDebouncing(menuCollectIv, v -> onCollectMenuClick(v));
        ClickUtils.applySingleDebouncing(menuFileIv, v -> onFileMenuClick(v));
        ClickUtils.applySingleDebouncing(menuVideoCallIv, v -> onVideoCallMenuClick(v));
        ClickUtils.applySingleDebouncing(menuVoiceCallIv, v -> onVoiceCallMenuClick(v));
        ClickUtils.applySingleDebouncing(menuGeoIv, v -> onGeoMenuClick(v));
        ClickUtils.applySingleDebouncing(menuTranslateIv, v -> onTranslateMenuClick(v));
    }

    private void setupInputListeners() {
        inputEditText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (null != emojiPanel && emojiPanel.isShown()) {
                        resetContentLayoutWeight();
                        hideEmojiPanel(true);
                        hideAudioPanel();
                        scheduleLayout();
                    }
                }
                return false;
            }
        });
        inputEditText.setOnEditorActionListener((textView, i, keyEvent) -> onEditorAction(textView, i, keyEvent));
        inputEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideAudioPanel();
                    switchSendButton(true);
                }
            }
        });
        inputEditText.setOnMentionInputListener(new ChatInputEditText.OnMentionInputListener() {
            @Override
            public void onMentionInput(String s) {
                if (s.equals("@") || s.equals("＠")) {
                    if (callback != null) {
                        callback.onMentionRequested();
                    }
                }
            }
        });
    }

    private static boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        return false;
    }

    private void onImageMenuClick(View v) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(1000);
        }
    }

    private void onVideoCallMenuClick(View v) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(1001);
        }
    }

    private void onCollectMenuClick(View v) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(1004);
        }
    }

    private void onFileMenuClick(View v) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(1003);
        }
    }

    private void onVoiceCallMenuClick(View v) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(1002);
        }
    }

    private void onTranslateMenuClick(View v) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(1006);
        }
    }

    private void onGeoMenuClick(View v) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(1005);
        }
    }

    private void onEmojiSearchClick(View v) {
        if (callback != null) {
            callback.onEmojiSearchRequested();
        }
    }

    public void refreshEmojiPage() {
        try {
            if (null != emojiViewPager) {
                int selectedPosition = emojiViewPager.getCurrentItem();
                emojiFragmentAdapter.refreshLikeFragment(selectedPosition);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void refreshEmojiPackages() {
        EmojiManage.getInstance().loadBigEmojiPackages(new Utils.Consumer<Boolean>() {
            @Override
            public void accept(Boolean val) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int currentItem = emojiViewPager.getCurrentItem();
                            String id = emojiPackages.get(currentItem).id;
                            boolean find = false;
                            List<EmojiPackage> emojis = EmojiManage.getAllEmojiPackages();
                            List<BigEmojiPackage> bigEmojis = EmojiManage.getInstance().getBigEmojiPackages();
                            emojiPackages.clear();
                            emojiPackages.addAll(emojis);
                            emojiPackages.addAll(bigEmojis);
                            if (currentItem < emojiPackages.size() && emojiPackages.get(currentItem).id.equals(id)) {
                                find = true;
                                emojiPackages.get(currentItem).isSelect = true;
                            }
                            emojiFragmentAdapter.notifyDataSetChanged();
                            emojiPackageAdapter.notifyDataSetChanged();
                            if (!find) {
                                if (null != emojiViewPager) {
                                    emojiViewPager.setCurrentItem(0);
                                }
                            }
                            emojiFragmentAdapter.refreshBigEmojiPackages();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    public void setOnChatBottomMenuClickListener(OnChatBottomMenuClickListener listener) {
        this.menuClickListener = listener;
    }

    private void initActivity(AppCompatActivity activity) {
        this.activity = activity;
        inputMethodManager = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        preferences = this.activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
        keyboardChangeListener = new KeyboardChangeListener(activity, contentView);
        keyboardChangeListener
                .setKeyBoardListener(new KeyboardChangeListener.KeyBoardListener() {

                    @Override
                    public int getBottomOffset() {
                        return 0;
                    }

                    @Override
                    public void onKeyboardChange(boolean isShow, int keyboardHeight) {
                        if (!enableKeyboardChange) {
                            return;
                        }
                        if (isShow) {
                            Objects.requireNonNull(getRecyclerView().getLayoutManager()).scrollToPosition(getRecyclerView().getAdapter().getItemCount() - 1);
                        }
                        int height = preferences.getInt("soft_input_height", 0);
                        if (height <= 0) {
                            preferences.edit().putInt("soft_input_height", keyboardHeight).apply();
                            softInputHeight = keyboardHeight;
                        }
                    }
                });
        getRecyclerView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!enableRecyclerViewTouch) {
                    return false;
                }
                hideEmojiPanel(false);
                hideKeyboard();
                hideAudioPanel();
                if (null != getInput()) {
                    if (getInput().getText().length() == 0 && !isQuoting) {
                        switchSendButton(false);
                    } else {
                        switchSendButton(true);
                    }
                }
                return false;
            }
        });
    }

    public ChatBottomBar setMessageRecyclerView(RecyclerView recyclerView) {
        messageRecyclerView = recyclerView;
        return this;
    }

    private RecyclerView getRecyclerView() {
        if (null == messageRecyclerView) {
            return contentView.findViewById(R.id.rv_msg_data);
        }
        return messageRecyclerView;
    }

    public void addLeftMenuClick(View.OnClickListener clickListener) {
        leftMenuIv.setOnClickListener(clickListener);
    }

    public View getAnchorView() {
        return anchorView;
    }

    public EditText getInput() {
        if (null == rootView) {
            return null;
        }
        if (null == inputEditText) {
            inputEditText = rootView.findViewById(R.id.bottom_input_edt);
        }
        return inputEditText;
    }

    public void showQuote(String name, String content) {
        if (chatArea.getVisibility() == View.GONE) {
            closeQuote();
            return;
        }
        isQuoting = true;
        quoteLayout.setVisibility(View.VISIBLE);
        quoteNameTv.setText(name);
        quoteContentTv.setText(":" + content);
        if (null != emojiPanel && emojiPanel.isShown()) {
            resetContentLayoutWeight();
            hideEmojiPanel(true);
            scheduleLayout();
        } else {
            requestInputFocus();
        }
    }

    public TextView getQuoteContent() {
        if (null != rootView) {
            return quoteContentTv;
        } else {
            return null;
        }
    }

    public void insertMentionIfReady(String name, String id) {
        if (chatArea.getVisibility() == View.GONE) {
            return;
        }
        if (null == inputEditText) {
            return;
        }
        insertMention(name, id, true);
    }

    public void insertMentionWithDelete(String name, String id, boolean isPreShowKeyboard) {
        if (chatArea.getVisibility() == View.GONE) {
            return;
        }
        if (!isPreShowKeyboard) {
            int start = inputEditText.getSelectionEnd();
            if (start > 0) {
                inputEditText.getText().delete(start - 1, start);
            }
        }
        insertMention(name, id, false);
    }

    private void insertMention(String name, String id, boolean addKeyboard) {
        if (chatArea.getVisibility() == View.GONE) {
            return;
        }
        if (null == inputEditText) {
            return;
        }
        if (name == null || name.isEmpty()) return;
        if (inputEditText.getText().length() + id.length() + 2 > MAX_INPUT_TEXT_LENGTH) {
            return;
        }
      
        buildMentionText(new ArrayList<String>() {{ add(id); }}, new ArrayList<String>() {{ add(name); }});

        Map<String, String> md = new HashMap<>();
        md.put("@" + mentionText, name);
        inputEditText.setMentionMap(md);

        int atLocation = inputEditText.getSelectionEnd();
        if (atLocation != -1) {
            String at = "@" + mentionText;
            SpannableStringBuilder ssb = new SpannableStringBuilder(at);
            ssb.setSpan(new ForegroundColorSpan(ColorUtils.getColor(R.color.colorPrimary)), 0, at.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            inputEditText.getText().insert(atLocation, ssb);
            inputEditText.setSelection(atLocation + at.length());
        }

        if (addKeyboard && !KeyBoardUtils.isSoftInputShown(activity)) {
            boolean isShowBar = null != emojiPanel && emojiPanel.isShown() ||
                    (audioPanel != null && audioPanel.isShown());
            if (isShowBar) {
                resetContentLayoutWeight();
            }
            hideAudioPanel();
            switchSendButton(true);
            hideEmojiPanel(false);
            if (isShowBar) {
                scheduleLayout();
            }
            setEnableRecyclerViewTouch(false);
            inputEditText.requestFocus();
            inputMethodManager.showSoftInput(inputEditText, 0);
            inputEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setEnableRecyclerViewTouch(true);
                }
            }, 1000L);
        }
    }

    private void scheduleLayout() {
        inputEditText.postDelayed(() -> refreshLayoutWeight(), 200);
    }

    private void refreshLayoutWeight() {
        if (null != emojiPanel && emojiPanel.isShown()) {
            emojiPanel.requestLayout();
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        layoutParams.weight = 1.0f;
    }

    private void requestInputFocus() {
        if (null == inputEditText) {
            return;
        }
        inputEditText.requestFocus();
        inputEditText.post(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(inputEditText, 0);
                Objects.requireNonNull(getRecyclerView().getLayoutManager()).scrollToPosition(getRecyclerView().getAdapter().getItemCount() - 1);
            }
        });
    }

    private void showEmotionLayout() {
        int softInputHeight = this.softInputHeight;
        if (softInputHeight <= 0) {
            softInputHeight = dp2px(300);
        }
        hideKeyboard();
        int max = Math.max(softInputHeight, dp2px(300));
        ViewGroup.LayoutParams params = emojiPanel.getLayoutParams();
        params.height = max;
        emojiIv.setImageResource(R.drawable.ic_chat_emoji_checked);
        emojiPanel.setVisibility(View.VISIBLE);
        emojiPanel.requestLayout();
        Objects.requireNonNull(getRecyclerView().getLayoutManager()).scrollToPosition(getRecyclerView().getAdapter().getItemCount() - 1);
    }

    private void inflateEmojiPanel(int height) {
        if (emojiPanel == null) {
            View mStubEmojiPanel = ((ViewStub) rootView.findViewById(R.id.bottom_emoji_stub)).inflate();
            emojiPanel = mStubEmojiPanel.findViewById(R.id.emoji_panel_ll);
            emojiSearchIv = mStubEmojiPanel.findViewById(R.id.emoji_search_iv);
            emojiNavRecycler = mStubEmojiPanel.findViewById(R.id.rv_emoji_nav);

            ViewGroup.LayoutParams layoutParams = emojiPanel.getLayoutParams();
            layoutParams.height = Math.max(height, dp2px(300));
            emojiPanel.setLayoutParams(layoutParams);

            emojiViewPager = mStubEmojiPanel.findViewById(R.id.vp);
            setupEmojiPanel(activity, emojiSearchIv, emojiNavRecycler);
        }
    }

    private void setupEmojiPanel(AppCompatActivity activity, ImageView emojiSearchIv, RecyclerView recyclerView) {
        List<BigEmojiPackage> bigEmojis;
        if (useDefaultEmojis) {
            emojiPackages = EmojiManage.getAllEmojiPackages();
        } else {
            emojiPackages = EmojiManage.getSimpleEmojiPackages();
            emojiSearchIv.setVisibility(GONE);
            recyclerView.setVisibility(GONE);
            rootView.findViewById(R.id.ll_emoji_bottom).setVisibility(GONE);
        }
        // 加入大表情
        bigEmojis = EmojiManage.getInstance().getBigEmojiPackages();
        emojiPackages.addAll(bigEmojis);
        emojiFragmentAdapter = new EmojiFragmentAdapter(activity, emojiFragmentListener, emojiPackages);
        // 最大缓存20页
        emojiViewPager.setOffscreenPageLimit(20);
        emojiViewPager.setAdapter(emojiFragmentAdapter);
        emojiViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (emojiPackages != null) {
                    for (int i = 0; i < emojiPackages.size(); i++) {
                        emojiPackages.get(i).isSelect = false;
                    }
                    if (position < emojiPackages.size()) {
                        emojiPackages.get(position).isSelect = true;
                        if (null != recyclerView) {
                            recyclerView.smoothScrollToPosition(position);
                        }
                    }
                }
                if (null != emojiPackageAdapter) {
                    emojiPackageAdapter.notifyDataSetChanged();
                }
            }
        });
        emojiSearchIv.setOnClickListener(v -> onEmojiSearchClick(v));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        int currentItem = emojiViewPager.getCurrentItem();
        if (currentItem < emojiPackages.size()) {
            emojiPackages.get(currentItem).isSelect = true;
        }
        emojiPackageAdapter = new EmojiPackageAdapter(emojiPackages);
        emojiPackageAdapter.setOnItemClickListener((adapter, view, position) -> onEmojiPackageSelected(adapter, view, position));
        recyclerView.setAdapter(emojiPackageAdapter);
    }

    private void onEmojiPackageSelected(BaseQuickAdapter adapter, View view, int position) {
        if (emojiPackages != null) {
            for (int i = 0; i < emojiPackages.size(); i++) {
                emojiPackages.get(i).isSelect = false;
            }
            if (position < emojiPackages.size()) {
                emojiPackages.get(position).isSelect = true;
            }
        }
        if (null != emojiViewPager) {
            emojiViewPager.setCurrentItem(position);
        }
    }

	private void setupAudioRecorder() {
        initAudioPanel();
        showAudioPanel();
        if (recordButton != null) {
            recordButton.setAudioFinishRecorderListener(
                    new AudioRecorderButton.AudioRecorderListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onCancel(boolean isTooShort) {
                            if (isTooShort) {
                                ToastUtil.show(getResources().getString(R.string.audio_toast_too_short));
                            } else {
                                ToastUtil.show(getResources().getString(R.string.audio_toast_cancel));
                            }
                        }

                        @Override
                        public void onFinish(String filePath) {
                            if (null != callback) {
                                callback.onAudioSent(filePath);
                            }
                        }

                        @Override
                        public void onError() {
                            ToastUtil.show(getResources().getString(R.string.audio_toast_error));
                        }
                    });
            recordButton.setChangeStateListener(
                    new AudioRecorderButton.ChangeStateListener() {
                        @Override
                        public void onStateChanged(int state) {
                            if (state == 2) {
                                recordButton.setBackgroundResource(
                                        R.drawable.ic_audio_normal);
                                tipsTv.setText(getResources().getString(
                                        R.string.audio_slide_cancel_send_right));
                                cancelIv.setImageResource(R.drawable.iv_record_cancel_nor);
                                voiceLengthTv.setTextColor(ColorUtils.getColor(R.color.colorPrimary));
                            } else if (state == 3) {
                                recordButton.setBackgroundResource(
                                        R.drawable.ic_audio_normal);
                                tipsTv.setText(getResources().getString(
                                        R.string.audio_slide_cancel_send_right));
                                cancelIv.setImageResource(R.drawable.iv_record_cancel_nor);
                                voiceLengthTv.setTextColor(ColorUtils.getColor(R.color.colorPrimary));
                            } else if (state == 4) {
                                recordButton.setBackgroundResource(
                                        R.drawable.ic_audio_normal);
                                tipsTv.setText(getResources().getString(
                                        R.string.audio_up_cancel_send));
                                cancelIv.setImageResource(R.drawable.iv_record_cancel_press);
                                voiceLengthTv.setTextColor(ColorUtils.getColor(R.color.colorPrimary));
                            } else if (state == 5) {
                                recordButton.setBackgroundResource(
                                        R.drawable.ic_audio_normal);
                                tipsTv.setText(getResources().getString(
                                        R.string.audio_press_tips));
                                cancelIv.setImageResource(R.drawable.iv_record_cancel_nor);
                                voiceLengthTv.setTextColor(ColorUtils.getColor(R.color.color_2E3033_C2C5CC));
                                voiceLengthTv.setText("• 00:00");
                            }
                        }
                    });
        }
    }

    private void initAudioPanel() {
        if (audioPanel == null) {
            PermissionsUtils.requestRecordAudioPermission(
                    new PermissionsUtils.PermissionsCallback() {
                        @Override
                        public void onDenied() {
                            ToastUtil.show(getResources().getString(
                                    R.string.audio_toast_permission_denied));
                        }

                        @Override
                        public void onGranted(@NonNull List<String> permissions) {

                        }
                    });
            View stubAudio = ((ViewStub) rootView.findViewById(R.id.bottom_audio_stub)).inflate();
            audioPanel = stubAudio.findViewById(R.id.audio_panel_ll);
            recordButton = stubAudio.findViewById(R.id.record_button);
            voiceLengthTv = stubAudio.findViewById(R.id.tv_voice_length);
            cancelIv = stubAudio.findViewById(R.id.iv_cancel);
            recordButton.setVoiceLength(voiceLengthTv);
            tipsTv = stubAudio.findViewById(R.id.tv_tips);
            recordButton.setVoiceImage(null);
            voiceLengthTv.setText("• 00:00");
        }
    }

    private void showAudioPanel() {
        audioPanel.setVisibility(View.VISIBLE);
        audioPanel.requestLayout();
        Objects.requireNonNull(getRecyclerView().getLayoutManager()).scrollToPosition(getRecyclerView().getAdapter().getItemCount() - 1);
    }

    private void hideAudioPanel() {
        if (audioPanel != null && audioPanel.isShown()) {
            audioPanel.setVisibility(View.GONE);
        }
    }

    public void tryHideKeyboardPanel() {
        if ((null == emojiPanel || !emojiPanel.isShown())
                && (null == getInput() || getInput().getText().length() <= 0)
                && !isQuoting) {
            inputEditText.clearFocus();
            switchSendButton(false);
        }
    }

    private void hideKeyboard() {
        if (null == inputEditText) {
            return;
        }
        inputEditText.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
    }

    private void resetContentLayoutWeight() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        lp.height = contentView.getHeight();
        lp.weight = 0;
    }

    private void hideEmojiPanel(boolean isRequestFocus) {
        if (null != emojiPanel && emojiPanel.isShown()) {
            emojiPanel.setVisibility(View.GONE);
            emojiIv.setImageResource(R.drawable.ic_chat_emoji);
            if (isRequestFocus) {
                requestInputFocus();
            }
        }
    }

    private void switchSendButton(boolean isShow) {
        if (isShow) {
            sendAudioIv.setVisibility(View.GONE);
            sendIv.setVisibility(View.VISIBLE);
        } else {
            sendAudioIv.setVisibility(View.VISIBLE);
            sendIv.setVisibility(View.GONE);
        }
    }

    public void showPrivateChatMode(String content) {
        chatArea.setVisibility(View.GONE);
        privateChatTv.setVisibility(View.VISIBLE);
        quickEmojiRecycler.setVisibility(View.GONE);
        closeQuote();
        clearInput();
        setPrivateChatHint(content);
    }

    public void showChatInputArea() {
        setPrivateChatHint("");
        privateChatTv.setVisibility(View.GONE);
        chatArea.setVisibility(View.VISIBLE);
        quickEmojiRecycler.setVisibility(View.VISIBLE);
    }

    public void setPrivateChatHint(String content) {
        if (privateChatTv.getVisibility() == View.VISIBLE) {
            privateChatTv.setText(content);
        }
    }

    public void clearInput() {
        inputEditText.setText("");
    }

    public void setCallback(ChatBottomBarCallback callback) {
        this.callback = callback;
    }

    public void closeQuote() {
        quoteLayout.setVisibility(View.GONE);
        quoteNameTv.setText("");
        quoteContentTv.setText("");
        if (null != callback) {
            callback.onQuoteCleared();
        }
        isQuoting = false;
    }

    private void buildMentionText(ArrayList<String> idArrays, ArrayList<String> nameArrays) {
        mentionText = "";
        StringBuilder mentionIds = new StringBuilder("");
        for (int i = 0; i < nameArrays.size(); i++) {
            if (TextUtils.isEmpty(idArrays.get(i))) {
                mentionIds.append(nameArrays.get(i)).append(" ").append("@");
            } else {
                mentionIds.append(idArrays.get(i)).append(" ").append("@");
            }
        }
        mentionText = mentionIds.toString();
        if (!mentionText.isEmpty()) {
            mentionText = mentionText.substring(0, mentionText.length() - 1);
        }
    }

    public void setContentWithMentions(TextMsgContent textMsg) {
        List<AtUser> atUsers = textMsg.getAtUsers();
        String content = textMsg.getContent();

        String[] parts = content.split("\\u000b");
        if (parts.length > 1) {
            for (int i = 0; i < parts.length; i++) {
                String id = parts[i];
                int index = atUsers.indexOf(new AtUser(id));
                if (index >= 0) {
                    insertMentionWithDelete(id, atUsers.get(index).getName(), true);
                } else {
                    String text = i == 0 || id.length() <= 1 ? id : id.substring(1);
                    inputEditText.append(text);
                }
            }
        } else {
            inputEditText.setText(content);
        }
    }

    public ArrayList<HashMap<String, Object>> getAtInfo() {
        if (null != inputEditText) {
            ArrayList<HashMap<String, Object>> mentions = inputEditText.getMentionList();
            Collections.sort(mentions, (o1, o2) -> compareMentionStart(o1, o2));
            return mentions;
        }
        return null;
    }

    private static int compareMentionStart(HashMap o1, HashMap o2) {
        int start1 = (int) o1.get("start");
        int start2 = (int) o2.get("start");
        if (start1 < start2) {
            return -1;
        }
        return 1;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EmojiManage.getInstance().removeOnEmojiModifyListener(emojiModifyListener);
        if (keyboardChangeListener != null) {
            keyboardChangeListener.release();
        }
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        inputEditText.setFilters(
                new InputFilter[]{new EmojiLargeInputFilter(getContext(), 16, maxLength > 0 ? maxLength : MAX_INPUT_TEXT_LENGTH), new InputFilter.LengthFilter(maxLength > 0 ? maxLength : MAX_INPUT_TEXT_LENGTH)});
    }

    private int dp2px(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public ImageView getImageMenuWidget() {
        return menuImageIv;
    }

    public void updateMenuVisibility() {
        if (SpManager.getInstance().isFileSendEnabled()) {
            menuFileIv.setVisibility(View.VISIBLE);
        } else {
            menuFileIv.setVisibility(View.GONE);
        }
        if (SpManager.getInstance().isImageSendEnabled()) {
            menuImageIv.setVisibility(View.VISIBLE);
        } else {
            menuImageIv.setVisibility(View.GONE);
        }
    }

    public ImageView getFileMenuWidget() {
        return menuFileIv;
    }

    public ImageView getVideoCallMenuWidget() {
        return menuVideoCallIv;
    }

    public ImageView getVoiceCallMenuWidget() {
        return menuVoiceCallIv;
    }

    public ImageView getCollectMenuWidget() {
        return menuCollectIv;
    }

    public ImageView getGeoMenuWidget() {
        return menuGeoIv;
    }

    public void setMenuVisible(int action, boolean isVisible) {
        switch (action) {
            case 1000:
                menuImageIv.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                break;
            case 1001:
                menuVideoCallIv.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                break;
            case 1002:
                menuVoiceCallIv.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                break;
            case 1003:
                menuFileIv.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                break;
            case 1004:
                menuCollectIv.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                break;
            case 1005:
                menuGeoIv.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                break;
            case 1006:
                menuTranslateIv.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                break;
        }
    }

    /** A call menu (1001 video, 1002 voice) greyed out when calls are not allowed; it still answers a tap. */
    public void setMenuEnabled(int action, boolean isEnabled) {
        (action == 1001 ? menuVideoCallIv : menuVoiceCallIv).setAlpha(isEnabled ? 1f : 0.4f);
    }

    public void setTranslateImg(int resId) {
        menuTranslateIv.setImageResource(resId);
    }

    public void setEnableRecyclerViewTouch(boolean enabled){
        this.enableRecyclerViewTouch = enabled;
    }

    public void setEnableKeyboardChange(boolean enabled) {
        this.enableKeyboardChange = enabled;
    }
}
