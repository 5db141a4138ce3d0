/*
 * A FrameLayout meant to show RTC video, offering setters for frame listeners, scaling, z-order,
 * clicks and snapshots. Every method body here is empty, so calls leave the view as the base
 * FrameLayout, getFrameYUVData returns null, and getBitmap never calls its listener.
 */
package com.alipay.mobile.artvc.client;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.alipay.mobile.artvc.params.callback.VideoOnFrameListener;
import com.alipay.mobile.artvc.utilities.Info;
import com.alipay.mobile.artvc.video.BitmapListener;
import com.alipay.mobile.artvc.video.YuvFrameListenerAdapter;
import com.alipay.mobile.artvccore.api.enums.APScalingType;

/**
 * RTC的View
 */
public class ARTVCView extends FrameLayout {

    public ARTVCView(Context context) {
        super(context);
    }

    public ARTVCView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void removeOnFrameListenr(VideoOnFrameListener listener) {

    }

    public void setOnFrameListener(VideoOnFrameListener listener) {

    }

    /**
     * 功能将停止维护，请使用setOnFrameListener操作视频绑定
     */
    @Deprecated
    public void setOnYuvFrameListener(YuvFrameListenerAdapter listener) {

    }

    @Info(value = "目前仅支持外吐摄像头数据，远端数据暂不支持")
    public void setOnYuvFrameListener(YuvFrameListenerAdapter listener, Handler handler) {

    }

    public void setAPScalingType(APScalingType scalingType) {

    }

    /**
     * The empty override drops the listener instead of passing it to the base View, so clicks set
     * through this method are not delivered.
     */
    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {

    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay) {

    }

    public void removeOnYuvFrameListener() {

    }

    /**
     * Returns null whatever rect and flip are given, so callers must handle a null array.
     */
    public byte[] getFrameYUVData(Rect rect, boolean flip) {
        return null;
    }

    public void getBitmap(BitmapListener listener) {

    }
}
