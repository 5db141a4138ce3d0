/*
 * Wraps an Android Handler so that every posted Runnable runs inside a try/catch. A throwable then
 * goes to a catch listener instead of escaping on the handler's thread. Each wrapper can record a
 * stack trace when it is created, so a report shows where the work was posted as well as where it
 * failed. Posting methods wrap first and then delegate to the Handler, while message methods pass
 * straight through. The default listener logs both traces and reports them through the
 * ReportEventToServerListener found in ListenerManager.
 */
package com.alipay.mobile.artvc.utilities;

import android.os.Handler;
import android.os.Message;

import com.alipay.mobile.artvc.client.ReportEventToServerListener;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.utils.ToolSet;

import java.util.HashMap;

public class HandlerWrapper {
    private static final String TAG = "HandlerWrapper";

    private String handlerName = "";
    /**
     * When true, each wrapped runnable captures an Exception at wrap time to serve as the
     * post-site stack.
     */
    private boolean enableBookStackInfo = true;
    private Handler handler = null;
    private OnHandlerWrapperCatchListener onCatchListener;

    public HandlerWrapper(Handler handler, OnHandlerWrapperCatchListener onCatchListener) {
        this.handler = handler;
        this.onCatchListener = onCatchListener;
        if (onCatchListener == null) {
            this.onCatchListener = new OnHandlerWrapperCatchListener() {
                @Override
                public void OnCatch(Throwable throwable, Throwable stackMsgInfo, HandlerWrapper self) {
                    super.printStack(throwable, stackMsgInfo, self);
                    super.reportExceptionToServer(throwable, stackMsgInfo);
                }
            };
        }
    }

    public void setEnableBookStackInfo(boolean enable) {
        enableBookStackInfo = enable;
    }

    public void setHandlerName(String name) {
        handlerName = name == null ? "" : name;
    }

    public Handler getHandler() {
        return handler;
    }

    public HandlerWrapperRunnable createRunnableWrapper(Runnable r) {
        // An already-wrapped runnable is returned unchanged, so the object that was posted can
        // later be passed to removeCallbacks.
        return (r instanceof HandlerWrapperRunnable)? (HandlerWrapperRunnable)r : doCreateRunnableWrapper(r);
    }

    public boolean post(Runnable r) {
        return handler.post(createRunnableWrapper(r));
    }

    public boolean postRunOnThread(Runnable r) {
        // When ToolSet.isOnHandlerThread says the caller is already on this handler's thread, the
        // runnable runs at once, still inside the wrapper's catch, and true is returned.
        if (ToolSet.isOnHandlerThread(this)) {
            createRunnableWrapper(r).run();
            return true;
        }
        else return post(r);
    }

