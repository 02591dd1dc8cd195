/*
 * Builds each screen inside a shared frame: a title bar, then the screen's own binding filling the
 * rest. onCreate inflates the frame, finds the binding class among the generic type arguments and
 * calls its static inflate, then runs initView() and onEvent(). The title-bar methods change views
 * found in that frame, so they work only once onCreate has run. A counter pairs shows and hides of
 * one loading dialog, and a back callback lets subclasses take back presses first.
 */
package com.melvavel.base.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import com.melvavel.base.R;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A screen of the app: its binding VB is made from the type argument and shown under the base title
 * bar (hidden until a title or the right menu is set); then initView() and, unless it finished the
 * screen, onEvent() run.
 */
public abstract class BaseActivity<VB extends ViewBinding> extends AppCompatActivity {
    protected VB mBinding;
    protected View mIvLeftBack;
    protected TextView mTvCenterTitle;
    protected TextView mTvRightSubTitle;
    private View titleBar;
    private View rightIm;
    private Dialog loadingDialog;
    /**
     * Number of showLoadingDialog() calls not yet matched by hideDialog(); hideDialogForce()
     * resets it to 0.
     */
    private int loadingCount;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity_base's root must be a LinearLayout, as the cast requires.
        LinearLayout content = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_base, null);
        titleBar = content.findViewById(R.id.base_title_bar);
        mIvLeftBack = content.findViewById(R.id.iv_left_back);
        mTvCenterTitle = content.findViewById(R.id.tv_center_title);
        mTvRightSubTitle = content.findViewById(R.id.tv_right_sub_title);
        rightIm = content.findViewById(R.id.iv_right);
        mIvLeftBack.setOnClickListener(v -> finish());
        mBinding = inflateBinding();
        // A height of 0 with weight 1 makes the binding take all the space the title bar leaves.
        content.addView(mBinding.getRoot(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(content);
        getOnBackPressedDispatcher().addCallback(this, backCallback);
        initView();
        // initView() may call finish(), for example when it finds bad input. In that case
        // onEvent() is skipped.
        if (!isFinishing()) onEvent();
    }

    @SuppressWarnings("unchecked")
    private VB inflateBinding() {
        // Walks up from the concrete class and stops at the first ViewBinding class found among
        // type arguments. For LoginActivity extends BaseActivity<ActivityLoginBinding>, this calls
        // ActivityLoginBinding.inflate(LayoutInflater). Type variables are not classes and are
        // passed over.
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
                    if (arg instanceof Class && ViewBinding.class.isAssignableFrom((Class<?>) arg)) {
                        try {
                            // inflate is static, hence the null receiver.
                            return (VB) ((Class<?>) arg).getMethod("inflate", LayoutInflater.class).invoke(null, getLayoutInflater());
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException("cannot inflate " + arg, e);
                        }
                    }
                }
            }
        }
        throw new IllegalStateException(getClass() + " names no ViewBinding");
    }

    public abstract void initView();

    public abstract void onEvent();

    public void click(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        titleBar.setVisibility(View.VISIBLE);
        mTvCenterTitle.setText(title);
    }

    public void showRightTv(boolean show) {
        // Showing the text also shows the bar; hiding the text leaves the bar as it is.
        if (show) titleBar.setVisibility(View.VISIBLE);
        mTvRightSubTitle.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setRightTvText(String text) {
        mTvRightSubTitle.setText(text);
    }

    public void setRightTvTextSize(int sp) {
        mTvRightSubTitle.setTextSize(sp);
    }

    public TextView getRightTvMenu() {
        return mTvRightSubTitle;
    }

    public void showRightIm(boolean show) {
        // Unlike showRightTv, this never makes the title bar visible.
        rightIm.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Leaves room for the system navigation bar under the view. */
    public void setViewNavigationHeight(View view) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), getNavigationBarHeightApi15());
    }

    public int getNavigationBarHeightApi15() {
        // Reads the platform's own dimension resource. If the platform does not define it, the
        // height is 0 and no padding is added.
        int id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    /** Shows the loading dialog; each show needs a hideDialog(), hideDialogForce() closes it at once. */
    public void showLoadingDialog(String message) {
        // The count rises even when the activity is finishing and the dialog is not shown.
        // Example: show, show, hide leaves 1 and the dialog stays; a second hide dismisses it.
        loadingCount++;
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.setContentView(R.layout.dialog_loading);
            loadingDialog.setCancelable(false);
        }
        ((TextView) loadingDialog.findViewById(R.id.tv_loading)).setText(message);
        if (!isFinishing()) loadingDialog.show();
    }

    public void hideDialog() {
        // A hide with nothing outstanding is ignored, so the count never goes below 0.
        if (loadingCount > 0 && --loadingCount == 0) hideDialogForce();
    }

    public void hideDialogForce() {
        loadingCount = 0;
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps the dialog's window from outliving the activity.
        hideDialogForce();
        super.onDestroy();
    }

    /** Back asks the screen first: true when it handled it; otherwise back goes on as usual. */
    public boolean onHandleOnBackPressed() {
        return false;
    }

    /**
     * The field is set at construction, so it exists when onCreate registers it.
     */
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (!onHandleOnBackPressed()) {
                // Disabling this callback first lets the dispatcher pass the press to the next
                // callback or the default action. Otherwise it would call this callback again and
                // loop. It is enabled again so the next press asks the screen again.
                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
                setEnabled(true);
            }
        }
    };
}
