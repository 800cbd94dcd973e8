/*
 * Wraps content views and swaps between them and lazily inflated loading, empty, network-error and
 * failed views. Each child added without one of the state tags is recorded as content, while state
 * views are tagged before being added so addView leaves them out. Each show method sets
 * currentState, shows its own view (inflating and centring it on first use) and hides the others
 * and the content, except showLoading(false), which only puts the loading view on top. A retry
 * listener reaches the error and failed views whether it is set before or after they are inflated.
 */
package com.cydetec.common.vr.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calroto.vr.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * ProgressLayout用来包装需要显示Loading、空内容或网络错误(异常)页面的内容
 */

public class ProgressLayout extends RelativeLayout {
    /**
     * Tags marking state views; the failed view reuses ERROR_TAG because addView only checks
     * whether a tag is one of these.
     */
    private static final String LOADING_TAG = "ProgressLayout.loading_tag";
    private static final String NONE_TAG = "ProgressLayout.no_tag";
    private static final String ERROR_TAG = "ProgressLayout.error_tag";

    /**
     * Layouts used when the matching XML attributes are absent.
     */
    private static final int defaultLoadingId = R.layout.cl_progresslayout_loading;
    private static final int defaultNoContentId = R.layout.cl_progresslayout_no_data;
    private static final int defaultNetErrorId = R.layout.cl_progresslayout_no_net;
    private static final int defaultFailedId = R.layout.cl_progresslayout_load_failed;

    private LayoutInflater layoutInflater;

    private View loadingGroup;
    private View noContentGroup;
    private View networkErrorGroup;
    private View failedGroup;

    private int loadingId, noContentId, failedId, networkErrorId;
    /**
     * Every untagged child in the order added; the first one answers canScrollVertically.
     */
    private List<View> contentViews = new ArrayList<>();
    /**
     * Plain int codes stored in currentState and compared by the is methods.
     */
    public static int LOADING = 1, NO_CONTENT = 2, CONTENT = 3, NETWORK_ERROR = 4, FAILED = 5;

    @Retention(RetentionPolicy.SOURCE)
    public @interface LAYOUT_TYPE {
    }

    /**
     * Starts at CONTENT, so a layout never switched reports and scrolls as content.
     */
    private @LAYOUT_TYPE int currentState = CONTENT;
    public OnClickListener mOnRetryClickListener;

    public ProgressLayout(Context context) {
        this(context, null);
    }

    public ProgressLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // In an editor preview init is skipped, leaving the inflater and layout ids unset.
        if (!isInEditMode()) {
            init(context, attrs, defStyle);
        }
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each missing attribute falls back to its default layout; recycle sits in finally so the
        // array is returned even if reading throws.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressLayout);
        if (null == typedArray) {
            return;
        }
        try {
            loadingId = typedArray.getResourceId(R.styleable.ProgressLayout_loading_layout, defaultLoadingId);
            noContentId = typedArray.getResourceId(R.styleable.ProgressLayout_no_content_content, defaultNoContentId);
            networkErrorId = typedArray.getResourceId(R.styleable.ProgressLayout_network_error_content, defaultNetErrorId);
            failedId = typedArray.getResourceId(R.styleable.ProgressLayout_failed_content, defaultFailedId);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        // A view with no tag, or any tag other than the three state tags, counts as content,
        // including children inflated from XML.
        if (child.getTag() == null || (
                !child.getTag().equals(LOADING_TAG) && !child.getTag().equals(NONE_TAG) && !child.getTag().equals(ERROR_TAG))) {
            contentViews.add(child);
        }
    }

    public void showLoading() {
        showLoading(true);
    }

    /**
     * 显示loading页面
     * @param hideOtherView 为true时隐藏其它View，只显示loading动画
     */
    public void showLoading(boolean hideOtherView) {
        currentState = LOADING;
        // With false, the other state views and the content keep their visibility and the loading
        // view appears over them.
        if (hideOtherView) {
            hideNoContentView();
            hideNetErrorView();
            hideFailedView();
            setContentVisibility(false);
        }
        showLoadingView();
    }

    public void showNone() {
        showNone(null);
    }

    /**
     * 显示空内容页面
     */
    public void showNone(String emptyInfo) {
        currentState = NO_CONTENT;
        showNoneView(emptyInfo);
        hideLoadingView();
        hideNetErrorView();
        hideFailedView();
        setContentVisibility(false);
    }

    /**
     * 显示网络错误页面
     */
    public void showNetError() {
        currentState = NETWORK_ERROR;
        showNetErrorView();
        hideLoadingView();
        hideNoContentView();
        hideFailedView();
        setContentVisibility(false);
    }

    /**
     * 显示加载失败页面
     */
    public void showFailed() {
        currentState = FAILED;
        showFailedView();
        hideLoadingView();
        hideNoContentView();
        hideNetErrorView();
        setContentVisibility(false);
    }

