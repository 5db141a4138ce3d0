/*
 * Keeps a rounded floating video container sized and positioned on screen, while subclasses decide
 * how it is attached. The constructor stores the context, reads the display size into mScreenSize
 * and wires touch callbacks on mContainer. Drags move and clamp the layout params held in
 * mWindowParams, and releasing snaps the window to the nearer side. adjustParamDimension records
 * the video size and gives the first placement, and enterBigMode and enterSmallMode later resize
 * from that size and dock the window. Each change is pushed through the abstract updateViewLayout
 * and reported to the listener stored in mWindowParams.
 */
package com.alipay.mobile.artvc.utils.floating;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.utils.floating.view.RoundAngleFrameLayout;

import java.util.List;

/**
 * BeeVideo悬浮窗口管理的基类
 * 定义视频窗口管理的基础操作接口
 */
public abstract class BeeFloatingBaseService {
    protected View                        mCloseView;
    protected RoundAngleFrameLayout       mContainer;
    protected FloatingParams              mWindowParams;
    protected final String                TAG             = "FloatingManager:BaseService:";
    /**
     * Display size in pixels, refreshed by updateScreenInfo; it stays 0,0 if the context is null
     * at that time, and every clamp and dock below reads it.
     */
    protected Point                     mScreenSize                 = new Point();
    /**
     * The video size starts at 1 so the aspect-ratio divisions in the mode switches have a
     * non-zero divisor before adjustParamDimension sets the real size.
     */
    protected int                       mVideoWidth                 = 1;
    protected int                       mVideoHeight                = 1;
    protected FloatingParams.FloatingPosition mFloatingPosition = FloatingParams.FloatingPosition.RIGHT;
    protected Context                     context;
    protected boolean                     mIsBigMode;
    /**
     * Gap in pixels kept between the window and each screen edge by every clamp and dock; both
     * axes use the same 24 dp value.
     */
    protected final static int            MARGINS_HORIZONTAL = Tool.get_dp(24);
    protected final static int            MARGINS_VERTICAL = Tool.get_dp(24);
    
    public BeeFloatingBaseService(Context context){
        this.context = context;
        // context must already be set here, because updateScreenInfo returns early on null and the
        // touch callbacks need a real screen size.
        updateScreenInfo();
        initViews(context);
    }
    

    
    /**
     * 释放服务
     */
    protected void destroy(){
        Log.I(TAG, "destroy");
        // After this, updateScreenInfo does nothing, so mScreenSize keeps its last value.
        context = null;
    }

    /**
    *
    * 新的player接管时调用，主要解绑旧的mContainer
    */
    public synchronized void onNewPlayerRunning() {
        Log.E(TAG, "onNewPlayerRunning, call removeFromWindow");
        // Acts only when a view list is registered; the subclass removal is synchronized on the
        // same object, so this nested call re-enters the lock already held.
        if (mWindowParams != null && mWindowParams.getView() != null) {
            removeFromWindow(mWindowParams.getView(), FloatingParams.RemovedReason.ANOTHER_PLAYER);
        }
    }
    
    /**
     * 切换到大窗口模式
     * 该调用会将原先的窗口停靠位置重置到安全位置
     */
    public void enterBigMode() {
        // Does nothing until a window has been added, since mWindowParams holds the layout params
        // this method edits.
        if (mWindowParams != null && mWindowParams.getLayoutParams() != null) {
            updateScreenInfo();
            android.view.ViewGroup.LayoutParams params = mWindowParams.getLayoutParams();
            if (params instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams lps = (WindowManager.LayoutParams)params;
                int width = mVideoWidth;
                int height = mVideoHeight;
                Log.D(TAG, "enterSmallMode，before adjustParams, width="+width+", height="+height);
                // Landscape video spans the screen width minus both margins at the video's aspect
                // ratio: with a 1080 px screen and 72 px margins newWidth is 936, and a 640x360
                // video gives newHeight (360/640)*936 = 526.
                if (width >= height) {
                    int newWidth = mScreenSize.x - MARGINS_HORIZONTAL - MARGINS_HORIZONTAL;
                    int newHeight = (int)((float)height/width*newWidth);
                    lps.x = MARGINS_HORIZONTAL;
                    // 大小略微上移
                    lps.y = lps.y - (newHeight - height);
                    lps.width = newWidth;
                    lps.height = newHeight;
                } else {
                    // Portrait video doubles the current window size rather than the video size,
                    // so each call doubles it again before docking it bottom-right.
                    int newHeight = lps.height * 2;
                    int newWidth = lps.width * 2;
                    // 放置在底部，略微微偏离右侧
                    lps.y = mScreenSize.y - newHeight - MARGINS_VERTICAL;
                    lps.x = mScreenSize.x - newWidth - MARGINS_HORIZONTAL;
                    lps.height = newHeight;
                    lps.width = newWidth;
                }
                Log.D(TAG, "enterBigMode， adjustParams, newWidth="+lps.width+", newHeight="+lps.height);
                // Keeps the window inside the margins on both axes; the lower bound is tested
                // first, so it wins when both bounds apply.
                if (lps.x < MARGINS_HORIZONTAL) {
                    lps.x = MARGINS_HORIZONTAL;
                } else if (lps.x > mScreenSize.x - lps.width - MARGINS_HORIZONTAL) {
                    lps.x = mScreenSize.x - lps.width - MARGINS_HORIZONTAL;
                }
                if (lps.y < MARGINS_VERTICAL) {
                    lps.y = MARGINS_VERTICAL;
                } else if (lps.y > mScreenSize.y - lps.height - MARGINS_VERTICAL) {
                    lps.y = mScreenSize.y - lps.height - MARGINS_VERTICAL;
                }
            }
            // Params that are not WindowManager params are still pushed, unchanged.
            updateViewLayout(mContainer, params);
            if (mWindowParams != null && mWindowParams.getListener() != null) {
                // false reports big mode to the listener; enterSmallMode passes true.
                mWindowParams.getListener().onChangeWindowSize(mWindowParams.getView(), false);
            }
        }
    }
    
