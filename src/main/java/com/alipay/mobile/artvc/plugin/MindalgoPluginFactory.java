/*
 * Obtains the noise-suppression audio plugin and reports how each attempt ended. downloadMindalgo
 * resets the per-attempt state and checks the audio process config. It then builds the plugin and
 * hands it to an OnResultListener. Every outcome except the config-disabled one goes through
 * finish, which marks the attempt finished, drops the bundle helper and sends a rate-limited
 * BUNDLE_LOAD_EVENT. After finish, errors from the plugin are sent as MINDALGO_EVENT reports
 * instead of ending the attempt again, and leaveRoom forwards to the bundle helper only while an
 * attempt is unfinished.
 */
package com.alipay.mobile.artvc.plugin;

import android.content.Context;
import android.content.res.AssetManager;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.client.ReportEventToServerListener;
import com.alipay.mobile.artvc.config.AudioProcessConfig;
import com.alipay.mobile.artvc.config.ConfigManager;
import com.alipay.mobile.artvc.constants.MindalgoCodes;
import com.alipay.mobile.artvc.constants.ReportEventEnum;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.utilities.ContextUtility;
import com.alipay.mobile.artvc.utilities.HandlerWrapper;
import com.alipay.mobile.artvc.utils.MindalgoRequireBundle;
import com.alipay.mobile.artvc.utils.TimesLimiter;
import com.alipay.mobile.artvc.utils.ToolSet;
import com.alipay.mobile.artvcs.dynamic.api.MindAudioProcPluginProtocol;
import com.alipay.mobile.artvcs.dynamic.api.MindalgoEventListener;
import com.alipay.mobile.mindalgo.plugin.MindAudioProcPlugin;

import java.io.File;
import java.util.Map;

public class MindalgoPluginFactory {

    public static final String TAG = "MindalgoPluginFactory";
    /**
     * Receives an attempt's result, with the plugin instance passed in on success.
     */
    public interface OnResultListener{
        void onSuccess(MindAudioProcPluginProtocol plugin);
        void onFail();
    }

    MindalgoRequireBundle mindalgoRequireBundle = null;

    /**
     * Marks endTime as unset; when finish sees this value it sends it as the duration instead of
     * subtracting.
     */
    private final long INVALID_TIME = -44444L;

    long beginTime;
    /**
     * Reset to INVALID_TIME by each downloadMindalgo call and set only when a bundle download
     * reports its result.
     */
    long endTime = INVALID_TIME;
    /**
     * True from finish until the next downloadMindalgo; it decides whether leaveRoom acts and
     * whether a plugin error ends the attempt or is only reported.
     */
    boolean isFinished;
    /**
     * Not reset by downloadMindalgo; it is set when the plugin class or bundle is checked, and
     * finish reports it as exist 1 or 0.
     */
    private boolean isPluginExist = false;
    final TimesLimiter timesLimiter =  new TimesLimiter(10_000, 10);//客户端最多上报10次


    private HandlerWrapper handler;
    private ReportEventToServerListener reportEventToServerListener;

    public MindalgoPluginFactory(ReportEventToServerListener reportEventToServerListener, HandlerWrapper handler) {
        this.reportEventToServerListener = reportEventToServerListener;
        this.handler = handler;
    }

    /**
     * Does nothing once the attempt has finished, which also covers the helper being nulled by
     * finish; a NullPointerException from the helper is swallowed, so leaving the room never
     * throws it.
     */
    public void leaveRoom(){
        if(isFinished){
            return;
        }
        try {
            if (mindalgoRequireBundle != null) {
                mindalgoRequireBundle.leaveRoom();
            }
        }catch (NullPointerException nullE){
            //ignore
        }
    }

    /**
     * Each call starts a new attempt; onResultListener must be non-null because the disabled
     * branch and the plugin-creation failure and success branches call it.
     */
    public void downloadMindalgo(OnResultListener onResultListener){
        Log.I(TAG, "downloadMindalgo");
        isFinished = false;
        endTime = INVALID_TIME;
        AudioProcessConfig audioProcessConfig = new AudioProcessConfig();
        ConfigManager.getInstance().registerSubConfig(audioProcessConfig);
        //plugin not enable
        if(!audioProcessConfig.enableAINoiseSuppression){
            Log.I(TAG, "do not requireBundle");
            // The disabled case bypasses finish: its report carries duration 0 and exist -1, is
            // not counted by timesLimiter, and isFinished stays false.
            JSONObject reportJson = new JSONObject();
            reportJson.put("duration",0);
            reportJson.put("exist",  -1);
            reportJson.put("bdName", "mindalgo");
            reportJson.put("code", MindalgoCodes.CONFIG_DISABLE.code);
            reportJson.put("msg", "room");
            reportEventToServer(ReportEventEnum.BUNDLE_LOAD_EVENT, false, reportJson);
            onResultListener.onFail();
            return ;
        }
        beginTime = System.currentTimeMillis();

        // The listener given here goes into the plugin, and it forwards the plugin's log lines to
        // Log at the matching level.
        createMpaasMindalgoPlugin(onResultListener, new MindalgoEventListener() {
            @Override
            public void onDebug(String tag, String message) {
                Log.D(tag, message);
            }

            @Override
            public void onInfo(String tag, String message) {
                Log.I(tag, message);
            }

            @Override
            public void onWarn(String tag, String message) {
                Log.W(tag, message);
            }

            @Override
            public void onError(String tag, String message) {
                Log.E(tag, message);
                Log.E("debug", tag + ":" + message + " isFinished=" + isFinished);
                // An error before finish ends the attempt as LOAD_FAILED without calling
                // onResultListener; after finish it becomes a MINDALGO_EVENT report with
                // needUpload false.
                if(isFinished){
                    final JSONObject event = new JSONObject();
                    event.put("msg", tag + ":" + message);
                    reportEventToServer(ReportEventEnum.MINDALGO_EVENT, false, event);
                }else {
                    finish(MindalgoCodes.LOAD_FAILED, tag + ":" + message);
                }
            }
        });

    }

