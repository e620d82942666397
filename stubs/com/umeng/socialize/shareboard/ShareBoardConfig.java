// Stand-in for the Umeng share SDK's ShareBoardConfig: keeps the board's dismiss listener.
package com.umeng.socialize.shareboard;

import android.widget.PopupWindow;

public class ShareBoardConfig {
    private PopupWindow.OnDismissListener onDismissListener;

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        onDismissListener = listener;
    }

    public PopupWindow.OnDismissListener getOnDismissListener() {
        return onDismissListener;
    }
}
