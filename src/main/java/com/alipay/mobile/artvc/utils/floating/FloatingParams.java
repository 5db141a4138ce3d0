/*
 * Holds the settings for one floating window: where it docks, its views, its layout params, its
 * type and the listener for its events. The enums name the window kinds, the user actions, the
 * reasons a window is removed and the docking sides.
 */
package com.alipay.mobile.artvc.utils.floating;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮窗口参数
 * */

public class FloatingParams {
    public enum WindowType
    {
        NONE ,
        PAGE ,
        MINI_PROGRAM ,
        ALIPAY_APP ,
    }
    public enum UserAction
    {
        /**
         * FloatingManager reacts only to VIEW_CLICKED.
         */
        VIEW_CLICKED, CLOSE_CLICKED
    }

    public enum RemovedReason
    {
        /**
         * FloatingManager removes its window with USER.
         */
        USER, SEIZED, BACKGROUND, ANOTHER_PLAYER, PLAYER_STOPPED, VIEW_VIS_CHANGED, PAGE_PAUSED, PAGE_RESUMED
    }

    public enum FloatingPosition {
        /** 左边 */
        LEFT,
        /** 右边 */
        RIGHT,
        /** 任意位置 */
        ARBITRARY
    }


    //---------------------------------------------------------

    /** 位置 */
    public FloatingPosition position;

    /**
     * 悬浮窗口View
     */
    private List<View> view;

    private OnFloatingStateChangedListener listener;

    public WindowType type;


    //---------------------------------------------------------
    private ViewGroup.LayoutParams layoutParams;

    public ViewGroup.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    //---------------------------------------------------------


    public List<View> getView() {
        // Never returns null: a null list, including one stored through setView, is replaced by a
        // new empty list on the first read.
        if (view == null) {
            view = new ArrayList<>();
        }
        return view;
    }

    public void setView(List<View> view) {
        this.view = view;
    }

    public OnFloatingStateChangedListener getListener() {
        return listener;
    }

    public void setListener(OnFloatingStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public String toString() {
        // The type field is left out of this text.
        return "FloatingWindowParams{" +
                "position=" + position +
                ", view=" + view +
                ", listener=" + listener +
                ", layoutParams=" + layoutParams +
                '}';
    }

}
