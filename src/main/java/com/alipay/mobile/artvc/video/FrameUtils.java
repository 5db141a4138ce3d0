/*
 * Converts elsavia I420 frames into Bitmaps in three steps. getYuvI420Data packs the strided
 * planes into one I420 array, I420ToNV21 interleaves the chroma into NV21 order, and NV21ToBitmap
 * runs RenderScript's YUV-to-RGB intrinsic. An instance keeps both scratch arrays between
 * conversions and reuses them while the frame size stays the same. i420BufferToBitmap resets a
 * TimesCounter on each conversion, and onFrame drops both arrays whenever that counter's
 * updateAndCheck returns true.
 */
package com.alipay.mobile.artvc.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import com.alipay.mobile.artvc.utilities.ContextUtility;
import com.alipay.mobile.artvc.utils.TimesCounter;
import com.alipay.mobile.artvc.utils.ToolSet;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.elsavia.VideoFrame;

public class FrameUtils {


    private byte[] nv21Buffer = null;
    private byte[] i420Buffer = null;

    private final TimesCounter timesCounter = new TimesCounter(75, 0);


    public void onFrame() {
        if (timesCounter.updateAndCheck()) {
            nv21Buffer = null;
            i420Buffer = null;
        }
    }

    public Bitmap i420BufferToBitmap(Context context, VideoFrame.I420Buffer buffer) {
        timesCounter.reset();

        int frameWidth = buffer.getWidth();
        int frameHeight = buffer.getHeight();

        byte[] nv21 = nv21Buffer;
        byte[] i420 = i420Buffer;

        // Packed I420 size is the full Y plane plus quarter-size U and V planes: 640x480 gives
        // 307200 + 76800 + 76800 = 460800 bytes.
        int len = frameWidth * frameHeight * 3 / 2;

        // Reallocated only when the frame size changes, and the new array replaces the cached one
        // for later calls.
        if (nv21 == null || nv21.length != len) {
            nv21 = new byte[frameWidth * frameHeight * 3 / 2];
            nv21Buffer = nv21;
        }
        if (i420 == null || i420.length != len) {
            i420 = new byte[frameWidth * frameHeight * 3 / 2];
            i420Buffer = i420;
        }

        getYuvI420Data(buffer, i420);

        I420ToNV21(i420, nv21, frameWidth, frameHeight);

        return NV21ToBitmap(context, nv21, frameWidth, frameHeight);
    }


    /**
     * Output layout puts Y at 0, U at width*height and V a quarter plane after that. out must be
     * exactly 1.5 times width*height, or the assertion below fails.
     */
    public static void getYuvI420Data(VideoFrame.I420Buffer buffer, byte[] out) {

        ByteBuffer yBuffer = buffer.getDataY();
        ByteBuffer uBuffer = buffer.getDataU();
        ByteBuffer vBuffer = buffer.getDataV();

        int width = buffer.getWidth();
        int height = buffer.getHeight();

        int imageSize = width * height;
        int quarter = imageSize / 4;

        ToolSet.assertTrue((out != null && out.length == imageSize * 3 / 2), "getYuvI420Data");

        // 按行拷贝，跳过每行stride多出的部分
        for (int row = 0; row < height; row++) {
            ((Buffer) yBuffer).position(buffer.getStrideY() * row);
            // Copies only width bytes from each stride-long row, so row padding is dropped: width
            // 636 with stride 640 skips 4 bytes per row.
            yBuffer.get(out, row * width, width);
        }
        int halfHeight = height / 2;
        for (int row = 0; row < halfHeight; row++) {
            ((Buffer) uBuffer).position(buffer.getStrideU() * row);
            // Chroma planes hold height/2 rows of width/2 bytes each, placed one after the other.
            uBuffer.get(out, row * width / 2 + imageSize, width / 2);
        }
        for (int row = 0; row < halfHeight; row++) {
            ((Buffer) vBuffer).position(buffer.getStrideV() * row);
            vBuffer.get(out, row * width / 2 + imageSize + quarter, width / 2);
        }

        ((Buffer) yBuffer).flip();
        ((Buffer) uBuffer).flip();
        ((Buffer) vBuffer).flip();
    }


    /**
     * For a 4x2 frame, Y occupies bytes 0-7, I420 U is at 8-9 and V at 10-11. The output becomes
     * Y, V0, U0, V1, U1, which is the VU order that NV21 uses.
     */
    public static void I420ToNV21(byte[] input, byte[] output, int width, int height) {
        int frameSize = width * height;
        int quarter = frameSize / 4;
        int vStart = frameSize * 5 / 4;

        System.arraycopy(input, 0, output, 0, frameSize); // Y  数据

        for (int i = 0; i < quarter; i++) {
            output[frameSize + i * 2] = input[vStart + i]; // 把 V分量 从 I420加入 NV21
            output[frameSize + i * 2 + 1] = input[frameSize + i]; //  把 U 分量 从 I420加入 NV21
        }
    }

    /**
     * When no context is given, it falls back to ContextUtility's context, and returns null if
     * that is missing too.
     */
    public static Bitmap NV21ToBitmap(Context context, byte[] nv21, int width, int height) {
        if (context == null) {
            context = ContextUtility.getContext();
            if (context == null) {
                return null;
            }
        }
        // A RenderScript context and its allocations are created on every call and destroyed
        // before returning, so nothing carries over between calls.
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicYuvToRGB yuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create(rs, Element.U8_4(rs));
        // The input is a flat byte allocation sized to the whole NV21 array. The output is a width
        // x height RGBA allocation, matching the ARGB_8888 Bitmap it is copied into.
        Type.Builder yuvType = new Type.Builder(rs, Element.U8(rs)).setX(nv21.length);
        Allocation in = Allocation.createTyped(rs, yuvType.create(), Allocation.USAGE_SCRIPT);
        Type.Builder rgbaType = new Type.Builder(rs, Element.RGBA_8888(rs)).setX(width).setY(height);
        Allocation out = Allocation.createTyped(rs, rgbaType.create(), Allocation.USAGE_SCRIPT);
        in.copyFrom(nv21);
        yuvToRgbIntrinsic.setInput(in);
        yuvToRgbIntrinsic.forEach(out);
        Bitmap bmpout = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.copyTo(bmpout);
        in.destroy();
        out.destroy();
        yuvToRgbIntrinsic.destroy();
        rs.destroy();

        return bmpout;
    }

}
