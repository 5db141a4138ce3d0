/*
 * Callbacks a floating window sends to its owner through its life, from attach, user actions,
 * moves, resizes and background changes to detach; each view-related call passes the window's
 * views.
 */
package com.alipay.mobile.artvc.utils.floating;

import android.view.View;

import java.util.List;

/**
 * FloatingManager's own implementation acts only on onUserAction with VIEW_CLICKED.
 */
public interface OnFloatingStateChangedListener {

    /** 加入窗口 */
    void onAttachedToWindow(List<View> view, int window_width, int window_height);

    /**
     * 用户操作window
     */
    void onUserAction(List<View> view, FloatingParams.UserAction act);

    /**
     * 某一方移动了窗口
     */
    void onMove(int abs_x, int abs_y);

    /**
     * 窗口大小改变
     */
    void onChangeWindowSize(List<View> view, boolean larger);

    /**
     * 进入或结束后台
     */
    void onBackground(List<View> view, boolean into_background);

    /**
     * 调用onAttachedToWindow后有可能失败 . example:Cannot make a non-window context a view root.
     */
    void onAttachedError(List<View> view, Throwable fw_err);

    /**
     * @param reason 移除之前回调.
     */
    void onPreDetachFromWindow(List<View> view, FloatingParams.RemovedReason reason);

    /**
     * 移除完成回调
     */
    void onPostDetachFromWindow(List<View> view, FloatingParams.RemovedReason reason);
}
