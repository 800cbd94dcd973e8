/*
 * Builds a draggable debug overlay that is added directly to the WindowManager and shows four
 * tabbed log lists and a spinner of base URLs. init inflates the layout, sets up the tabs and the
 * collapse button, and restores the saved tab and the collapsed state. setDataCallBack must run
 * next to fill the lists and the spinner, before the update*LogShow methods or getCurrentInstance
 * are called. addToWindow must run before any touch, because the drag handlers and setScreenX use
 * the WindowManager and layout params it stores. Dragging the shift button moves the window,
 * releasing it animates the window to the nearer side edge, and getCurrentInstance and
 * removeFromWindow save state that a later window reads back.
 */
package com.cydetec.common.vr.floatview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.cydetec.common.vr.floatview.debug.CommonDebugAdapter;
import com.cydetec.common.vr.floatview.debug.CommonDebugModel;
import com.cydetec.common.vr.rtc.net.api.RtcUri;
import com.cydetec.common.vr.util.SPCrossingProcessUtil;
import com.cydetec.common.vr.util.SPUtils;
import com.cydetec.common.vr.view.RecycleViewDivider;
import com.cydetec.common.vr.view.RecycleViewPosition;
import com.cydetec.common.vr.view.RestorePositionRecycleView;
import com.calroto.vr.R;

import java.util.List;

class DebugWindow extends LinearLayout implements TabHost.OnTabChangeListener, AdapterView.OnItemSelectedListener {

    private static final String TAG = "LockBotton";

    public interface OnLockCallback {
        void onLock();
        void onUnlock();
    }

    /**
     * Supplies the window's data: fetchDataFromSet is called once per list with the set name that
     * list shows, and getUrlDataList supplies the spinner's choices; each returned list is passed
     * to its adapter.
     */
    public interface DataCallback {
        List<CommonDebugModel> fetchDataFromSet(String setName);
        List<String> getUrlDataList();
    }

    /**
     * Key under which the chosen URL is stored through SPCrossingProcessUtil; setDataCallBack
     * reads it to preselect the spinner and onItemSelected writes it.
     */
    private static final String URL_DEBUG = "urlDebug";

    private OnLockCallback callback;

    private View mShiftButton;
    private View mBorderLayout;

    private RestorePositionRecycleView mSystemList;
    private RestorePositionRecycleView mBridgeList;
    private RestorePositionRecycleView mEventList;
    private RestorePositionRecycleView mNetList;

    private TabHost mTabHost;
    private Spinner mURLSpinner;

    private DataCallback mDataCallBack;

    /**
     * dx/dy hold the last raw touch position between events and, during a move, briefly the delta
     * from it; both the shift button's listener and onInterceptTouchEvent write them.
     */
    float dx;float dy;
    /**
     * dx1/dy1 are a separate last-position pair, used only by onInterceptTouchEvent to decide when
     * to take over a gesture.
     */
    float dx1;float dy1;
    private View mInflate;
    /**
     * Bundle produced by an earlier window's getCurrentInstance, or null; init reads its "tabId"
     * and setDataCallBack reads its four list positions.
     */
    private Bundle mWindowSavedInstanceState;

    public DebugWindow(Context context) {
        super(context);
        init();
    }

    public DebugWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DebugWindow(DebugService context, Bundle windowSavedInstanceState) {
        super(context);
        // Set before init because init reads the saved tab from this bundle.
        mWindowSavedInstanceState = windowSavedInstanceState;
        init();
    }

