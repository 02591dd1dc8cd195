// Stand-in for XPopup's AttachPopupView: the content by the builder's atView.
package com.lxj.xpopup.core;

import android.content.Context;

import androidx.annotation.NonNull;

public class AttachPopupView extends BasePopupView {
    public AttachPopupView(@NonNull Context context) {
        super(context);
    }
}
