/*
 * Decides when a room's floating window is shown, and runs the overlay-permission check that must
 * finish before the window can appear. createOrJoinRoom checks the permission and moves
 * permissionCondition to PERMISSION_END or PERMISSION_NOT_SUPPORTED. It gets there at once, after
 * a confirm dialog, or after the user comes back from system settings through onAppResume.
 * Reaching PERMISSION_END fires the check listener, and when openWhenReady is true it opens the
 * window at once; otherwise onAppPause opens it and onAppResume closes it. leaveRoom closes the
 * window and releases the context and service. Config flags are bits of an Integer stored under
 * CONFIG_KEY.
 */
package com.alipay.mobile.artvc.utils.floating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.alipay.mobile.artvc.engine.FloatingWindowEventListener;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.utils.InfoManager;
import com.alipay.mobile.artvc.utils.floating.compatible.FloatingPermission;
import com.alipay.mobile.artvccore.R;

import java.util.List;

public class FloatingManager {

    protected static final String TAG = "AlipayArtvcFloatingManager.IMPL";

    public static final String CONFIG_KEY = "RTC_FW_OPEN_CONFIG_KEY";

    /**
     * Bit flags read from the CONFIG_KEY value: bit 0x01 makes isOpen report true, and bit 0x02
     * turns off asking the user for permission, so 0x03 means both.
     */
    public enum RtcFwConfig {
        ClOSE(0x00),
        OPEN(0x01),
        CLOSE_ACTIVELY_APPLY_FOR_PERMISSION(0x02),
        ;
        int value;

