/*
 * Each test builds one SDK dialog or view directly in a plain Robolectric activity, then checks
 * its layout ids, texts, visibility and callbacks. Timed behaviour, namely the tip dismissal and
 * the loading animation, is driven by advancing the main looper clock, so assertions sit on exact
 * millisecond boundaries. The ProgressLayout checks rely on each state page being added as a new
 * child, in first-use order, after the content view.
 */
package com.cydetec.common.vr.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.calroto.vr.R;
import com.cydetec.common.vr.floatview.debug.CommonDebugAdapter;
import com.cydetec.common.vr.floatview.debug.CommonDebugModel;
import com.cydetec.common.vr.panorama.DirectionCircle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** SDK 自带、尚无人打开的弹窗和控件：布局、样式、属性 */
@RunWith(RobolectricTestRunner.class)
public class SdkViewsTest {

    /**
     * A single created-and-resumed activity per test instance serves as both context and content
     * host.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void confirmDialogsShowTextsAndReportButtons() {
        final List<Integer> clicks = new ArrayList<>();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clicks.add(which);
            }
        };
        ConfirmDialog warn = new WarnConfirmDialog.Builder(activity).setTitle("标题").setTitleVisibility(true)
                .setPositiveButton("确定", listener).setNegativeButton("取消", listener).create();
        warn.show();
        // The dialog window has no title feature; the title is shown by a view inside the layout.
        assertTrue(warn.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertEquals("标题", ((TextView) warn.findViewById(R.id.warn_dialog_title)).getText().toString());
        // No message was set, so the message view is gone.
        assertEquals(View.GONE, warn.findViewById(R.id.warn_dialog_message).getVisibility());
        warn.findViewById(R.id.warn_btn_dialog_ok).performClick();
        warn.findViewById(R.id.warn_btn_dialog_cancel).performClick();
        // The buttons report BUTTON_POSITIVE (-1) and BUTTON_NEGATIVE (-2), in click order.
        assertEquals("[-1, -2]", clicks.toString());

        // ConfirmDialog.Builder：只设 message 也显示 message，无标题
        ConfirmDialog confirm = new ConfirmDialog.Builder(activity).setMessage("需要悬浮窗权限")
                .setCancelable(false).create();
        confirm.show();
        TextView message = confirm.findViewById(R.id.warn_dialog_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("需要悬浮窗权限", message.getText().toString());
        assertEquals(View.GONE, confirm.findViewById(R.id.warn_dialog_title).getVisibility());
        // Without a positive button, the OK button is hidden.
        assertEquals(View.GONE, confirm.findViewById(R.id.warn_btn_dialog_ok).getVisibility());

        // 带样式标记（<b>）的字符串资源
        int styled = activity.getResources().getIdentifier("sms_short_code_details", "string", "android");
        ConfirmDialog fromRes = new ConfirmDialog.Builder(activity).setMessage(styled).create();
        // Only plain text is compared, because getString returns a String without styling.
        assertEquals(activity.getString(styled),
                ((TextView) fromRes.findViewById(R.id.warn_dialog_message)).getText().toString());
    }

    @Test
    public void tipDialogShowsTextAndDismissesAfterDuration() {
        TipDialog tip = new TipDialog(activity, R.style.CLDialog);
        tip.makeChange("下载完成");
        tip.show();
        assertEquals("下载完成", ((TextView) tip.findViewById(R.id.cl_down_loading_des)).getText().toString());
        final boolean[] called = {false};
        // The duration is in seconds, so 2 means dismissal at 2000 ms.
        tip.durationDismissWithCallBack(2, new TipDialog.DissMissCallBack() {
            @Override
            public void call() {
                called[0] = true;
            }
        });
        // At 1999 ms the dialog is still up. One more millisecond dismisses it and runs the
        // callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertTrue(tip.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(tip.isShowing());
        assertTrue(called[0]);
    }

    @Test
    public void vrLoadingViewRepeatsItsAnimation() {
        VrLoadingView loading = new VrLoadingView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.repeat, "true").addAttribute(R.attr.src, "@drawable/vr_loading").build());
        activity.setContentView(loading);
        loading.startLoading();
        // Idling once lets startLoading take effect before the drawable is read.
        shadowOf(Looper.getMainLooper()).idle();
        AnimationDrawable anim = (AnimationDrawable) loading.getDrawable();
        // The animation has four frames, and by 3000 ms the last one, index 3, is current.
        assertEquals(4, anim.getNumberOfFrames());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertSame(anim.getFrame(3), anim.getCurrent());
        // 单次动画放完后（3160ms）重新开始
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(160));
        assertSame(anim.getFrame(0), anim.getCurrent());
        loading.stopLoading();
        // After stopLoading, two more full runs pass, and the test expects frame 3 rather than
        // frame 0, where the animation was when stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3160 * 2));
        assertSame(anim.getFrame(3), anim.getCurrent());
    }

    @Test
    public void progressLayoutSwitchesStates() {
        ProgressLayout layout = new ProgressLayout(activity);
        View content = new View(activity);
        layout.addView(content);
        final boolean[] retried = {false};
        layout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retried[0] = true;
            }
        });
        // showLoading adds the loading page as a second child and hides the content view.
        layout.showLoading();
        assertTrue(layout.isLoading());
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(2, layout.getChildCount());
        layout.showNetError();
        // The error page is added as child 2 on first use, and the loading page at index 1 is
        // hidden.
        TextView error = (TextView) layout.getChildAt(2);
        assertEquals("网络异常，点击重试", error.getText().toString());
        assertEquals(View.GONE, layout.getChildAt(1).getVisibility());
        error.performClick();
        assertTrue(retried[0]);
        // Pages are added on first use, so the empty page lands at index 3 and the failed page at
        // 4. Showing one page hides the previous one.
        layout.showNone();
        assertEquals("暂无内容", ((TextView) layout.getChildAt(3)).getText().toString());
        assertEquals(View.GONE, error.getVisibility());
        layout.showFailed();
        assertEquals("加载失败，点击重试", ((TextView) layout.getChildAt(4)).getText().toString());
        retried[0] = false;
        // The failed page uses the same retry listener as the error page.
        layout.getChildAt(4).performClick();
        assertTrue(retried[0]);
        layout.showContent();
        assertTrue(layout.isContent());
        assertEquals(View.VISIBLE, content.getVisibility());
        // showContent shows the content view again and hides the last state page.
        assertEquals(View.GONE, layout.getChildAt(4).getVisibility());
    }

    /** 布局里用属性换掉 loading 页 */
    @Test
    public void progressLayoutTakesPagesFromXmlAttributes() {
        ProgressLayout layout = new ProgressLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.loading_layout, "@layout/cl_progresslayout_no_data").build());
        // With loading_layout pointing at the no-data layout, the loading page shows that layout's
        // text. With no content child added, it sits at index 0.
        layout.showLoading();
        assertEquals("暂无内容", ((TextView) layout.getChildAt(0)).getText().toString());
    }

    /** 列表删光条目后重新布局（会回调滚动变化） */
    @Test
    public void restorePositionListSurvivesRemovingAllItems() {
        RestorePositionRecycleView list = new RestorePositionRecycleView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        List<CommonDebugModel> rows = new ArrayList<>();
        rows.add(new CommonDebugModel("a", "1"));
        rows.add(new CommonDebugModel("b", "2"));
        list.setAdapter(new CommonDebugAdapter(rows));
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        // After the first layout pass with two rows, the saved last position is 0.
        assertEquals(0, list.getPosition().getLastPosition());
        rows.clear();
        // Emptying the adapter forces a relayout with no children; the test passes only if this
        // completes without an exception.
        list.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getChildCount());
    }

    /** 方向、视场角变了就重画 */
    @Test
    public void directionCircleRedrawsOnNewHeading() {
        DirectionCircle circle = new DirectionCircle(activity);
        activity.setContentView(circle);
        shadowOf(Looper.getMainLooper()).idle();
        // Clears the flag left by the initial layout, so each later check sees only the setter's
        // own invalidate.
        shadowOf(circle).clearWasInvalidated();
        circle.setDirection(90);
        assertTrue(shadowOf(circle).wasInvalidated());
        shadowOf(circle).clearWasInvalidated();
        circle.setFov(60);
        assertTrue(shadowOf(circle).wasInvalidated());
    }
}
