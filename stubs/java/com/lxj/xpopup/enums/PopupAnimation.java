// Stand-in for XPopup's PopupAnimation: how a popup comes in (the stand-in's popups show at once).
package com.lxj.xpopup.enums;

public enum PopupAnimation {
    /**
     * Only one value is here; XPopup's enum has many more animations.
     */
    ScaleAlphaFromCenter
}
