/*
 * Abstract, yet every method has a body that forwards to the shared Log class. So an empty
 * anonymous subclass, like the ones the factory creates, logs everything through Log. Overrides
 * can redirect single levels.
 */
package com.alipay.mobile.artvc.websocket.virtual;

import com.alipay.mobile.artvc.log.Log;

public abstract class WssLogcatInterface {
    public void info(String TAG,String info){
        Log.I(TAG,info);
    }

    public void verbose(String TAG,String content){
        Log.V(TAG,content);
    }


    public void debug(String TAG,String content){
        Log.D(TAG,content);
    }

    public void warn(String TAG,String content){
        Log.W(TAG,content);
    }

    /**
     * The Throwable variants log only getMessage, so stack traces are dropped. A null tr throws
     * NullPointerException.
     */
    public void warn(String TAG,Throwable tr){
        Log.W(TAG,tr.getMessage());
    }

    public void warn(String TAG,String content,Throwable tr){
        Log.W(TAG,content+", "+tr.getMessage());
    }

    public void error(String TAG,String content){
        Log.E(TAG,content);
    }

    public void error(String TAG,Throwable tr){
        Log.E(TAG,tr.getMessage());
    }

    public void error(String TAG,String content,Throwable tr){
        Log.E(TAG,content+", "+tr.getMessage());
    }


    public void printInfo(String TAG,String info){
        Log.I(TAG,info);
    }

    /**
     * Logs the throwable's message at info level, not error level.
     */
    public void printError(String TAG,Throwable e){
        Log.I(TAG,e.getMessage());
    }
}
