// Stand-in for the Umeng analytics SDK's MobclickAgent (the real SDK reports page views to the
// vendor's servers): records the page collection mode.
package com.umeng.analytics;

import android.util.Log;

public class MobclickAgent {
    private static volatile PageMode pageMode;

    public enum PageMode {
        AUTO, MANUAL
    }

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
        Log.i("MobclickAgent", "page collection mode " + mode);
    }

    public static PageMode getPageCollectionMode() {
        return pageMode;
    }
}
