/*
 * Attaches the shared floating container as a system overlay window through WindowManager, held in
 * a static singleton. getInstance builds the service on first use with that call's context, which
 * the base class keeps. addToWindow builds overlay layout params, places them through
 * adjustParamDimension and adds the container. The two removeFromWindow methods detach the
 * registered views and the container, telling the listener before and after. Adds and removals are
 * posted to the UI thread through the stored context, which must then be an Activity, and run
 * directly once destroy has cleared it.
 */
package com.alipay.mobile.artvc.utils.floating;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alipay.mobile.artvc.log.Log;

import java.util.List;

/**
 * 将应用悬浮在窗口之上
 */
public class BeeFloatingWindowService extends BeeFloatingBaseService  {
    protected static final String TAG   = "FloatingManager:BeeFloatingWindowService:";
    /**
     * Cleared by destroy, so the next getInstance builds a fresh service with a new context.
     */
    private static BeeFloatingWindowService instance;
    private WindowManager               mWMService = null;
    /**
     * Set once an add has been issued and cleared by the reason-only removeFromWindow; addToWindow
     * refuses while it is true.
     */
    private boolean                     isAdded = false;

    private BeeFloatingWindowService(Context context){
        super(context);
        Log.D(TAG, "get mWMService");
        // Assigned after super() has already run initViews, which is why updateViewLayout checks
        // it for null.
        mWMService = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Log.D(TAG, "BeeFloatingWindowService Construct, mScreenSize="+mScreenSize);
    }
    
    /**
     * 获取悬浮窗口管理的单例对象
     * @return
     */
    public static final BeeFloatingWindowService getInstance(Context context){
        Log.D(TAG, "BeeFloatingWindowService");
        // Double-checked creation: later callers get the existing instance, and the context they
        // pass is ignored.
        if(instance == null){
            Log.D(TAG, "if instance is null");
            synchronized(BeeFloatingWindowService.class){
                if(instance == null){
                    Log.D(TAG, "new BeeFloatingWindowService(context); context="+context);
                    instance = new BeeFloatingWindowService(context);
                    Log.D(TAG, "new BeeFloatingWindowService(context); end");
                }
            }
        }
        return instance;
    }
    
    /**
     * 释放服务
     */
    @Override
    public void destroy(){
        Log.I(TAG, "destroy");
        super.destroy();
        // Dropping the singleton after the base class clears the context lets a later getInstance
        // start over.
        instance = null;
    }
    
    
    
    /**
     * 设置容器的计时基准时间
     * @param baseTime 基准时间
     */
    public void setBaseTime(long baseTime) {
         // Forwards to the container and assumes it was built by the constructor.
         mContainer.setBaseTime(baseTime);
    }
    
    
    /**
     * 添加到Winodw
     * @param context
     * @param position
     * @param width 视图宽度，单位像素
     * @param height 视图高度，单位像素
     * @return
     */
    @Override
    public synchronized boolean addToWindow(Context context, FloatingParams.FloatingPosition position,
            int width, int height, OnFloatingStateChangedListener l) {
        Log.D(TAG,"addToWindow position="+position 
                +", width="+width+", height="+height);
        // A second add while one is active is refused rather than replacing the window.
        if(isAdded){
            Log.I(TAG, "floaingWindow is already added. do nothing");
            return false;
        }
        if (mContainer == null || !mContainer.isValid()) {
            Log.I(TAG, "mContainer is invalid , do nothing , mContainer == "+mContainer);
            return false;
        }
        
        // Reads the display size from the caller's context, which may differ from the stored one;
        // the caller's context is not kept.
        WindowManager  mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.getDefaultDisplay().getSize(mScreenSize);
        // 尝试关闭旧有的窗口
        if (mWindowParams != null && mWindowParams.getView() != null) {
            // A registered view list from an earlier session is detached with reason SEIZED before
            // new params are created.
            removeFromWindow(mWindowParams.getView(), FloatingParams.RemovedReason.SEIZED);
        }
        mWindowParams = new FloatingParams();
        mWindowParams.setListener(l);
        //设置WindowManager的Params参数
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // API level 26 and later need TYPE_APPLICATION_OVERLAY for overlay windows; older levels
        // use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= 26) {
            params.type  = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.format = 1; 
        //设置悬浮窗口长宽数据
        params.gravity = Gravity.TOP | Gravity.LEFT;// X,Y坐标相对于左上角基点
        // The window never takes key focus, and touches outside it go to the windows behind.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // This must run before setLayoutParams and addView, since it fills in the size and x, y.
        adjustParamDimension(params, position, width, height);
        mWindowParams.setLayoutParams(params);
        try {
            // With a stored context the add is only posted, so true means the add was issued; a
            // failure on the UI thread is just logged there.
            addView(mContainer, params);
            isAdded = true;
            return true;
        }catch (Throwable  e){
            Log.E(TAG, e.toString());   
        }
        return false;
    }
    