    public boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(createRunnableWrapper(r), delayMillis);
    }

    /**
     * Takes the wrapper type because the Handler only holds wrapped runnables. Handler matches
     * callbacks by identity, so a raw Runnable would match nothing.
     */
    public final void removeCallbacks(HandlerWrapperRunnable r) {
        handler.removeCallbacks(r);
    }

    public final boolean sendMessageDelayed(Message msg, long delayMillis) {
        return handler.sendMessageDelayed(msg, delayMillis);
    }

    public final void removeMessages(int what) {
        handler.removeMessages(what);
    }

    public final void removeCallbacksAndMessages(Object token) {
        boolean isInstance = token instanceof Runnable;
        // A Runnable token must be a wrapper for the same reason. Other tokens, null included,
        // pass the check.
        ToolSet.assertTrue(!isInstance || (isInstance && token instanceof HandlerWrapperRunnable), "HanderWrapper.removeCallbacksAndMessages, token instanceof Runnable:" + isInstance);
        handler.removeCallbacksAndMessages(token);
    }

    public final boolean sendMessage(Message msg) {
        return handler.sendMessage(msg);
    }

    public void onCatch(String throwableMsg) {
        // Both throwables are created here, so the "post-site" trace is this call's own stack.
        onCatchListener.OnCatch(new Throwable(throwableMsg), new Throwable(), this);
    }

    public static abstract class OnHandlerWrapperCatchListener {
        ReportEventToServerListener reportEventToServerListener;

        public OnHandlerWrapperCatchListener() {
            // Looked up here and again at report time if still absent, so a reporter registered
            // after construction is still found.
            reportEventToServerListener = (ReportEventToServerListener)ListenerManager.getListenerByName(ReportEventToServerListener.class.getName());
        }

        protected void printStack(Throwable throwable, Throwable stackMsgInfo, HandlerWrapper self) {
            Log.E(TAG, "OnCatch:"+self.handlerName+":throwableMsg:"+throwable.getMessage());
            Log.E(TAG, "exception stack:");
            throwable.printStackTrace();
            String stack = "[Warning]OnCatch:"+throwable.getMessage()+"\n";
            stack += getAt(stackMsgInfo);
            Log.E(TAG, "at:"+stack);
        }

        protected void reportExceptionToServer(Throwable throwable, Throwable stackMsgInfo) {
            if(reportEventToServerListener == null) {
                reportEventToServerListener = (ReportEventToServerListener)ListenerManager.getListenerByName(ReportEventToServerListener.class.getName());
            }
            String stack = getFullAt(stackMsgInfo);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("errMsg", throwable.getMessage());
            params.put("at", "post:\n"+stack+"exception:\n"+getFullAt(throwable));
            // The params are built before this check, so the traces are printed even when no
            // reporter is registered. AssertionErrors are never sent.
            if(null == reportEventToServerListener) {
                return ;
            }
            if (!(throwable instanceof AssertionError)) {
                reportEventToServerListener.reportEventToServer(370, "HandlerWrapperOnCatch", params);
            }
        }

        private String getAt(Throwable stackMsgInfo) {
            String stack = "";
            if(stackMsgInfo != null) {
                Log.E(TAG, "post stack:");
                stackMsgInfo.printStackTrace();
                // Only the frame at index 2 of the wrap-time stack is kept, and only when the
                // trace has at least three frames. Otherwise the result is empty.
                if(stackMsgInfo.getStackTrace().length >= 3) {
                    stack += stackMsgInfo.getStackTrace()[2];
                }
            }
            return stack;
        }

        /**
         * Joins every frame of the trace, one per line. A null trace gives an empty string.
         */
        private String getFullAt(Throwable stackMsgInfo) {
            StringBuilder result = new StringBuilder();
            if(stackMsgInfo != null) {
                Log.E(TAG, "post stack:");
                stackMsgInfo.printStackTrace();
                StackTraceElement[] infos = stackMsgInfo.getStackTrace();
                for(StackTraceElement info : infos) {
                    result.append(info);
                    result.append("\n");
                }
            }
            return result.toString();
        }

        public abstract void OnCatch(Throwable throwable, Throwable stackMsgInfo, HandlerWrapper self);
    }

    public abstract class HandlerWrapperRunnable implements java.lang.Runnable {
        /**
         * The private constructor means only code inside HandlerWrapper can create instances, so
         * each one comes from doCreateRunnableWrapper.
         */
        private HandlerWrapperRunnable() {
        }
    }

    private HandlerWrapperRunnable doCreateRunnableWrapper(final Runnable r) {
        final Throwable stackMsgThrowable = enableBookStackInfo ? (new Exception()) : null;
        return new HandlerWrapperRunnable() {
            public void run() {
                try {
                    r.run();
                }
                catch (Throwable throwable) {
                    // Any throwable from the task, errors included, goes to the listener with the
                    // wrap-time trace. That trace is null when stack recording is off.
                    onCatchListener.OnCatch(throwable, stackMsgThrowable, HandlerWrapper.this);
                }
            }
        };
    }
}
