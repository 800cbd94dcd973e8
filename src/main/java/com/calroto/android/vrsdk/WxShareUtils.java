/*
 * Builds WeChat share requests for mini programs and web pages, loads a thumbnail with Glide, and
 * sends the request only after that load ends. shareMiniProgram and shareWebPage unpack a data
 * model into share. share picks a mini-program or web-page payload and uses bmpToByteArray to
 * compress the thumbnail under a byte limit before sending. shareWeb is a separate path: it uses
 * the class's own app id, sets the thumbnail bitmap directly and sends with a fixed transaction
 * tag. In both paths the Glide target is the only place sendReq is called, so a load that never
 * finishes never shares.
 */
package com.calroto.android.vrsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

class WxShareUtils {

    private static final String appId = "YOUR_WX_APP_ID";

    public static void shareMiniProgram(Context context, MiniProgramData model) {
        // Always targets the chat-session scene; share may still send a web page if the model's
        // mini-program fields fail its checks.
        share(context, model.getUserName(), model.getPath(), model.getTitle(),
                model.getDes(), model.getHdImageData(), model.getMiniprogramType(), model.getUrl(), SendMessageToWX.Req.WXSceneSession);
    }

    public static void shareWebPage(Context context, WebPageData model) {
        // Passing -1 as the type forces the web-page branch in share. A shareType equal to
        // TIME_LINE's value posts to the timeline; any other value goes to a chat session.
        share(context, null, null, model.getTitle(),
                model.getDes(), model.getHdImageData(), -1, model.getUrl(), model.getShareType() == RsVrShareType.TIME_LINE.getVal() ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession);
    }

    public static void share(@NonNull Context context, String userName,
                             String path, String title, String desc, String thumbUrl,
                             int miniprogramType, String webUrl, final int sceneType) {

        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, RsVrSdk.getWxShareKey());
        // Without the app installed, the user sees a short toast and nothing is sent.
        if (!wxapi.isWXAppInstalled()) {
            Toast.makeText(context, "您还没有安装微信", Toast.LENGTH_SHORT).show();
            return;
        }

        WXMiniProgramObject miniProgramObj = null;
        WXWebpageObject webpageObject = null;

        WXMediaMessage.IMediaObject mediaObj = null;
        // A web page is sent when the type is -1, userName or path is empty, or the type is not
        // release, test or preview. A mini program is built only when all of these checks pass,
        // and webUrl is still set on it.
        if (miniprogramType == -1 || TextUtils.isEmpty(userName) || TextUtils.isEmpty(path)
                || (miniprogramType != WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE && miniprogramType != WXMiniProgramObject.MINIPROGRAM_TYPE_TEST
                && miniprogramType != WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW)) {
            webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = webUrl;
            mediaObj = webpageObject;
        } else {
            miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = webUrl;
            miniProgramObj.miniprogramType = miniprogramType;
            miniProgramObj.userName = userName;
            miniProgramObj.path = path;
            mediaObj = miniProgramObj;
        }
        final WXMediaMessage msg = new WXMediaMessage(mediaObj);
        msg.title = title;
        msg.description = desc;

        CustomTarget customViewTarget = new CustomTarget<BitmapDrawable>() {
            // 页面回到前台时 Glide 会重试失败的加载，分享只发一次
            private boolean mShared;

            @Override
            public void onResourceReady(@NonNull BitmapDrawable resource, @Nullable Transition<? super BitmapDrawable> transition) {
                if (mShared) {
                    return;
                }
                mShared = true;
                // 31 × 1024 = 31744 bytes is the thumbnail byte budget handed to bmpToByteArray.
                final int maxkb = 31 * 1024;
                msg.thumbData = bmpToByteArray(resource.getBitmap(), maxkb);
                sendReq();
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if (mShared) {
                    return;
                }
                mShared = true;
                // 缩略图加载失败时不带缩略图分享
                sendReq();
            }

            private void sendReq() {
                final SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds gives each request from share its own
                // transaction string.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = sceneType;
                wxapi.sendReq(req);
            }

        };
        // The load runs asynchronously, so share returns before anything is sent; the request goes
        // out later from onResourceReady or onLoadFailed.
        Glide.with(context).load(thumbUrl).into(customViewTarget);
    }

    /**
     * Tries lossless PNG first, then JPEG at quality 100, 90 and so on down to 20, stopping at the
     * first result within maxkb. The loop exits once options reaches 10, so quality 10 is never
     * tried. If quality 20 is still too big, the bitmap is halved in both dimensions and the whole
     * search repeats; for example, 1000×800 becomes 500×400.
     */
    private static byte[] bmpToByteArray(Bitmap bmp, final int maxkb) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        int options = 100;
        while (output.toByteArray().length > maxkb && options != 10) {
            output.reset(); //清空output
            bmp.compress(Bitmap.CompressFormat.JPEG, options, output);//这里压缩options%，把压缩后的数据存放到output中
            options -= 10;
        }
        // 最低质量仍超限时缩小一半再压缩
        if (output.size() > maxkb) {
            return bmpToByteArray(Bitmap.createScaledBitmap(bmp, bmp.getWidth() / 2, bmp.getHeight() / 2, true), maxkb);
        }
        return output.toByteArray();
    }

    /**
     * 开始分享
     */
    public static void shareWeb(@NonNull Context context, String webUrl, String title, String content, String bitmapUrl, int scene) {
        //1、初始化微信API接口
        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, appId);
        //微信客户端没有安装，直接返回
        if (!wxapi.isWXAppInstalled()) {
            // Unlike share, this path returns silently when the app is missing, with no toast.
            return;
        }
        //2、初始化一个WXWebPageObject 对象，载入你的网页Url
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = webUrl;

        //3、用WXWebpageObject对象初始化一个WXMediaMessage对象，同时设置分享标题和文本内容
        final WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = title;
        msg.description = content;

        //4、发送之前，初始化一个SendMessageToWX.Req的Req，并把刚才得到的msg赋值给它，
        // 最后调用 api.sendReq 来进行分享，msg属性就是我们想要分享的信息。
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A fixed transaction tag, so every request from shareWeb carries the same value.
        req.transaction = "webpage";
        req.message = msg;
        // scene is copied straight into the request without any check, unlike the scene choice
        // made in shareWebPage.
        req.scene = scene;

        // req is fully built before the load starts and is sent only from this target.
        SimpleTarget target = new SimpleTarget<Bitmap>() {
            // 页面回到前台时 Glide 会重试失败的加载，分享只发一次
            private boolean mShared;

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (mShared) {
                    return;
                }
                mShared = true;
                // Unlike share, the bitmap is not first shrunk through bmpToByteArray; it is set
                // on the message as loaded.
                msg.setThumbImage(resource);
                //5、调用 api.sendReq 来进行分享，msg属性就是我们想要分享的信息。
                wxapi.sendReq(req);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if (mShared) {
                    return;
                }
                mShared = true;
                // 缩略图加载失败时不带缩略图分享
                wxapi.sendReq(req);
            }

        };

        //分享的图片应该是通过String 类型网络url获取到的
        Glide.with(context).load(bitmapUrl).into(target);
    }
}
