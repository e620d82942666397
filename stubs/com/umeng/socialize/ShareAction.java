// Stand-in for the Umeng share SDK's ShareAction (the real SDK hands the share to other apps and
// the vendor's servers): the board is modelled without UI and a share succeeds locally by default.
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {
    private static final String TAG = "ShareAction";

    /** How the next share() reports: onResult (default), onError or onCancel. */
    public enum Result {
        SUCCESS, ERROR, CANCEL
    }

    private static ShareAction lastOpened;
    private static ShareAction lastShared;
    private static Result nextResult = Result.SUCCESS;

    private final Activity activity;
    private final List<SnsPlatform> displayList = new ArrayList<>();
    private ShareBoardlistener boardListener;
    private UMWeb media;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private ShareBoardConfig boardConfig;
    private boolean boardOpen;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        displayList.clear();
        for (SHARE_MEDIA p : platforms) {
            displayList.add(new SnsPlatform(p, displayName(p)));
        }
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        media = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        callback = listener;
        return this;
    }

    public void open(ShareBoardConfig config) {
        boardConfig = config;
        boardOpen = true;
        synchronized (ShareAction.class) {
            lastOpened = this;
        }
        Log.i(TAG, "share board opened with " + displayList.size() + " platforms");
    }

    public void share() {
        Result result;
        synchronized (ShareAction.class) {
            lastShared = this;
            result = nextResult;
            nextResult = Result.SUCCESS;
        }
        Log.i(TAG, "share to " + platform + ": " + (media == null ? null : media.getUrl()));
        if (callback == null) {
            return;
        }
        callback.onStart(platform);
        if (result == Result.ERROR) {
            callback.onError(platform, new Throwable("share failed"));
        } else if (result == Result.CANCEL) {
            callback.onCancel(platform);
        } else {
            callback.onResult(platform);
        }
    }

    /** Test hook: the user picks a platform on the open board, which closes the board first. */
    public void pick(SHARE_MEDIA media) {
        if (!boardOpen) {
            throw new IllegalStateException("share board is not open");
        }
        for (SnsPlatform p : displayList) {
            if (p.getPlatform() == media) {
                dismiss();
                if (boardListener != null) {
                    boardListener.onclick(p, media);
                }
                return;
            }
        }
        throw new IllegalArgumentException(media + " is not on the share board");
    }

    /** Test hook: the open board is dismissed; calls the config's dismiss listener. */
    public void dismiss() {
        if (!boardOpen) {
            return;
        }
        boardOpen = false;
        if (boardConfig != null && boardConfig.getOnDismissListener() != null) {
            boardConfig.getOnDismissListener().onDismiss();
        }
    }

    public boolean isBoardOpen() {
        return boardOpen;
    }

    public List<SnsPlatform> getBoardPlatforms() {
        return new ArrayList<>(displayList);
    }

    public UMWeb getMedia() {
        return media;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public static synchronized ShareAction getLastOpened() {
        return lastOpened;
    }

    public static synchronized ShareAction getLastShared() {
        return lastShared;
    }

    /** Test hook: make the next share() report this result; it then goes back to SUCCESS. */
    public static synchronized void setNextShareResult(Result result) {
        nextResult = result == null ? Result.SUCCESS : result;
    }

    private static String displayName(SHARE_MEDIA p) {
        switch (p) {
            case WEIXIN:
                return "微信";
            case WEIXIN_CIRCLE:
                return "微信朋友圈";
            default:
                return p.name();
        }
    }
}
