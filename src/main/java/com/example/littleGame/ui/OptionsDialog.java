/*
 * Options popup over a running game. onCreate sizes the panel for the screen orientation and fills
 * it with navigation items from DataManager; tapping an item launches that game through GameUtil
 * and closes the dialog. The add-to-desktop button checks the launcher for an existing shortcut,
 * creates one if needed, shows a permission tip and makes sure the game is collected. Collect and
 * restart go through onOpListener, and share calls the activity's share board. Call setOpListener
 * before the first show, because onCreate reads mOp to pick the initial collect icon.
 */
package com.example.littleGame.ui;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

import com.example.littleGame.BaseActivity;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.service.DataStatistics;
import com.example.littleGame.ui.view.Item;
import com.example.littleGame.utils.UUtils;
import com.calsanex.txmmfmz.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OptionsDialog extends Dialog {

    private final static String TAG = "OptionsDialog";

    private Animation animation;
    private BaseActivity mContext = null;
    /**
     * Host callbacks. While null, the collect and restart buttons do nothing and the collect icon
     * keeps its default.
     */
    private onOpListener mOp = null;

    /**
     * Request code passed to requestPermissions. The result is delivered to the host activity, not
     * to this dialog.
     */
    private final static int REQUEST_PERMISSIONS_CODE = 100;
    private List<String> mNeedRequestPMSList = new ArrayList<>();

    /**
     * setCollect's return value is used as the new collect state to choose the icon.
     */
    public interface onOpListener {
        boolean getCollect();
        boolean setCollect();
        void onRestart();
    }
    public OptionsDialog(BaseActivity context) {
        super(context, R.style.CustomDialog);
        mContext = context;
    }

    public void setOpListener(onOpListener op) {
        mOp = op;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opration_dialog);
        setCanceledOnTouchOutside(false);
        initView();
        checkAndRequestPermissions();
    }

    /**
     * Rounds dp to the nearest pixel. At density 2.75, 80 dp gives 220 + 0.5 = 220.5, which
     * truncates to 220.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private DisplayMetrics getMetrics () {
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    private void initView() {
        // The list size only decides the panel height: 100 dp when it is empty, 180 dp otherwise.
        // The item row is always 80 dp.
        List<Map<String, String>> list = DataManager.getInstance().getRandomNavigateList(4);
        LinearLayout linearLayoutOP = (LinearLayout) this.findViewById(R.id.oplinearLayour);
        final LinearLayout linearLayoutFlex = (LinearLayout) this.findViewById(R.id.item_container);
        ViewGroup.LayoutParams lp = linearLayoutOP.getLayoutParams();
        ViewGroup.LayoutParams lp1 = linearLayoutFlex.getLayoutParams();
        DisplayMetrics dm = this.getMetrics();
        int orientation = this.mContext.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            int dpHeight = list.size() == 0 ? 100 : 180;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = OptionsDialog.dip2px(mContext, dpHeight);
            lp1.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp1.height = OptionsDialog.dip2px(mContext, 80);
            linearLayoutOP.setLayoutParams(lp);
            linearLayoutFlex.setLayoutParams(lp1);
        } else {
            //横屏
            int dpHeight = list.size() == 0 ? 100 : 180;
            // In landscape, heightPixels is the short side of the screen, so the panel gets the
            // same width it would have in portrait.
            lp.width = dm.heightPixels;
            lp.height = OptionsDialog.dip2px(mContext, dpHeight);
            linearLayoutOP.setLayoutParams(lp);
            lp1.width = dm.heightPixels;
            lp1.height = OptionsDialog.dip2px(mContext, 80);
            linearLayoutFlex.setLayoutParams(lp1);
        }

        for (final Map<String, String> data : list) {
            Item item = new Item(mContext);
            item.setNavigateData(data);
            // Stores the item's data, makes its id the current game, records history and launches
            // it, then closes the dialog.
            item.setOnClickListener((view) -> {
                String appId = data.get("id");
                DataManager.getInstance().addGameInfo(data);
                GameUtil.getInstance().setAppId(appId);
                GameUtil.getInstance().setGameHistory(appId);
                GameUtil.getInstance().runGame();
                this.close();
            });
            // Each item gets weight 1, so items share the container's space equally along its
            // orientation.
            linearLayoutFlex.addView(item, new LinearLayout.LayoutParams(lp1.width, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        View layer = this.findViewById(R.id.option_layer);
        // Outside-touch cancel is off, so tapping this backdrop layer is how the dialog is
        // dismissed.
        layer.setOnClickListener((view) -> { this.dismiss();});

        final ImageView btn_add_desktop = (ImageView) this.findViewById(R.id.btn_add_desktop);
        final ImageView btn_share = (ImageView) this.findViewById(R.id.btn_share);
        final ImageView btn_add_collect = (ImageView) this.findViewById(R.id.btn_add_collect);
        if (mOp != null) {
            btn_add_collect.setImageResource(this.mOp.getCollect() ? R.drawable.collected : R.drawable.collect);
        }
        ImageView btn_restart = (ImageView) this.findViewById(R.id.btn_restart);

        btn_add_desktop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The shortcut is looked up by the current game's name. When it is missing,
                    // one is created and a tip is shown, because creation may not succeed without
                    // the launcher permission. Any exception is printed, and the dialog is
                    // dismissed either way.
                    boolean isExist = isShortCutExist(mContext, GameUtil.getInstance().getGameName());
                    if (!isExist) {
                        UUtils.CreateShortCut(mContext);
                        permissionTipsDialog();
                    }
                    String appId = GameUtil.getInstance().getAppId();
                    // Adding to the desktop also collects the game, but never un-collects it,
                    // because the toggle is skipped when the game is already collected.
                    if (!GameUtil.getInstance().isGameCollect(appId)) {
                        GameUtil.getInstance().CollectGameOrDisCollect(appId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                OptionsDialog.this.dismiss();
            }
        });


        btn_add_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOp != null) {
                    boolean state = mOp.setCollect();
                    DataStatistics.onPushData(mContext,"按钮","游戏收藏");
                    btn_add_collect.setImageResource(state ? R.drawable.collected : R.drawable.collect);
                }
            }
        });
        btn_restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOp != null) {
                    mOp.onRestart();
                    OptionsDialog.this.dismiss();
                }
            }
        });
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("TEST_LIU", " share onClick: ");
                OptionsDialog.this.dismiss();
                mContext.openShareBoard(null,null,null,null);
            }
        });
        setClickAction(btn_add_desktop);
        setClickAction(btn_add_collect);
        setClickAction(btn_restart);
    }

    /**
     * Scales the view down on press and back up on release. Returning false leaves the event
     * unconsumed, so the click listeners still fire.
     */
    private void setClickAction(View v) {
        v.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_down);
                    v.startAnimation(animation);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_up);
                    v.startAnimation(animation);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                }
                return false;
            }
        });
    }

    /**
     * Only the launcher INSTALL_SHORTCUT permission is checked, and only permissions not yet
     * granted are requested.
     */
    private void checkAndRequestPermissions() {
        List<String> perms = new ArrayList<>();
        perms.add("com.android.launcher.permission.INSTALL_SHORTCUT");

        //逐个判断你要的权限是否已经通过
        for(String perm:perms){
            if(PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(mContext, perm)){
                mNeedRequestPMSList.add(perm);
            }
        }
        if(mNeedRequestPMSList.size() > 0) {
            Log.e(TAG, "checkAndRequestPermissions: 1111111111111111111" );
            String[] temp = new String[mNeedRequestPMSList.size()];
            mNeedRequestPMSList.toArray(temp);
            ActivityCompat.requestPermissions(mContext, temp, REQUEST_PERMISSIONS_CODE);
        }
    }

    // 查询桌面启动器中是否已有该标题的快捷方式
    public static boolean isShortCutExist(Context context, String title) {
        boolean result = false;
        if (context == null || TextUtils.isEmpty(title)) {
            return result;
        }
        String AUTHORITY = getAuthority();
        final ContentResolver cr = context.getContentResolver();
        if (!TextUtils.isEmpty(AUTHORITY)) {
            final Uri CONTENT_URI = Uri.parse(AUTHORITY);
            Cursor c = null;
            try {
                c = cr.query(CONTENT_URI, new String[] {
                            "title", "iconResource"
                    }, "title=?",
                    new String[] {
                        title.trim()
                    },
                    null);
                if (c != null && c.getCount() > 0) {
                    result = true;
                }
                // The cursor is closed only on the normal path. An exception thrown by the query
                // itself skips this.
                if(c != null && !c.isClosed()){
                    c.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "isShortCutExist:" + e.getMessage());
            }
        }
        return result;
    }

    /**
     * The launcher authority is chosen by SDK level: below 8 launcher, 8 to 19 launcher2, above
     * that launcher3. For example, SDK 19 gives launcher2 and SDK 21 gives launcher3.
     */
    public static String getAuthority() {
        String temp = "com.android.launcher.settings";
        if (Build.VERSION.SDK_INT < 8) {
            temp = "com.android.launcher.settings";
        } else if (Build.VERSION.SDK_INT <= 19) {
            temp = "com.android.launcher2.settings";
        } else {
            temp = "com.android.launcher3.settings";
        }
        return "content://" + temp + "/favorites?notify=true";
    }

    /**
     * Confirm dismisses the tip and opens the permission settings through UUtils. Cancel only
     * dismisses it.
     */
    private void permissionTipsDialog(){
        PermissionDialog dialog = new PermissionDialog(mContext);
        dialog.setMessage("我们尝试为您创建快捷方式，如果未能成功请为我们打开“创建快捷方式权限”！");
        dialog.setYesOnClickListener("确定", new PermissionDialog.onYesOnClickListener() {
            @Override
            public void onYesClick() {
                dialog.dismiss();
                UUtils.OpenPermissionPage(mContext);
            }
        });
        dialog.setNoOnClickListener("取消", new PermissionDialog.onNoClickListener() {
            @Override
            public void onNoClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Used by the item click handler to dismiss the dialog.
     */
    public void close() {
        this.dismiss();
    }
}
