/*
 * Hosts a VR web page in a fragment and surrounds it with a cover image, a circular loading group,
 * a failure/retry layer and an optional native VR preview. After the webview container is first
 * laid out, a global-layout listener chooses between the native VR preview and common loading, and
 * the native path falls back to common loading when its texture fails. Calls from the page arrive
 * as URIs in onCallAndBack, are dispatched by path, and are answered through mVrView.call with "1"
 * or "0". A VrView in small mode is handed to FloatViewManager when the view is destroyed, and
 * onViewCreated takes such a view back when the arguments carry from_small "true". mIsFirstInit,
 * kept across recreation, gates cover, loading and native VR work so it runs at most once per
 * page.
 */
package com.cydetec.common.vr.webview;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.transition.AutoTransition;
import android.transition.ChangeImageTransform;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cydetec.common.vr.VrFragmentCallBack;
import com.cydetec.common.vr.VrView;
import com.cydetec.common.vr.base.OnHandlerActionListener;
import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.cache.CacheTask;
import com.cydetec.common.vr.cache.WebViewCacheInterceptorInst;
import com.cydetec.common.vr.floatview.DebugService;
import com.cydetec.common.vr.floatview.FloatViewManager;
import com.cydetec.common.vr.itf.VrRtcBridgeCallBack;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.server.KeepAliveService;
import com.cydetec.common.vr.util.BitMapUtil;
import com.cydetec.common.vr.util.BridgeUtil;
import com.cydetec.common.vr.util.FloatViewUtil;
import com.cydetec.common.vr.util.MessageUtils;
import com.cydetec.common.vr.util.NetworkUtil;
import com.cydetec.common.vr.util.ProcessUtils;
import com.cydetec.common.vr.util.SchemeUtil;
import com.cydetec.common.vr.util.UrlEncoderUtils;
import com.cydetec.common.vr.util.UrlUtil;
import com.cydetec.common.vr.util.VrNativeViewUtils;
import com.cydetec.common.vr.view.AbstractLoadingGroup;
import com.cydetec.common.vr.view.CircleLoadingGroup;
import com.cydetec.common.vr.view.NativeVRView;
import com.cydetec.common.vr.view.ProgressLayout;
import com.calroto.vr.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements OnHandlerActionListener.CallBack so that replies from the host listener (permission
 * request, permission dialog, load-url) arrive in back(); the fragment passes itself to mVrView as
 * that callback.
 */
public class VrWebviewFragment extends Fragment implements OnHandlerActionListener.CallBack {
    public static final String TAG = "VrWebviewFragment";

    // webView加载的url
    protected static final String KEY_URL = "key_url";

    // 封面图url
    protected static final String COVER_URL = "cover_url";
    /**
     * Each argument has two keys: the snake_case constant is read first and the camelCase _PARAM
     * key only when the first is null or empty, through getInputParams.
     */
    protected static final String COVER_URL_PARAM = "coverUrl";

    // 加载方式
    protected static final String LOADING_TYPE = "loading_type";
    /**
     * The value "0" makes doCommonLoading skip cover and loading group and show the webview
     * container at once, leaving loading to the page.
     */
    protected static final String LOADING_TYPE_PARAM = "loadingType";

    // 是否显示默认封面
    protected static final String SHOW_DEFAULT_COVER = "show_default_cover";

    // 是否隐藏右下角圆形加载进度
    protected static final String HIDE_LOADING_PROGRESS = "hide_loading_progress";

    // 设置VR explore中屏幕旋转的方式，竖屏、横屏还是自动
    public static final String SET_ORIENTATION = "orientation";
    // 是否是来自小窗
    public static final String FROM_SMALL = "from_small";

    /**
     * Read by prepareLogo, URL-decoded when it holds encoded characters, then handed to the
     * loading group as its logo.
     */
    protected static final String LOGO_URL = "logo_url";
    protected static final String LOGO_URL_PARAM = "logoUrl";

    // 封面图片的url
    private String mCoverUrl;

    /**
     * Full-size white layer placed inside mStateLayout; pageFinished switches it to a failed or
     * no-network view whose retry reloads mVrView.
     */
    private ProgressLayout mProgressLayout;

    // 网页封面
    private ImageView mIvCover;

    // container, 带动画的布局对象
    private ViewGroup mTransitionsContainer;

    /**
     * Set VISIBLE by closeLoadingView, by the from-small hand-over and by the no-loading branches
     * of doCommonLoading; its measured size becomes mScreenWidth and mScreenHeight.
     */
    private ViewGroup mWebViewContainer;

    /**
     * The only loading group in use; getTargetLoadingGroup returns it, so progress, logo, show,
     * dismiss and release all act on this view.
     */
    private CircleLoadingGroup mCircleLoadingGroup;

    // 过渡动画时长
    public static final long  TRANSITIONS_DURATION = 500;

    // 横向位移
    public static final String OFFSET_X = "OFFSET_X";
    // 纵向位移
    public static final String OFFSET_Y = "OFFSET_Y";

