/*
 * Abstract layer over ARTVCView that concrete renderer views extend. It re-declares the inherited
 * scaling, frame-listener, click and z-order hooks as abstract, so each subclass must implement
 * them itself instead of reusing the parent's versions. It also adds release, beauty and
 * background effects for remote and local video, and focus mode changes. Two frame grabs are
 * covered: an asynchronous Bitmap delivered through a listener, and a synchronous YUV crop
 * returned as bytes.
 */
package com.alipay.mobile.artvc.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.alipay.mobile.artvc.client.ARTVCView;
import com.alipay.mobile.artvc.params.callback.VideoOnFrameListener;
import com.alipay.mobile.artvccore.api.enums.APScalingType;

public abstract class ArtvcViewInner extends ARTVCView {

    public ArtvcViewInner(Context context) {
        super(context);
    }

    public ArtvcViewInner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public abstract void setAPScalingType(APScalingType apScalingType);

    /**
     * Not an override: release enters the API at this level, so callers holding this type can call
     * it without knowing the concrete renderer.
     */
    public abstract void release();

    @Override
    public abstract void setOnFrameListener(VideoOnFrameListener onFrameListener);

    /**
     * Takes the package's YuvFrameListenerAdapter, whose onYuvData receives raw YUV bytes along
     * with width and height.
     */
    @Override
    public abstract void setOnYuvFrameListener(YuvFrameListenerAdapter onFrameListenerAdapter);

    @Override
    public abstract void removeOnFrameListenr(VideoOnFrameListener videoOnFrameListener);

    @Override
    public abstract void setOnClickListener(View.OnClickListener onClickListener);

    @Override
    public abstract void setZOrderMediaOverlay(boolean zOrderMediaOverlay);


    /**
     * 美颜：磨皮
     * @param beautyLevel
     */
    public abstract void setSmoothing(float beautyLevel);

    /**
     * 美颜：美白
     * @param beautyLevel
     */
    public abstract void setBeautyLevel(float beautyLevel);

    /**
     * 背景图
     * @param bitmap
     */
    public abstract void setBackgroundImage(Bitmap bitmap);

    /**
     * 绿幕
     * @param color
     */
    public abstract void setBackgroundReplaceColor(int color);

    /**
     * 聚焦模式
     * @param mode
     */
    public abstract void changeFocusMode(String mode);

    /**
     * 本地磨皮
     * @param beautyLevel
     */
    public abstract void setLocalSmoothing(float beautyLevel);

    /**
     * 本地绿幕
     * @param color
     */
    public abstract void setLocalBackgroundColor(int color);

    /**
     * 本地背景图
     * @param bitmap
     */
    public abstract void setLocalBackgroundImage(Bitmap bitmap);

    /**
     * 单帧截图
     * @param listener
     */
    @Override
    public abstract void getBitmap(BitmapListener listener);

    /**
     * 单帧裁剪
     * @param rect
     * @param isNV21
     * @return
     */
    @Override
    public abstract byte[] getFrameYUVData(Rect rect, boolean isNV21);
}