        RtcFwConfig(int in) {
            value = in;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 配置中心是否打开
     *
     * @param defaultVal 默认的返回值
     */
    public static boolean isOpen(boolean defaultVal) {
        Log.I(TAG, "isOpen:" + defaultVal);

        String key = CONFIG_KEY;
        // Any value that is not an Integer, including a missing one, falls through to defaultVal.
        Object value = InfoManager.getInstance().get(key);
        if (value instanceof Integer) {
            boolean result;
            // Only bit 0x01 is tested, so a stored 3 gives 3 & 1 = 1 and true, while a stored 2
            // gives 0 and false.
            if ((((Integer)value).intValue() & RtcFwConfig.OPEN.value) != 0) {
                result = true;
            } else {
                result = false;
            }
            Log.I(TAG, "isOpen=" + result);
            return result;
        } else {
            Log.I(TAG, "isOpen=defaultValue=" + defaultVal);
            return defaultVal;
        }
    }

    /**
     * 是否主动申请权限
     *
     * @param defaultVal 默认val
     *
     * @return 是否主动申请权限
     */
    private boolean isActivelyApplyForPermission(boolean defaultVal) {
        Log.I(TAG, "isActivelyApplyForPermission:" + defaultVal);

        String key = CONFIG_KEY;
        Object value = InfoManager.getInstance().get(key);
        if (value instanceof Integer) {
            boolean result;
            // The result is the inverse of the bit: a stored 1 gives 1 & 2 = 0, so asking is
            // allowed; a stored 2 or 3 gives a non-zero result and asking is skipped.
            if ((((Integer) value).intValue() & RtcFwConfig.CLOSE_ACTIVELY_APPLY_FOR_PERMISSION.value) == 0) {
                result = true;
            } else {
                result = false;
            }
            Log.I(TAG, "isActivelyApplyForPermission=" + result);
            return result;
        } else {
            Log.I(TAG, "isActivelyApplyForPermission=defaultValue=" + defaultVal);
            return defaultVal;
        }
    }

    /**
     * Set by onAppPause and cleared by onAppResume; the click handler relaunches the activity only
     * while this is true.
     */
    private boolean isAppBackground = false;

    /**
     * Guards createOrJoinRoom, leaveRoom, onAppResume and open, so each room session runs the
     * permission check once and the window never opens outside a room.
     */
    private boolean inRoom = false;

    /**
     * 是否一直开启
     */
    private boolean openWhenReady;

    /**
     * 权限状态
     */
    public enum PermissionCondition {
        /** 首次get权限 */
        PERMISSION_FIRST_CHECKED,
        /**
         * Set when the user confirms the dialog and is sent to system settings; the next
         * onAppResume treats the return as the end of the check.
         */
        PERMISSION_USER_IS_SETTING,
        /** 获取权限动作完成，不关注是否许可权限 ， */
        PERMISSION_END,
        /** 不支持 */
        PERMISSION_NOT_SUPPORTED;

        PermissionCondition() {
        }
    }

    /***
     * 获取权限开始标示位
     */
    PermissionCondition permissionCondition;

    /**
     * Last checked overlay permission; once it is NOT_SUPPORTED it is never checked again, so open
     * and close do nothing for this instance.
     */
    FloatingPermission.Permission permission;

    private Context context = null;
    private BeeFloatingWindowService service = null;
    /**
     * Stamped when the permission check ends, and handed to the service before each add.
     */
    private long baseTime = 0;
    private FloatingWindowEventListener floatingWindowEventListener = null;

    /**
     * Only a view click is acted on; every other window event is ignored.
     */
    OnFloatingStateChangedListener onFloatingStateChangedListener = new OnFloatingStateChangedListener() {
        @Override
        public void onAttachedToWindow(List<View> views, int window_width, int window_height) {

        }

        @Override
        public void onUserAction(List<View> views, FloatingParams.UserAction action) {
            if(action == FloatingParams.UserAction.VIEW_CLICKED) {
                Log.I(TAG,"floatingWindow onClicked");

                // A listener given by the last onAppPause takes over the click entirely.
                if (floatingWindowEventListener != null) {
                    floatingWindowEventListener.onClick();

                } else {
                    if (isAppBackground) {
                        // Relaunches the activity class of context, which requires context to be
                        // an Activity because of the cast; NEW_TASK lets it start from an overlay
                        // click, and with the launcher category and RESET_TASK_IF_NEEDED it acts
                        // like tapping the app icon.
                        Intent intent = new Intent(context, ((Activity) context).getClass());
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.setAction(Intent.ACTION_MAIN);//行为
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        context.startActivity(intent);
                    } else {
                        Log.I(TAG, "isAppBackground=false,onUserAction.onClick:do noting");
                    }
                }
            }
        }

        @Override
        public void onMove(int abs_x, int abs_y) {

        }

        @Override
        public void onChangeWindowSize(List<View> views, boolean larger) {

        }

        @Override
        public void onBackground(List<View> views, boolean background) {

        }

        @Override
        public void onAttachedError(List<View> views, Throwable fw_err) {

        }

        @Override
        public void onPostDetachFromWindow(List<View> views, FloatingParams.RemovedReason reason) {

        }

        @Override
        public void onPreDetachFromWindow(List<View> views, FloatingParams.RemovedReason reason) {

        }
    };


    /**
     * 权限检查结束
     * 回调
     */
    public interface OnFloatingPermissionCheckListener {

        void onCheckEnd();
    }

    /**
     * Notified once the check reaches PERMISSION_END or PERMISSION_NOT_SUPPORTED; replaced on
     * every createOrJoinRoom.
     */
    OnFloatingPermissionCheckListener onFloatingPermissionCheckListener = null;

    public FloatingManager(Context _context, boolean _openWhenReady) {
        Log.I(TAG,"SystemVersion: " + Build.VERSION.RELEASE + " SystemModel: " + Build.MODEL + " DeviceBrand: "+Build.BRAND);
        //是否一直开启
        Log.I(TAG,"_openWhenReady = "+_openWhenReady);
        this.openWhenReady = _openWhenReady;
        this.context = _context;

        // First check; a NOT_SUPPORTED result here makes createOrJoinRoom skip the recheck and the
        // service lookup.
        permission = checkPermission();
    }

    /**
     * Called only from leaveRoom after close, because close needs the service that this sets to
     * null.
     */
    private void destroy() {
        this.context = null;
        if (this.service != null) {
            this.service.destroy();
            this.service = null;
        }
    }

    /**
     * 加房间、创房间，开启悬浮窗
     * @param listener 监听权限检查结束
     */
    public void createOrJoinRoom(OnFloatingPermissionCheckListener listener, Context context) {
        Log.I(TAG,"createOrJoinRoom");
        // A repeated call still fires the listener at once so the caller is not left waiting, but
        // it starts no new check.
        if (inRoom) {
            Log.E(TAG, "already in room , do nothing");
            if (listener != null) {
                listener.onCheckEnd();
            }
            return;
        }
        inRoom = true;
        // This context replaces the constructor's and is used for permission checks, the dialog
        // and the click relaunch.
        this.context = context;

        // Rechecks because the user may have granted or revoked the permission since construction;
        // the service is fetched only when none is held yet.
        if (permission != FloatingPermission.Permission.NOT_SUPPORTED) {
            permission = checkPermission();
            changePermissionStatusTo(PermissionCondition.PERMISSION_FIRST_CHECKED);
            if (service == null) {
                service = BeeFloatingWindowService.getInstance(context);
            }
        }

        this.onFloatingPermissionCheckListener = listener;

            if (onFloatingPermissionCheckListener == null) {
                Log.E(TAG,"FloatingManager().listener == null");
            }

            // OK ends the check at once. NO_PERMISSION asks through a dialog unless config bit
            // 0x02 is set, in which case the check ends without permission. Any other result
            // counts as not supported.
            if (permission == FloatingPermission.Permission.OK) {
                permissionGetEnd();
            } else if (permission == FloatingPermission.Permission.NO_PERMISSION) {
                boolean allowActivelyApply = isActivelyApplyForPermission(true);
                if (allowActivelyApply) {
                    //由开关判断是否 主动申请权限
                    getPermissionWithConfirm();
                } else {
                    changePermissionStatusTo(PermissionCondition.PERMISSION_END);
                }
            }  else {
                changePermissionStatusTo(PermissionCondition.PERMISSION_NOT_SUPPORTED);
            }
    }

    public void leaveRoom() {
        Log.I(TAG,"leaveRoom() openWhenReady="+ openWhenReady);
        if (!inRoom) {
            Log.E(TAG,"not in room , do nothing");
            return;
        }
        // Cleared before close, so any later call to open returns false.
        inRoom = false;
        close();
        destroy();
    }

    /** app回前台时调用 */
    public void onAppResume() {
        Log.I(TAG,"onAppResume," + "permissionCondition = "+permission +" openWhenReady = " + openWhenReady);
        if (!inRoom) {
            Log.I(TAG,"inRoom == false , do nothing");
            return;
        }
        isAppBackground = false;

        // Coming back from settings ends the check, which opens the window right away if
        // openWhenReady is true.
        if (permissionCondition == PermissionCondition.PERMISSION_USER_IS_SETTING) {
            //用户从权限设置页返回，结束权限获取
            permissionGetEnd();
        } else if (permissionCondition == PermissionCondition.PERMISSION_END) {
            // Without openWhenReady the window is shown only while the app is in the background,
            // so it is removed on return.
            if (!openWhenReady) {
                close();
            }
        }
    }

    /** app进入后台时调用 */
    public void onAppPause(FloatingWindowEventListener listener) {
        Log.I(TAG,("onAppPause,") + "permissionCondition = "+permissionCondition+" openWhenReady = " + openWhenReady + " listener=" + listener);
        this.floatingWindowEventListener = listener;
        isAppBackground = true;
        // Before the check has ended nothing opens here, since the state is still FIRST_CHECKED or
        // USER_IS_SETTING.
        if (permissionCondition == PermissionCondition.PERMISSION_END) {
            if (!openWhenReady) {
                open();
            }
        }
    }

    private synchronized boolean close() {
        Log.I(TAG,"close()");
        // Returns false without touching the service when the permission is unsupported or after
        // destroy; otherwise it returns the result of removing the view with reason USER.
        if (permission == FloatingPermission.Permission.NOT_SUPPORTED || service == null) {
            Log.D(TAG,"permission not supported or service==null.Do not close. permission="+permission+" service="+service);
            return false;
        }
        return service.removeFromWindow(FloatingParams.RemovedReason.USER);
    }

    private synchronized boolean open() {
        Log.I(TAG,"open()");

        if (!inRoom) {
            Log.I(TAG,"inRoom==false,do not open");
            return false;
        }

        //权限不支持，永远不显示悬浮窗
        if (permission == FloatingPermission.Permission.NOT_SUPPORTED) {
            Log.D(TAG,"permission not supported.Do not open");
            return false;
        }
        Log.D(TAG,"checkPermission()");

        // 支持的情况下需要重新检查，重新判断是否由权限
        permission = checkPermission();
        Log.D(TAG,"permission="+permission);

        boolean ok = (permission == FloatingPermission.Permission.OK);

        if (ok) {
            service.setBaseTime(baseTime);
            // Docks on the right; Tool.get_dp turns 118 by 166 into pixels, for example 177 by 249
            // at density 3.
            return service.addToWindow(context, FloatingParams.FloatingPosition.RIGHT, Tool.get_dp(59*2), Tool.get_dp(83*2), onFloatingStateChangedListener);
        }

        return false;
    }

    /** 获取权限结束（失败和成功都结束） */
    private final void permissionGetEnd() {
        Log.I(TAG,"permissionGetEnd");
        changePermissionStatusTo(PermissionCondition.PERMISSION_END);
    }

    /** 权限状态发生切换 */
    private synchronized void changePermissionStatusTo(PermissionCondition status) {
        Log.I(TAG,"changePermissionStatusTo:"+status);
        // The state is stored before the side effects, so the callbacks fired below already see
        // the new value.
        permissionCondition = status;
        switch (status) {
            //获取权限动作成功
            case PERMISSION_END: {
                // PERMISSION_END is the only state that may open the window here, and only when
                // openWhenReady is true.
                baseTime = System.currentTimeMillis();
                if (onFloatingPermissionCheckListener != null) {
                    onFloatingPermissionCheckListener.onCheckEnd();
                }
                if (openWhenReady) {
                    open();
                }
            }
            break;
            //权限不支持
            case PERMISSION_NOT_SUPPORTED: {
                // Not supported also ends the check for the caller, but never opens a window.
                baseTime = System.currentTimeMillis();
                if (onFloatingPermissionCheckListener != null) {
                    onFloatingPermissionCheckListener.onCheckEnd();
                }
            }
            default:
                break;
        }
        Log.D(TAG,"PermissionCondition（change to）:"+permissionCondition);
    }

    private FloatingPermission.Permission checkPermission() {
        // Uses whichever context is set at call time, so the result follows the last context
        // given.
        return FloatingPermission.checkFloatingWindowPermission(context);
    }


    private void getPermissionAction() {
        // Opens the system overlay-permission page for this app's package; NEW_TASK is set because
        // context need not be an Activity.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
        Log.I(TAG,"getPermissionAction END");
    }

    /**
     * Each button path changes state: confirm moves to USER_IS_SETTING, while decline, dismiss or
     * any exception while building or showing the dialog ends the check, so the listener is still
     * notified.
     */
    private void getPermissionWithConfirm() {
        Log.I(TAG,"getPermissionWithConfirm(), showPermissionDialog, ");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        try
        {
            String title = context.getString(R.string.str_request_permission_title);
            String description = context.getString(R.string.str_reqeust_floating_window_permission_desc);
            String positiveButton = context.getString(R.string.str_yes );
            String negativeButton = context.getString( R.string.str_no);

            builder.setTitle(title);
            builder.setMessage(description);
            builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.I(TAG,"permission builder click comfirm,goto get permission");
                    // The state must change before leaving for settings, so that the next
                    // onAppResume recognises the return.
                    changePermissionStatusTo(PermissionCondition.PERMISSION_USER_IS_SETTING);
                    getPermissionAction();
                }
            });

            builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.I(TAG,"permission builder click cancel,goto GetEnd");
                    permissionGetEnd();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Log.I(TAG,"permission builder click cancel,goto GetEnd");
                    permissionGetEnd();
                }
            });
            Log.I(TAG,"Confirm.show()");
            builder.show();
            Log.I(TAG,"Confirm.show() end");
        }catch(Exception e)
        {
            Log.E(TAG,e.getMessage());
            e.printStackTrace();
            Log.I(TAG,"permission builder fatal exception Error ,goto GetEnd");
            permissionGetEnd();
        }

    }

}
