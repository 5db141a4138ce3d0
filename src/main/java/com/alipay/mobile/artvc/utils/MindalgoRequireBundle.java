/*
 * Obtains an audio processing plugin in two stages, first requiring its bundle and then loading
 * it, and reports each step to a BundleEventListener. createPlugin starts the bundle request, its
 * success callback calls loadPlugin, and every loader callback is reposted onto the handler so the
 * listener runs on the handler's thread. The listener field is shared state: clear swaps it for a
 * logging-only listener after a final result or leaveRoom, and the posted runnables read the field
 * when they run, so results arriving later reach only the logging listener.
 */
package com.alipay.mobile.artvc.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.utilities.ContextUtility;
import com.alipay.mobile.artvc.utilities.HandlerWrapper;
import com.alipay.mobile.artvcs.dynamic.api.MindAudioProcPluginProtocol;
import com.alipay.mobile.artvcs.dynamic.api.MindalgoEventListener;
import com.alipay.mobile.artvcs.dynamic.bundle.biz.MindAudioProcPluginLoader;

import java.io.File;

public class MindalgoRequireBundle {
    public final static String TAG = "MindalgoRequireBundle";
    /**
     * Used for the bundle request and the availability check; loading uses a separate loader
     * instance.
     */
    final MindAudioProcPluginLoader mindAudioProcPluginLoader = new MindAudioProcPluginLoader();
    HandlerWrapper handler;
    private BundleEventListener eventListener;
    public  static final String DOWNLOAD_BUNDLE_NAME = "mobile-mindalgo";
    public  static final String REPORT_BUNDLE_NAME   = "mindalgo";

    public MindalgoRequireBundle(HandlerWrapper handler) {
        this.handler = handler;
    }

    public boolean isBundleExist(){
        return mindAudioProcPluginLoader.isFeatureAvaliable();
    }

    /**
     * Expects createPlugin to have set eventListener; notifies it, then clear replaces it so
     * pending bundle or load results go to the logging listener.
     */
    public void leaveRoom() {
        Log.D(TAG, "leave break");
        eventListener.onLeaveRoomBreak();
        clear();
    }


    /**
     * listener becomes the field; the eventListener parameter is a different type, passed on
     * unchanged to loadPlugin for the plugin itself.
     */
    public void createPlugin(BundleEventListener listener, MindalgoEventListener eventListener) {
        Log.I(TAG, "createPlugin listener=" + listener + ",eventListener=" + eventListener);
        this.eventListener = listener;
        mindAudioProcPluginLoader.requireBundle(new MindAudioProcPluginLoader.PluginListener() {
            @Override
            public void onBundleSuccess(String s) {
                Log.I(TAG, "onBundleSuccess s=" + s);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.I(TAG, "onBundleSuccess run s=" + s);
                        MindalgoRequireBundle.this.eventListener.onDownloadFinished(true, s);
                        loadPlugin(eventListener);
                    }
                });
            }

            @Override
            public void onLoadPluginSuccess(MindAudioProcPluginProtocol mindAudioProcPlugin) {
                // This listener serves only the bundle stage, so a plugin reported here is logged
                // and ignored.
                Log.W(TAG, "invalid " + "onLoadPluginSuccess plugin=" + mindAudioProcPlugin);
            }

            @Override
            public void onLoadFail(String s) {
                Log.W(TAG, "onDownloadFail s=" + s);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.W(TAG, "onDownloadFail run s=" + s);
                        MindalgoRequireBundle.this.eventListener.onDownloadFinished(false, s);
                        // A failed bundle stage ends the flow without trying to load.
                        clear();
                    }
                });
            }
        });
    }

    private void loadPlugin(MindalgoEventListener eventListener) {
        Log.I(TAG, "loadPlugin eventListener=" + eventListener);
        Context context = ContextUtility.getContext();
        Log.I(TAG, "loadPlugin context=" + context);
        // A null context leaves both values null, which takes the assetManager branch.
        AssetManager assetManager = context != null ? context.getAssets() : null;
        File cacheDir = context != null ? context.getCacheDir() : null;

        if (assetManager == null) {
            Log.W(TAG, "createMindAlgoPlugin fail, assetManager == null");
            // These failures are reported directly rather than posted, since loadPlugin runs
            // inside a runnable already on the handler.
            this.eventListener.onLoadFail("assetManager == null");
            clear();
            return;
        } else if (cacheDir == null) {
            Log.W(TAG, "createMindAlgoPlugin fail, cacheDir == null");
            this.eventListener.onLoadFail("cacheDir == null");
            clear();
            return;
        }

        MindAudioProcPluginLoader loader = new MindAudioProcPluginLoader();
        loader.loadPlugin(eventListener, assetManager, cacheDir,
                new MindAudioProcPluginLoader.PluginListener() {
                    @Override
                    public void onBundleSuccess(String s) {
                        // The load stage ignores bundle callbacks.
                        Log.W(TAG, "invalid onBundleSuccess str=" + s);
                    }

                    @Override
                    public void onLoadPluginSuccess(MindAudioProcPluginProtocol mindAudioProcPlugin) {
                        Log.I(TAG, "onLoadPluginSuccess plugin=" + mindAudioProcPlugin);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.I(TAG, "onLoadPluginSuccess run plugin=" + mindAudioProcPlugin);
                                MindalgoRequireBundle.this.eventListener
                                        .onLoadSuccess(mindAudioProcPlugin);
                                // Clearing after the result means a later leaveRoom reaches only
                                // the logging listener.
                                clear();
                            }
                        });
                    }

                    @Override
                    public void onLoadFail(String str) {
                        Log.E(TAG, "onLoadFail str=" + str);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.E(TAG, "onLoadFail run str=" + str);
                                MindalgoRequireBundle.this.eventListener.onLoadFail(str);
                                clear();
                            }
                        });
                    }
                });
    }

    private void clear() {
        Log.D(TAG, "clear");
        // A fresh logging listener instead of null keeps later callbacks and leaveRoom from
        // dereferencing null.
        eventListener = new BundleEventListener() {
            @Override
            public void onLoadSuccess(MindAudioProcPluginProtocol plugin) {
                Log.I(TAG, "clear.onSuccess plugin=" + plugin);
            }

            @Override
            public void onDownloadFinished(boolean isSuccess, String s) {
                Log.I(TAG, "clear.onDownloadFail success=" + isSuccess + " s=" + s);
            }

            @Override
            public void onLoadFail(String s) {
                Log.I(TAG, "clear.onLoadFail s=" + s);
            }

            @Override
            public void onLeaveRoomBreak() {
                Log.I(TAG, "clear.onLeaveRoomBreak");
            }
        };
    }

    /**
     * Receives the bundle stage result through onDownloadFinished, then at most one of
     * onLoadSuccess or onLoadFail for the load stage, or onLeaveRoomBreak when leaveRoom is
     * called.
     */
    public interface BundleEventListener {
        void onLoadSuccess(MindAudioProcPluginProtocol plugin);

        void onDownloadFinished(boolean isSuccess, String s);

        void onLoadFail(String s);

        void onLeaveRoomBreak();
    }
}
