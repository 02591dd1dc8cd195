/*
 * Binds the activity_translate_setting layout: a NestedScrollView root, exposed again as
 * nsvContent, plus twelve views under it. These are two SwitchCompat toggles, six LinearLayouts
 * and four TextViews. inflate creates the tree, bind looks up each view once, and the private
 * constructor stores them so callers read fields instead of calling findViewById.
 */
package com.melvavel.im.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import com.melvavel.im.chat.R;

public final class ActivityTranslateSettingBinding implements ViewBinding {
    @NonNull
    private final NestedScrollView rootView;
    /**
     * Same object as rootView, set from the root in bind rather than found by id.
     */
    @NonNull
    public final NestedScrollView nsvContent;
    /**
     * Typed as SwitchCompat, so callers can read and set checked state and listeners without
     * casting.
     */
    @NonNull
    public final SwitchCompat sbAutoTranslate;
    @NonNull
    public final SwitchCompat sbAutoTranslateRealtime;
    @NonNull
    public final LinearLayout llTranslateSettingChannel;
    @NonNull
    public final LinearLayout llTranslateSettingLanguage;
    @NonNull
    public final LinearLayout llSwitch;
    @NonNull
    public final LinearLayout llTranslateSettingChannelSend;
    @NonNull
    public final LinearLayout llTranslateSettingLanguageSend;
    @NonNull
    public final LinearLayout llSwitchRealtime;
    @NonNull
    public final TextView tvTranslateSettingChannel;
    @NonNull
    public final TextView tvTranslateSettingLanguage;
    @NonNull
    public final TextView tvTranslateSettingChannelSend;
    @NonNull
    public final TextView tvTranslateSettingLanguageSend;

    /**
     * Six consecutive LinearLayout parameters and four consecutive TextView parameters are
     * positional. Swapping two same-typed arguments in bind would still compile but would put
     * views in the wrong fields.
     */
    private ActivityTranslateSettingBinding(@NonNull NestedScrollView rootView, @NonNull NestedScrollView nsvContent, @NonNull SwitchCompat sbAutoTranslate, @NonNull SwitchCompat sbAutoTranslateRealtime, @NonNull LinearLayout llTranslateSettingChannel, @NonNull LinearLayout llTranslateSettingLanguage, @NonNull LinearLayout llSwitch, @NonNull LinearLayout llTranslateSettingChannelSend, @NonNull LinearLayout llTranslateSettingLanguageSend, @NonNull LinearLayout llSwitchRealtime, @NonNull TextView tvTranslateSettingChannel, @NonNull TextView tvTranslateSettingLanguage, @NonNull TextView tvTranslateSettingChannelSend, @NonNull TextView tvTranslateSettingLanguageSend) {
        this.rootView = rootView;
        this.nsvContent = nsvContent;
        this.sbAutoTranslate = sbAutoTranslate;
        this.sbAutoTranslateRealtime = sbAutoTranslateRealtime;
        this.llTranslateSettingChannel = llTranslateSettingChannel;
        this.llTranslateSettingLanguage = llTranslateSettingLanguage;
        this.llSwitch = llSwitch;
        this.llTranslateSettingChannelSend = llTranslateSettingChannelSend;
        this.llTranslateSettingLanguageSend = llTranslateSettingLanguageSend;
        this.llSwitchRealtime = llSwitchRealtime;
        this.tvTranslateSettingChannel = tvTranslateSettingChannel;
        this.tvTranslateSettingLanguage = tvTranslateSettingLanguage;
        this.tvTranslateSettingChannelSend = tvTranslateSettingChannelSend;
        this.tvTranslateSettingLanguageSend = tvTranslateSettingLanguageSend;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityTranslateSettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityTranslateSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params only; attaching is done below, and it needs a non-null
        // parent when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_translate_setting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityTranslateSettingBinding bind(@NonNull View rootView) {
        // The first two arguments are the same NestedScrollView. The remaining lookups follow the
        // constructor's parameter order, and each one's type is inferred from its parameter, so a
        // mismatched view throws ClassCastException here.
        return new ActivityTranslateSettingBinding((NestedScrollView) rootView,
                (NestedScrollView) rootView,
                rootView.findViewById(R.id.sb_auto_translate),
                rootView.findViewById(R.id.sb_auto_translate_realtime),
                rootView.findViewById(R.id.ll_translate_setting_channel),
                rootView.findViewById(R.id.ll_translate_setting_language),
                rootView.findViewById(R.id.ll_switch),
                rootView.findViewById(R.id.ll_translate_setting_channel_send),
                rootView.findViewById(R.id.ll_translate_setting_language_send),
                rootView.findViewById(R.id.ll_switch_realtime),
                rootView.findViewById(R.id.tv_translate_setting_channel),
                rootView.findViewById(R.id.tv_translate_setting_language),
                rootView.findViewById(R.id.tv_translate_setting_channel_send),
                rootView.findViewById(R.id.tv_translate_setting_language_send));
    }
}
