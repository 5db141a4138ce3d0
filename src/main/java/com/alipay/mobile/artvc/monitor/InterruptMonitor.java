/*
 * Turns phone call state changes into int interrupt codes for one listener. startMonitor registers
 * a receiver for outgoing-call and phone-state broadcasts, and the first such broadcast registers
 * a PhoneStateListener with TelephonyManager. From then on each call state change is mapped to a
 * code and passed to the listener. A second receiver maps alarm and reminder broadcasts to their
 * codes. stopMonitor drops the listener and ends both kinds of listening, while the static getters
 * read the current call state and fall back to the last state the listener saw.
 */
package com.alipay.mobile.artvc.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.utilities.ContextUtility;

public class InterruptMonitor implements Monitor {
    
    private static final String    TAG = "InterruptMonitor";
    // 中断通知类型
    // 电话通话开始
    public final static int ITRP_TYPE_PHONE_ON  = 0;
    // 电话通话结束
    public final static int ITRP_TYPE_PHONE_OFF = 1;
    // 闹钟
    public final static int ITRP_TYPE_ALARM     = 2;
    // 日程
    public final static int ITRP_TYPE_REMINDER  = 3;
    // 电话通话进行中
    public final static int ITRP_TYPE_PHONE_ING = 4;
    private static final String    ACTION_REMINDER = "android.intent.action.EVENT_REMINDER";   // 日程消息
    /**
     * The filter decides which alarm broadcasts are delivered, but onReceive matches them only by
     * the ALARM_ALERT suffix of the action.
     */
    private static final String[]  ACTIONS_ALARM   = { "com.android.deskclock.ALARM_ALERT",
        "com.android.alarmclock.ALARM_ALERT", "com.lge.clock.alarmclock.ALARM_ALERT",
        "com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT",
        "com.sonyericsson.alarm.ALARM_ALERT", "com.htc.android.worldclock.ALARM_ALERT",
        "com.htc.worldclock.ALARM_ALERT", "com.lenovomobile.deskclock.ALARM_ALERT",
        "com.cn.google.AlertClock.ALARM_ALERT",
        "com.htc.android.worldclock.intent.action.ALARM_ALERT",
        "com.lenovo.deskclock.ALARM_ALERT", "com.oppo.alarmclock.alarmclock.ALARM_ALERT",
        "com.zdworks.android.zdclock.ACTION_ALARM_ALERT" };
    
    // 电话服务管理器
    private TelephonyManager                mTelMgr                      = null;
    // 中断检测回调
    private APInterruptListener             mListener                    = null;
    /**
     * Alarm and reminder receiver; non-null means it is registered, so startBroadcastMonitor does
     * not register a second one.
     */
    private BroadcastReceiver               mReceiver;
    /**
     * When false, both startBroadcastMonitor and stopBroadcastMonitor return without doing
     * anything.
     */
    private boolean                         debug                        = true;
    /**
     * Kept so that stopMonitor can unregister the same receiver instance.
     */
    private BroadcastReceiver               phoneReceiver                = null;
    /**
     * 中断消息回调
     */
    public interface APInterruptListener {
        // 中断通知回调
        // 中断类型 ITRP_TYPE_PHONE_ON,ITRP_TYPE_PHONE_OFF,ITRP_TYPE_ALARM,ITRP_TYPE_REMINDER,ITRP_TYPE_PHONE_ING
        public void onInterrupt(int type);
    }
    
    /**
     * Holds a single listener, so a new call replaces the previous one; stopMonitor sets it back
     * to null.
     */
    public void setListener(APInterruptListener listener){
        this.mListener = listener;
    }
    /*
     * 开启中断监听*/
    public void startMonitor(){
        Log.I(TAG, "startMonitor");
        // Only call monitoring starts here; the alarm and reminder receiver is registered
        // separately by startBroadcastMonitor.
        startPhoneCallMonitor();
    }
    //是否是通话状态
    private static boolean isVarOnPhoneCall = false;
	
    /**
     * Returns true only for CALL_STATE_OFFHOOK, so a ringing call counts as not on a call. With no
     * context it logs and returns false without consulting the cached flag.
     */
    public static boolean isOnPhoneCall()
    {
    	Context context = ContextUtility.getContext();
    	if (context != null)
    	{
        	if (getPhoneState(ContextUtility.getContext()) == TelephonyManager.CALL_STATE_OFFHOOK) 
        	{
        		return true;
        	}
        	else 
        	{
        		return false;
        	}
    	}
    	else
    	{
    		Log.E(TAG, "isOnPhoneCall context==null");
    	}
    	
    	return false;
    }
    
