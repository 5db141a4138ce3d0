/*
 * Turns a video profile into a capture size, a frame rate and a bitrate. The constructor picks
 * fixed values for each profile and doubles the bitrate for 30 fps against 15 fps. The screen
 * profiles instead take the display size from getDisplayMetrics, fitted to 1280x720.
 * setMaxBitrateFromResolution can later reset only the bitrate from a width, height and frame
 * rate.
 */
package com.alipay.mobile.artvc.params;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.alipay.mobile.artvc.constants.VideoProfile;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.utilities.ContextUtility;

public class VideoFormat {
    static private final String TAG = "VideoFormat";
    /**
     * 默认的
     */
    static final private int BPS_DEFAULT = 500;

    static final private double BPS_FACTOR = 2.0;
    static final private int BPS_90P = 100;
    static final private int BPS_180P = 200;
    static final private int BPS_360P = 400;
    static final private int BPS_540P = 800;
    static final private int BPS_720P = 1750;
    static final private int BPS_1080P = 2500;
    static final private int BPS_480P = BPS_DEFAULT;

    /**
     * These defaults equal PROFILE_DEFAULT, so a profile that matches no case keeps 640x360 at 15
     * fps with BPS_360P.
     */
    public int videoWidth = 640;
    public int videoHeight = 360;
    public int fps = 15;
    public int videoBitrate = BPS_360P;

    /**
     * A null profile throws NullPointerException at the switch.
     */
    public VideoFormat(VideoProfile profile) {
        switch (profile) {
            case PROFILE_DEFAULT:
                this.videoWidth = 640;
                this.videoHeight = 360;
                this.fps = 15;
                this.videoBitrate = BPS_360P;
                break;
            case PROFILE_90_160P_15:
                this.videoWidth = 160;
                this.videoHeight = 90;
                this.fps = 15;
                // Scaled by fps/15, so this gives 100 at 15 fps, and the 30 fps case below gives
                // 100*30/15 = 200.
                this.videoBitrate = BPS_90P * this.fps / 15;
                break;
            case PROFILE_90_160P_30:
                this.videoWidth = 160;
                this.videoHeight = 90;
                this.fps = 30;
                this.videoBitrate = BPS_90P * this.fps / 15;
                break;
            case PROFILE_180_320P_15:
                this.videoWidth = 320;
                this.videoHeight = 180;
                this.fps = 15;
                this.videoBitrate = BPS_180P * this.fps / 15;
                break;
            case PROFILE_180_320P_30:
                this.videoWidth = 320;
                this.videoHeight = 180;
                this.fps = 30;
                // 200*30/15 = 400, the same as BPS_360P.
                this.videoBitrate = BPS_180P * this.fps / 15;
                break;
            case PROFILE_360_640P_15:
                this.videoWidth = 640;
                this.videoHeight = 360;
                this.fps = 15;
                this.videoBitrate = BPS_360P;
                break;
            case PROFILE_360_640P_30:
                this.videoWidth = 640;
                this.videoHeight = 360;
                this.fps = 30;
                // 800, which equals BPS_540P.
                this.videoBitrate = BPS_360P * 2;
                break;
            case PROFILE_480_640P_15:
                this.videoWidth = 640;
                this.videoHeight = 480;
                this.fps = 15;
                this.videoBitrate = BPS_480P;
                break;
            case PROFILE_480_640P_30:
                this.videoWidth = 640;
                this.videoHeight = 480;
                this.fps = 30;
                this.videoBitrate = BPS_480P * 2;
                break;
            case PROFILE_540_960P_15:
                this.videoWidth = 960;
                this.videoHeight = 540;
                this.fps = 15;
                this.videoBitrate = BPS_540P;
                break;
            case PROFILE_540_960P_30:
                this.videoWidth = 960;
                this.videoHeight = 540;
                this.fps = 30;
                this.videoBitrate = BPS_540P*2; //30帧取2倍码率
                break;
            case PROFILE_720_1280P_15:
                this.videoWidth = 1280;
                this.videoHeight = 720;
                this.fps = 15;
                this.videoBitrate = BPS_720P;
                break;
            case PROFILE_720_1280P_30:
                this.videoWidth = 1280;
                this.videoHeight = 720;
                this.fps = 30;
                this.videoBitrate = BPS_720P*2;//30帧取2倍码率
                break;
            case PROFILE_1080_1920P_15:
                this.videoWidth = 1920;
                this.videoHeight = 1080;
                this.fps = 15;
                this.videoBitrate = BPS_1080P;
                break;
            case PROFILE_1080_1920P_30:
                this.videoWidth = 1920;
                this.videoHeight = 1080;
                this.fps = 30;
                // 5000 equals BPS_1080P * 2, the same doubling the other 30 fps cases use.
                this.videoBitrate = 5000;
                break;
            case PROFILE_SCREEN_15: {
                // The size depends on the display and its orientation at construction time, while
                // the bitrate is fixed whatever the screen size.
                DisplayMetrics dm = getDisplayMetrics();
                videoWidth = dm.widthPixels;
                videoHeight = dm.heightPixels;
                fps = 15;
                videoBitrate = 1200;
                break;
            }
            case PROFILE_SCREEN_30:
            {
                DisplayMetrics dm = getDisplayMetrics();
                videoWidth = dm.widthPixels;
                videoHeight = dm.heightPixels;
                fps = 30;
                // Twice the 15 fps screen rate.
                videoBitrate = 2400;
                break;
            }
        }
    }

