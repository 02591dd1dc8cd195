// Stand-in for XPopup's SimpleCallback: hears a popup's lifecycle; here only its dismissal.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

public class SimpleCallback {
    public void onDismiss(BasePopupView popupView) {
    }
}
