/*
 * Gives typed access to the views of the team home screen: the create and back controls, the day
 * and month figures, a pull-to-refresh layout and the team list. inflate builds the tree from
 * R.layout.activity_team_home and hands its root to bind. bind looks up eight children by id and
 * passes them to the private constructor. getRoot returns the top LinearLayout.
 */
package cn.melvavel.im.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.melvavel.im.R;

public final class ActivityTeamHomeBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView fragmentTeamCreateTv;

    @NonNull
    public final TextView ivLeftBack;

    /**
     * A SmartRefreshLayout from the smartrefresh library; the view under refresh_layout must be
     * one, or the cast in bind fails.
     */
    @NonNull
    public final SmartRefreshLayout refreshLayout;

    @NonNull
    public final ImageView teamHomeAllDataIv;

    @NonNull
    public final TextView teamMonthTv;

    /**
     * The team list; this binding only holds it, and its adapter and layout manager are set
     * elsewhere.
     */
    @NonNull
    public final RecyclerView teamRv;

    @NonNull
    public final TextView teamTodayTv;

    @NonNull
    public final TextView teamYestodayTv;

    /**
     * Six of the eight views are TextViews, so the argument order must match bind exactly; a swap
     * would compile but wire the wrong views.
     */
    private ActivityTeamHomeBinding(@NonNull LinearLayout rootView, @NonNull TextView fragmentTeamCreateTv, @NonNull TextView ivLeftBack, @NonNull SmartRefreshLayout refreshLayout, @NonNull ImageView teamHomeAllDataIv, @NonNull TextView teamMonthTv, @NonNull RecyclerView teamRv, @NonNull TextView teamTodayTv, @NonNull TextView teamYestodayTv) {
        this.rootView = rootView;
        this.fragmentTeamCreateTv = fragmentTeamCreateTv;
        this.ivLeftBack = ivLeftBack;
        this.refreshLayout = refreshLayout;
        this.teamHomeAllDataIv = teamHomeAllDataIv;
        this.teamMonthTv = teamMonthTv;
        this.teamRv = teamRv;
        this.teamTodayTv = teamTodayTv;
        this.teamYestodayTv = teamYestodayTv;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityTeamHomeBinding inflate(@NonNull LayoutInflater inflater) {
        // Neither attaches the root nor resolves its layout params against a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityTeamHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is given only for layout params; false leaves attaching to the check below, which
        // needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_team_home, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityTeamHomeBinding bind(@NonNull View rootView) {
        // The root must be a LinearLayout; each child result is cast to its parameter type, so a
        // type mismatch in the layout throws ClassCastException here.
        return new ActivityTeamHomeBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.fragment_team_create_tv),
                rootView.findViewById(R.id.iv_left_back),
                rootView.findViewById(R.id.refresh_layout),
                rootView.findViewById(R.id.team_home_all_data_iv),
                rootView.findViewById(R.id.team_month_tv),
                rootView.findViewById(R.id.team_rv),
                rootView.findViewById(R.id.team_today_tv),
                rootView.findViewById(R.id.team_yestoday_tv));
    }
}