    // 需要show或者hide的全屏蒙层
    protected FrameLayout mStateLayout;
    /**
     * Container size captured on the first global layout and used as the full-screen target of the
     * cover; both stay 0 until that layout pass.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Size of the launch rectangle, the start size of the cover before it grows to full screen.
     */
    private int mOriginWidth;
    private int mOriginHeight;
    /**
     * Source bounds of the host activity's intent; null means there is no launch rectangle, so the
     * cover is shown full-size without animation.
     */
    private Rect mRect;
    /**
     * The active web view; onViewCreated may replace it with the view taken from the floating
     * window, and listeners are then reattached to the new one.
     */
    private VrView mVrView;
    /**
     * True until closeLoadingView runs; restored from the "is_first" state key so a recreated
     * fragment does not replay cover, loading or native VR.
     */
    private boolean mIsFirstInit = true;
    /**
     * Container for the native VR preview; closeLoadingView destroys its content, after which
     * pause/resume no longer reach it.
     */
    private ViewGroup mVrNative;
    /**
     * Set true only while the native VR path is chosen in the layout listener; doCommonLoading
     * clears it.
     */
    private boolean mIsNativeFirstLoading;
    /**
     * Host activity when it implements OnHandlerActionListener, otherwise null; cleared in
     * onDetach after onClose is reported.
     */
    private OnHandlerActionListener mListener;
    /**
     * Result of bindService, checked in onDetach so unbinding only happens after a successful
     * bind.
     */
    private boolean isBindService = false;

    /**
     * Captures the listener here because onCreate, which runs after attach, uses it to decide
     * in-process mode.
     */
    @Override
    public void onAttach(Context context) {
        if (context instanceof OnHandlerActionListener) {
            mListener = (OnHandlerActionListener) context;
        }
        super.onAttach(context);
    }

