/*
 * Gives typed access to the views of the team member list screen: a back control, a
 * pull-to-refresh layout and the RecyclerView of members. inflate builds the tree from
 * R.layout.activity_team_member_list and hands its root to bind. bind looks up the three children
 * by id and stores them through the private constructor.
 */
package cn.melvavel.im.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.melvavel.im.R;

public final class ActivityTeamMemberListBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView ivLeftBack;

    @NonNull
    public final SmartRefreshLayout refreshLayout;

    @NonNull
    public final RecyclerView teamRv;

    /**
     * The three views have distinct types, so bind's casts catch a mismatch between the layout and
     * these parameters.
     */
    private ActivityTeamMemberListBinding(@NonNull LinearLayout rootView, @NonNull TextView ivLeftBack, @NonNull SmartRefreshLayout refreshLayout, @NonNull RecyclerView teamRv) {
        this.rootView = rootView;
        this.ivLeftBack = ivLeftBack;
        this.refreshLayout = refreshLayout;
        this.teamRv = teamRv;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityTeamMemberListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityTeamMemberListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the inflater from attaching; the branch below attaches and requires a
        // non-null parent when asked.
        View root = inflater.inflate(R.layout.activity_team_member_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityTeamMemberListBinding bind(@NonNull View rootView) {
        // The root must be a LinearLayout, or the cast throws ClassCastException.
        return new ActivityTeamMemberListBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.iv_left_back),
                rootView.findViewById(R.id.refresh_layout),
                rootView.findViewById(R.id.team_rv));
    }
}
