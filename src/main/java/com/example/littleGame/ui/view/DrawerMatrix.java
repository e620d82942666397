/*
 * Builds a slide-out side drawer on top of a given root layout. The root gets a full-screen touch
 * layer first and then the inflated drawer panel, whose title tab stays on screen while the rest
 * is pushed off the left edge. Positioning and listeners wait for a posted runnable because widths
 * are zero before layout. Lifting a finger off the tab toggles the drawer with a 600 ms slide, and
 * tapping the touch layer only closes it. setNavigateDatas fills the drawer list with one icon
 * Item per map; tapping an item closes the drawer and starts that game through the GameUtil and
 * DataManager singletons.
 */
package com.example.littleGame.ui.view;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.ui.OptionsDialog;
import com.calsanex.txmmfmz.R;

import java.util.List;
import java.util.Map;

public class DrawerMatrix {
    private String TAG = "DrawerMatrix";

    private Context mContext;
    /**
     * Added to the root before the drawer is inflated, so it sits beneath the panel. It is visible
     * only while the drawer is open, so a tap anywhere outside the panel reaches it and closes the
     * drawer.
     */
    public RelativeLayout touchLayout;
    public  RelativeLayout matrix_parent;
    /**
     * Open/closed state. It is flipped at the end of moveDrawer, and the visibilities there are
     * computed from the value it had before the flip.
     */
    private boolean isShowDrawer = false;
    /**
     * True from the start of a slide until onAnimationEnd, so repeated taps cannot stack
     * animations.
     */
    private boolean isMoveing = false;
    public  LinearLayout matrix_list;

    public ImageView title;
    public DrawerMatrix(Context context,  ViewGroup rootLayout){
        mContext = context;

        touchLayout = new RelativeLayout(mContext);
        rootLayout.addView(touchLayout,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));

        // attachToRoot is true, so the drawer views become children of rootLayout and are looked
        // up through it below.
        LayoutInflater.from(mContext).inflate(R.layout.drawer_matrix, rootLayout, true);

        matrix_parent = rootLayout.findViewById(R.id.matrix_parent);
        matrix_list =  rootLayout.findViewById(R.id.matrix_list);
        title = rootLayout.findViewById(R.id.title);
        // A clickable or long-clickable view consumes ACTION_DOWN. That keeps the MOVE and UP
        // events coming to the touch listener even though the listener returns false.
        title.setLongClickable(true);
        // sizes are only known after layout
        matrix_parent.post(new Runnable() {
            @Override
            public void run() {
                initPostion();
                initEvents();
            }
        });

    }

    /**
     * Pushes the panel left by its width minus the tab width, so only the tab stays visible. For
     * example, a 400 px panel with a 60 px tab ends at x = -340.
     */
    public void initPostion(){
        matrix_parent.setX(-(matrix_parent.getWidth() - title.getWidth() ));
        title.setY(title.getHeight() / 2);
    }

    public void initEvents(){
        title.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    moveDrawer();
                }
                // Dragging moves the tab vertically. With parent height 1000, tab height 100 and
                // rawY 600, y = 600 - 500 + 100 = 200.
                if(event.getAction()==MotionEvent.ACTION_MOVE) {
                    int parentHeight = ((View)v.getParent()).getHeight();
                    int height = v.getHeight();
                    int y = (int) (event.getRawY() - parentHeight / 2 + height);
                    // y is clamped to [height/2, parentHeight - 1.5*height]. For the example sizes
                    // that is [50, 850], so rawY 1300 gives 900, which is then pulled back to 850.
                    if(y < height/2){
                        y = height/2;
                    }
                    if(y + height/2 > parentHeight - height){
                        y = parentHeight  - height - height/2;
                    }
                    v.setY(y);
                    Log.d(TAG, "onTouch: " + y);

                }
                // Returning false leaves the view's own touch handling active, which is what makes
                // it receive the rest of the gesture.
                return false;
            }
        });

        touchLayout.setLongClickable(true);
        touchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
            }
        });

        // The drawer starts closed, so the catch-all layer starts hidden.
        touchLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Only closes. A tap on the touch layer can never open the drawer.
     */
    private void closeDrawer(){
        if(isShowDrawer){
            moveDrawer();
        }
    }
    private void moveDrawer(){
        // Toggles are ignored while a slide is running. isMoveing is cleared only in
        // onAnimationEnd.
        if(isMoveing){
            return;
        }
        // w is the width hidden off-screen. The slide moves by +w when opening and by -w when
        // closing. finalW is the resting x: 0 when open, -w when closed (for example 0 or -340).
        int w = matrix_parent.getWidth() - title.getWidth();
        Animation translateAnimation=new TranslateAnimation(0,isShowDrawer ? -w :w,0,0);
        int finalW =  !isShowDrawer ? 0 : -w;
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The fill-after transform is cleared before the real X is committed. Without this
                // step the animation offset would be applied on top of the new X.
                matrix_parent.clearAnimation();
                matrix_parent.setX(finalW);
                isMoveing = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        translateAnimation.setDuration(600);
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setFillAfter(true);
        matrix_parent.startAnimation(translateAnimation);


        // The tab is hidden while the drawer is open, and the touch layer is shown only then.
        title.setVisibility( isShowDrawer ? View.VISIBLE : View.INVISIBLE );
        touchLayout.setVisibility(isShowDrawer ? View.INVISIBLE : View.VISIBLE);
        isShowDrawer = !isShowDrawer;
        isMoveing = true;
    }

    /**
     * Each map should carry "id", and Item also reads "imgurl". Each map becomes an 80 dp square
     * cell with weight 1, centred in the list.
     */
    public void setNavigateDatas(List<Map<String, String>> list){
        for ( Map<String, String> data: list) {
            Item item = new Item(mContext);
            item.setNavigateData(data);
            item.setOnClickListener(view -> {

                closeDrawer();
                // The clicked map is recorded and its id becomes the current app id and a history
                // entry before the game is run.
                String appId = data.get("id");
                DataManager.getInstance().addGameInfo(data);
                GameUtil.getInstance().setAppId(appId);
                GameUtil.getInstance().setGameHistory(appId);
                GameUtil.getInstance().runGame();
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(OptionsDialog.dip2px(mContext, 80),
                    OptionsDialog.dip2px(mContext,80));
            params.weight = 1;
            params.gravity = Gravity.CENTER;
            matrix_list.addView(item,params);
        }
    }


}
