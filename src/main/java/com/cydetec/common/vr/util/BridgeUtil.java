/*
 * Static helpers that change the window, orientation, clipboard or media store of a host Activity
 * that the caller passes in; none of them keeps state. Most return silently when the Activity is
 * null. The image-picker result comes back through the activity's onActivityResult with
 * REQUEST_CODE_CHOOSE_IMAGE, and savePicture reports through ResultCallBack instead of a return
 * value.
 */
package com.cydetec.common.vr.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * js bridge 调用的页面操作
 */
public class BridgeUtil {

    // 选择图片的请求码
    public static final int REQUEST_CODE_CHOOSE_IMAGE = 18110;

    /**
     * Receives whether savePicture stored the image; it runs on the same thread that called
     * savePicture, so UI work inside it needs its own switch to the main thread.
     */
    public interface ResultCallBack {
        void onResult(boolean result);
    }

    /**
     * 打开系统图片选择
     */
    public static void openImageChooserActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // GET_CONTENT with CATEGORY_OPENABLE limits the choice to content that can be opened as a
        // stream, and the chooser wrapper lets the user pick which app supplies it.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, "Image Chooser"), REQUEST_CODE_CHOOSE_IMAGE);
    }

    /**
     * 进入或退出全屏
     */
    public static void toggledFullscreen(boolean fullscreen, Activity activity) {
        if (activity == null) {
            return;
        }
        // Reads the current window attributes, changes only two flags and writes them back, so all
        // other flags keep their values.
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        if (fullscreen) {
            // Entering fullscreen also keeps the screen on, and leaving it clears both flags
            // together, which also removes a keep-screen-on set separately through setKeepLight.
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            activity.getWindow().setAttributes(attrs);
            // LOW_PROFILE dims the system bar icons; it does not hide the bars.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        } else {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            activity.getWindow().setAttributes(attrs);
            // SYSTEM_UI_FLAG_VISIBLE is zero, so this clears every system UI visibility flag, not
            // only LOW_PROFILE.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * 设置屏幕方向：portrait 竖屏，landscape 横屏，其它跟随用户
     */
    public static void setOrientation(String orientation, Activity activity) {
        if (activity == null) {
            return;
        }
        // Matching ignores case, so "Portrait" or "LANDSCAPE" also match; a null or unknown value
        // falls through to USER, which lets the user's rotation setting decide.
        if ("portrait".equalsIgnoreCase(orientation)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ("landscape".equalsIgnoreCase(orientation)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    /**
     * 保持屏幕常亮
     */
    public static void setKeepLight(boolean keepLight, Activity activity) {
        if (activity == null) {
            return;
        }
        if (keepLight) {
            // addFlags and clearFlags change only this one flag, unlike toggledFullscreen, which
            // rewrites the attributes.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * 复制到剪贴板
     */
    public static void copyStrToBoard(Activity activity, String str) {
        // There is no null check here, so the Activity must not be null; "text" is only the clip's
        // label, and str is the value that gets pasted.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", str));
    }

    public static void finishActivity(Activity activity) {
        // Skips the call once finishing has started, so repeated bridge calls do not finish the
        // activity twice.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 把 base64 图片保存到系统相册，可带 "data:image/png;base64," 前缀；耗时操作，在子线程调用
     */
    public static void savePicture(String base64, Activity activity, ResultCallBack callBack) {
        // Stays false unless every step succeeds; an Exception, bytes that are not an image or a
        // null activity all leave it false, and the callback still runs.
        boolean result = false;
        try {
            // With no comma, indexOf gives -1, so +1 gives 0 and the whole string is decoded; with
            // a data-URI prefix, only the part after the first comma is kept. A null base64 throws
            // here and is reported as false.
            String data = base64.substring(base64.indexOf(',') + 1);
            // Malformed base64 makes Base64.decode throw IllegalArgumentException, which the catch
            // turns into a false result.
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            // decodeByteArray returns null for bytes in an image format it cannot decode.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null && activity != null) {
                // The current time in milliseconds makes the title and the description differ
                // between calls.
                String title = "vr_" + System.currentTimeMillis();
                // insertImage returns the new image's content URI as a string, or null when
                // storing fails; a null or empty string counts as failure.
                String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, title, title);
                result = !TextUtils.isEmpty(uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The callback is optional; when given, it is invoked once, whether the steps succeeded or
        // threw an Exception.
        if (callBack != null) {
            callBack.onResult(result);
        }
    }

    /**
     * A null context shows nothing; a Toast has to be created on a thread with a Looper, normally
     * the main thread.
     */
    public static void showShortToast(String msg, Context context) {
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