    /**
     * The PhoneStateListener is not registered here but on the first call broadcast, so no call
     * state callbacks arrive until such a broadcast is received.
     */
    private void startPhoneCallMonitor() {
        
        IntentFilter phoneFilter = new IntentFilter(
                "android.intent.action.NEW_OUTGOING_CALL");
        phoneFilter.addAction("android.intent.action.PHONE_STATE");
        
        phoneReceiver = new BroadcastReceiver() {
            private boolean isListen = false;
            
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.I(TAG, "phone call onReceive, action = "
                        + intent.getAction());
                // isListen belongs to this receiver instance and is set only after listen
                // succeeds, so a missing TelephonyManager is retried on the next broadcast.
                if (!isListen) {
                    if (context != null) {
                        mTelMgr = (TelephonyManager) context
                                .getSystemService(Context.TELEPHONY_SERVICE);
                        if (mTelMgr != null) {
                            mTelMgr.listen(phoneStateListener,
                                    PhoneStateListener.LISTEN_CALL_STATE);
                            isListen = true;
                        }
                    } else {
                        Log.E(TAG, "onReceive failed with context = null");
                    }
                }
            }
            
        };
        
        // With no application context nothing is registered, and no call events will ever reach
        // the listener.
        if (ContextUtility.getContext() != null) {
            ContextUtility.getContext()
                    .registerReceiver(phoneReceiver, phoneFilter);
        }
    }
    
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            super.onCallStateChanged(state, phoneNumber);
            // The state is read again from TelephonyManager, and that value replaces the
            // callback's state when the two differ.
            int getState = getPhoneState(ContextUtility.getContext());
            Log.I(TAG, "onCallStateChanged, state = " + state
                    + ", phoneNumber = " + phoneNumber + " getState = "
                    + getState);
            if (getState != state) {
                Log.E(TAG, "state != getState");
                state = getState;
            }
            // The cached call flag is written only inside this branch, so getPhoneState's fallback
            // reflects the last change that was seen while a listener was set.
            if (mListener != null) {
                if (state == TelephonyManager.CALL_STATE_IDLE) {
                	isVarOnPhoneCall = false;
                    mListener.onInterrupt(ITRP_TYPE_PHONE_OFF);
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                	isVarOnPhoneCall = true;
                    mListener.onInterrupt(ITRP_TYPE_PHONE_ON);
                } else {
                    // Any remaining state, such as CALL_STATE_RINGING (1), is reported as
                    // ITRP_TYPE_PHONE_ING (4).
                    mListener.onInterrupt(ITRP_TYPE_PHONE_ING);
                }
            }
            
        }
        
    };
	
    /**
     * Returns TelephonyManager's call state. With a null context or an exception it falls back to
     * the cached flag, giving OFFHOOK when the flag is true and IDLE when it is false.
     */
    public static int getPhoneState(Context context) {
        
        try {
            if (context != null) {
                TelephonyManager telMgr = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                return telMgr.getCallState();
            } else {
                Log.E(TAG, "getPhoneState context==null");
            }
        } catch (Exception e) {
            Log.E(TAG, e.getMessage());
            e.printStackTrace();
        }
        
    	if (isVarOnPhoneCall) {
            return TelephonyManager.CALL_STATE_OFFHOOK;
    	}
    	else {
    		return TelephonyManager.CALL_STATE_IDLE;
    	}
    }
    
    /**
     * Registers the alarm and reminder receiver once; it returns early if a receiver already
     * exists.
     */
    private void startBroadcastMonitor() {
        if (mReceiver != null || !debug)
            return;
        
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REMINDER);
        for (String action : ACTIONS_ALARM)
            filter.addAction(action);
        
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mListener == null)
                    return;
                
                Log.D(TAG, "onReceive action=" + intent.getAction());
                // Any action ending in ALARM_ALERT counts as an alarm; the reminder action is
                // compared without regard to case.
                if (intent.getAction().endsWith("ALARM_ALERT")) {
                    // 闹钟消息
                    mListener.onInterrupt(ITRP_TYPE_ALARM);
                } else if (ACTION_REMINDER.equalsIgnoreCase(intent
                        .getAction())) {
                    // 日程消息
                    mListener.onInterrupt(ITRP_TYPE_REMINDER);
                }
                
            }
        };
        
        if (ContextUtility.getContext() != null) {
            ContextUtility.getContext()
                    .registerReceiver(mReceiver, filter);
        }
    }
    
    /**
     * Unregisters the alarm receiver and clears it, so a later startBroadcastMonitor can register
     * a new one.
     */
    private void stopBroadcastMonitor() {
        if (!debug)
            return;
        if (mReceiver != null) {
            
            if (ContextUtility.getContext() != null) {
                ContextUtility.getContext()
                    .unregisterReceiver(mReceiver);
            }
            mReceiver = null;
        }
    }
    
    /*
     * 停止中断检测*/
    public void stopMonitor() {
        Log.V(TAG, "stopMonitor");
        // Clearing the listener first makes any callback that still arrives skip its notification,
        // because both receivers and the call listener check for null.
        if(mListener != null){
        	mListener = null;
        }
        
        if (phoneReceiver != null && ContextUtility.getContext() != null) {
            // unregisterReceiver throws for a receiver that is not registered, for example when
            // stopMonitor runs twice, so the error is only logged.
            try {
                ContextUtility.getContext().unregisterReceiver(phoneReceiver);
            } catch (Exception e) {
                Log.E(TAG, "unregisterReceiver failed, " + e.getMessage());
            }
        }
        // mTelMgr is set only after the first call broadcast; LISTEN_NONE stops the call state
        // callbacks.
        if (mTelMgr != null) {
            mTelMgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        
    }
}