    /**
     * Inflates with the fragment's context; attachToRoot is false because the fragment manager
     * adds the returned view itself.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        VrLog.d("onCreateView ");
        return LayoutInflater.from(getContext()).inflate(R.layout.cl_vr_webview_layout, container, false);
    }

    /**
     * Wires the VrView to the host listener and to this fragment, builds the surrounding views,
     * then either adopts a VrView from the floating window or starts loading. The debug service is
     * bound first when a debug mode is on.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindDebugService();
        mVrView = view.findViewById(R.id.vrView);
        mVrView.setActionListener(mListener);
        mVrView.setOnHandlerActionListenerCallBack(this);
        mVrView.setUpWebView(getActivity());
        mWebViewContainer = view.findViewById(R.id.webView_container);
        mCircleLoadingGroup = view.findViewById(R.id.circleProgressGroup);
        initView(view);

        // 处理小窗
        VrView smallVrView = FloatViewManager.getInstance().getTakenView();
        // The manager is released right after its view is taken, before deciding whether that view
        // will be adopted.
        FloatViewManager.getInstance().release();
        if (smallVrView != null) {
            // The second argument is a fallback key, not a default: when from_small is missing the
            // result is null, the equality test fails, and the fresh VrView loads the URL instead.
            String fromSmall = getInputParams(FROM_SMALL, "false");
            if ("true".equals(fromSmall)) {
                smallVrView.getListener();
                mWebViewContainer.setVisibility(View.VISIBLE);
                // The adopted view takes the old view's slot and layout params; the replaced
                // VrView is detached from the listener and this callback so its events no longer
                // reach the fragment.
                ViewGroup parent = (ViewGroup) mVrView.getParent();
                parent.removeView(mVrView);
                parent.addView(smallVrView, mVrView.getLayoutParams());
                mVrView.setActionListener(null);
                mVrView.setOnHandlerActionListenerCallBack(null);
                mVrView = smallVrView;
                mVrView.setActionListener(mListener);
                mVrView.setOnHandlerActionListenerCallBack(this);
                mVrView.setInSmallMode(false);
                // The adopted page is already loaded, so pageStarted and pageFinished(true) run
                // directly to hide the state layer instead of waiting for load events.
                pageStarted();
                pageFinished(true);
            } else {
                // Passes two values to load: key_url (with the second key "") and htmlUrlString
                // (with htmlurlstring as second key); how they combine is decided inside
                // VrView.load.
                mVrView.load(getInputParams(KEY_URL, ""), getInputParams("htmlUrlString", "htmlurlstring"));
            }

        } else {
            mVrView.load(getInputParams(KEY_URL, ""), getInputParams("htmlUrlString", "htmlurlstring"));

        }

        VrLog.d("onViewCreated ");

        // Page start and finish events drive the state layer; onCallAndBack is the dispatcher for
        // bridge calls coming from the page.
        mVrView.setCallBack(new VrFragmentCallBack() {
            @Override
            public void onProgressChanged(int newProgress) {
            }

            @Override
            public void onPageStarted(String url) {
                pageStarted();
            }

            @Override
            public void onActionUrl(String url) {
            }

            @Override
            public void onPageFinished(String url, boolean success) {
                pageFinished(success);
            }

            @Override
            public void toggledFullscreen(boolean fullScreen) {
                BridgeUtil.toggledFullscreen(fullScreen, getActivity());
            }

            @Override
            public boolean onCallAndBack(Uri uri, String funcName) {
                if (uri == null) {
                    return false;
                }
                final Activity activity = getActivity();
                if (TextUtils.equals(SchemeUtil.HOST_COMMON, uri.getHost())) {
                    if (TextUtils.equals(SchemeUtil.SCHEME_COMMON_WEBVIEW_MINIMIZE, uri.getPath())) {
                        // The reply to funcName is sent through FloatViewManager inside
                        // checkAndShowSmallWindow, not here.
                        checkAndShowSmallWindow(funcName);

                        return true;

                    } else if (TextUtils.equals(SchemeUtil.SCHEME_COMMON_CLOSE_LOADING, uri.getPath())) {
                        // Only the first call has an effect, since closeLoadingView is gated by
                        // mIsFirstInit; the page still gets "1" every time.
                        closeLoadingView();
                        mVrView.call(funcName, "1");
                        return true;

                    } else if (TextUtils.equals(SchemeUtil.SCHEME_COMMON_SET_ORIENTATION, uri.getPath())) {
                        BridgeUtil.setOrientation(uri.getQueryParameter("orientation"), activity);
                        mVrView.call(funcName, "1");
                        return true;

                    } else if (TextUtils.equals(SchemeUtil.SCHEME_COMMON_GO_BACK, uri.getPath())) {
                        doGoBack();
                        mVrView.call(funcName, "1");
                        return true;
                    } else if (TextUtils.equals(SchemeUtil.SCHEME_COMMON_KEEP_SCREEN_LIGHT, uri.getPath())) {
                        // Only the exact value "1" enables; a missing parameter or any other value
                        // turns keep-light off.
                        boolean enable = "1".equals(uri.getQueryParameter("enable"));

                        BridgeUtil.setKeepLight(enable, activity);
                        mVrView.call(funcName, "1");
                        return true;
                    } else if (TextUtils.equals(SchemeUtil.SCHEME_COMMON_COPY_STRING, uri.getPath())) {
                        String str = uri.getQueryParameter("str");
                        // With an empty string or no activity nothing is copied and funcName gets
                        // no reply, yet the call still counts as handled.
                        if (!TextUtils.isEmpty(str) && activity != null) {
                            BridgeUtil.copyStrToBoard(activity, str);
                            mVrView.call(funcName, "1");
                        }
                        return true;

                    } else if (TextUtils.equals(SchemeUtil.SCHEME_COMMON_WEB_READY, uri.getPath())) {
                        // When a native VR preview exists, its touch moves and auto-rotation are
                        // stopped and its route-back data is passed to funcName by loading a
                        // javascript: URL with the data in single quotes.
                        NativeVRView current = VrNativeViewUtils.getNativeVRView(mVrNative);
                        if (current != null) {
                            VrNativeViewUtils.enableTouchMove(mVrNative, false);
                            VrNativeViewUtils.stopAutoRotation(mVrNative);
                            String dataStr = current.getRouteBackBeanStr();
                            if (!TextUtils.isEmpty(dataStr)) {
                                mVrView.load("javascript:" + funcName + "('" + dataStr + "')");
                            }

                        }
                        return true;

                    } else if (TextUtils.equals(SchemeUtil.SCHEME_COMMON_LOAD_PROGRESS, uri.getPath())) {
                        String progressText = uri.getQueryParameter("progress");
                        // A missing or non-numeric progress value makes parseFloat throw, which is
                        // caught, so the loading group is set to 0 rather than the call failing.
                        float progress = 0;
                        try {
                            progress = Float.parseFloat(progressText);
                        } catch (Exception e) {
                        }

                        getTargetLoadingGroup().setProgress(progress);
                        mVrView.call(funcName, "1");

                        return true;
                    } else if (TextUtils.equals(SchemeUtil.SCHEME_COMMON_CLOSE_RESTART, uri.getPath())) {
                        // Restarts with an empty first argument and the whole URI, then confirms
                        // with "1".
                        mVrView.closeAndRestart("", uri);
                        mVrView.call(funcName, "1");

                        return true;
                    } else if (TextUtils.equals(SchemeUtil.SCHEME_COMMON_CUSTOMER_SERVICES, uri.getPath())) {
                        String telephone = uri.getQueryParameter("telephone");
                        // Only a non-empty number opens the dialer through a tel: URI; otherwise
                        // no reply is sent.
                        if (!TextUtils.isEmpty(telephone)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + telephone));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                            mVrView.call(funcName, "1");
                        }
                        return true;
                    } else if (TextUtils.equals(SchemeUtil.SCHEME_COMMON_CLOSE_WEBVIEW, uri.getPath())) {
                        // The reply below is sent immediately, while finishing the activity is
                        // queued on the view to run 500 ms later.
                        mVrView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BridgeUtil.finishActivity(getActivity());
                            }
                        }, 500);

                        mVrView.call(funcName, "1");
                        return true;
                    } else if (TextUtils.equals(SchemeUtil.SCHEME_COMMON_SAVE_IMAGE_TO_ALBUM, uri.getPath())) {
                        String strBase64 = uri.getQueryParameter("base64");
                        // A missing or empty base64 parameter answers "0" at once without starting
                        // a thread.
                        if (TextUtils.isEmpty(strBase64)) {
                            mVrView.call(funcName, "0");
                            return true;
                        }
                        // Decoding and saving run on a new thread; the result callback posts back
                        // to the view's thread before the toast and the reply, because UI and
                        // WebView calls must run on the main thread.
                        new Thread(){
                            public void run() {
                                BridgeUtil.savePicture(strBase64, activity, new BridgeUtil.ResultCallBack() {
                                    @Override
                                    public void onResult(final boolean result) {
                                        mVrView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(result) {
                                                    BridgeUtil.showShortToast("保存成功", activity);
                                                }else{
                                                    BridgeUtil.showShortToast("保存失败", activity);
                                                }
                                                if(result) {
                                                    mVrView.call(funcName, "1");
                                                } else {
                                                    mVrView.call(funcName, "0");
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        }.start();
                        return true;

                    } else if (TextUtils.equals(SchemeUtil.SCHEME_COMMON_PRELOAD, uri.getPath())) {
                        String temp = uri.getQueryParameter("urls");
                        try {
                            // A null urls parameter becomes "", which JSONArray rejects with
                            // JSONException, so the page receives "0".
                            JSONArray arr=new JSONArray(temp == null ? "" : temp);
                            int size = arr.length();
                            if (size > 0) {
                                // Keys are the list positions as strings, so ["a","b"] becomes
                                // {"0":"a","1":"b"}.
                                Map<String, String> urls = new HashMap<>();
                                for (int i = 0; i < size; i++) {
                                    String url = arr.getString(i);
                                    urls.put("" + i, url);
                                }

                                // The reply follows the caching task's overall result, true giving
                                // "1" and false giving "0".
                                WebViewCacheInterceptorInst.getInstance().prepareCacheUrlWithCallBack(urls, new CacheTask.TaskCallBack() {
                                    @Override
                                    public void onPostExecute(boolean result) {
                                        if (result) {
                                            mVrView.call(funcName, "1");
                                        } else {
                                            mVrView.call(funcName, "0");
                                        }
                                    }
                                });
                            } else {
                                // An empty JSON array also answers "0", with nothing cached.
                                mVrView.call(funcName, "0");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            mVrView.call(funcName, "0");
                        }

                        return true;
                    }
                }
                // Reached for an unknown host or an unmatched path, leaving the URI to the caller.
                return false;
            }
        });
    }

    /**
     * Hooks for the cover enter animation: onEnd runs when the animation finishes or is skipped,
     * and invisibleWhenEnd decides whether the cover is hidden afterwards.
     */
    private interface  TransactionCallback {
        boolean invisibleWhenEnd();
        void onEnd();
    }