    /**
     * 切换到小窗口模式
     * 该调用会将原先的窗口停靠位置重置到安全位置
     */
    public void enterSmallMode() {
        if (mWindowParams != null && mWindowParams.getLayoutParams() != null) {
            updateScreenInfo();
            android.view.ViewGroup.LayoutParams params = mWindowParams.getLayoutParams();
            if (params instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams lps = (WindowManager.LayoutParams)params;
                int width = mVideoWidth;
                int height = mVideoHeight;
                Log.D(TAG, "enterSmallMode，before adjustParams, width="+width+", height="+height);
                int newWidth = 0;
                int newHeight = 0;
                if (width >= height) {
                    // Landscape video takes 45% of the screen width: on a 1080 px wide screen
                    // newWidth is 486, and a 640x360 video gives newHeight 486*360/640 = 273.
                    newWidth = (int)(mScreenSize.x * 0.45f);
                    newHeight = (int)(newWidth * ((float)height) / width);
                } else {
                    // Portrait video takes 30% of the screen height: at 2340 px that is 702, and a
                    // 360x640 video gives newWidth 702*360/640 = 394.
                    newHeight = (int)(mScreenSize.y * 0.3f);
                    newWidth = (int)(newHeight * ((float)width) / height);
                }
                params.width = newWidth;
                params.height = newHeight;
                // Docks the window bottom-right before clamping, so any earlier drag position is
                // discarded.
                lps.x = mScreenSize.x - newWidth - MARGINS_HORIZONTAL;
                lps.y = mScreenSize.y - newHeight - MARGINS_VERTICAL;
                Log.D(TAG, "enterSmallMode， adjustParams, newWidth="+lps.width+", newHeight="+lps.height);
                if (lps.x < MARGINS_HORIZONTAL) {
                    lps.x = MARGINS_HORIZONTAL;
                } else if (lps.x > mScreenSize.x - lps.width - MARGINS_HORIZONTAL) {
                    lps.x = mScreenSize.x - lps.width - MARGINS_HORIZONTAL;
                }
                if (lps.y < MARGINS_VERTICAL) {
                    lps.y = MARGINS_VERTICAL;
                } else if (lps.y > mScreenSize.y - lps.height - MARGINS_VERTICAL) {
                    lps.y = mScreenSize.y - lps.height - MARGINS_VERTICAL;
                }
            }
            updateViewLayout(mContainer, params);
            if (mWindowParams != null && mWindowParams.getListener() != null) {
                mWindowParams.getListener().onChangeWindowSize(mWindowParams.getView(), true);
            }
        }
    }

