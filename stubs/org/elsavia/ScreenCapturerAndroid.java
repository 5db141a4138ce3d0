// Stand-in for the WebRTC engine (org.elsavia): plain Java, no media.
package org.elsavia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.projection.MediaProjection;

import com.alipay.mobile.artvc.manager.ARTVCManagerFunctionCallback;

/** Screen frames are grey; the next frame also goes to bitmapListener as a Bitmap. */
public class ScreenCapturerAndroid extends PlainCapturer {
    public interface RotationListener {
    }

    public static ScreenCapturerAndroid instance;

    public volatile EglRenderer.FrameListener bitmapListener;

    public static ScreenCapturerAndroid getInstance(Intent mediaProjectionPermissionResultData,
                                                    MediaProjection.Callback mediaProjectionCallback,
                                                    ARTVCManagerFunctionCallback functionCallback) {
        instance = new ScreenCapturerAndroid();
        return instance;
    }

    public static ScreenCapturerAndroid instance() {
        return instance;
    }

    public void setRotationListener(RotationListener rotationListener) {
    }

    @Override
    protected int color() {
        return 0xff808080;
    }

    @Override
    protected void onFrameDelivered(VideoFrame frame) {
        EglRenderer.FrameListener listener = bitmapListener;
        if (listener != null) {
            Bitmap bitmap = Bitmap.createBitmap(frame.getRotatedWidth(), frame.getRotatedHeight(), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color());
            listener.onFrame(bitmap);
        }
    }

    @Override
    public boolean isScreencast() {
        return true;
    }
}