    // region Debug服务
    private static class DebugClientHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    }

    /**
     * Set as replyTo on each debug message so the service has a channel back to this fragment.
     */
    private Messenger mDebugClientMessenger = new Messenger(new DebugClientHandler());
    private Messenger mDebugServerMessenger;

    /**
     * Holds the service messenger only while connected; while it is null, sendDebugInfoToService
     * sends nothing.
     */
    private ServiceConnection mDebugConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mDebugServerMessenger = new Messenger(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mDebugServerMessenger = null;
        }
    };

    /**
     * Sends info and tabId in a Bundle as DebugService.MSG_FROM_CLIENT; does nothing unless VrBase
     * debug mode is on and the service is connected, and a RemoteException is only printed.
     */
    public void sendDebugInfoToService(String tabId,String info) {
        if (VrBase.isDebug()) {
            if (mDebugServerMessenger != null) {
                Message message = Message.obtain(null, DebugService.MSG_FROM_CLIENT);
                Bundle data = new Bundle();
                data.putString("msg",info);
                data.putString("tabId", tabId);
                message.setData(data);
                message.replyTo = mDebugClientMessenger;
                try {
                    mDebugServerMessenger.send(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    private void bindDebugService() {
        VrLog.log(TAG + " bindDebugService: " + VrBaseInProcess.isDebug());
        if (VrBaseInProcess.isDebug() || VrBase.isDebug()) {
            FloatViewUtil.checkPermission(getActivity(), new FloatViewUtil.PermissionCallback() {
                @Override
                public void onPermissionGained() {
                    Intent intent = new Intent(getContext(), DebugService.class);
                    isBindService = getContext().bindService(intent, mDebugConnection, Context.BIND_AUTO_CREATE);
                }

                @Override
                public void onPermissionDenied(final boolean needOverlaySetting) {
                    FloatViewUtil.showPermissionsDialog(getActivity());
                }
            });

        }
    }
    // endregion

    private void pageStarted() {
        // Hides the state layer, clearing an earlier failure view when a reload starts.
        setStateLayoutVisibility(View.GONE);
    }

    /**
     * Reads argument key, then key2 when the first is null or empty; returns null when there are
     * no arguments or neither key has a value. Example: cover_url missing and coverUrl "a.jpg"
     * gives "a.jpg".
     */
    private String getInputParams(String key, String key2) {
        Bundle bundle = getArguments();
        String ret = null;
        if (bundle != null) {
            ret = bundle.getString(key);
            if (TextUtils.isEmpty(ret)) {
                ret = bundle.getString(key2);
            }
        }
        return ret;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists mIsFirstInit so a recreated fragment does not set up cover, loading group or
        // native VR again.
        outState.putBoolean("is_first", mIsFirstInit);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            mIsFirstInit = savedInstanceState.getBoolean("is_first");
        }

        // In-process mode needs both an initialised in-process base and a host listener; mListener
        // is already set because onAttach runs before onCreate.
        VrBaseInProcess.setIsInProcess(VrBaseInProcess.isInit() && mListener != null);
    }

    /**
     * Builds the state layer, finds the cover, transition and native VR views, reads the cover
     * URL, and defers the native-or-common loading choice until the webview container has a size.
     */
    protected void initView(View view) {

        mStateLayout = view.findViewById(R.id.state_layout);

        // Created in code, filled white and sized to match its parent so it covers the web view
        // whenever the state layer is shown.
        mProgressLayout = new ProgressLayout(getContext());
        mProgressLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        mProgressLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
        mStateLayout.addView(mProgressLayout);
        // Hidden until pageFinished reports a failure.
        setStateLayoutVisibility(View.GONE);

        // 找到需要做过渡动画的隐藏的View对象
        mIvCover = view.findViewById(R.id.iv_cover);
        mTransitionsContainer = view.findViewById(R.id.container_layout);

        mVrNative = view.findViewById(R.id.vr_native);
        // 获取封面图片的url
        mCoverUrl = getInputParams(COVER_URL, COVER_URL_PARAM);
        // 如果是urlencoder的那么会替换这种特殊字符 这是url decode
        if (UrlEncoderUtils.hasUrlEncoded(mCoverUrl)){
            mCoverUrl = UrlEncoderUtils.urlDecode(mCoverUrl);
        }

        // 布局完成后取得容器宽高，再决定走原生VR还是普通加载
        ViewTreeObserver vto = mWebViewContainer.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // Without arguments the listener stays registered and returns on every layout, so
                // neither loading path starts.
                if (getArguments() == null) {
                    return;
                }
                // Removed before any work so the decision runs once, even though layout passes
                // repeat.
                mWebViewContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mScreenWidth = mWebViewContainer.getWidth();
                mScreenHeight = mWebViewContainer.getHeight();

                // The same two values given to VrView.load are combined by UrlUtil to decide
                // whether a native VR preview applies.
                String url = UrlUtil.dealWith(getInputParams(KEY_URL, ""), getInputParams("htmlUrlString", "htmlurlstring"));
                boolean showNativeVr = VrNativeViewUtils.checkShowNativeVr(getContext(), url, null);
                VrLog.d("%s showNativeVr = %S", VrLog.TAG_CACHE, showNativeVr);
                mIsNativeFirstLoading = false;
                if (showNativeVr) {
                    mIsNativeFirstLoading = true;
                    doVrNative();
                } else {
                    doCommonLoading();
                }
            }
        });


    }

    //region For Found Vr
    private void doVrNative() {
        // Shows native VR in mVrNative. On a texture failure the host is told first when
        // in-process with a listener and common loading starts after its reply, otherwise common
        // loading starts directly; both are posted to the view so they run on the UI thread. A
        // finished load starts the rotation animation.
        VrNativeViewUtils.showNativeVr(getContext(), getActivity(), mVrNative, new NativeVRView.VRViewListener() {
            @Override
            public void onRotate(String url) {
            }

            @Override
            public void onLoadTextureFail() {
                VrLog.d("%s onLoadTextureFail", VrLog.TAG_CACHE);
                if(VrBaseInProcess.isInit() && mListener != null) {
                    mListener.actionWithCallBack(MessageUtils.fillMsg(VrBase.MESSAGE_KEY_CALL_BACK_ON_VRNATIVEFAILED), new OnHandlerActionListener.CallBack() {
                        @Override
                        public void back(Message message) {
                            mVrNative.post(new Runnable() {
                                @Override
                                public void run() {
                                    doCommonLoading();
                                }
                            });
                        }
                    });
                }else {
                    mVrNative.post(new Runnable() {
                        @Override
                        public void run() {
                            doCommonLoading();
                        }
                    });
                }
            }

            @Override
            public void onLoadFinished() {
                mVrNative.post(new Runnable() {
                    @Override
                    public void run() {
                        VrNativeViewUtils.doAnimRotation(mVrNative);
                    }
                });
            }
        });
    }

    /**
     * Accepts only GONE or VISIBLE; INVISIBLE or any other value is ignored, as is a call made
     * before initView sets mStateLayout.
     */
    private void setStateLayoutVisibility(int visibility) {
        if (mStateLayout != null) {
            if (visibility == View.GONE || visibility == View.VISIBLE) {
                mStateLayout.setVisibility(visibility);
            }
        }

    }

    //endregion

    private void doCommonLoading() {

        // Chooses what shows while the page loads: nothing extra for loading type "0", the
        // animated cover when a cover URL exists, the gradient default cover when requested,
        // otherwise the bare web container. The logo is prepared in every case.
        prepareLogo();

        // Also reached as the fallback after a native VR failure, so the native flag is cleared
        // here.
        mIsNativeFirstLoading = false;

        String loadingType = getInputParams(LOADING_TYPE, LOADING_TYPE_PARAM);
        // "0" 表示无loading, 由web自己来控制是否展示loading
        if (TextUtils.equals(loadingType, "0")) {
            mWebViewContainer.setVisibility(View.VISIBLE);
            return;
        }

        if (!TextUtils.isEmpty(mCoverUrl)) {
            // On a recreated fragment (mIsFirstInit false) nothing is set up and the web container
            // keeps whatever visibility it has.
            if (mIsFirstInit) {
                initCoverLoading();
            }
        } else {
            // 没有封面图的时候显示渐变色背景
            boolean showDefaultCover = getArguments().getBoolean(SHOW_DEFAULT_COVER, false);
            // Every caller is reached only after the layout listener found arguments, so
            // getArguments() is not null here.
            if (showDefaultCover && mIsFirstInit) {
                setupDefaultCover();
                // 是否隐藏右下角的圆形进度loading
                boolean hideLoading = getArguments().getBoolean(HIDE_LOADING_PROGRESS, false);

                // Passes hide_loading_progress to the loading group's show call.
                getTargetLoadingGroup().show(hideLoading);
            } else {
                // No cover URL and either no default cover or not first init: the web container is
                // shown at once.
                mWebViewContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Starts the cover animation with a callback that keeps the cover visible at the end, then
     * shows the loading group; the cover stays until closeLoadingView hides it.
     */
    private void initCoverLoading() {
        // 入场过渡动画开始前需要完成的初始化
        initial(new TransactionCallback() {
            @Override
            public boolean invisibleWhenEnd() {
                return false;
            }

            @Override
            public void onEnd() {

            }
        });

        boolean hideLoading = getArguments().getBoolean(HIDE_LOADING_PROGRESS, false);

        getTargetLoadingGroup().show(hideLoading);
    }

    /**
     * With source bounds, the cover is placed at the launch rectangle, loaded by Glide and
     * animated to full container size; without them onEnd runs at once and the cover is either
     * loaded full-size over a gradient placeholder or hidden, per invisibleWhenEnd.
     */
    private void initial(@NonNull TransactionCallback callback) {
        mRect = getActivity().getIntent().getSourceBounds();
        Context context = getActivity().getApplicationContext();
        if (mRect != null) {
            // Size comes from the bounds; for example left 40, right 340, top 200, bottom 500 give
            // a 300 by 300 cover.
            mOriginWidth = mRect.right - mRect.left;
            mOriginHeight = mRect.bottom - mRect.top;
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mOriginWidth, mOriginHeight);
            lp.setMargins(mRect.left, mRect.top, mRect.right, mRect.bottom);
            mIvCover.setLayoutParams(lp);

            // The MATRIX scale type at the start gives ChangeImageTransform a matrix to animate
            // from when the end state switches to CENTER_CROP.
            mIvCover.setScaleType(ImageView.ScaleType.MATRIX);

            float targetX = getArguments().getFloat(OFFSET_X, 0);
            float targetY = getArguments().getFloat(OFFSET_Y, 0);

            initIvCover(targetX,targetY, context, null, false);
            // runEnterAnim posts its work, so the small layout params set above are applied before
            // the transition captures its start state.
            runEnterAnim(callback);

        } else {
            callback.onEnd();
            if (!callback.invisibleWhenEnd()) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mScreenWidth, mScreenHeight);
                mIvCover.setLayoutParams(lp);
                // 创建从下向上的渐变颜色
                GradientDrawable drawable = new GradientDrawable(
                        GradientDrawable.Orientation.BOTTOM_TOP, new int[]{
                        Color.argb(255, 72, 85, 119),
                        Color.argb(255, 20, 26, 37)
                });
                // The gradient is only a placeholder; Glide replaces it with the cover image once
                // loaded.
                mIvCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // 加载封面图，渐变色作为占位
                Glide.with(getActivity())
                        .load(mCoverUrl)
                        .apply(new RequestOptions().placeholder(drawable))
                        .into(mIvCover);
            } else {
                mIvCover.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Fetches the logo argument, URL-decodes it when it holds encoded characters, and hands it to
     * the loading group; an empty or missing value leaves the logo untouched.
     */
    private void prepareLogo() {
        String logoUrl = getInputParams(LOGO_URL, LOGO_URL_PARAM);
        if(!TextUtils.isEmpty(logoUrl)) {
            // 如果是urlencoder的那么会替换这种特殊字符 这是url decode
            if (UrlEncoderUtils.hasUrlEncoded(logoUrl)){
                logoUrl = UrlEncoderUtils.urlDecode(logoUrl);
            }
            getTargetLoadingGroup().initLogoWithUrl(logoUrl);
        }
    }

    /**
     * Loads mCoverUrl into mIvCover with Glide, tied to the given context.
     */
    private void initIvCover(float targetX, float targetY, Context context, Bitmap bitmapExt, boolean isSpell) {
        Glide.with(context)
                .load(mCoverUrl)
                .into(mIvCover);
    }


    /**
     * Single point for picking the loading group; every progress, logo, show, dismiss and release
     * call goes through it.
     */
    private AbstractLoadingGroup getTargetLoadingGroup() {
        return mCircleLoadingGroup;
    }

    /**
     * Sizes the cover to the full container with a bottom-to-top gradient background and loads no
     * image.
     */
    private void setupDefaultCover() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mScreenWidth, mScreenHeight);
        // 创建从下向上的渐变颜色
        GradientDrawable drawable = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP, new int[]{
                Color.argb(255, 72, 85, 119),
                Color.argb(255, 20, 26, 37)
        });
            mIvCover.setBackground(drawable);
        mIvCover.setLayoutParams(lp);
        mIvCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Posted to the cover view so the start layout is applied first. From Lollipop, a set of
     * AutoTransition and ChangeImageTransform, each TRANSITIONS_DURATION long, moves the cover to
     * full size with CENTER_CROP, and its end calls onEnd and hides the cover if asked; earlier
     * versions jump straight to the end state.
     */
    public void runEnterAnim(@NonNull final TransactionCallback callback) {
        mIvCover.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mScreenWidth, mScreenHeight);
                ChangeImageTransform cit;
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                    cit = new ChangeImageTransform();
                    AutoTransition at = new AutoTransition();
                    cit.setDuration(TRANSITIONS_DURATION);
                    at.setDuration(TRANSITIONS_DURATION);
                    TransitionSet ts = new TransitionSet();
                    ts.addTransition(at);
                    ts.addTransition(cit);
                    ts.addListener(new Transition.TransitionListener() {
                        @Override
                        public void onTransitionStart(Transition transition) {

                        }

                        @Override
                        public void onTransitionEnd(Transition transition) {
                            callback.onEnd();
                            if(callback.invisibleWhenEnd()) {
                                mIvCover.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onTransitionCancel(Transition transition) {

                        }

                        @Override
                        public void onTransitionPause(Transition transition) {

                        }

                        @Override
                        public void onTransitionResume(Transition transition) {

                        }
                    });
                    // beginDelayedTransition must come before the layout changes below so the
                    // transition can record start and end states and animate between them.
                    TransitionManager.beginDelayedTransition(mTransitionsContainer, ts);
                    mIvCover.setLayoutParams(lp);
                    mIvCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }else{
                    callback.onEnd();
                    if(!callback.invisibleWhenEnd()) {
                        mIvCover.setLayoutParams(lp);
                        mIvCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }else{
                        mIvCover.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * On Android M or newer, with overlay permission, stores funcName as the floating-window
     * callback, marks the view as small and finishes the activity without an exit animation, so
     * onDestroyView hands the view to FloatViewManager. Denial replies SMALL_FAIL through the
     * manager; older versions only show a toast and send no reply.
     */
    void checkAndShowSmallWindow(@Nullable final String funcName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FloatViewManager.getInstance().checkPermission(getActivity(), new FloatViewManager.PermissionCallback() {
                @Override
                public void onPermissionGained() {
                    // The fragment may have detached while permission was being asked, leaving no
                    // context to act on.
                    if (getContext() == null){
                        return;
                    }
                    FloatViewManager.getInstance().setCallback(funcName);
                    mVrView.setInSmallMode(true);
                    BridgeUtil.finishActivity(getActivity());
                    getActivity().overridePendingTransition(0, 0);
                    FloatViewManager.getInstance().clearCallback();
                }

                @Override
                public void onPermissionDenied() {
                    FloatViewManager.getInstance().clearCallback();
                    FloatViewManager.getInstance().setCallback(funcName);
                    FloatViewManager.getInstance().callback(FloatViewManager.SMALL_FAIL, mVrView);
                }
            });
        } else {
            Toast.makeText(getActivity(), "6.0 以下 Android 系统不支持小窗功能", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mVrView.onDestroyView();
        FloatViewManager.getInstance().clearCallback();
        if (mVrView.isInSmallMode()) {
            mVrView.setCallBack(null);
            FloatViewManager.getInstance().takeView(mVrView, getInputParams(KEY_URL, ""), true);
            FloatViewManager.getInstance().show(getActivity());
        }
    }

    /**
     * Only failures act: the state layer is shown over the page, loading is closed, and the
     * message depends on connectivity; retry reloads mVrView, and pageStarted hides the layer
     * again.
     */
    protected void pageFinished(boolean success) {
        if (!success) {
            setStateLayoutVisibility(View.VISIBLE);
            closeLoadingView();
            if (NetworkUtil.isConnected(getContext())) {
                mProgressLayout.showFailed();
            } else {
                mProgressLayout.showNetError();
            }
            mProgressLayout.setOnRetryClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mVrView.reload();
                }
            });
        }
    }

    /**
     * Goes back in the web history when possible, otherwise finishes the host activity.
     */
    private void doGoBack() {
        if (mVrView != null && mVrView.canGoBack()) {
            mVrView.goBack();
        } else {
            BridgeUtil.finishActivity(getActivity());
        }
    }

    /**
     * Runs only while first init holds: hides and frees the cover, destroys the native VR preview,
     * dismisses the loading group, reveals the web container and clears the flag, so later calls
     * do nothing.
     */
    private void closeLoadingView() {
        if (mIsFirstInit) {
            mIvCover.setVisibility(View.GONE);
            removeImageCache();
            VrNativeViewUtils.destoryView(mVrNative);
            mIvCover.setVisibility(View.GONE);
            getTargetLoadingGroup().dismiss();
            mIsFirstInit = false;
            mWebViewContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Frees the cover's image and the loading group's resources.
     */
    private void removeImageCache() {
        BitMapUtil.releaseImageViewResouce(mIvCover);
        getTargetLoadingGroup().release();
    }

    @Override
    public void onStart() {
        super.onStart();
        mVrView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mVrView.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        mVrView.onPause();
        // Native VR is paused and resumed only while first init holds, because closeLoadingView
        // destroys it.
        if (mIsFirstInit) {
            VrNativeViewUtils.onPause(mVrNative);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        mVrView.onResume();
        if (mIsFirstInit) {
            VrNativeViewUtils.onResume(mVrNative);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unbinds only after a successful bind, then tells the listener whether the page closed
        // into small mode.
        if (isBindService) {
            getContext().unbindService(mDebugConnection);
        }
        if(mListener != null && mVrView != null) {
            mListener.onClose(mVrView.isInSmallMode());
        }
        mListener = null;
    }

    @Override
    public void onDestroy() {
        // The VrView is destroyed before super; in the guide room process the keep-alive service
        // is then asked to stop after a delay.
        if(mVrView != null) {
            mVrView.onDestroy();
        }
        super.onDestroy();
        if(ProcessUtils.isGuideRoomProcess(getActivity())) {
            KeepAliveService.getInstance().delayStop();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mVrView != null) {
            mVrView.onViewConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Image chooser results go to the VrView file chooser; all other results go to the VrView
        // and to FloatViewManager.
        if (requestCode == BridgeUtil.REQUEST_CODE_CHOOSE_IMAGE) {
            mVrView.onFileChooseResultBack(requestCode, resultCode, data);
        } else {
            mVrView.onActivityResult(requestCode, resultCode, data);
            FloatViewManager.getInstance().onActivityResult(getActivity(), requestCode, resultCode, data);
        }
    }

    /**
     * Not a Fragment override; the host activity must forward key events here, and the return
     * tells whether VrView consumed the key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mVrView.onKeyDown(keyCode, event);
    }

    @Override
    public void back(Message message) {
        VrLog.log(TAG + ": onBack~" + message);
        if (message.what == VrBase.MESSAGE_KEY_CALL_BACK_REQUEST_PERMISSION) {
            final Bundle data = message.getData();
            int requestCode = data.getInt("requestCode");
            String[] permissions = data.getStringArray("permissions");
            mVrView.doReqPermissions(permissions, requestCode);
        } else if (message.what == VrBase.MESSAGE_KEY_CALL_BACK_REQUEST_PERMISSION_DIALOG) {
            final Bundle data = message.getData();
            String title = data.getString("title");
            String permissionDescription = data.getString("des");
            final String funcName = data.getString("funcName");
            mVrView.showPermissionsDialog(title, permissionDescription, funcName, new VrRtcBridgeCallBack.PermissionDialogCallBack() {
                @Override
                public void call(int res) {
                    mVrView.call(funcName, res + "");
                }
            });
        } else if (message.what == VrBase.MESSAGE_KEY_CALL_BACK_INFO_HOST_LOADURL) {
            // 加载消息中携带的新地址
            final String url = MessageUtils.getMsgVal(message);
            // The load is posted to the WebView so it runs on that view's thread.
            mVrView.getWebView().post(new Runnable() {
                @Override
                public void run() {
                    mVrView.getWebView().loadUrl(url);
                }
            });
        }
    }
}
