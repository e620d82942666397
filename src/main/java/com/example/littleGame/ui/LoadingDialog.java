/*
 * Shows a full-screen loading overlay inside an activity, then downloads or unzips a game package
 * and starts the game. The constructor inflates the layout into the given parent, wires a quit
 * button and a layer that swallows touches, and starts decorative animations. load() hands the
 * download to Downloader. Progress drives the bar, and a finished download goes to
 * downloadComplete, which unzips the cached archive into files/games/<appId>/ with Unzip and then
 * calls startMiniGame. doUnzipRunGame is a second route that unzips an InputStream synchronously
 * and starts the game. UI changes made from callbacks are posted with runOnUiThread, and quit()
 * removes the overlay.
 */
package com.example.littleGame.ui;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.service.DataStatistics;
import com.example.littleGame.utils.Downloader;
import com.example.littleGame.utils.FileInner;
import com.example.littleGame.utils.Unzip;
import com.example.littleGame.utils.ZipUtils;
import com.calsanex.txmmfmz.R;

import java.io.IOException;
import java.io.InputStream;

import wendu.dsbridge.CompletionHandler;

public class LoadingDialog {

    private final String TAG = "LoadingDialog";

    private Activity mContext = null;
    private View mView;
    private ViewGroup parent;
    private ProgressBar mBar = null;
    private TextView tx = null;
    private ImageView img = null;

    private AnimationDrawable animationDrawable;
    /**
     * Two drawables that the effect view alternates between, picked in order by effectImageIndex.
     */
    private int[] images = new int[] {
            R.drawable.icon_effect1,
            R.drawable.icon_effect2
    };

    /**
     * Starts at -1 so the first pre-increment picks index 0. Once it reaches 1 it is reset to -1,
     * so the images cycle 0, 1, 0, 1.
     */
    private int effectImageIndex = -1;

    private String url;
    private String path;
    private String gameid;

    private final int  MAX_TRY_LOAD_COUNT = 3;
    private int CUR_LOAD_COUNT = 1;

    public LoadingDialog(Activity context, ViewGroup parent) {
        mContext = context;
        // With a non-null parent, inflate attaches the layout to parent. The children are then
        // looked up through the activity, so parent must already be in the activity's view
        // hierarchy.
        mView = View.inflate(context, R.layout.loading_view_diakog, parent);
        this.mView.setVisibility(View.VISIBLE);
        this.parent = parent;
        initView();
    }

