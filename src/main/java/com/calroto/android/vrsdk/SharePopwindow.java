/*
 * Shows a share sheet anchored to the bottom of the window and filling it, with a grid layout that
 * follows the screen shape. setContentViewSelf inflates a portrait or landscape layout. Each
 * inflation fires onContentChanged, which rebuilds the list through initRecyclerView. That method
 * points the list's layout callback back at setContentViewSelf, so a change in aspect ratio swaps
 * the layout. mCurrentDir is the state shared around this loop and stops it from inflating the
 * same layout again. The share model and listener must be set before show(), because they are read
 * when the content is built.
 */
package com.calroto.android.vrsdk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import com.cydetec.common.vr.base.VrActivityForResultLifeCycleObserver;
import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.log.VrLog;
import com.calroto.vr.R;

import java.util.Objects;

/**
 * Once registered as a VR activity-result lifecycle observer, it closes itself when that activity
 * stops.
 */
class SharePopwindow extends Dialog implements VrActivityForResultLifeCycleObserver {

    private static final String TAG = SharePopwindow.class.toString();
    private RsVrShareListener shareListener;
    /**
     * Orientation of the layout now inflated: 0 before onCreate, then DIR_LAND or DIR_PORT.
     */
    private int mCurrentDir = 0;
    private final int DIR_LAND = 1;
    private final int DIR_PORT = 2;
    private ShareRecyclerView mRvShare;

    public SharePopwindow(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Nullable
    private ShareModel shareModel = null;

    public void setShareModel(@Nullable ShareModel shareModel) {
        this.shareModel = shareModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSelf(DIR_PORT);
    }

    /**
     * Does nothing when dir matches the current layout. This guard ends the loop from a layout
     * pass back to setContentView, which would otherwise inflate again on every changed layout.
     * The cancel button is bound again after each inflation, because setContentView replaces all
     * views.
     */
    private void setContentViewSelf(int dir) {
        if (mCurrentDir == dir) return;
        mCurrentDir = dir;
        if (dir == DIR_LAND) {
            setContentView(R.layout.cl_popwindow_share_land);
        } else {
            setContentView(R.layout.cl_popwindow_share_port);
        }
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Runs from onContentChanged after each inflation, so it binds to the newly inflated list.
     * Landscape gets 6 columns and portrait 5, and the same count goes to the decoration.
     */
    void initRecyclerView(boolean isLand) {
        mRvShare = findViewById(R.id.rv_share);
        ShareRecycleAdapter adapter = new ShareRecycleAdapter(getContext(), shareModel);
        int spanCount  = isLand ? 6 : 5;
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        mRvShare.setLayoutManager(layoutManager);
        Rect rect = new Rect();
        rect.left = 10;
        rect.right = 10;
        rect.top = 12;
        rect.bottom = 12;
        // When exactly one decoration is present it is removed, so calling this again on the same
        // view does not stack them.
        if (mRvShare.getItemDecorationCount() == 1) {
            mRvShare.removeItemDecorationAt(0);
        }
        mRvShare.addItemDecoration(new ShareItemDecoration(rect, spanCount), 0);
        mRvShare.setAdapter(adapter);
        // The list reports landscape when its grandparent is wider than tall. setContentViewSelf
        // ignores a report that matches the current layout.
        mRvShare.setOnLayoutListener((isLandOrientation) -> {
            setContentViewSelf(isLandOrientation ? DIR_LAND : DIR_PORT);
        });
        adapter.setShareListener(shareListener);
        // A share or copy that completes closes the dialog through this listener.
        adapter.setClickListener(v -> dismiss());
    }

    @Override
    protected void onStart() {
        super.onStart();
        VrLog.d(TAG + "=====>onStart=====");

    }

    /**
     * Before the dialog is shown, clears the decor padding, sizes the window MATCH_PARENT in both
     * directions and anchors it to the bottom.
     */
    @Override
    public void show() {
        VrLog.d(TAG + "=====>show=====");
        Window dialogWindow = getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp =  dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        super.show();
    }

    @Override
    public void dismiss() {
        // ShareRecyclerView checks the orientation itself, so its slide only runs in landscape.
        if(mRvShare != null) mRvShare.onExitAnim();
        View parentView = Objects.requireNonNull(getWindow()).getDecorView();
        //提供横屏退出动画
        ViewGroup parent = (ViewGroup) parentView;
        // Only landscape with a single decor child gets the fade; in every other case the dialog
        // closes at once.
        if(!VrBase.isLandOrientation() || parent.getChildCount() != 1){
            super.dismiss();
            return;
        }
        View containerView = parent.getChildAt(0);
        if(containerView != null) startExitAnimation(containerView, new Runnable() {
            @Override
            public void run() {
                // Calls Dialog.dismiss directly, because calling this class's dismiss would start
                // the exit animation again.
                SharePopwindow.super.dismiss();
            }
        });
    }

    /**
     * Fades the view from full to zero alpha over 500 ms and keeps it faded with fillAfter. When
     * the animation ends, it posts runnable to the view's queue.
     */
    private void startExitAnimation(final View containerView, final Runnable runnable){
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0f);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setFillAfter(true);
        animationSet.setDuration(500);
        animationSet.setAnimationListener(new Animation.AnimationListener(){
            public void onAnimationStart(Animation animation){}
            public void onAnimationEnd(Animation animation){
                if(containerView != null){
                    containerView.post(runnable);
                }
            }
            public void onAnimationRepeat(Animation animation){}
        });
        containerView.startAnimation(animationSet);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Treats the inflated layout as landscape when it contains rv_share_title.
        boolean isLand = ((findViewById(R.id.rv_share_title)) != null);
        initRecyclerView(isLand);
        VrLog.d(TAG + "==>onContentChanged");
    }

    public void setShareListener(RsVrShareListener shareListener) {
        this.shareListener = shareListener;
    }


    @Override
    public void onVrActivityForResultCreate() {

    }

    @Override
    public void onVrActivityForResultNewIntent() {

    }

    @Override
    public void onVrActivityForResultRestart() {

    }

    @Override
    public void onVrActivityForResultStart() {

    }

    @Override
    public void onVrActivityForResultActivityResult() {

    }

    @Override
    public void onVrActivityForResultStop() {
        // Closes an open sheet when the hosting activity stops. It goes through dismiss(), so the
        // landscape fade still applies.
        if(this.isShowing()){
            this.dismiss();
            isPaused = true;
        }
    }

    @Override
    public void onVrActivityForResultDestroy() {

    }

    private boolean isPaused = false;
    @Override
    public void onVrActivityForResultPause() {

    }

    @Override
    public void onVrActivityForResultResume() {

    }
}