    public void setCallback(OnLockCallback callback) {
        this.callback = callback;
    }
    protected void init(){
        setOrientation(VERTICAL);
        // Inflated without attaching so it can be added below with explicit zero-size params; the
        // posted resize later gives it its real size.
        mInflate = LayoutInflater.from(getContext()).inflate(R.layout.cl_layout_memory_tip,this, false);

        // Defaults to expanded when nothing was saved; removeFromWindow stores the flag under the
        // same key.
        isWindowVisible = (Boolean)SPUtils.get(IS_WINDOW_VISIBLE, true);

        mBorderLayout = mInflate.findViewById(R.id.board_layout);
        TabHost tabHost = mInflate.findViewById(R.id.vr_debug_tabs);
        // setup() is required before tabs can be added to a TabHost that was found by id.
        tabHost.setup();
        mTabHost = tabHost;

        TabWidget tabWidget = tabHost.getTabWidget();
        // The tab tags are also the keys getCurrentInstance uses for each list's scroll position,
        // and the value saved under "tabId".
        TabSpec systemSpec = tabHost.newTabSpec("system").setIndicator("system",null).setContent(R.id.vr_debug_tab_system);
        tabHost.addTab(systemSpec);
        TabSpec bridgeSpec = tabHost.newTabSpec("bridge").setIndicator("bridge",null).setContent(R.id.vr_debug_tab_bridge);
        tabHost.addTab(bridgeSpec);
        TabSpec netSpec = tabHost.newTabSpec("net").setIndicator("net",null).setContent(R.id.vr_debug_tab_net);
        tabHost.addTab(netSpec);
        TabSpec eventSpec = tabHost.newTabSpec("event").setIndicator("event",null).setContent(R.id.vr_debug_tab_event);
        tabHost.addTab(eventSpec);

        // Gives every tab indicator a fixed size of 40dp by 100dp and white 15sp text without
        // forced capitals; at density 2.0 each indicator is 80 by 200 px.
        for(int i = 0;i < tabWidget.getChildCount();i ++) {
            tabWidget.getChildAt(i).getLayoutParams().height = dpToPx(getContext(),40f);
            tabWidget.getChildAt(i).getLayoutParams().width = dpToPx(getContext(),100f);
            TextView tv = tabWidget.getChildAt(i).findViewById(android.R.id.title);
            tv.setTextSize(15.0f);
            tv.setAllCaps(false);

            tv.setTextColor(getResources().getColorStateList(android.R.color.white));
        }
        // The saved tag is applied only when it is non-empty, so a null or "" value leaves the
        // first added tab, system, selected.
        if (mWindowSavedInstanceState != null) {
            String tabId = mWindowSavedInstanceState.getString("tabId");
            if (!TextUtils.isEmpty(tabId)) {
                tabHost.setCurrentTabByTag(tabId);
            }
        }
        mShiftButton = mInflate.findViewById(R.id.tabs_visible_shift);
        // The cast requires the button's background to be a GradientDrawable; its fill is set to
        // black with 0x33 alpha, about 20% opaque.
        GradientDrawable tmpGradientDrawable = (GradientDrawable) mShiftButton.getBackground();

        tmpGradientDrawable.setColor(Color.parseColor("#33000000"));
        // The listeners must exist before they are attached below; passing this makes a drag move
        // the whole window rather than the button.
        initListener(this);

        mShiftButton.setOnClickListener(mOnClickListener);
        mShiftButton.setOnTouchListener(mOnTouchListener);

        tabHost.setOnTabChangedListener(this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = 0;
        params.height = 0;

        // Index -1 appends the content; its width and height start at 0 and are replaced by
        // updateViewSizeAndPosition.
        addView(mInflate, -1, params);
        // When the saved state is collapsed, a synthetic click runs the same toggle as a tap: it
        // hides the tabs, flips the label, clears the flag and schedules the resize.
        if (isWindowVisible) {
            updateViewSizeAndPosition();
        } else {
            mOnClickListener.onClick(mShiftButton);
        }
    }

    private void updateViewSizeAndPosition() {
        // Posted so it runs after the current message. It then sizes the content: expanded takes
        // the full display width and the tab host's height plus the button's, while collapsed
        // shrinks to the button alone. For a 1080 px wide display, a 300 px tab host and a 60 px
        // button, expanded gives 1080 by 360.
        post(new Runnable() {
            @Override
            public void run() {
                WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
                Point point= new Point();
                windowManager.getDefaultDisplay().getSize(point);

                ViewGroup.LayoutParams params = mInflate.getLayoutParams();
                params.width = isWindowVisible ? point.x : mShiftButton.getWidth();
                params.height = isWindowVisible ? mTabHost.getHeight() + mShiftButton.getHeight() : mShiftButton.getHeight();
                mInflate.setLayoutParams(params);
                invalidate();
            }
        });
    }

    private View.OnClickListener mOnClickListener;
    private View.OnTouchListener mOnTouchListener;

    private void initListener(final View viewOutside){
        mOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked view must be a Button with a String label, and its label flips
                // between the two captions. The visibility flag is read back from the tab host
                // after the toggle, so it matches what is shown.
                String text = (String)((Button)view).getText();
                ((Button)view).setText(text.equals("收起") ? "展开" : "收起");
                mTabHost.setVisibility(mTabHost.getVisibility() == VISIBLE ? GONE : VISIBLE);
                isWindowVisible = mTabHost.getVisibility() == VISIBLE;
                updateViewSizeAndPosition();
            }
        };

        mOnTouchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returns false for every event, so the button's own touch handling, including its
                // click listener, still runs.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dx = motionEvent.getRawX();
                        dy = motionEvent.getRawY();
                        // The screen size is re-read on each press, so the bounds used below
                        // follow rotations.
                        updateScreenWH(windowManager);
                        break;

                    case MotionEvent.ACTION_UP:
                        // On release the window snaps to the nearer side edge.
                        adsorb();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // dx/dy become the delta since the last event. A move of 3 px or less on
                        // both axes is ignored, and the baseline is reset below in either case.
                        dx = motionEvent.getRawX() - dx;
                        dy = motionEvent.getRawY() - dy;
                        if (Math.abs(dx) > 3 || Math.abs(dy) > 3) {
                            // The bounds treat x and y as offsets from the screen centre and
                            // accept each axis separately: with screenW 1080 and a width of 200
                            // the limit is 440, so aimX -450 leaves x unchanged while y may still
                            // move.
                            float aimX = mWindowParams.x + dx;
                            float aimY = mWindowParams.y + dy;
                            if (Math.abs(aimX) <= screenW / 2 - getWidth() / 2) {
                                mWindowParams.x = (int) aimX;
                            }
                            if (Math.abs(aimY) <= screenH / 2 - getHeight() / 2) {
                                mWindowParams.y = (int) aimY;
                            }
                            windowManager.updateViewLayout(viewOutside, mWindowParams);
                        }
                        dx = motionEvent.getRawX();
                        dy = motionEvent.getRawY();
                        break;

