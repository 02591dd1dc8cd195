/*
 * Binds the activity_group_send layout, giving typed access to a LinearLayout root and twenty
 * views found beneath it. These are a RecyclerView, eight TextViews, two EditTexts, a RadioGroup
 * with two RadioButtons, two LinearLayouts, a FrameLayout and three ImageViews. inflate builds the
 * view tree and bind does every lookup in one pass. The private constructor stores the results in
 * public final fields that callers read afterwards.
 */
package com.melvavel.im.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.melvavel.im.chat.R;

public final class ActivityGroupSendBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final RecyclerView memberRv;
    @NonNull
    public final TextView llTopTip;
    @NonNull
    public final TextView inputNumTv;
    @NonNull
    public final EditText labelEdt;
    @NonNull
    public final EditText textEdt;
    @NonNull
    public final RadioGroup typeRg;
    @NonNull
    public final RadioButton textRb;
    @NonNull
    public final RadioButton attachRb;
    @NonNull
    public final TextView addAttachIv;
    @NonNull
    public final TextView attachReselect;
    @NonNull
    public final TextView sendTv;
    @NonNull
    public final LinearLayout addAttachLl;
    @NonNull
    public final FrameLayout imageVideoLayout;
    @NonNull
    public final LinearLayout fileLayout;
    @NonNull
    public final ImageView attachIv;
    @NonNull
    public final ImageView videoPlayIv;
    @NonNull
    public final ImageView fileIv;
    @NonNull
    public final TextView fileSuffixTv;
    @NonNull
    public final TextView fileNameTv;
    @NonNull
    public final TextView fileSizeTv;

    /**
     * The parameters are positional and several share a type; for example, eight are TextViews.
     * The argument order in bind must match this list exactly, or same-typed views land in the
     * wrong fields with no compile error.
     */
    private ActivityGroupSendBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView memberRv, @NonNull TextView llTopTip, @NonNull TextView inputNumTv, @NonNull EditText labelEdt, @NonNull EditText textEdt, @NonNull RadioGroup typeRg, @NonNull RadioButton textRb, @NonNull RadioButton attachRb, @NonNull TextView addAttachIv, @NonNull TextView attachReselect, @NonNull TextView sendTv, @NonNull LinearLayout addAttachLl, @NonNull FrameLayout imageVideoLayout, @NonNull LinearLayout fileLayout, @NonNull ImageView attachIv, @NonNull ImageView videoPlayIv, @NonNull ImageView fileIv, @NonNull TextView fileSuffixTv, @NonNull TextView fileNameTv, @NonNull TextView fileSizeTv) {
        this.rootView = rootView;
        this.memberRv = memberRv;
        this.llTopTip = llTopTip;
        this.inputNumTv = inputNumTv;
        this.labelEdt = labelEdt;
        this.textEdt = textEdt;
        this.typeRg = typeRg;
        this.textRb = textRb;
        this.attachRb = attachRb;
        this.addAttachIv = addAttachIv;
        this.attachReselect = attachReselect;
        this.sendTv = sendTv;
        this.addAttachLl = addAttachLl;
        this.imageVideoLayout = imageVideoLayout;
        this.fileLayout = fileLayout;
        this.attachIv = attachIv;
        this.videoPlayIv = videoPlayIv;
        this.fileIv = fileIv;
        this.fileSuffixTv = fileSuffixTv;
        this.fileNameTv = fileNameTv;
        this.fileSizeTv = fileSizeTv;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityGroupSendBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityGroupSendBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params only; attaching is done below, and it needs a non-null
        // parent when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_group_send, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityGroupSendBinding bind(@NonNull View rootView) {
        // Lookups run in constructor-parameter order, and each result's type is inferred from its
        // parameter. For example, R.id.type_rg must resolve to a RadioGroup and
        // R.id.image_video_layout to a FrameLayout, otherwise ClassCastException is thrown here.
        return new ActivityGroupSendBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.member_rv),
                rootView.findViewById(R.id.ll_top_tip),
                rootView.findViewById(R.id.input_num_tv),
                rootView.findViewById(R.id.label_edt),
                rootView.findViewById(R.id.text_edt),
                rootView.findViewById(R.id.type_rg),
                rootView.findViewById(R.id.text_rb),
                rootView.findViewById(R.id.attach_rb),
                rootView.findViewById(R.id.add_attach_iv),
                rootView.findViewById(R.id.attach_reselect),
                rootView.findViewById(R.id.send_tv),
                rootView.findViewById(R.id.add_attach_ll),
                rootView.findViewById(R.id.image_video_layout),
                rootView.findViewById(R.id.file_layout),
                rootView.findViewById(R.id.attach_iv),
                rootView.findViewById(R.id.video_play_iv),
                rootView.findViewById(R.id.file_iv),
                rootView.findViewById(R.id.file_suffix_tv),
                rootView.findViewById(R.id.file_name_tv),
                rootView.findViewById(R.id.file_size_tv));
    }
}
