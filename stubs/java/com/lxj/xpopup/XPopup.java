// Stand-in for XPopup (com.lxj.xpopup, not served by the registries here): the builder with the
// options the app calls; a popup is a view put over the activity's content (core.BasePopupView).
package com.lxj.xpopup;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.BottomListPopupView;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lxj.xpopup.interfaces.SimpleCallback;

public class XPopup {
    public static class Builder {
        private final Context context;
        private final BasePopupView.PopupInfo info = new BasePopupView.PopupInfo();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder dismissOnTouchOutside(Boolean dismiss) {
            info.dismissOnTouchOutside = dismiss;
            return this;
        }

        public Builder dismissOnBackPressed(Boolean dismiss) {
            info.dismissOnBackPressed = dismiss;
            return this;
        }

        public Builder hasShadowBg(Boolean shadow) {
            info.hasShadowBg = shadow;
            return this;
        }

        public Builder atView(View view) {
            info.atView = view;
            return this;
        }

        public Builder offsetY(int offsetY) {
            info.offsetY = offsetY;
            return this;
        }

        /** The host draws no system bars: these only style them, and change nothing here. */
        public Builder hasNavigationBar(boolean has) {
            return this;
        }

        public Builder isLightStatusBar(boolean light) {
            return this;
        }

        public Builder isDarkTheme(boolean dark) {
            return this;
        }

        /** A dismissed popup here holds nothing but its own views. */
        public Builder isDestroyOnDismiss(boolean destroy) {
            return this;
        }

        /** The host has no soft keyboard to cover or move above. */
        public Builder isCoverSoftInput(Boolean cover) {
            return this;
        }

        public Builder moveUpToKeyboard(Boolean move) {
            return this;
        }

        public Builder isCenterHorizontal(boolean center) {
            info.isCenterHorizontal = center;
            return this;
        }

        public Builder popupPosition(PopupPosition position) {
            info.popupPosition = position;
            return this;
        }

        /** Popups show here at once, without animation. */
        public Builder popupAnimation(PopupAnimation animation) {
            return this;
        }

        public Builder setPopupCallback(SimpleCallback callback) {
            info.callback = callback;
            return this;
        }

        /** The host has no soft keyboard: these change nothing here, nor do the look and drag options. */
        public Builder autoOpenSoftInput(Boolean open) {
            return this;
        }

        public Builder autoFocusEditText(boolean focus) {
            return this;
        }

        public Builder borderRadius(float radius) {
            return this;
        }

        public Builder enableDrag(boolean drag) {
            return this;
        }

        public Builder isViewMode(boolean viewMode) {
            return this;
        }

        public BasePopupView asCustom(BasePopupView popup) {
            popup.popupInfo = info;
            return popup;
        }

        /** A bottom list of data on the given layouts (ids recyclerView, tv_title; tv_text in the item); the choice goes to the listener. */
        public BottomListPopupView asBottomList(CharSequence title, String[] data, int[] iconIds, int checkedPosition,
                                                OnSelectListener listener, int bindLayoutId, int bindItemLayoutId) {
            BottomListPopupView popup = new BottomListPopupView(context, bindLayoutId, bindItemLayoutId, title, data, listener);
            popup.popupInfo = info;
            return popup;
        }
    }
}
