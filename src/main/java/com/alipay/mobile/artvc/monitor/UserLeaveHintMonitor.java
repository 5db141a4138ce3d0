/*
 * Spreads user leave and return events to a list of listeners and keeps a foreground flag.
 * onUserLeaveOrRetrun chooses moveToBackground or moveToForeground, which set the flag and notify
 * every non-null listener with the matching enum. isForeground asks ProcessFgBgWatcher when
 * ToolSet reports that it exists, and otherwise returns the flag. startMonitor and stopMonitor do
 * nothing, so events arrive only through onUserLeaveOrRetrun.
 */
package com.alipay.mobile.artvc.monitor;

import android.content.Context;

import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.utilities.ContextUtility;
import com.alipay.mobile.artvc.utils.ToolSet;

import java.util.ArrayList;
import java.util.List;

public class UserLeaveHintMonitor implements Monitor {

    public final static String TAG = "UserLeaveHintMonitor";
    
    public static final int USER_LEAVE = 0;
    public static final int USER_RETURN = 1;
    private ProcessFgBgWatcherWrapper.FgBgCallback fgBgCallback = null;
    
	/**
	 * Unsynchronized list; it can hold duplicates and nulls, and nulls are skipped when notifying.
	 */
	private List<APUserLeaveHintListener> listeners = new ArrayList<APUserLeaveHintListener>();
	
	
	public void onUserLeaveOrRetrun(UserLeaveConditionEnum enumType) {

		Log.I(TAG, "onUserLeaveOrRetrun type=" + enumType);
		// Any value other than USER_LEAVE, including null, is treated as a return.
		if (enumType == UserLeaveConditionEnum.USER_LEAVE) {
			// 用户离开
			
			Context context = ContextUtility.getContext();
			if (context != null) {
				
				try {
					// The context's class name is used only for logging; an exception thrown by a
					// listener is caught and logged here.
					moveToBackground(context.getClass().getName());
				} catch (Exception e) {
					Log.E(TAG, "onUserLeaveOrRetrun:moveToBackground:"+e.getMessage());
					e.printStackTrace();
				}
				
			}


		} else {
			// 用户返回
			
			Context context = ContextUtility.getContext();
			if (context != null) {
				
				try {
					moveToForeground(context.getClass().getName());
				} catch (Exception e) {
					Log.E(TAG, "onUserLeaveOrRetrun:moveToForeground:"+e.getMessage());
					e.printStackTrace();
				}
				
			}


		}

	}
	/**
	 * 用户离开或者返回回调类
	 */
	public interface APUserLeaveHintListener {
		void onUserLeaveOrReturn(UserLeaveConditionEnum enumType);

	}
	

	/**
	 * 设置监听器
	 * 
	 * @param listen
	 *            回调监听器
	 */
	public void setListener(APUserLeaveHintListener listen) {

		// Appends rather than replaces, so adding the same listener twice makes it notified twice
		// per event.
		listeners.add(listen);
	}
	
	/***
	 * 删除离开或者返回回调监听
	 * @param listen
	 */
	public void removeListener(APUserLeaveHintListener listen) {
		
		// Removes one occurrence, so a listener added twice must be removed twice.
		listeners.remove(listen);
	}
    
    @Override
    public void startMonitor() {
    }
    @Override
    public void stopMonitor() {
    }
    
    /**
     * Starts true, so the flag reports foreground until the first leave event.
     */
    private boolean isForeground = true;
    
    public void resetForegroud(boolean isForeground) {
        this.isForeground = isForeground;
    }
    public boolean isForeground() {
        if (!ToolSet.isProcessFgBgWatcherExists()) {
            // 没有SDK API 使用两个接口回调来判断
            return isForeground;
        } else {
            // 使用SDK 提供的API来判断前后台
            boolean ret = true;
            try {
                ret = ProcessFgBgWatcherWrapper.isProcessForeground();
                Log.I(TAG, "isForeground " + ret);
            } catch (Exception e) {
                Log.E(TAG, e.getMessage());
                e.printStackTrace();
            }
            return ret;
        }
        
    }
    
    private void moveToForeground(String activityName) {
        Log.I(TAG, "onMoveToForeground, activity = " + activityName
                + " context = " + ContextUtility.getContext());
        isForeground = true;
		// Listeners run on the caller's thread in the order they were added; an exception stops
		// the remaining notifications.
		for (APUserLeaveHintListener listener : listeners) {

			if (listener != null) {

				listener.onUserLeaveOrReturn(UserLeaveConditionEnum.USER_RETURN);
			}
		}
        
    }
    
    private void moveToBackground(String activityName) {
        Log.I(TAG, "onMoveToBackground, activity = " + activityName
                + " context = " + ContextUtility.getContext());
        isForeground = false;
		for (APUserLeaveHintListener listener : listeners) {

			if (listener != null) {

				listener.onUserLeaveOrReturn(UserLeaveConditionEnum.USER_LEAVE);
			}
		}
    }
    
}
