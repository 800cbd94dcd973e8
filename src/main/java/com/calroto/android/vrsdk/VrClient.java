/*
 * Answers requests from the VR side by method name. It passes them to the host app's RsVrCallBack
 * and returns any data the caller needs. For most methods, params is an Object array in a fixed
 * order; for the user agent it is a WebSettings. A share request goes to the host first and
 * otherwise opens a SharePopwindow built from the JSON parameters. Methods with no value to give
 * return null.
 */
package com.calroto.android.vrsdk;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebSettings;

import com.cydetec.common.vr.base.CallBackBlock;
import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.browser.util.DataParseUtil;
import com.cydetec.common.vr.util.StaticData;
import com.cydetec.common.vr.util.UserInfo;
import com.calroto.vr.R;

import java.util.List;

class VrClient extends AbstractVrClient {
    @Override
    protected Object onTransact(String method, Object params) {
        // With no registered callback, every request is dropped and null is returned.
        RsVrCallBack callBack = RsVrSdk.getCallBack();
        if (callBack == null) return null;

        switch (method) {
            case Constants.MSG_SERVER_DO_ROUTER: {
                // Params: [Context, router URL].
                Object[] values = (Object[]) params;
                Context context = (Context) values[0];
                String routerUrl = (String) values[1];
                callBack.onActionRouter(context, routerUrl);
            }
            break;
            case Constants.MSG_SERVER_GET_USER_INFO:
                return getUserInfo(callBack);
            case Constants.MSG_SERVER_GET_COOKIE:
                break;
            case Constants.MSG_SERVER_REQUEST_LOGIN: {
                // Params: [Activity, URL, request code]. The code is parsed from its string form,
                // so a non-numeric value throws NumberFormatException.
                Object[] values = (Object[]) params;
                Activity activity = (Activity) values[0];
                String url = values[1].toString();
                int requestCode = Integer.parseInt(values[2].toString());
                callBack.actionLogin(activity, requestCode);
            }
            break;
            case Constants.MSG_SERVER_DO_ACTION_URL_WITH_CALLBACK: {
                Object[] values = (Object[]) params;
                Context context = (Context) values[0];
                String url = values[1].toString();
                CallBackBlock block = (CallBackBlock) values[2];
                // Wraps the VR-side CallBackBlock so the host's result string is passed back. If
                // the block is null, the result is dropped.
                callBack.actionUrlWithFinishBlock(context, url, new RsFinishBlock(){

                    @Override
                    public void onFinished(String resultToJs) {
                        if(block != null) block.onFinished(resultToJs);
                    }
                });
            }
            break;
            case Constants.MSG_SERVER_DO_SHARE:
                // Params: [Context, share JSON string].
                Object[] values = (Object[]) params;
                Context context = (Context) values[0];
                String jsonParams = (String) values[1];
                SharePopwindow sharePopwindow = null;
                // A true result means the host handles sharing itself, and no dialog opens.
                boolean intercept = callBack.shareWithParam(context, jsonParams);
                if(!intercept) {
                    // The dialog style depends on the orientation at the time of the request.
                    sharePopwindow = new SharePopwindow(context,
                            VrBase.isLandOrientation() ?
                                    R.style.ActionSheetDialogStyle :
                                    R.style.ActionSheetDialogStyleIn);
                    // Registered before parsing, so the dialog can close itself when the activity
                    // stops.
                    VrBase.addVrActivityForResultLifeCycleObserver(sharePopwindow);
                    ShareModel shareModel = new ShareModel();
                    BaseShareEntity sharePublicEntity =
                            DataParseUtil.fromJson(jsonParams, BaseShareEntity.class);
                    if (sharePublicEntity != null) {
                        List<MiniProgramData> miniProgramDataList = sharePublicEntity.getMiniprogram();
                        // Empty lists are not passed on, so the model keeps whatever it holds by
                        // default.
                        if (miniProgramDataList != null && miniProgramDataList.size() > 0) {
                            shareModel.setMiniProgram(miniProgramDataList);
                        }
                        List<WebPageData> webPageList = sharePublicEntity.getWebPage();
                        if (webPageList != null && webPageList.size() > 0) {
                            shareModel.setWebPage(webPageList);
                        }
                        shareModel.setCopyData(sharePublicEntity.getCopy());
                        sharePopwindow.setShareModel(shareModel);
                        // The host callback also acts as the share listener, so it can intercept
                        // taps on items marked isOutSideImpl.
                        sharePopwindow.setShareListener(callBack);
                        // The dialog is shown only when the JSON parsed into an entity.
                        sharePopwindow.show();
                    }
                }

                break;
            case Constants.MSG_SERVER_EXIT_VR:
                callBack.onExitVr();
                break;
            case Constants.MSG_SERVER_GET_STATIC_DATA: {
                return getStaticData(callBack);
            }
            case Constants.MSG_SERVER_GET_USER_AGENT: {
                // Here params is the WebView's WebSettings.
                WebSettings webSettings =  (WebSettings)params;
                return  getUserAgent(webSettings, callBack);
            }
        }
        return null;
    }

    private String getUserInfo(RsVrCallBack callBack) {
        // Builds user info from the host's user id, name and access token, and serializes it as
        // JSON.
        UserInfo userInfo = new UserInfo(callBack.getUserId(), callBack.getUserName(), callBack.accessToken());
        return userInfo.toJsonString();
    }

    private Object getUserAgent(WebSettings webSettings, RsVrCallBack callBack) {
        // The result is the WebView user agent, a space, the host app's user agent and a trailing
        // space.
        return webSettings.getUserAgentString()
                + " " + callBack.appInfo().userAgent() + " ";
    }

    private String getStaticData(RsVrCallBack callBack) {
        StaticData staticData = new StaticData()
                .setAppName(DeviceUtil.getAppName(RsVrSdk.getContext()))
                .setAppVersion(DeviceUtil.getVersionName(RsVrSdk.getContext()))
                .setNetwork(DeviceUtil.getNetWorkType(RsVrSdk.getContext()) == DeviceUtil.NETWORK_MOBILE ? "4G" : "WIFI")
                .setSysModel(DeviceUtil.getSysModel(RsVrSdk.getContext()))
                .setSysVersion("Android "
                        + DeviceUtil.getSysVersion(RsVrSdk.getContext()))
                .setPackageName(DeviceUtil.getPackageName(RsVrSdk.getContext()))
                .setAppId(callBack.appInfo().appId())
                .setScheme(callBack.appInfo().scheme());
        return staticData.toJsonString();
    }

}