    /**
     * Changes only videoBitrate. The fps parameter hides the field, and videoWidth, videoHeight
     * and fps keep their values. Both orientations of each size match; for example, 1280x720 at 30
     * fps gives BPS_720P*2 = 3500.
     */
    public void setMaxBitrateFromResolution(int width, int height, int fps){
        if ((width == 360 && height == 640) || (width == 640 && height == 360)) {
            // Any fps other than exactly 15, such as 24, takes the higher rate. Here that is
            // BPS_540P, which is 800 = 2 * BPS_360P.
            this.videoBitrate = fps == 15 ? BPS_360P : BPS_540P;
        } else if ((width == 540 && height == 960) || (width == 960 && height == 540)) {
            this.videoBitrate = fps == 15 ? BPS_540P : BPS_540P*2;
        } else if ((width == 720 && height == 1280) || (width == 1280 && height == 720)) {
            this.videoBitrate = fps == 15 ? BPS_720P : BPS_720P * 2;
        } else if ((width == 1080 && height == 1920) || (width == 1920 && height == 1080)) {
            this.videoBitrate = fps == 15 ? BPS_1080P : BPS_1080P * 2;
        } else if ((width == 480 && height == 640) || (width == 640 && height == 480)) {
            this.videoBitrate = fps == 15 ? BPS_480P : BPS_480P * 2;
        } else {
            // Unlisted sizes get 500 whatever the fps, for example 320x180 at 30.
            this.videoBitrate = BPS_DEFAULT;
        }
    }

    // 屏幕宽高，按比例缩放到不超过1280x720
    public static DisplayMetrics getDisplayMetrics() {
        // If anything below throws, this object is returned in whatever state it had reached,
        // which may be the unscaled real metrics.
        DisplayMetrics dm = new DisplayMetrics();
        try {
            WindowManager wm = (WindowManager) ContextUtility.getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getRealMetrics(dm);
            // width is the short side and height the long side, so the fit is worked out in
            // landscape terms whatever the rotation.
            int width = Math.min(dm.widthPixels, dm.heightPixels);
            int height = Math.max(dm.widthPixels, dm.heightPixels);
            int fw = 1280;
            int fh = 720;
            // Integer arithmetic truncates. Example: a 1080x2340 portrait screen gives scaled =
            // 1280*1080/2340 = 590, which fits, so the result is 590x1280.
            int scaled = fw * width / height;
            // A shape closer to square than 16:9 lands here and keeps the short side at 720. For
            // example, 1536x2048 gives scaled 960, so fw = 720*2048/1536 = 960 and the result is
            // 720x960. A square screen gives 720x720. Smaller screens are enlarged the same way,
            // so 480x800 becomes 720x1200.
            if (scaled > fh) {
                fw = fh * height / width;
            } else {
                fh = scaled;
            }
            // Puts the long side back on whichever axis was longer on the real display; a square
            // screen takes the else branch.
            if (dm.widthPixels > dm.heightPixels) {
                dm.widthPixels = fw;
                dm.heightPixels = fh;
            } else {
                dm.widthPixels = fh;
                dm.heightPixels = fw;
            }
            Log.I(TAG, "getDisplayMetrics" + " w=" + dm.widthPixels + ",h=" + dm.heightPixels);
        } catch (Exception e) {
            // Failures are only logged, and the caller still gets a DisplayMetrics.
            Log.E(TAG, "getDisplayMetrics failed, " + e.getMessage());
        }
        return dm;
    }

}
