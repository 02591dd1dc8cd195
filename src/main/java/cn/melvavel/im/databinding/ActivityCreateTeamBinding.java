/*
 * Gives typed access to the views of the create-team screen, so callers never look up ids
 * themselves. inflate builds the tree from R.layout.activity_create_team and passes its root to
 * bind. bind finds each child by id once and hands them all to the private constructor, which only
 * stores them. getRoot returns the top LinearLayout of that tree.
 */
package cn.melvavel.im.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.melvavel.im.R;

/**
 * Each view field is final and set once, so one binding always points at one view tree; a fresh
 * inflate or bind is needed for another tree.
 */
public final class ActivityCreateTeamBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button btSave;

    @NonNull
    public final EditText createTeamCodeEdt;

    @NonNull
    public final TextView createTeamCodeTipsTv;

    @NonNull
    public final EditText createTeamNameEdt;

    @NonNull
    public final TextView createTeamRandomTv;

    @NonNull
    public final Switch createTeamTopSwitch;

    @NonNull
    public final TextView ivLeftBack;

    /**
     * Private, so instances come only from bind; the arguments are positional and mostly share
     * types, so their order must match the one in bind.
     */
    private ActivityCreateTeamBinding(@NonNull LinearLayout rootView, @NonNull Button btSave, @NonNull EditText createTeamCodeEdt, @NonNull TextView createTeamCodeTipsTv, @NonNull EditText createTeamNameEdt, @NonNull TextView createTeamRandomTv, @NonNull Switch createTeamTopSwitch, @NonNull TextView ivLeftBack) {
        this.rootView = rootView;
        this.btSave = btSave;
        this.createTeamCodeEdt = createTeamCodeEdt;
        this.createTeamCodeTipsTv = createTeamCodeTipsTv;
        this.createTeamNameEdt = createTeamNameEdt;
        this.createTeamRandomTv = createTeamRandomTv;
        this.createTeamTopSwitch = createTeamTopSwitch;
        this.ivLeftBack = ivLeftBack;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityCreateTeamBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityCreateTeamBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent lets the inflater resolve the root's layout params against it, while
        // false stops the inflater from attaching; attaching is left to the branch below.
        View root = inflater.inflate(R.layout.activity_create_team, parent, false);
        // parent must be non-null whenever attachToParent is true, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityCreateTeamBinding bind(@NonNull View rootView) {
        // The cast needs the layout's root to be a LinearLayout, or a ClassCastException is
        // thrown; each findViewById result is cast to its parameter's type the same way.
        return new ActivityCreateTeamBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.bt_save),
                rootView.findViewById(R.id.create_team_code_edt),
                rootView.findViewById(R.id.create_team_code_tips_tv),
                rootView.findViewById(R.id.create_team_name_edt),
                rootView.findViewById(R.id.create_team_random_tv),
                rootView.findViewById(R.id.create_team_top_switch),
                rootView.findViewById(R.id.iv_left_back));
    }
}
