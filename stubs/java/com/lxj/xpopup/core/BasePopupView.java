// Stand-in for XPopup's BasePopupView: the popup's layout, inflated into a full-screen layer over the
// activity's content; a tap outside the content or Back dismisses it unless the builder said not to.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.lxj.xpopup.enums.PopupPosition;

public abstract class BasePopupView extends FrameLayout {
    /** The builder's options. */
    public static class PopupInfo {
        public Boolean dismissOnTouchOutside = true;
        public Boolean dismissOnBackPressed = true;
        public Boolean hasShadowBg = true;
        public View atView;
        public int offsetY;
        public boolean isCenterHorizontal;
        public PopupPosition popupPosition;
        public com.lxj.xpopup.interfaces.SimpleCallback callback;
    }

    public PopupInfo popupInfo = new PopupInfo();
    private View content;
    private boolean show;

    public BasePopupView(@NonNull Context context) {
        super(context);
    }

    protected int getImplLayoutId() {
        return 0;
    }

    /** Where the content sits in the layer. */
    int getContentGravity() {
        return Gravity.CENTER;
    }

    protected void onCreate() {
    }

    protected void onDismiss() {
    }

    public BasePopupView show() {
        if (show) return this;
        Activity activity = activityOf(getContext());
        if (content == null) {
            content = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
            content.setClickable(true);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(content.getLayoutParams());
            params.gravity = getContentGravity();
            if (popupInfo.atView != null) {
                int[] at = new int[2];
                popupInfo.atView.getLocationInWindow(at);
                // The content goes below atView, or above it when popupPosition is Top, with no
                // check for room on screen; XPopup itself picks the side that has room when no
                // position is given.
                params.gravity = Gravity.TOP | Gravity.START;
                params.topMargin = at[1] + popupInfo.atView.getHeight();
                content.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                if (popupInfo.popupPosition == PopupPosition.Top) params.topMargin = at[1] - content.getMeasuredHeight();
                if (popupInfo.isCenterHorizontal) params.leftMargin = at[0] + (popupInfo.atView.getWidth() - content.getMeasuredWidth()) / 2;
            }
            addView(content, params);
            setTranslationY(popupInfo.offsetY);
            setOnClickListener(v -> {
                if (popupInfo.dismissOnTouchOutside) dismiss();
            });
            setFocusableInTouchMode(true);
            onCreate();
        }
        if (popupInfo.hasShadowBg) setBackgroundColor(0x7F000000);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        requestFocus();
        show = true;
        return this;
    }

    public void dismiss() {
        if (!show) return;
        show = false;
        ((ViewGroup) getParent()).removeView(this);
        // The layer is removed and onDismiss and the callback run before dismiss returns, whereas
        // XPopup first plays its dismiss animation and runs them afterwards.
        onDismiss();
        if (popupInfo.callback != null) popupInfo.callback.onDismiss(this);
    }

    public boolean isShow() {
        return show;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && popupInfo.dismissOnBackPressed) {
            dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private static Activity activityOf(Context context) {
        while (!(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
        return (Activity) context;
    }
}
