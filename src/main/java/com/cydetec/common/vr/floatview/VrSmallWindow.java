/*
 * Lays out the content of the small window. It moves the VrView held by FloatViewManager into its
 * web view container, turns a tap on the top area into a return to the full page, and shows a
 * status tip driven by the page. The tip changes when loading fails, or when the page sends a
 * window-state action URL carrying a numeric state.
 */
package com.cydetec.common.vr.floatview;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cydetec.common.vr.VrFragmentCallBack;
import com.cydetec.common.vr.VrView;
import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.util.SchemeUtil;
import com.calroto.vr.R;

/**
 * 小窗口弹窗的布局
 */
class VrSmallWindow extends FrameLayout {

    // RTC 状态 -
    private static final int RTC_CONNECTING = 0;    // 等待  连接中
    private static final int RTC_SUCCESS = 1;   // VR带看中
    private static final int FAILED = 2;    // 加载失败

    public VrSmallWindow(@NonNull Context context) {
        super(context);
        init();
    }

    private View mTipBackView;
    private TextView mTipTextView;

    private void init() {
        // 初始化布局
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.cl_float_webview_container2, this, false);
        mTipBackView = view.findViewById(R.id.tipBackView);
        mTipTextView = view.findViewById(R.id.tipTextView);
        // 将持有的VrView放入小窗口布局
        final VrView vrView = FloatViewManager.getInstance().getTakenView();
        vrView.setVisibility(VISIBLE);
        FrameLayout webViewContainer = view.findViewById(R.id.webViewContainer);
        webViewContainer.addView(vrView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Recovery first moves the view out of this window and removes the window. The page is
        // then reopened at the saved URL through the in-process listener when VrBaseInProcess is
        // initialised, otherwise through VrBase's.
        view.findViewById(R.id.topView).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatViewManager.getInstance().recoverFromSmallWindow();
                // 前往webView 页面
                if (VrBaseInProcess.isInit()) {
                    VrBaseInProcess.getInfoListener().reOpenVrWebView(FloatViewManager.getInstance().getCurrentUrl(), true);
                } else {
                    VrBase.getInfoListener().reOpenVrWebView(FloatViewManager.getInstance().getCurrentUrl(), true);
                }
            }
        });
        addView(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Replaces the view's callback so page events drive the tip; only load failure and action
        // URLs are handled.
        vrView.setCallBack(new VrFragmentCallBack() {
            @Override
            public void onPageStarted(String url) {

            }

            @Override
            public void onPageFinished(String url, boolean isLoadedSuccessfully) {
                // 页面加载失败
                if (!isLoadedSuccessfully) {
                    updateState(FAILED);
                }
            }

            @Override
            public void onProgressChanged(int newProgress) {

            }

            @Override
            public void toggledFullscreen(boolean fullscreen) {

            }

            @Override
            public boolean onCallAndBack(Uri url, String callLjbridgeUrl) {
                // Bridge calls are routed through onActionUrl, so both kinds of URL can change the
                // state.
                onActionUrl(url.toString());
                return false;
            }

            @Override
            public void onActionUrl(String url) {
                // 改变小窗状态
                Uri stateUri = Uri.parse(url);
                // Only a URL whose path equals SchemeUtil.SCHEME_COMMON_CHANGE_WEB_WINDOW_STATE
                // counts, and its state parameter is used: state=1, for example, becomes
                // RTC_SUCCESS. A missing or empty value is ignored, and a non-numeric one is
                // printed and ignored.
                if (TextUtils.equals(SchemeUtil.SCHEME_COMMON_CHANGE_WEB_WINDOW_STATE, stateUri.getPath())) {
                    String state = stateUri.getQueryParameter("state");
                    try {
                        if (!TextUtils.isEmpty(state)) {
                            updateState(Integer.parseInt(state));
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // 更新提示
    public void updateState(int state) {
        // The tip becomes visible for any value, but only 0, 1 and 2 set its background and text.
        // Any other number leaves whatever was shown before.
        mTipBackView.setVisibility(View.VISIBLE);
        switch (state) {
            case RTC_CONNECTING:
                mTipBackView.setBackgroundResource(R.drawable.vr_small_window_tip_bg);
                mTipTextView.setText("等待连接中");
                break;
            case RTC_SUCCESS:
                mTipBackView.setBackgroundResource(R.drawable.vr_small_window_tip_bg2);
                mTipTextView.setText("VR带看中");
                break;
            case FAILED:
                mTipBackView.setBackgroundResource(R.drawable.vr_small_window_tip_bg);
                mTipTextView.setText("加载失败");
                break;
        }
    }

}