                    default:
                        break;
                }
                return false;
            }
        };
    }
    /**
     * Each refresh requires setDataCallBack to have set the list and its adapter first; it redraws
     * from whatever the adapter's list holds.
     */
    protected void updateSystemLogShow() {
        mSystemList.getAdapter().notifyDataSetChanged();
    }

    protected void updateBridgeLogShow() {
        mBridgeList.getAdapter().notifyDataSetChanged();
    }


    protected void updateNetLogShow() {
        mNetList.getAdapter().notifyDataSetChanged();
    }

    protected void updateEventLogShow() {
        mEventList.getAdapter().notifyDataSetChanged();
    }

    private static int dpToPx(final Context context, final float dp) {
        // Rounds to the nearest pixel: 40dp at density 2.75 gives 110.0 + 0.5, which truncates to
        // 110.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static final String IS_WINDOW_VISIBLE = "isWindowVisible";
    private boolean isWindowVisible = false;

    private void stopService() {
        Context context = getContext();
        Intent intent = new Intent(getContext(), DebugService.class);
        context.stopService(intent);
    }

    /**
     * Saves the collapsed or expanded state so the next window's init restores it, then removes
     * this view; the view must have been added by addToWindow.
     */
    public void removeFromWindow(){
        SPUtils.put(IS_WINDOW_VISIBLE, isWindowVisible);
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.removeView(this);
    }

    /**
     * Stored by addToWindow; the touch handlers and setScreenX use it, so that call must come
     * before any touch or snap.
     */
    WindowManager windowManager;
    public void addToWindow() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        updateScreenWH(windowManager);
        this.windowManager = windowManager;
        mWindowParams = new WindowManager.LayoutParams();
        // Overlay windows need TYPE_APPLICATION_OVERLAY from Android 8.0 on, and TYPE_PHONE on
        // earlier releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // The overlay takes no key focus; touches outside it go to the windows behind.
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // TRANSLUCENT gives the window a surface with alpha, so the semi-transparent button
        // background shows through.
        mWindowParams.format = PixelFormat.TRANSLUCENT;
        // Starts against the left edge, using the same centre-offset formula as adsorb.
        mWindowParams.x = -(screenW / 2 -getWidth() / 2);
        windowManager.addView(this, mWindowParams);
    }

    private void updateScreenWH(WindowManager windowManager) {
        screenW = windowManager.getDefaultDisplay().getWidth();
        screenH = windowManager.getDefaultDisplay().getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dx1 = ev.getRawX();
                dy1 = ev.getRawY();
                dx = ev.getRawX();
                dy = ev.getRawY();
                updateScreenWH(windowManager);
                break;
            case MotionEvent.ACTION_MOVE:
                dx1 = ev.getRawX() - dx1;
                dy1 = ev.getRawY() - dy1;
                if (Math.abs(dx1) > 80 || Math.abs(dy1) > 80) {
                    dx1 = ev.getRawX();
                    dy1 = ev.getRawY();
                    return true;
                }
                dx1 = ev.getRawX();
                dy1 = ev.getRawY();
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Snaps to the side the centre offset lies on: x below 0 goes to the left edge, and 0 or more
     * goes to the right. With screenW 1080 and width 200, x = -100 animates to -440. The first
     * snap lasts 600 ms and later ones 200 ms.
     */
    private void adsorb(){
        int aimValue = 0;
        if (mWindowParams.x < 0) {
            aimValue = -(screenW / 2 -getWidth() / 2);
        } else {
            aimValue = screenW / 2 -getWidth() / 2;
        }
        // ObjectAnimator drives the "screenX" property through getScreenX and setScreenX, so those
        // method names must stay as they are.
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "screenX", aimValue);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration((firstAdsorb ? 600 : 200));
        animator.start();
        firstAdsorb = false;
    }
    private boolean firstAdsorb = true;

    private WindowManager.LayoutParams mWindowParams;

    private int screenW,screenH,screenX;
    private final float mWidth = 400;
    private final float mHeight = 400;

    public int getScreenX() {
        // Reads the live window x so the animator starts from the current position; mWindowParams
        // must already have been created by addToWindow.
        screenX = mWindowParams.x;
        return screenX;
    }

    public void setScreenX(int screenX) {
        this.screenX = screenX;
        mWindowParams.x = screenX;
        // While the view is detached, only the params change, and they hold the value until the
        // window is laid out again.
        if (isAttachedToWindow()) {
            windowManager.updateViewLayout(this, mWindowParams);
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        if (TextUtils.equals(DebugService.SYSTEM, tabId)) {

        } else if (TextUtils.equals(DebugService.BRIDGE, tabId)) {

        } else if (TextUtils.equals(DebugService.NET, tabId)) {

        } else if (TextUtils.equals(DebugService.ACTION, tabId)) {

        } else if (TextUtils.equals(DebugService.EVENT, tabId)) {

        }
    }

    protected String getTabId() {
        // Returns the current tag, or "" when there is no tab host.
        return mTabHost != null ? mTabHost.getCurrentTabTag() : "";
    }

    public void setDataCallBack(DataCallback dataCallback) {
        mDataCallBack = dataCallback;

        final Context context = getContext();
        // A null context or callback ends the method here and leaves the lists and the spinner
        // unset.
        if (context == null || mDataCallBack == null) {
            return;
        }

        mURLSpinner = mInflate.findViewById(R.id.vr_debug_url_list);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, mDataCallBack.getUrlDataList());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mURLSpinner.setAdapter(adapter);
        // Preselects the stored URL, falling back to the initial base from RtcUri when none is
        // stored, by looking up its index in the adapter.
        mURLSpinner.setSelection(adapter.getPosition(SPCrossingProcessUtil.get(URL_DEBUG, RtcUri.getInitUriBase(true))), true);
        mURLSpinner.setOnItemSelectedListener(this);

        mSystemList = mInflate.findViewById(R.id.vr_debug_tab_system_list);
        // Each list gets a vertical LinearLayoutManager and an adapter over the set named by the
        // matching DebugService constant.
        mSystemList.setLayoutManager(new LinearLayoutManager(context));
        mSystemList.setAdapter(new CommonDebugAdapter(mDataCallBack.fetchDataFromSet(DebugService.SYSTEM)));
        mSystemList.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.HORIZONTAL, 1, Color.WHITE));

        mBridgeList = mInflate.findViewById(R.id.vr_debug_tab_bridge_list);
        mBridgeList.setLayoutManager(new LinearLayoutManager(context));
        mBridgeList.setAdapter(new CommonDebugAdapter(mDataCallBack.fetchDataFromSet(DebugService.BRIDGE)));
        mBridgeList.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.HORIZONTAL, 1, Color.WHITE));

        mNetList = mInflate.findViewById(R.id.vr_debug_tab_net_list);
        mNetList.setLayoutManager(new LinearLayoutManager(context));
        mNetList.setAdapter(new CommonDebugAdapter(mDataCallBack.fetchDataFromSet(DebugService.NET)));

        mEventList = mInflate.findViewById(R.id.vr_debug_tab_event_list);
        mEventList.setLayoutManager(new LinearLayoutManager(context));
        mEventList.setAdapter(new CommonDebugAdapter(mDataCallBack.fetchDataFromSet(DebugService.EVENT)));
        mEventList.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.HORIZONTAL, 1, Color.WHITE));

        // Positions are restored here rather than in init because the adapters exist only from
        // this point; the keys match those used by getCurrentInstance.
        if (mWindowSavedInstanceState != null) {
            RecycleViewPosition systemRecycleViewPosition  = mWindowSavedInstanceState.getParcelable("system");
            mSystemList.restorePosition(systemRecycleViewPosition);

            RecycleViewPosition bridgeRecycleViewPosition  = mWindowSavedInstanceState.getParcelable("bridge");
            mBridgeList.restorePosition(bridgeRecycleViewPosition);

            RecycleViewPosition netRecycleViewPosition  = mWindowSavedInstanceState.getParcelable("net");
            mNetList.restorePosition(netRecycleViewPosition);

            RecycleViewPosition eventRecycleViewPosition  = mWindowSavedInstanceState.getParcelable("event");
            mEventList.restorePosition(eventRecycleViewPosition);
        }
    }

    public Bundle getCurrentInstance() {
        // Captures the current tab and each list's position under the keys that init and
        // setDataCallBack read. It reads all four lists, so setDataCallBack must have run first.
        String tabId = getTabId();
        Bundle windowSavedInstanceState = new Bundle();
        windowSavedInstanceState.putString("tabId", tabId);
        windowSavedInstanceState.putParcelable("system", mSystemList.getPosition());
        windowSavedInstanceState.putParcelable("bridge", mBridgeList.getPosition());
        windowSavedInstanceState.putParcelable("net", mNetList.getPosition());
        windowSavedInstanceState.putParcelable("event", mEventList.getPosition());
        return windowSavedInstanceState;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Stores the chosen entry under URL_DEBUG so setDataCallBack preselects it in a later
        // window.
        String urlChosen = (String)mURLSpinner.getAdapter().getItem(position);
        SPCrossingProcessUtil.put(URL_DEBUG, urlChosen);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // do nothing
    }
}