    /**
     * Loads the plugin through a MindalgoRequireBundle; results arrive through BundleEventListener
     * callbacks, and each terminal callback calls finish before it notifies onResultListener.
     */
    private void createAlipayMindalgoPlugin(final OnResultListener onResultListener, MindalgoEventListener noiseSuppressListener) {
        mindalgoRequireBundle = new MindalgoRequireBundle(handler);
        isPluginExist = mindalgoRequireBundle.isBundleExist();
        MindalgoRequireBundle.BundleEventListener bundleEventListener = new MindalgoRequireBundle.BundleEventListener() {
            @Override
            public void onLoadSuccess(MindAudioProcPluginProtocol plugin) {
                finish(MindalgoCodes.SUCCESS, "alipay");
                onResultListener.onSuccess(plugin);
            }

            @Override
            public void onDownloadFinished(boolean isSuccess, String msg) {
                Log.D(TAG, "onDownloadFinished" +
                        " success=" + isSuccess +
                        " msg="+ msg);
                // Stamping endTime on every download result, success or not, is what gives finish
                // a real duration; after a successful download the attempt ends only when
                // onLoadSuccess or onLoadFail arrives.
                endTime = System.currentTimeMillis();
                if (!isSuccess) {
                    finish(MindalgoCodes.DOWNLOAD_FAILED, msg);
                    onResultListener.onFail();
                }
            }

            @Override
            public void onLoadFail(String msg) {
                finish(MindalgoCodes.LOAD_FAILED, msg);
                onResultListener.onFail();
            }

            @Override
            public void onLeaveRoomBreak() {
                finish(MindalgoCodes.DOWNLOAD_UNFINISHED, "");
                onResultListener.onFail();
            }
        };
        mindalgoRequireBundle.createPlugin(bundleEventListener, noiseSuppressListener);
    }

    /**
     * Builds the plugin directly from the app context's asset manager and cache directory; each
     * failed precondition calls finish with its code and then onFail.
     */
    private void createMpaasMindalgoPlugin(final OnResultListener onResultListener, MindalgoEventListener noiseSuppressListener){
        final Context context = ContextUtility.getContext();
        Log.D(TAG, "createMpaasMindalgoPlugin ctx="+context);
        if(!ToolSet.isMindalgoClassExists()){//plugin class not available
            finish(MindalgoCodes.MPAAS_NO_PLUGIN, "");
            onResultListener.onFail();
            return;
        }
        // Set only after the class check passes, so the MPAAS_NO_PLUGIN report carries whatever
        // value an earlier attempt left.
        isPluginExist = true;
        if(context == null){
            finish(MindalgoCodes.LOAD_FAILED, "context == null");
            onResultListener.onFail();
            return;
        }
        final AssetManager assetManager = context.getAssets();
        final File cachePath = context.getCacheDir();
        if(assetManager == null || cachePath == null){
            finish(MindalgoCodes.LOAD_FAILED, "assetManager="+assetManager + ",cacheFile="+cachePath);
            onResultListener.onFail();
            return;
        }
        // finish runs before onSuccess, so isFinished is already true when the plugin starts, and
        // any later onError becomes a MINDALGO_EVENT; endTime is never set on this path, so the
        // reported duration is -44444.
        finish(MindalgoCodes.SUCCESS, "mpaas");
        onResultListener.onSuccess(new MindAudioProcPlugin(noiseSuppressListener, assetManager, cachePath));
    }

    /**
     * Relies on the non-null reportEventToServerListener supplied to the constructor.
     */
    private void reportEventToServer(ReportEventEnum event, boolean needUpload, Map event1) {
        reportEventToServerListener.reportEventToServer(event, needUpload, event1);
    }

    /**
     * Ends the current attempt: it sets isFinished, drops the bundle helper so leaveRoom has
     * nothing to call, and sends BUNDLE_LOAD_EVENT if timesLimiter allows it.
     */
    private void finish(MindalgoCodes code, String msg){
        Log.D(TAG, "finish,code="+ code + " msg="+msg);
        isFinished = true;
        mindalgoRequireBundle = null;
        boolean isTimesReqEnable = timesLimiter.updateAndCheck();
        if(isTimesReqEnable){
            JSONObject reportJson = new JSONObject();
            // Example: beginTime 1000 and endTime 3500 give 2500; if endTime is still
            // INVALID_TIME, -44444 is sent unchanged.
            long duration = endTime!=INVALID_TIME? endTime-beginTime:INVALID_TIME;
            reportJson.put("duration", duration);
            reportJson.put("exist", isPluginExist? 1:0);
            reportJson.put("bdName", "mindalgo");
            reportJson.put("code", code.code);
            reportJson.put("msg", msg);
            // Only a SUCCESS code sets needUpload to true.
            reportEventToServer(ReportEventEnum.BUNDLE_LOAD_EVENT, code==MindalgoCodes.SUCCESS, reportJson);
        }else {
            // Over the limit the event is dropped, and handler.onCatch receives the tag followed
            // by ":timesLimit".
            Log.W(TAG, "timesLimit!");
            handler.onCatch(TAG + ":timesLimit");
        }
    }
}