    private void initView() {
        // Views are found on the activity, not on mView, so these ids must be unique in the
        // activity's content.
        this.img = (ImageView) this.mContext.findViewById(R.id.loading_img);
        this.mBar = (ProgressBar) mContext.findViewById(R.id.pb_main_download);
        this.tx = (TextView) mContext.findViewById(R.id.loading_label);
        View quitBtn = mContext.findViewById(R.id.btn_game_panel_quit);
        View ladingView = mContext.findViewById(R.id.lading_view);
        if (quitBtn != null) {
            quitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quit();
                }
            });
        }
        if (ladingView != null) {
            // Returning true consumes every touch, so taps never reach views beneath the overlay.
            ladingView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        // A linear interpolator keeps the rotation at a constant speed. setFillAfter(false) means
        // the view does not keep the final transform after the animation ends.
        Animation operatingAnim = AnimationUtils.loadAnimation(this.mContext, R.anim.rotate_anim);
        if (operatingAnim != null) {
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            operatingAnim.setFillAfter(false);
            operatingAnim.setStartOffset(0);
            ImageView loadingImgView = (ImageView)this.mContext.findViewById(R.id.loading_img_effect);
            if (loadingImgView != null) {
                loadingImgView.startAnimation(operatingAnim);
            }
        }
        animation();
        // The image moves 50 pixels up over 1000 ms and then reverses, forever, which makes it
        // bob.
        TranslateAnimation translateAnimation=new TranslateAnimation(0,0,0,-50);
        translateAnimation.setDuration(1000);
        translateAnimation.setRepeatMode(Animation.REVERSE);  //往返
        translateAnimation.setRepeatCount(Animation.INFINITE);  //无限循环
        translateAnimation.setInterpolator(new LinearInterpolator());  //匀速
        img.setAnimation(translateAnimation);
    }

    /**
     * Loops the effect image. The fade-out's start callback swaps in the next image and starts a
     * fade-in on the same view, which replaces the fade-out. When that fade-in ends, animation()
     * runs again.
     */
    private void animation(){
        // This local shadows the img field. It is the effect view, not the bobbing image.
        final ImageView img = (ImageView)this.mContext.findViewById(R.id.loading_img_effect_ani);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1,0);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(800);
        img.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {
                // Wrap-around, worked through: with the index at 1 it is set to -1, the
                // pre-increment gives 0, and images[0] is shown.
                if(effectImageIndex >= 1){
                    effectImageIndex = -1;
                }
                img.setImageResource(images[++effectImageIndex]);

                AlphaAnimation alphaAnimation = new AlphaAnimation(0,1);
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setDuration(800);
                img.startAnimation(alphaAnimation);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener(){
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Stores the target for the download callbacks and startMiniGame, then starts the download.
     */
    public void load(String url, String path, String gameid) {
        this.gameid = gameid;
        this.url = url;
        this.path = path;

        this.CUR_LOAD_COUNT = 0;
        load();
    }

    private void load() {
        // A non-null retValue is the downloaded file name, which goes on to unzipping. Null counts
        // as failure and only shows a toast. Both outcomes push a statistics event.
        CompletionHandler cb = new CompletionHandler() {
            @Override
            public void complete() {

            }

            @Override
            public void complete(Object retValue) {
                if (retValue != null) {
                    DataStatistics.onPushData(mContext,"儿歌主进程","下载游戏包完成");
                    downloadComplete(String.valueOf(retValue), gameid);
                } else {
                    DataStatistics.onPushData(mContext,"儿歌主进程","下载游戏包失败");
                    loadFail();
                }
            }

            @Override
            public void setProgressData(Object value) {
                // The progress value is read as a float and truncated, so 45.7 becomes 45.
                String curLoadProgress = String.valueOf(value);
                updateLoadProgress((int)Float.parseFloat(curLoadProgress));
            }
        };
        // Arguments are passed as (path, url, callback, true). Results arrive through cb.
        Downloader.addLoadTask(this.path, this.url, cb, true);
    }

    private void updateLoadProgress(final int progress) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBar.setProgress(progress);
                // From 90 percent up, the label switches to the R.string.loadingbar_jieya text.
                if (progress >= 90) {
                    tx.setText(R.string.loadingbar_jieya);
                }
            }
        });
    }

    public void setText(String txt) {
        this.tx.setText(txt);
    }

    private void downloadComplete(final String fname, final String appId) {
        String absPath = GameUtil.getInstance().parseRealPath("wx://cache/" + fname);
        CompletionHandler cb = new CompletionHandler() {
            @Override
            public void complete() {

            }

            @Override
            public void complete(Object retValue) {
                if(retValue != null) {
                    DataStatistics.onPushData(mContext,"儿歌主进程","解压游戏包失败");
                    unZipFail(String.valueOf(retValue));
                } else {
                    GameUtil.getInstance().updateQuietDownloadOkList(url);
                    startMiniGame();
                    FileInner.DeleteFile(absPath);
                    String version = DataManager.getInstance().getVersion(appId);
                    GameUtil.getInstance().setGameVersion(appId, version);
                }
            }
            @Override
            public void setProgressData(Object value) {
            }
        };
        DataStatistics.onPushData(mContext,"儿歌主进程","解压游戏包");
        // The target directory is created through GameUtil.createDirs before the Unzip task
        // starts. The task receives (source archive, destination dir).
        String unziPath = this.mContext.getFilesDir().getPath() + "/games/" + appId + "/";
        GameUtil.getInstance().createDirs("games", appId);
        Unzip unzipTask = new Unzip(cb);
        unzipTask.execute(absPath, unziPath);
    }

    public void showUnziping() {
        this.tx.setText(R.string.loadingbar_jieya);
    }

    /**
     * Runs on the caller's thread. An IOException is only printed, so on failure no game starts,
     * the overlay stays, and no version is recorded.
     */
    public void doUnzipRunGame(InputStream inputStream, String appId) {
        DataStatistics.onPushData(mContext,"儿歌主进程","解压游戏包");
        String unziPath = mContext.getFilesDir().getPath() + "/games/" + appId + "/";
        GameUtil.getInstance().createDirs("games", appId);
        try {
            ZipUtils.unZipByStream(inputStream, unziPath);
            startMiniGame();
            quit();
            String version = DataManager.getInstance().getVersion(appId);
            GameUtil.getInstance().setGameVersion(appId, version);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private void loadFail() {
        Log.e(TAG, "loadFail : ");
        // Uses the application context so the toast does not hold on to the activity.
        Toast.makeText(this.mContext.getApplicationContext(), "安装包下载失败", Toast.LENGTH_LONG).show();
    }

    private void unZipFail(String msg) {
        Log.e(TAG, "unZipFail : " + msg);
    }



    /**
     * Runs on the UI thread. It hides the overlay first, then starts the game using the gameid
     * field stored by load(), not an argument.
     */
    private void startMiniGame() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                quit();
                GameUtil.getInstance().setAppId(gameid);
                GameUtil.getInstance().runGame();
            }
        });
    }

    /**
     * Can be called from any thread because the work is posted to the UI thread. removeAllViews
     * detaches the inflated layout from parent, and exceptions thrown while posting are only
     * printed.
     */
    public void quit() {
        try {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mContext != null) {
                        mContext.findViewById(R.id.loading_layer).setVisibility(View.INVISIBLE);
                    }
                    if (parent != null) {
                        parent.removeAllViews();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void hideOprationBtn() {
        View oprationLayer =  mContext.findViewById(R.id.oprationLayer);
        if (oprationLayer != null) {
            // GONE removes the layer from layout as well as from view.
            oprationLayer.setVisibility(View.GONE);
        }
    }
}