    /**
     * 移除悬浮框
     * @return true表示移除成功
     */
    @Override
    public synchronized boolean removeFromWindow(FloatingParams.RemovedReason reason) {
        if(!isAdded){
            Log.I(TAG,"floatingWindow is not added, cannot remove");
            return false;
        }
        // The flag is cleared before delegating, and true is returned even if the list removal
        // declines.
        isAdded = false;
        if (mWindowParams != null && mWindowParams.getView() != null) {
            removeFromWindow(mWindowParams.getView(), reason);
        } else {
            Log.I(TAG, "removeFromWindow():mWindowParams != null:"+(mWindowParams != null));
        }
        return true;
    }

    /**
     * 移除窗口
     * @param view
     * @return
     */
    @Override
    public synchronized boolean removeFromWindow(final List<View> view, FloatingParams.RemovedReason reason) {
        Log.D(TAG, "removeFromWindow, view="+view);
        // Only the currently registered view list is removed; any other list is refused.
        if (mWMService == null || view == null ||
                mWindowParams == null || !mWindowParams.getView().equals(view)) {
            Log.E(TAG, "removeFromWindow, wm invalid or invalid params");
            return false;
        }
        if (mWindowParams != null && mWindowParams.getListener() != null) {
            mWindowParams.getListener().onPreDetachFromWindow(view, reason);
        }
        Log.D(TAG, "runOnUiTread");
        // Without a context the removal runs on the calling thread; otherwise it is posted, and
        // the stored context must be an Activity.
        if (context == null ) {
            Log.E(TAG, "removeViewInner context==null");
            if ( removeViewInner(view))
            Log.E(TAG, "removeViewInner context==null try success");
        } else {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeViewInner(view);
                }
            });
        }
        if (mWindowParams != null && mWindowParams.getListener() != null) {
            // This runs right after posting, so it can come before the actual removal on the UI
            // thread.
            mWindowParams.getListener().onPostDetachFromWindow(view, reason);
        }
        // Dropping the params turns later drags, clicks and mode switches into no-ops until the
        // next addToWindow.
        mWindowParams = null;
        Log.D(TAG, "removeFromWindow done!");
        return true;
    
    }

    private boolean removeViewInner(List<View> view) {
        try {
            // Detaches each listed child from the container first, then removes the container
            // itself from the window manager.
            for (View v : view) {
                mContainer.removeView(v);
            }
            mWMService.removeViewImmediate(mContainer);
            Log.I(TAG, "mWMService.removeViewImmediate(mContainer);");
            return true;
        } catch (Throwable t ) {
            Log.E(TAG, "removeFromWindow failed,msg="+t.getMessage());
            t.printStackTrace();
        }
        return false;
    }
    
    @Override
    public boolean screenSizeChanged(Context context) {
        // Always reports that nothing changed.
        return false;
    }
    
    /**
     * 修改添加view
     * @param view
     * @param params
     */
    public void addView(final View view, final android.view.ViewGroup.LayoutParams params) {
        Log.I(TAG, "addView");
        // Without a context the add runs on the calling thread; otherwise it is posted to the
        // Activity's UI thread.
        if (context == null ) {
            Log.E(TAG, "addView context==null");
            try {
                mWMService.addView(view, params);
            } catch (Throwable t) {
                Log.E(TAG, "mWMService.addView failed,msg="+t.getMessage());
                t.printStackTrace();
            }
            Log.I(TAG, "addView context==null, try success");
        } else {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mWMService != null){
                        try{
                        mWMService.addView(view, params);
                        } catch (Throwable t) {
                            Log.E(TAG, "mWMService.addView failed,msg="+t.getMessage());
                            t.printStackTrace();
                        }
                        Log.I(TAG, "mWMService.addView end");
                    }
                }
            });
        }
    }
    
    @Override
    public void updateViewLayout(View view, android.view.ViewGroup.LayoutParams params) {
        if(mWMService != null){
            // Runs on the caller's thread, unlike addView; the touch callbacks and the mode
            // switches call it.
            mWMService.updateViewLayout(view, params);
        }
    }

}
