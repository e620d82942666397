/*
 * Small centred two-button prompt. Callers set the message and yes/no callbacks, then show it. The
 * first show runs onCreate, which binds the views, applies the message, adds press animations and
 * click dispatch, and centres the window. Settings made after onCreate do not reach the message
 * view, because it is only applied there.
 */
package com.example.littleGame.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsanex.txmmfmz.R;

public class PermissionDialog extends Dialog {

    private Animation animation;
    private Window window = null;

    private ImageView yes, no;
    private TextView message;

    private Activity mContext = null;
    private String yesStr,noStr;
    private String titleStr,messageStr;
    private onNoClickListener noOnClickListener;
    private onYesOnClickListener yesOnClickListener;


    public PermissionDialog(Context context) {
        super(context, R.style.CustomDialog);
        // The context must be an Activity, because getMetrics uses its window manager. Any other
        // context throws ClassCastException here.
        this.mContext = (Activity) context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permission);
        setCanceledOnTouchOutside(false);

        // initView must come first, because initData and initEvent use the views it finds.
        initView();
        initData();
        initEvent();
        windowDeploy();
    }

    private DisplayMetrics getMetrics () {
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void initView() {
        yes = findViewById(R.id.yes);
        no = findViewById(R.id.no);
        message = findViewById(R.id.tips);
    }

    private void initData() {
        // The message is applied only if setMessage was called before the dialog was first shown.
        if (messageStr!=null){
            message.setText(messageStr);
        }
    }
    private void initEvent() {
        // Press feedback only: scale down on press and back up on release. Returning false lets
        // the click listeners below still fire.
        yes.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    animation= AnimationUtils.loadAnimation(v.getContext(),R.anim.scale_down);
                    v.startAnimation(animation);
                }
                if(event.getAction() ==MotionEvent.ACTION_UP){
                    animation= AnimationUtils.loadAnimation(v.getContext(),R.anim.scale_up);
                    v.startAnimation(animation);
                }
                if(event.getAction() ==MotionEvent.ACTION_MOVE){
                }
                return false;
            }
        });

        no.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    animation= AnimationUtils.loadAnimation(v.getContext(),R.anim.scale_down);
                    v.startAnimation(animation);
                }
                if(event.getAction() ==MotionEvent.ACTION_UP){
                    animation= AnimationUtils.loadAnimation(v.getContext(),R.anim.scale_up);
                    v.startAnimation(animation);
                }
                if(event.getAction() ==MotionEvent.ACTION_MOVE){
                }
                return false;
            }
        });
        // Clicks only forward to the registered callbacks. The dialog never dismisses itself, so
        // each callback must call dismiss.
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionDialog.this.noOnClickListener!=null){
                    PermissionDialog.this.noOnClickListener.onNoClick();
                }
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesOnClickListener!=null){
                    yesOnClickListener.onYesClick();
                }
            }
        });

    }

    private void windowDeploy() {
        window = getWindow();
        // Centres the dialog window on the screen.
        window.setGravity(Gravity.CENTER);
    }

    public interface onYesOnClickListener {
        public void onYesClick();
    }

    public interface onNoClickListener {
        public void onNoClick();
    }

    /**
     * A null label keeps the previous text, but the listener is always replaced, even with null.
     */
    public void setYesOnClickListener(String str, onYesOnClickListener onYesOnClickListener) {

        if (str != null) {
            yesStr = str;
        }
        this.yesOnClickListener = onYesOnClickListener;
    }

    public void setNoOnClickListener(String str, onNoClickListener onNoClickListener) {
        if (str != null) {
            noStr = str;
        }
        this.noOnClickListener = onNoClickListener;
    }
    public void setTitle(String title) {
        titleStr = title;
    }
    public void setMessage(String message){
        messageStr = message;
    }


}
