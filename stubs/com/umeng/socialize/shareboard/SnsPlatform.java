// Stand-in for the Umeng share SDK's SnsPlatform: one share board item, a platform and its name.
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {
    private final SHARE_MEDIA platform;
    private final String showWord;

    public SnsPlatform(SHARE_MEDIA platform, String showWord) {
        this.platform = platform;
        this.showWord = showWord;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public String getShowWord() {
        return showWord;
    }
}
