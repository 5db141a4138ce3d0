/*
 * Static helpers for the SDK: a debug switch that setBiz sets and assertTrue reads to choose
 * between throwing and logging, and name-based probes for optional framework classes built on
 * isClassPresent. It also holds media-source and thread checks, 16-bit PCM volume scaling, a
 * Bluetooth-connect permission check, and text forms of phone call state and stack traces. The
 * only shared state is the debugMod flag and the video-dump flag. assertTrue behaves differently
 * depending on the last setBiz call.
 */
package com.alipay.mobile.artvc.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.alipay.mobile.artvc.constants.PublishAudioSource;
import com.alipay.mobile.artvc.constants.PublishVideoSource;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.monitor.InterruptMonitor;
import com.alipay.mobile.artvc.utilities.ContextUtility;
import com.alipay.mobile.artvc.utilities.HandlerWrapper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class ToolSet {
  public static final String TAG = "ToolSet";
  /**
   * Read by assertTrue: when true, a failed assertion throws AssertionError instead of only
   * logging; setBiz rewrites it on every call.
   */
  public static boolean debugMod = false;
  private static AtomicBoolean supportVideoDump = new AtomicBoolean(false);
  public static final String bundleContextClassName = "com.alipay.mobile.framework.BundleContext";
  public static final String launcherApplicationAgentClassName = "com.alipay.mobile.framework.LauncherApplicationAgent";
  public static final String fgbgClassName="com.alipay.mobile.common.fgbg.ProcessFgBgWatcher";
  public static final String socketcraftClassName="com.alipay.android.phone.mobilesdk.socketcraft.api.DefaultWebSocketClient";
  public static final String loggerFactoryClassName="com.alipay.mobile.common.logging.api.LoggerFactory";
  public static final String mindalgoClassName="com.alipay.mobile.mindalgo.plugin.MindAudioProcPlugin";

  /**
   * 根据 bizType 和 bizTicket 开关 debugMod.
   */
  public static void setBiz(String bizType, String bizTicket) {
    // Only the exact pair demo/default enables debug mode; any other values turn it off, null
    // included, because equals is called on the literals.
    if ("demo".equals(bizType) && "default".equals(bizTicket)) {
      Log.W("ToolSet", "enable debugMod");
      debugMod = true;
    } else {
      debugMod = false;
    }
  }
  public static boolean isDebugMod() {
    return debugMod;
  }
  public static void setSupportVideoDumpTest(boolean bSupport) {
    // compareAndSet changes the flag only while it is false, so once true is passed, later calls,
    // even with false, cannot clear it.
    supportVideoDump.compareAndSet(false, bSupport);
  }
  public static boolean supportVideoDumpTest() {
    return supportVideoDump.get();
  }

  public static boolean isClassPresent(String className) {
    // The one-argument forName also initializes the class, and Throwable is caught because errors
    // such as NoClassDefFoundError or ExceptionInInitializerError can occur as well as
    // ClassNotFoundException; any failure reads as absent.
    try {
      Class.forName(className);
      return true;
    } catch (Throwable e) {
      Log.W(TAG, className + " not found with Class.forName exception");
    }
    return false;
  }

  /**
   String型mediaSource转PublishVideoSource型
   */
  public static PublishVideoSource StringToVideoSource(String mediaSource) {
    PublishVideoSource pvs = null;
    if(mediaSource == null) {
      Log.W(TAG, "invalid mediaSource="+mediaSource);
      return pvs;
    }
    // Each branch compares against the constant's toString text, so input must match that text
    // exactly, case included; unmatched text logs an error and returns null, as null input does.
    if(mediaSource.equals(""+PublishVideoSource.VIDEO_SOURCE_CAMERA)) {
      pvs = PublishVideoSource.VIDEO_SOURCE_CAMERA;
    } else if(mediaSource.equals(""+PublishVideoSource.VIDEO_SOURCE_CUSTOM)) {
      pvs = PublishVideoSource.VIDEO_SOURCE_CUSTOM;
    } else if(mediaSource.equals(""+PublishVideoSource.VIDEO_SOURCE_SCREEN)) {
      pvs = PublishVideoSource.VIDEO_SOURCE_SCREEN;
    }else if(mediaSource.equals(""+PublishVideoSource.VIDEO_SOURCE_NULL)) {
      pvs = PublishVideoSource.VIDEO_SOURCE_NULL;
    }else if(mediaSource.equals(""+PublishVideoSource.VIDEO_SOURCE_DATACHANNEL)) {
      pvs = PublishVideoSource.VIDEO_SOURCE_DATACHANNEL;
    } else {
      Log.E(TAG, "invalid mediaSource="+mediaSource);
    }
    return pvs;
  }

  public static boolean isMindalgoClassExists(){
    Log.I(TAG,"isMindalgoClassExists in ===");
    boolean ret = ToolSet.isClassPresent(mindalgoClassName);
    Log.I(TAG,"isMindalgoClassExists="+ret);
    return ret;
  }

  public static boolean isLoggerFactoryClassExists(){
    Log.I(TAG,"isLoggerFactoryClassExists in ===");
    boolean ret = ToolSet.isClassPresent(loggerFactoryClassName);
    Log.I(TAG,"isLoggerFactoryClassExists="+ret);
    return ret;
  }

  public static boolean isAlipayFrameworkClassExists(){
    Log.I(TAG,"isAlipayFrameworkClassExists in ===");
    // && short-circuits, so the launcher agent class is probed only after BundleContext loads;
    // both classes must be present.
    boolean ret = (ToolSet.isClassPresent(bundleContextClassName) && ToolSet.isClassPresent(launcherApplicationAgentClassName));
    Log.I(TAG,"isAlipayFrameworkClassExists="+ret);
    return ret;
  }

  public static boolean isLauncherApplicationAgentExists(){
    Log.I(TAG,"isLauncherApplicationAgentExists in ===");
    boolean ret = ToolSet.isClassPresent(launcherApplicationAgentClassName);
    Log.I(TAG,"isLauncherApplicationAgentExists="+ret);
    return ret;
  }

  public static boolean isProcessFgBgWatcherExists(){
    Log.I(TAG,"isProcessFgBgWatcherExists in ===");
    boolean ret = ToolSet.isClassPresent(fgbgClassName);
    Log.I(TAG,"isProcessFgBgWatcherExists="+ret);
    return ret;
  }

  public static boolean isSocketcraftExists() {
    Log.I(TAG,"isSocketcraftExists in ===");
    boolean ret = ToolSet.isClassPresent(socketcraftClassName);
    Log.I(TAG,"isSocketcraftExists="+ret);
    return ret;
  }

  public static boolean isStrEmpty(final String str) {
    // Whitespace-only strings do not count as empty here.
    return str == null || "".equals(str);
  }

  public static int getVolume(AudioManager audioManager){
    // -1 marks a missing AudioManager, which keeps it distinct from a real volume of 0.
    int volume = -1;
    if(null != audioManager) {
      volume =  audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
    }
    return volume;
  }

  public static int getMaxVolume(AudioManager audioManager){
    int MaxVolume = -1;
    if(null != audioManager) {
      MaxVolume =  audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
    }
    return MaxVolume;
  }


  public static void assertTrue(boolean b, String errorMsg) {
    if(!b) {
      // In debug mode a failure throws AssertionError; otherwise it logs, prints the current
      // stack, and the caller carries on.
      if (isDebugMod()) {
        throw new AssertionError("[error]assert fail:"+errorMsg);
      } else {
        Log.E(TAG, "assertTrue fail:"+errorMsg);
        (new Throwable()).printStackTrace();
      }
    }
  }

  public static void checkOnHandlerThread(HandlerWrapper handlerWrap) {
    // Compares the calling thread with the thread of the wrapped handler's looper; a mismatch goes
    // through assertTrue, so it throws only in debug mode.
    assertTrue(Thread.currentThread() == handlerWrap.getHandler().getLooper().getThread(), "[Error]isOnWorkThread false");
  }
  public static boolean isOnHandlerThread(HandlerWrapper workThreadObj) {
    return (Thread.currentThread() == workThreadObj.getHandler().getLooper().getThread());
  }

  /**
   * @param start 起始下标
   * @param len 操作长度
   * @param adjustment 音量, 100 为原音量, 0 为静音
   */
  public static boolean adjust16BitPcmVolume(byte[] in, byte[] out, final int start, final int outStart, final int len, int adjustment) {
    // Rejects the call when either buffer holds fewer than len bytes from its offset, or when len
    // is odd, since samples are byte pairs; out is left untouched then.
    if (!(in.length - start >= len
        && out.length - outStart >= len
        && (len & 1) == 0)) {
      android.util.Log.e(TAG, "[error]调整音量：长度不对" + len);
      return false;
    }
    // 100 copies the bytes unchanged and 0 zero-fills the output range, both skipping the
    // per-sample math.
    if(adjustment==100) {
      System.arraycopy(in, start, out, outStart, len);
      return true;
    }
    if (adjustment == 0) {
      Arrays.fill(out, outStart, outStart + len, (byte)0);
      return true;
    }
    // The gain is 10^((adjustment-100)/100): 50 gives about 0.316, 200 gives 10, so values above
    // 100 amplify.
    double dbLoss = Math.pow(10, (adjustment - 100) / 100.0);
    for (int i = start, iEnd = start + len, oi = outStart; i < iEnd; i += 2, oi += 2) {
      // Reads a little-endian sample with the low byte masked to unsigned and the high byte left
      // signed so the sign carries: bytes 0x10, 0x27 give 10000, and 0x00, 0xFF give -256.
      int value = ((in[i] & 0xff) + (in[i + 1]<<8));
      // The compound assignment multiplies as a double and truncates back to int, so 10000 at
      // adjustment 50 becomes 3162.
      value *= dbLoss;
      // Clamping keeps amplified samples in 16 bits: 10000 at adjustment 200 would be 100000, and
      // it is cut to 32767.
      if (value > Short.MAX_VALUE) {
        value = Short.MAX_VALUE;
      } else if (value < Short.MIN_VALUE) {
        value = Short.MIN_VALUE;
      }
      // Writes the sample back little-endian; the high-byte mask also works for negatives, so -256
      // yields 0x00 then 0xFF.
      out[oi] = (byte)(value&0x00ff);
      out[oi + 1] = (byte)((value&0xff00)>>8);
    }
    return true;
  }
  public static boolean isVideo(PublishVideoSource publishVideoSource) {
    // A null source counts as video because it differs from both excluded constants;
    // isVideoEnabled below applies the same test.
    return  publishVideoSource != PublishVideoSource.VIDEO_SOURCE_NULL
        && publishVideoSource != PublishVideoSource.VIDEO_SOURCE_DATACHANNEL;
  }
  public static boolean isAndroidGE12() {
    Log.I(TAG, "Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
    return false;
  }

  /**
   * @return Bt 连接权限存在否
   */
  public static boolean isBtConnectPermissionExist() {
    Log.I(TAG, "isBtConnectPermissionExist");

    // When isAndroidGE12 reports false, false is returned without reading the context.
    if (!isAndroidGE12()) {
      // 小于12的SDK 不需要检测
      return false;
    }

    // Any failure while reading the context or checking the permission is logged and reported as
    // false.
    try {
      Context context = ContextUtility.getContext();
      if (null != context) {
        boolean permissionExist = hasPermission(context, "android.permission.BLUETOOTH_CONNECT");
        Log.I(TAG, "isBtConnectPermissionExist ret=" + permissionExist);
        return permissionExist;
      } else {
        Log.E(TAG, "context is null, context = " + context);
      }
    } catch (Throwable t) {
      Log.E(TAG, " check permission failed:" + t);
    }
    return false;
  }

  private static boolean hasPermission(Context context, String permission) {
    // Checks against the current process's pid and uid; any result other than PERMISSION_GRANTED
    // means false.
    int res = context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    return res == PackageManager.PERMISSION_GRANTED;
  }

  private static void requesetPermission(String[] permissions, int code) {
    int length = permissions.length;
    for (int i = 0; i < length; i++) {
      Log.I(TAG, "requesetPermission, " + permissions[i] + ", code = " + code);
    }
    Context context = ContextUtility.getContext();
    if (context instanceof Activity) {
      Activity activity = (Activity) context;
      activity.requestPermissions(permissions, code);
    } else {
      Log.E(TAG, "Request permission failed, with context is not activity, context = " + context);
    }
  }

  public static void requestBtConnectPermission() {
  }

  public static boolean isVideoEnabled(PublishVideoSource vsource) {
    return vsource != PublishVideoSource.VIDEO_SOURCE_NULL
            && vsource != PublishVideoSource.VIDEO_SOURCE_DATACHANNEL;
  }

  public static boolean isAudioEnabled(PublishAudioSource asource) {
    // A null source counts as enabled, since only AUDIO_SOURCE_NULL is excluded.
    return asource != PublishAudioSource.AUDIO_SOURCE_NULL;
  }

  public static String getPhoneStateStr() {
    Context context = ContextUtility.getContext();
    String stateTailStr = "";
    // A null context is still passed to InterruptMonitor; the suffix only marks the returned name,
    // as in CALL_STATE_IDLE_contextNull.
    if (null == context) {
      stateTailStr = "_contextNull";
    }
    int state = InterruptMonitor.getPhoneState(context);
    Log.D(TAG, "phoneState=" + state + stateTailStr);
    switch (state) {
      case TelephonyManager.CALL_STATE_IDLE:
        return "CALL_STATE_IDLE" + stateTailStr;
      case TelephonyManager.CALL_STATE_RINGING:
        return "CALL_STATE_RINGING" + stateTailStr;
      case TelephonyManager.CALL_STATE_OFFHOOK:
        return "CALL_STATE_OFFHOOK" + stateTailStr;
      // Any state outside the three TelephonyManager constants maps to CALL_STATE_UNKNOWN.
      default:
        return "CALL_STATE_UNKNOWN" + stateTailStr;
    }
  }

  public static String getStackTraceString(Throwable tr) {
    if (tr == null) {
      return "";
    }
    // printStackTrace writes the full trace, causes included, into the StringWriter, which is
    // returned as text.
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    tr.printStackTrace(pw);
    return sw.toString();
  }

}
