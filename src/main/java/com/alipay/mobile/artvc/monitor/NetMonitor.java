/*
 * Tracks the device's network state as the int given by AppCommonUtility.getCurrentState and
 * reports it to an optional listener. startMonitor reads the current state, registers a
 * connectivity receiver once, and always reports that state. The receiver reports only states that
 * differ from the last one, and stopMonitor unregisters the receiver and resets the stored state
 * to -1.
 */
package com.alipay.mobile.artvc.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.utilities.AppCommonUtility;
import com.alipay.mobile.artvc.utilities.ContextUtility;

/**
 * 网络监听类
 */
public class NetMonitor implements Monitor {

    private static final String 	TAG = "NetMonitor";
    private Context context;
    private APNetChangeListener listener;
    /**
     * Last reported state, compared against each broadcast; it starts at 1 and is set to -1 by
     * stopMonitor.
     */
    private int netWorkState = 1;
    private boolean isReceiverEffective;

    public NetMonitor(Context context) {
    	this(context, null);
    }
    public NetMonitor(Context context, APNetChangeListener listener) {
        this.context = context;
        this.listener = listener;
    }
    
    public void setNetworkChangeListener(APNetChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 网络监听回调
     */
    public interface APNetChangeListener {
        //网络变化回调
        void onNetWorkChanged(int state);
    }

    @Override
    public void startMonitor() {
        // The state is read through ContextUtility's context, while the receiver is registered
        // with the context passed to the constructor.
        netWorkState = AppCommonUtility.getCurrentState(ContextUtility.getContext());
        // The flag stops a second registration when startMonitor is called twice, and it stays
        // false while the context is null.
        if (!isReceiverEffective) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            if(context != null){
            	context.registerReceiver(connectionChangeReceiver, filter);
                isReceiverEffective = true;
            }
        }
        // Always reports, even if the state has not changed, so a listener gets the current state
        // at start.
        onNetWorkChanged(netWorkState);
        Log.D(TAG, "startMonitor state=" + netWorkState);
    }

    @Override
    public void stopMonitor() {
        if (isReceiverEffective && context != null) {
        	try{
        		context.unregisterReceiver(connectionChangeReceiver);
        	}catch(Exception e){
        		Log.E(TAG, "stopMonitor failed, " + e.getMessage());
        	}
            isReceiverEffective = false;
            netWorkState = -1;
        }
    }

    public BroadcastReceiver connectionChangeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent i) {
            if (context != null) {
                int state = AppCommonUtility.getCurrentState(context);
                Log.D(TAG, "onReceive state=" + state + ";laststate="
                        + netWorkState);
                // Suppresses repeats; for example, two broadcasts that both read state 1 after 1
                // was reported produce no callback.
                if (state != netWorkState) {
                    onNetWorkChanged(state);
                }
            } else {
                Log.E(TAG, "onReceive failed with context == null!");
            }
        }
    };

    private void onNetWorkChanged(int state) {
        netWorkState = state;
        if (listener != null) {
            listener.onNetWorkChanged(state);
        }
    }

}
