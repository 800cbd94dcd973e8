/*
 * Decides whether a panorama URL can be shown by a native cube-map view instead of a web page,
 * then builds, locates and drives that view. checkShowNativeVr filters the URL, takes a work code
 * and pano_index from it, looks up a stored cache config and loads or reuses the CacheSettingBean
 * held by the WebViewCacheInterceptorInst singleton. It then probes VrImageCache for all six cube
 * faces. showNativeVr reads that same singleton state to build a NativeVRView and insert it into a
 * parent, and the remaining helpers find that view again by its tag.
 */
package com.cydetec.common.vr.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.cydetec.common.vr.VrImageCache;
import com.cydetec.common.vr.base.InfoListener;
import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.bean.CacheSettingBean;
import com.cydetec.common.vr.cache.WebViewCacheInterceptor;
import com.cydetec.common.vr.cache.WebViewCacheInterceptorInst;
import com.cydetec.common.vr.dao.VrCacheConfig;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.view.NativeVRView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class VrNativeViewUtils {
    /**
     * Set on the inserted view and matched by findViewWithTag, so every helper below finds the
     * view through this string alone.
     */
    private static final String TAG = "native_vr";
    public static final float DESIGN_DENSITY = 2.75f;

    /**
     * Returns true only when every check passes and all six face bitmaps are already cached; any
     * exception inside the main try also yields false.
     */
    public static boolean checkShowNativeVr(Context context,String url, InfoListener listener){
        VrLog.d("%s checkShowNativeVr url %s", VrLog.TAG_CACHE, url);
        if(TextUtils.isEmpty(url)){
            return false;
        }
        try {
            // A single decode exposes encoded markers; the encoded "live%3D1" check still catches
            // a twice-encoded "live%253D1", which becomes "live%3D1" after this one decode. A
            // malformed percent escape throws IllegalArgumentException and returns false.
            url = URLDecoder.decode(url);
            if(url.contains("realtime")
                    ||url.contains("live=1")
                    ||url.contains(URLEncoder.encode("live=1","UTF-8"))
                    ||url.contains("loadingType=2")
                    ){
                VrLog.d("%s checkShowNativeVr 带看不走native渲染", VrLog.TAG_CACHE);
                return false;
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
        if(url.contains("feedback")){
            VrLog.d("%s checkShowNativeVr feedback不走native渲染", VrLog.TAG_CACHE);
            return false;
        }

        // Either value may be null, for example when no segment has 16 characters or pano_index is
        // absent, and it is passed to the database lookup as is.
        final String workCodeFromUrl = getWorkCodeFromUrl(url);
        final Integer panoIndexFromUrl = getPanoIndexFromUrl(url);
        VrLog.d("%s checkShowNativeVr workCodeFromUrl = %s panoIndexFromUrl = %s",
                VrLog.TAG_CACHE,workCodeFromUrl,panoIndexFromUrl);
        // Without database access or a stored config row for this work code and index there is
        // nothing to render from, so the answer is false.
        if(VrBaseInProcess.getDbUtils()==null){
            return false;
        }
        VrCacheConfig vrCacheConfig = VrBaseInProcess.getDbUtils().getVrCacheConfig(workCodeFromUrl, panoIndexFromUrl);
        if(vrCacheConfig==null){
            return false;
        }

        CacheSettingBean cacheSettingBean=null;
        try {
            cacheSettingBean = WebViewCacheInterceptorInst.getInstance().getCacheSetting();
            // The in-memory setting is reused only when its work code occurs in the URL; otherwise
            // the stored JSON is parsed and passed to initConfig before the interceptor is read
            // below.
            if (cacheSettingBean != null&&cacheSettingBean.getData()!=null&&url.contains(cacheSettingBean.getData().getWork_code())) {
                VrLog.d("%s checkShowNativeVr 使用内存实例", VrLog.TAG_CACHE);
            } else {
                cacheSettingBean = new Gson().fromJson(vrCacheConfig.getConfigJson(), CacheSettingBean.class);
                WebViewCacheInterceptorInst.getInstance().initConfig(context, cacheSettingBean);
            }
            // Gson returns null for null or empty JSON, which lands here.
            if (cacheSettingBean == null) {
                VrLog.d("%s checkShowNativeVr cacheSettingBean is null", VrLog.TAG_CACHE);
                return false;
            }
            CacheSettingBean.ConfigBean config = cacheSettingBean.getConfig();
            if (!config.isNavive_render_enable()) {
                VrLog.d("%s checkShowNativeVr isNavive_render_enable = %s", VrLog.TAG_CACHE, false);
                return false;
            }

            CacheSettingBean.DataBean data = cacheSettingBean.getData();
            if (data == null) {
                VrLog.d("%s checkShowNativeVr DataBean is null", VrLog.TAG_CACHE);
                return false;
            }
            String workCode = data.getWork_code();
            // A plain substring test, so the work code may appear anywhere in the decoded URL,
            // query included.
            if (!url.contains(workCode)) {
                return false;
            }

            WebViewCacheInterceptor interceptor = WebViewCacheInterceptorInst.getInstance().getInterceptor();
            CacheSettingBean.DataBean.CacheBean.PanoramaBean.ListBean panoramaData = interceptor.getPanoramaData();
            CacheSettingBean.DataBean.InitialBean initialBean = interceptor.getInitialBean();
            CacheSettingBean.DataBean.InitialBean.QuaternionBean quaternion = initialBean.getQuaternion();

            if (panoramaData == null || initialBean == null || quaternion == null) {
                return false;
            }

            String left = panoramaData.getLeft();
            String right = panoramaData.getRight();
            String back = panoramaData.getBack();
            String front = panoramaData.getFront();
            String up = panoramaData.getUp();
            String down = panoramaData.getDown();
            // The six lookups run with setTrueRequest(false), and the flag is set back to true
            // once they finish.
            VrImageCache.getInstance().setTrueRequest(false);
            Bitmap bitmapLeft = VrImageCache.getInstance().get(left);
            Bitmap bitmapRight = VrImageCache.getInstance().get(right);
            Bitmap bitmapBack = VrImageCache.getInstance().get(back);
            Bitmap bitmapFront = VrImageCache.getInstance().get(front);
            Bitmap bitmapUp = VrImageCache.getInstance().get(up);
            Bitmap bitmapDown = VrImageCache.getInstance().get(down);
            VrImageCache.getInstance().setTrueRequest(true);

            // Native rendering needs the complete cube, so one missing face rejects the URL.
            if(bitmapLeft==null||bitmapRight==null||bitmapBack==null||
                    bitmapFront==null||bitmapUp==null||bitmapDown==null
                    ){
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            VrLog.d("%s checkShowNativeVr error %s", VrLog.TAG_CACHE,e.getMessage());
            return false;
        }
    }
    /**
     * Splitting "/vr/abcdefghijklmnop/x" gives "", "vr", "abcdefghijklmnop", "x", so the result is
     * "abcdefghijklmnop"; only the first such segment counts, and null means none matched or the
     * path was empty.
     */
    public static String getWorkCodeFromUrl(String url){
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if(TextUtils.isEmpty(path)){
            return null;
        }
        String[] split = path.split("/");
        for (String s : split) {
            // the work code is the path segment of length 16
            if (s.length() == 16) {
                return s;
            }
        }
        return null;
    }

    /**
     * "?pano_index=3" gives 3, while a missing parameter (parseInt(null) throws) or
     * "?pano_index=a" gives null.
     */
    public static Integer getPanoIndexFromUrl(String url) {
        Uri uri = Uri.parse(url);
        Integer panoIndex;
        try{
            String panoIndexParam = uri.getQueryParameter("pano_index");
             panoIndex = Integer.parseInt(panoIndexParam);
        }catch (Exception e){
           return null;
        }

       return panoIndex;
    }

    /**
     * Each failure path calls onLoadTextureFail when a listener is given and adds no view. Unlike
     * checkShowNativeVr, it does not check the work code or the image cache, so it relies on
     * whatever setting the singleton holds at the time of the call.
     */
    public static void showNativeVr(Context context,Activity activity, ViewGroup parent, NativeVRView.VRViewListener vrViewListener){
        if(parent==null){
            if(vrViewListener!=null){
                vrViewListener.onLoadTextureFail();
            }
            return;
        }
        if(activity==null){
            if(vrViewListener!=null){
                vrViewListener.onLoadTextureFail();
            }
            return;
        }
        WebViewCacheInterceptor interceptor = WebViewCacheInterceptorInst.getInstance().getInterceptor();
        CacheSettingBean cacheSetting = WebViewCacheInterceptorInst.getInstance().getCacheSetting();
        if(interceptor==null||cacheSetting==null){
            if(vrViewListener!=null){
                vrViewListener.onLoadTextureFail();
            }
            return;
        }
        CacheSettingBean.ConfigBean config = cacheSetting.getConfig();
        if(!config.isNavive_render_enable()){
            if(vrViewListener!=null){
                vrViewListener.onLoadTextureFail();
            }
            return;
        }
        CacheSettingBean.DataBean.CacheBean.PanoramaBean.ListBean panoramaData = interceptor.getPanoramaData();
        CacheSettingBean.DataBean.InitialBean initialBean = interceptor.getInitialBean();
        // The null guard on initialBean keeps this method from throwing before the combined check
        // below.
        CacheSettingBean.DataBean.InitialBean.QuaternionBean quaternion = initialBean != null ? initialBean.getQuaternion() : null;
        if(panoramaData==null||initialBean==null||quaternion==null){
            if(vrViewListener!=null){
                vrViewListener.onLoadTextureFail();
            }
            return;
        }

        String left = panoramaData.getLeft();
        String right = panoramaData.getRight();
        String back = panoramaData.getBack();
        String front = panoramaData.getFront();
        String up = panoramaData.getUp();
        String down = panoramaData.getDown();

        // Both angles are cast to float because the builder receives them as floats.
        float latitude = (float) initialBean.getLatitude();
        float longitude = (float) initialBean.getLongitude();

        // The face strings are the same keys probed in VrImageCache by checkShowNativeVr; build
        // needs the context to create the view.
        NativeVRView vrView = new NativeVRView.Builder()
                .mBackCubeMap(back)
                .mLeftCubeMap(left)
                .mRightCubeMap(right)
                .mFrontCubeMap(front)
                .mUpCubeMap(up)
                .mDownCubeMap(down)
                .mFov(initialBean.getFov())
                .mPosition(initialBean.getPosition())
                .mQuaternionX(quaternion.getX())
                .mQuaternionY(quaternion.getY())
                .mQuaternionZ(quaternion.getZ())
                .mQuaternionW(quaternion.getW())
                .mLatitude(latitude)
                .mLongitude(longitude)
                .mVRViewListener(vrViewListener)
                .build(context);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        vrView.setTag(TAG);
        // Index 0 places the view behind the parent's existing children, and MATCH_PARENT makes it
        // fill the parent.
        parent.addView(vrView ,0,lp);
    }

    private static float fit(Activity activity, float size){
        return size;
    }

    /**
     * Returns the first view carrying TAG in a depth-first search that includes the parent itself,
     * so if showNativeVr ran twice, only one of the added views is reached.
     */
    public static NativeVRView getNativeVRView(ViewGroup parent){
        if(parent!=null){
            return parent.findViewWithTag(TAG);
        }
       return null;
    }

    public static void doAnimRotation(final ViewGroup parent){
        NativeVRView nativeVRView = getNativeVRView(parent);
        if(nativeVRView!=null){
            // Like the other helpers here, this does nothing when no tagged view exists.
            nativeVRView.doAutoMove(0);
        }
    }

    public static void destoryView(final ViewGroup parent){
        // The parent is dereferenced without a null check. After 400 ms it is hidden and the view
        // switches to RENDERMODE_WHEN_DIRTY, so it redraws only on request; the view stays
        // attached to the parent.
        parent.postDelayed(new Runnable() {
            @Override
            public void run() {
                parent.setVisibility(View.GONE);
                NativeVRView nativeVRView = getNativeVRView(parent);
                if(nativeVRView!=null){
                    nativeVRView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                }
            }
        },400);
    }

    /**
     * Forwards the host's pause to the tagged view, and does nothing if none is found.
     */
    public static void onPause(ViewGroup parent){
        NativeVRView nativeVRView = getNativeVRView(parent);
        if(nativeVRView!=null){
            nativeVRView.onPause();
        }
    }

    /**
     * Forwards the host's resume to the tagged view, mirroring onPause.
     */
    public static void onResume(ViewGroup parent){
        NativeVRView nativeVRView = getNativeVRView(parent);
        if(nativeVRView!=null){
            nativeVRView.onResume();
        }
    }

    /**
     * Passes the flag through to the view, enabling or disabling its touch-driven movement; does
     * nothing when no tagged view exists.
     */
    public static void enableTouchMove(ViewGroup parent,boolean enable){
        NativeVRView nativeVRView = getNativeVRView(parent);
        if(nativeVRView!=null){
            nativeVRView.enableTouchMove(enable);
        }
    }

    /**
     * Stops the movement that doAnimRotation starts through doAutoMove.
     */
    public static void stopAutoRotation(ViewGroup parent) {
        NativeVRView nativeVRView = getNativeVRView(parent);
        if(nativeVRView!=null){
            nativeVRView.stopAutoMove();
        }
    }
}
