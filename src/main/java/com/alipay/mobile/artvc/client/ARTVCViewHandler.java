/*
 * Creates WebrtcViewImpl render views that all share one root EGL context made in the constructor.
 * Views are always built on the main thread: a main-thread caller builds directly, and any other
 * caller posts the work to a main-looper handler and blocks until it finishes. A missing context
 * or an interrupted wait yields null.
 */
package com.alipay.mobile.artvc.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.utilities.ContextUtility;
import com.alipay.mobile.artvc.utilities.HandlerWrapper;
import com.alipay.mobile.artvc.video.ArtvcViewWebrtc;
import com.alipay.mobile.artvc.video.RendererEventsAdapter;

import org.elsavia.EglBase;

public class ARTVCViewHandler {
    private static final String TAG = "ARTVCViewHandler";

    /**
     * Shared by every view this handler creates, since each is initialised with its EGL context.
     */
    private EglBase mRootEglBase = null;
    /**
     * Lock and condition that hand the result from the main thread back to a blocked caller.
     */
    private final Object eventObject = new Object();
    private HandlerWrapper mainThreadHandler;

    public ARTVCViewHandler(){
        mRootEglBase = EglBase.Inner.create();
        // The handler is bound to the main looper, so posted view creation runs on the main
        // thread.
        mainThreadHandler = new HandlerWrapper(new Handler(Looper.getMainLooper()),null);
    }

    public ArtvcViewWebrtc getVideoView(final RendererEventsAdapter rendererEventsAdapter){
        Log.I(TAG, "getVideoView");

        final Context context = ContextUtility.getContext();
        // Failure is reported through the handler's onCatch before returning null.
        if (context == null) {
            mainThreadHandler.onCatch("ARTVCViewHandler:getVideoView context == null");
            return null;
        }
        // One-element arrays let the anonymous Runnable write values the caller can read.
        final ArtvcViewWebrtc[] result = new ArtvcViewWebrtc[1];
        if (checkIsOnMainThread()) {
            result[0] = createViewInner(context, rendererEventsAdapter);
        } else {
            final boolean[] done = new boolean[1];
            // create the view on the main thread and block until it is done
            synchronized (eventObject) {
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            result[0] = createViewInner(context, rendererEventsAdapter);
                        } finally {
                            synchronized (eventObject) {
                                done[0] = true;
                                eventObject.notifyAll();
                            }
                        }
                    }
                });

                try {
                    // Looping on the flag guards against spurious wakeups.
                    while (!done[0]) {
                        eventObject.wait();
                    }
                } catch (Exception e) {
                    Log.E(TAG, "getVideoView failed, " + e.getMessage());
                    result[0] = null;
                }
            }
        }

        if (result[0] != null) {
            // The screen stays on while this view is attached.
            result[0].setKeepScreenOn(true);
        }
        return result[0];
    }

    /**
     * 创建渲染层级函数
     */
    private ArtvcViewWebrtc createViewInner(Context context, RendererEventsAdapter rendererEventsAdapter) {
        Log.D(TAG, "use ARTVCViewImpl");
        WebrtcViewImpl view = new WebrtcViewImpl(context);
        view.init(mRootEglBase.getEglBaseContext(), rendererEventsAdapter);

        return view;
    }

    public EglBase getRootEglBase() {
        Log.I(TAG, "getRootEglBase");
        return mRootEglBase;
    }

    private boolean checkIsOnMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }
}
