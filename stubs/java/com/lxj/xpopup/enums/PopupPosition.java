// Stand-in for XPopup's PopupPosition: which side of its atView a popup shows on.
package com.lxj.xpopup.enums;

public enum PopupPosition {
    /**
     * Only Top is here; XPopup's enum also has Left, Right and Bottom.
     */
    Top
}