    /**
     * 显示正常内容
     */
    public void showContent() {
        currentState = CONTENT;
        hideLoadingView();
        hideNoContentView();
        hideNetErrorView();
        hideFailedView();
        setContentVisibility(true);
    }

    public @LAYOUT_TYPE int getCurrentState() {
        return currentState;
    }

    private void showLoadingView() {
        if (loadingGroup == null) {
            // Inflated against this parent without attaching, so its layout params are
            // RelativeLayout params that accept CENTER_IN_PARENT, which the cast relies on; on
            // reuse bringToFront puts it above children added since, while a newly added view is
            // already last.
            loadingGroup = layoutInflater.inflate(loadingId, this, false);
            loadingGroup.setTag(LOADING_TAG);
            LayoutParams layoutParams = (LayoutParams) loadingGroup.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(loadingGroup, layoutParams);
        } else {
            loadingGroup.setVisibility(VISIBLE);
            loadingGroup.bringToFront();
        }
    }

    private void showNoneView(String emptyInfo) {
        if (noContentGroup == null) {
            noContentGroup = layoutInflater.inflate(noContentId, this, false);
            noContentGroup.setTag(NONE_TAG);
            LayoutParams layoutParams = (LayoutParams) noContentGroup.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(noContentGroup, layoutParams);
        } else {
            noContentGroup.setVisibility(VISIBLE);
        }
        // The text is applied only when the layout's root view is itself a TextView; a null
        // message leaves the earlier text.
        if (emptyInfo != null && noContentGroup instanceof TextView) {
            ((TextView) noContentGroup).setText(emptyInfo);
        }
    }

    private void showNetErrorView() {
        if (networkErrorGroup == null) {
            networkErrorGroup = layoutInflater.inflate(networkErrorId, this, false);
            networkErrorGroup.setTag(ERROR_TAG);
            LayoutParams layoutParams = (LayoutParams) networkErrorGroup.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(networkErrorGroup, layoutParams);
            // Attached only at inflation; later changes go through setOnRetryClickListener.
            if (mOnRetryClickListener != null) {
                networkErrorGroup.setOnClickListener(mOnRetryClickListener);
            }
        } else {
            networkErrorGroup.setVisibility(VISIBLE);
        }
    }

    private void showFailedView() {
        if (failedGroup == null) {
            failedGroup = layoutInflater.inflate(failedId, this, false);
            failedGroup.setTag(ERROR_TAG);
            LayoutParams layoutParams = (LayoutParams) failedGroup.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(failedGroup, layoutParams);
            if (mOnRetryClickListener != null) {
                failedGroup.setOnClickListener(mOnRetryClickListener);
            }
        } else {
            failedGroup.setVisibility(VISIBLE);
        }
    }

    public void hideLoadingView() {
        // The null check covers a state view that was never shown.
        if (loadingGroup != null && loadingGroup.getVisibility() != GONE) {
            loadingGroup.setVisibility(GONE);
        }
    }

    private void hideNoContentView() {
        if (noContentGroup != null && noContentGroup.getVisibility() != GONE) {
            noContentGroup.setVisibility(GONE);
        }
    }

    private void hideNetErrorView() {
        if (networkErrorGroup != null && networkErrorGroup.getVisibility() != GONE) {
            networkErrorGroup.setVisibility(GONE);
        }
    }

    private void hideFailedView() {
        if (failedGroup != null && failedGroup.getVisibility() != GONE) {
            failedGroup.setVisibility(GONE);
        }
    }

    public boolean isLoading() {
        return currentState == LOADING;
    }

    public boolean isNoContent() {
        return currentState == NO_CONTENT;
    }

    public boolean isContent() {
        return currentState == CONTENT;
    }

    public boolean isFailed() {
        return currentState == FAILED;
    }

    public boolean isNetworkError() {
        return currentState == NETWORK_ERROR;
    }

    private void setContentVisibility(boolean visibility) {
        for (View contentView : contentViews) {
            contentView.setVisibility(visibility ? VISIBLE : GONE);
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // In the content state the first content view answers, so a parent sees whether the
        // wrapped content can still scroll; otherwise RelativeLayout's own answer is used.
        if (currentState == CONTENT && !contentViews.isEmpty()) {
            return contentViews.get(0).canScrollVertically(direction);
        } else {
            return super.canScrollVertically(direction);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Updates error and failed views already inflated; ones inflated later pick up the listener
     * when first shown.
     */
    public void setOnRetryClickListener(OnClickListener listener) {
        mOnRetryClickListener = listener;
        if (networkErrorGroup != null) {
            networkErrorGroup.setOnClickListener(mOnRetryClickListener);
        }
        if (failedGroup != null) {
            failedGroup.setOnClickListener(mOnRetryClickListener);
        }
    }
}