    /**
     * 初始化页面
     * @param context
     */
    private void initViews(Context context) {
        Log.I(TAG, "initViews begin context="+context);
        //加载展示视图布局
        mContainer = new RoundAngleFrameLayout(context,30.0f);
        Log.I(TAG, "mContainer="+mContainer);
        //监听拖动和点击，用于更改视图布局
        mContainer.setOnScrollListener(new com.alipay.mobile.artvc.utils.floating.view.RoundAngleFrameLayout.OnScrollListener() {
            @Override
            public void onTouchDown() {
                // Refreshes the screen size at the start of each gesture so drag clamping and the
                // release snap use the current orientation.
                updateScreenInfo();
            }
            
            @Override
            public void onScrolled(int dx, int dy) {
                if ( mWindowParams != null && mWindowParams.getLayoutParams() != null) {
                    ViewGroup.LayoutParams params = mWindowParams.getLayoutParams();
                    if (params instanceof WindowManager.LayoutParams) {
                        WindowManager.LayoutParams lps = (WindowManager.LayoutParams)params;
                        // Moves by the raw delta, then clamps the window to the margins.
                        lps.x+=dx;
                        lps.y+=dy;
                        if (lps.x < MARGINS_HORIZONTAL) {
                            lps.x = MARGINS_HORIZONTAL;
                        } else if (lps.x > mScreenSize.x - lps.width - MARGINS_HORIZONTAL) {
                            lps.x = mScreenSize.x - lps.width - MARGINS_HORIZONTAL;
                        }
                        if (lps.y < MARGINS_VERTICAL) {
                            lps.y = MARGINS_VERTICAL;
                        } else if (lps.y > mScreenSize.y - lps.height - MARGINS_VERTICAL) {
                            lps.y = mScreenSize.y - lps.height - MARGINS_VERTICAL;
                        }
                    } else if (params instanceof FrameLayout.LayoutParams) {
                        FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams)params;
                        // FrameLayout params are positioned through their margins, because
                        // adjustParamDimension gives them top-left gravity.
                        lps.leftMargin+=dx;
                        lps.topMargin+=dy;
                        if (lps.leftMargin < MARGINS_HORIZONTAL) {
                            lps.leftMargin = MARGINS_HORIZONTAL;
                        } else if (lps.leftMargin > mScreenSize.x - lps.width - MARGINS_HORIZONTAL) {
                            lps.leftMargin = mScreenSize.x - lps.width - MARGINS_HORIZONTAL;
                        }
                        if (lps.topMargin < MARGINS_VERTICAL) {
                            lps.topMargin = MARGINS_VERTICAL;
                        } else if (lps.topMargin > mScreenSize.y - lps.height - MARGINS_VERTICAL) {
                            lps.topMargin = mScreenSize.y - lps.height - MARGINS_VERTICAL;
                        }
                    }
                    updateViewLayout(mContainer, params);
                    if (mWindowParams != null && mWindowParams.getListener() != null) {
                        // The listener gets the raw dx and dy even when the clamp cancelled part
                        // of the move.
                        mWindowParams.getListener().onMove(dx, dy);
                    }
                }
            }
            
            @Override
            public void onClicked() {
                if (mWindowParams != null && mWindowParams.getListener() != null) {
                    mWindowParams.getListener().onUserAction(mWindowParams.getView(), FloatingParams.UserAction.VIEW_CLICKED);
                }
            }

            @Override
            public void onTouchUp() {
                if (mWindowParams == null) {
                    Log.E(TAG, "onTouchUp mWindowParams==null");
                    return;
                }
                ViewGroup.LayoutParams lp = mWindowParams.getLayoutParams();
                if (lp instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams)lp;
                    Log.D(TAG, "onTouch ACTION_UP, params.x="+params.x+", params.width="+params.width);
                    // Snaps to the side nearer the window centre: on a 1080 px screen a 486 px
                    // wide window goes left when x is below (1080 - 486)/2 = 297, otherwise right.
                    if (params.x < (mScreenSize.x - params.width) / 2) {
                        params.x = MARGINS_HORIZONTAL;
                    } else {
                        params.x = mScreenSize.x - params.width - MARGINS_HORIZONTAL;
                    }
                } else if (lp instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)lp;
                    if (params.leftMargin < (mScreenSize.x - params.width) / 2) {
                        params.leftMargin= MARGINS_HORIZONTAL;
                    } else {
                        params.leftMargin = mScreenSize.x - params.width - MARGINS_HORIZONTAL;
                    }
                }
                // Only the horizontal position changes on release; the vertical position stays
                // where the drag left it.
                updateViewLayout(mContainer, lp);
            }
        });
        Log.I(TAG, "initView end");
    }
    
    /**
     * 调整视图宽高和坐标
     * @param params              视图布局参数
     * @param position              视图左右停靠位置
     * @param width 视图宽度，单位像素
     * @param height 视图宽高，单位像素
     */
    protected void adjustParamDimension(ViewGroup.LayoutParams params, FloatingParams.FloatingPosition position, int width, int height) {
        Log.D(TAG, "adjustParams, width="+width+", height="+height);
        // Stores the size for the later mode switches; the window starts at exactly this pixel
        // size, with no scaling.
        mVideoWidth = width;
        mVideoHeight = height;
        int newWidth = mVideoWidth;
        int newHeight = mVideoHeight;
        Log.D(TAG, "adjustParams, newWidth="+newWidth+", newHeight="+newHeight);
        params.width = newWidth;
        params.height = newHeight;
        if (params instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams lps = (WindowManager.LayoutParams)params;
            // The default y is the top margin; it is kept for LEFT and for any position other than
            // RIGHT, and those other positions leave x untouched.
            lps.y = MARGINS_VERTICAL;
            if (position == FloatingParams.FloatingPosition.LEFT) {
                lps.x = MARGINS_HORIZONTAL;
            } else if (position == FloatingParams.FloatingPosition.RIGHT) {
                lps.x = mScreenSize.x-mVideoWidth-MARGINS_HORIZONTAL;
                // RIGHT places the top at 543/1625 of the screen height; for example, a 3250 px
                // tall screen gives y = 1086.
                lps.y = (int)(mScreenSize.y * 543.0 / 1625);
            }
            Log.D(TAG, "adjustParamDimension, x="+lps.x+", y="+lps.y);
        } else if (params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams)params;
            // Top-left gravity makes the margins act as x, y coordinates; both docked positions
            // sit on the bottom margin.
            lps.gravity = Gravity.TOP | Gravity.LEFT;
            if (position == FloatingParams.FloatingPosition.LEFT) {
                lps.leftMargin = MARGINS_HORIZONTAL;
                lps.topMargin = mScreenSize.y - lps.height - MARGINS_VERTICAL;
                Log.D(TAG, "adjustParamDimension, leftMargin="+lps.leftMargin+", topMargin="+lps.topMargin);
            } else if (position == FloatingParams.FloatingPosition.RIGHT) {
                lps.leftMargin = mScreenSize.x - lps.width - MARGINS_HORIZONTAL;
                lps.topMargin = mScreenSize.y - lps.height - MARGINS_VERTICAL;
                Log.D(TAG, "adjustParamDimension, leftMargin="+lps.leftMargin+", topMargin="+lps.topMargin);
            }
        }
    }
    
    /**
     * 获取位置信息，用于设置WindowParams
     */
    private void updateScreenInfo() {
        try {
            if (context == null) {
                Log.E(TAG, "updateScreenInfo():context==null");
                return;
            }
            WindowManager  mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Fills mScreenSize in place; the rotation read below is only logged and does not
            // change the values.
            mWindowManager.getDefaultDisplay().getSize(mScreenSize);
            Log.D(TAG, "updateScreenInfo, mScreenSize="+mScreenSize);
            int rotation = mWindowManager.getDefaultDisplay().getRotation();
            switch (rotation) {
            case Surface.ROTATION_90:
                Log.D(TAG, "updateScreenInfo, rotation=ROTATION_90");
                break;
            case Surface.ROTATION_180:
                Log.D(TAG, "updateScreenInfo, rotation=ROTATION_180");
                break;
            case Surface.ROTATION_270:
                Log.D(TAG, "updateScreenInfo, rotation=ROTATION_270");
                break;
            case Surface.ROTATION_0:
            default:
                Log.D(TAG, "updateScreenInfo, rotation=ROTATION_0");
                break;
            }
        } catch (Throwable t) {
            // Any failure is logged and leaves mScreenSize as it was.
            Log.E(TAG, t.toString());
        } 
        
    }

    /**
     * 添父Window
     * @param context 当前应用上下文
     * @param position 页面停靠位置
     * @param width 页面宽
     * @param height 页面高
     * @return true表示添加成功
     */
    public abstract boolean addToWindow(Context context, FloatingParams.FloatingPosition position,
            int width, int height, OnFloatingStateChangedListener l);
    
    /**
     * 移除悬浮框
     * @return true表示移除成功
     */
    public abstract boolean removeFromWindow(FloatingParams.RemovedReason reason);
    
    /**
     * 移除悬浮框
     * @param view              需要移除的视图列表
     * @return true表示移除成功
     */
    public abstract boolean removeFromWindow(List<View> view, FloatingParams.RemovedReason reason);
    
    
    /**
     * 大屏幕切换
     * @param context 当前应用上下文
     * @return true表示切换成功
     */
    public abstract boolean screenSizeChanged(Context context);
    
    /**
     * 更新窗口布局
     */
    public abstract void updateViewLayout(View view, ViewGroup.LayoutParams params);
}
