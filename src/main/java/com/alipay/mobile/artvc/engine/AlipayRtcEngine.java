/*
 * Provides a single process-wide real-time audio/video engine. Almost every public method logs its
 * arguments and forwards to one ARTVCManager, while three listener objects carry the manager's
 * events back the other way. getInstance creates or reuses the single instance under a lock, picks
 * the signaling server and may pre-connect. destroy tears state down, so that getOnlyInstance
 * reports no live engine. Manager events are posted onto the handler given to
 * setRtcListenerAndHandler, and each posted task checks its target listener again before calling
 * it. Mutable event payloads reach listeners as copy() results.
 */
package com.alipay.mobile.artvc.engine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.client.ARTVCView;
import com.alipay.mobile.artvc.client.AudioListener;
import com.alipay.mobile.artvc.client.RemoteUserEventListener;
import com.alipay.mobile.artvc.client.UnpublishFinishListener;
import com.alipay.mobile.artvc.client.UnsubscribeFinishListener;
import com.alipay.mobile.artvc.config.ConfigManager;
import com.alipay.mobile.artvc.config.MpaasConfig;
import com.alipay.mobile.artvc.config.WssGrayConfig;
import com.alipay.mobile.artvc.constants.PublishEventCode;
import com.alipay.mobile.artvc.constants.PublishVideoSource;
import com.alipay.mobile.artvc.constants.SubscribeEventCode;
import com.alipay.mobile.artvc.constants.VideoProfile;
import com.alipay.mobile.artvc.dragonfly.transfer.DeviceRegisterReq;
import com.alipay.mobile.artvc.dragonfly.transfer.DragonflyEventListener;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.log.Logger;
import com.alipay.mobile.artvc.manager.ARTVCEventExtendListener;
import com.alipay.mobile.artvc.manager.ARTVCEventListener;
import com.alipay.mobile.artvc.manager.ARTVCManager;
import com.alipay.mobile.artvc.manager.AudioListenerImpl;
import com.alipay.mobile.artvc.params.AlipayRtcOptions;
import com.alipay.mobile.artvc.params.CreateRoomParams;
import com.alipay.mobile.artvc.params.FeedInfo;
import com.alipay.mobile.artvc.params.FgServiceParams;
import com.alipay.mobile.artvc.params.InviteInfo;
import com.alipay.mobile.artvc.params.InviteParams;
import com.alipay.mobile.artvc.params.JoinRoomParams;
import com.alipay.mobile.artvc.params.LocalAudioInfo;
import com.alipay.mobile.artvc.params.LocalVideoInfo;
import com.alipay.mobile.artvc.params.Msg4Receive;
import com.alipay.mobile.artvc.params.Msg4Send;
import com.alipay.mobile.artvc.params.Msg4SendDc;
import com.alipay.mobile.artvc.params.ParticipantInfo;
import com.alipay.mobile.artvc.params.ParticipantLeaveInfo;
import com.alipay.mobile.artvc.params.PublishConfig;
import com.alipay.mobile.artvc.params.RemoteAudioInfo;
import com.alipay.mobile.artvc.params.RemoteVideoInfo;
import com.alipay.mobile.artvc.params.ReplyOfInviteInfo;
import com.alipay.mobile.artvc.params.ReplyOfInviteParam;
import com.alipay.mobile.artvc.params.ReportEventMsg;
import com.alipay.mobile.artvc.params.ResultType;
import com.alipay.mobile.artvc.params.RoomInfo;
import com.alipay.mobile.artvc.params.RtcEnvCheckParam;
import com.alipay.mobile.artvc.params.RtcEnvCheckResult;
import com.alipay.mobile.artvc.params.ScreenCaptureServiceCfg;
import com.alipay.mobile.artvc.params.ServerType;
import com.alipay.mobile.artvc.params.SubscribeConfig;
import com.alipay.mobile.artvc.params.UnpublishConfig;
import com.alipay.mobile.artvc.params.UnsubscribeConfig;
import com.alipay.mobile.artvc.plugin.ArtvcViewPluginFactory;
import com.alipay.mobile.artvc.report.EmptyReporter;
import com.alipay.mobile.artvc.report.ReportInterface;
import com.alipay.mobile.artvc.statistic.RealTimeStatisticReport;
import com.alipay.mobile.artvc.statistic.StatisticInfoForDebug;
import com.alipay.mobile.artvc.statistic.global.SGRoomReporter;
import com.alipay.mobile.artvc.statistic.global.StatsGlobalReportManager;
import com.alipay.mobile.artvc.transfer.OpcmdsUtil;
import com.alipay.mobile.artvc.transfer.SignalSender;
import com.alipay.mobile.artvc.utilities.AppCommonUtility;
import com.alipay.mobile.artvc.utilities.Beta;
import com.alipay.mobile.artvc.utilities.ContextUtility;
import com.alipay.mobile.artvc.utilities.HandlerWrapper;
import com.alipay.mobile.artvc.utilities.Info;
import com.alipay.mobile.artvc.utilities.ListenerManager;
import com.alipay.mobile.artvc.utilities.Region;
import com.alipay.mobile.artvc.utilities.ServerAddressUtility;
import com.alipay.mobile.artvc.utils.ToolSet;
import com.alipay.mobile.artvc.websocket.WebSocketProcessor;
import com.alipay.mobile.common.logging.api.LoggerFactory;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.elsavia.RtpParameters;
import org.elsavia.ScreenCapturerAndroid;

/**
 * Public facade around ARTVCManager. The instance returned by getInstance may be a subclass
 * obtained by reflection. The listener and handler fields below belong to the caller and are
 * nulled by destroy, while manager lives as long as the object.
 */
public class AlipayRtcEngine {

    public static final String ENGINE_VERSION = "10.3.70::2023-09-18-14:56:06";
    private static final String TAG = "AlipayRtcEngine";
    /**
     * Lock shared by getInstance and getOnlyInstance, so creation, reuse and the liveness check of
     * the single engine do not interleave with each other.
     */
    private static final Object mutexObject = new Object();
    /**
     * The one engine for the process. It is volatile so getOnlyInstance can read it before taking
     * the lock and still see a fully constructed object. It is never set back to null in this
     * class; destroy only marks it as not alive.
     */
    private volatile static AlipayRtcEngine engine = null;
    /**
     * Wraps the caller's handler. Every forwarding path in the three bridge listeners posts
     * through it, so while it is null no event reaches any listener, including the IM, invite,
     * custom-publish and remote-user ones.
     */
    private HandlerWrapper eventHandler = null;
    /**
     * Only setDefaultServerAddr stores its sender here. The senders built by setServerAddr and
     * setServerAddrWithQuic are passed to the manager without being kept in this field.
     */
    private SignalSender signalSender = null;
    private AlipayRtcEngineEventListener engineEventListener = null;
    private AlipayRtcEngineEventExtendListener alipayRtcEngineEventExtendListener = null;
    private DragonflyEventListener dragonflyEventListener = null;
    /**
     * Created and registered with the ConfigManager singleton on the first createSignalSender call
     * of this instance, then reused by every later call.
     */
    private WssGrayConfig wssGrayConfig = null;
    private AlipayRtcEngineIMListener imListener = null;
    private AlipayRtcEngineInviteListener inviteListener = null;
    private AlipayRtcEngineCustomPublishListener customPublishListener = null;
    private AlipayRtcEngineRemoteUserEventListener alipayRtcEngineRemoteUserEventListener = null;
    /**
     * Thread started by setAudioTrackListener when no handler is given. It is kept so the next
     * call can quit it before starting or choosing another.
     */
    private HandlerThread audioTrackListenerThread = null;
    /**
     * Set true by each getInstance and false by the public destroy(). getOnlyInstance hides an
     * engine whose flag is false, even though the static reference still points at it.
     */
    private boolean isInstanceAlive = false;

    /**
     * Separator that may appear inside a uid passed to createRoom or joinRoom. When present, the
     * uid is split into the real uid and a server address by hasExtraServerAddr.
     */
    private static final String EXTRA_SERVER_TAG = "%##%";

    /**
     * Final and assigned in the constructor, so every null check on it in this class sees a
     * non-null manager for the whole life of the engine.
     */
    protected final ARTVCManager manager;

    /**
     * Java runs field initializers before this body. So artvcEventListener,
     * artvcEventExtendListener and remoteUserEventListener, though declared further down, are
     * already built when handed to the manager here. The constructor is protected so that a
     * subclass can be the object produced by createAlipayRtcEngineObject.
     */
    protected AlipayRtcEngine() {
        manager = new ARTVCManager(artvcEventListener);

        manager.setEventExtendListener(artvcEventExtendListener);

        manager.setRemoteUserEventListener(remoteUserEventListener);
        Log.I(TAG, "AlipayRtcEngine, viersion = " + ENGINE_VERSION);
    }

    @Deprecated
    public static AlipayRtcEngine getInstance(Context context) {
        // Same as getInstance(context, null). The default server address is used, no pre-connect
        // is started and no caller logger is installed.
        Log.I(TAG, "getInstance, context = " + context + ", viersion = " + ENGINE_VERSION);
        return getInstance(context, null);
    }

    /**
     * @param context 应用上下文
     * @param options 初始化配置
     * @return
     */
    public static AlipayRtcEngine getInstance(Context context, AlipayRtcOptions options) {

        // Order matters here. The logger is set first so the log lines below already go to it,
        // then biz names are recorded. Under the lock the engine is created once or, if it already
        // exists, torn down by destroy(false) and bound to the new context. A reused engine loses
        // its room, auto-publish/subscribe configs and every registered listener, so callers must
        // register listeners again after each call. A null options means the default server and no
        // pre-connect.
        if (options != null && options.logger != null) {
            setLoggerGloble(options.logger);
        } else {
            resetLogger();
        }

        Log.I(TAG, "getInstance, context = " + context + ", viersion = " + ENGINE_VERSION + ", options = " + options);

        if (options != null) {
            ToolSet.setBiz(options.bizName, options.subBiz);
        }

        synchronized (mutexObject) {
            StatsGlobalReportManager.onGetInstance();
            // First call: the context is stored before the engine is built, so anything the
            // construction reads from ContextUtility sees the new context.
            if (engine == null) {
                ContextUtility.setContext(context);
                engine = createAlipayRtcEngineObject();
                // The new manager installs its own logger; the caller's one is put back over it.
                if (options != null && options.logger != null) {
                    setLoggerGloble(options.logger);
                }
            } else {
                // Reuse path. destroy(false) clears the context inside it, so the context has to
                // be set again after it and not before. The logger the caller just installed
                // survives because reset is false.
                engine.destroy(false);
                ContextUtility.setContext(context);
            }
            // Records whether the caller named the server. Only then is the pre-connect below
            // allowed.
            boolean initServerAdrr = true;
            engine.isInstanceAlive = true;

            // An explicit address goes to a QUIC sender when isQuicAddr is set, and otherwise to
            // setServerAddr, which derives its flag from the address. With no address,
            // setDefaultServerAddr uses the address from AppCommonUtility.
            if (options != null && options.serverAddr != null) {
                if (options.isQuicAddr) {
                    engine.setServerAddrWithQuic(options.serverAddr);
                } else {
                    engine.setServerAddr(options.serverAddr);
                }
            } else {
                engine.setDefaultServerAddr();
                initServerAdrr = false;
            }

            // Options are handed to the manager even when null, after the server sender is in
            // place.
            engine.manager.setAlipayRtcOptions(options);

            StatsGlobalReportManager.getInstance().roomReporter.isPreBuild = 0;
            // 仅在显式指定服务器地址时预连接
            if (initServerAdrr && (options == null || (!options.disablePreConnect))) {
                // Example: options with serverAddr set and disablePreConnect false connect here.
                // Options with disablePreConnect true, or options without serverAddr, do not. With
                // options == null the default address is used, initServerAdrr is false, and no
                // pre-connect runs.
                engine.connectToServerIfcould();
            }
        }

        return engine;
    }

    private static AlipayRtcEngine createAlipayRtcEngineObject() {
        // Tries a static factory method, found by class name through reflection, and uses its
        // result only when it is a non-null AlipayRtcEngine. A missing class or method, an
        // exception from the call, a null result or an object of another type all fall back to a
        // plain AlipayRtcEngine. Catching Throwable also covers linkage errors such as
        // NoClassDefFoundError.
        Log.I(TAG, "createAlipayRtcEngineObject");
        Object mrtcEngineObject = null;
        try {
            Class<?> clazz = Class.forName("com.alipay.mobile.mrtcbiz.conference.MRTCBizManager");
            Method m = clazz.getMethod("createMRTCAlipayRtcEngine");
            mrtcEngineObject = m.invoke(null);
            if (mrtcEngineObject != null && mrtcEngineObject instanceof AlipayRtcEngine) {
                Log.I(TAG, "createAlipayRtcEngineObject success");
                return (AlipayRtcEngine)mrtcEngineObject;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.W(TAG, "MRTCAlipayRtcEngine not found with Class.forName exception");
        }
        return new AlipayRtcEngine();
    }

    public static AlipayRtcEngine getOnlyInstance() {
        // Never creates an engine. It returns null when none exists or when the existing one was
        // shut down by destroy(), whose flag is cleared before teardown. The volatile read happens
        // before the lock; the lock only orders the flag check against getInstance. The log line
        // is written only when returning null: alive stays null when no engine was ever made, and
        // is false when it was destroyed.
        AlipayRtcEngine ret = engine;
        synchronized (mutexObject) {
            Boolean alive = null;
            if (ret != null && !ret.isInstanceAlive) {
                ret = null;
                alive = false;
            }
            if (ret == null) {
                Log.I(TAG, "getOnlyInstance, context = " + ContextUtility.getContext()
                        + ", viersion = " + ENGINE_VERSION + " ,engine = " + ret
                        + ", alive=" + alive);
            }
        }
        return ret;
    }

    @Info("debug only")
    public static String getDebugInfo(String key) {
        // A null key makes the String switch throw NullPointerException. The fixed key returns its
        // constant without touching the manager. Any other key is answered by the manager, or by
        // an empty string when no engine exists yet.
        switch (key) {
            case "isMpaas":
                return "true";
            default:
                if (engine != null && engine.manager != null) {
                    return engine.manager.getDebugInfo(key);
                }
        }
        return "";
    }

    /**
     * 对于其他未公开可用的接口，在这里统一进行配置
     *
     * @param key   配置项目key
     * @param value 配置项目值
     */
    public void config(String key, Object value) {
        // The key and value are passed on unchanged. No key is checked here, so what each key
        // means is decided by the manager.
        Log.I(TAG, "cnofig-key=" + key + " value=" + value);
        manager.config(key, value);
    }

    /**
     * 订阅AudioTrack回调
     * @param listener
     * @param handler
     */
    public void setAudioTrackListener(AlipayRtcEngineAudioTrackListener listener, Handler handler) {
        Log.I(TAG, "setAudioTrackListener listener=" + listener);
        // Each call first quits the thread a previous call created, even when the caller now
        // supplies a handler, so at most one such thread exists per engine. A handler supplied by
        // the caller is not quit here.
        if (audioTrackListenerThread != null) {
            audioTrackListenerThread.quit();
            audioTrackListenerThread = null;
        }
        if (listener != null) {
            if (handler == null) {
                // The thread name suffix is the current millisecond clock modulo 10000. For
                // example, a clock value of 123456789 gives AudioTrackListener_6789. Names can
                // repeat across calls.
                HandlerThread thread = new HandlerThread("AudioTrackListener_"
                        + System.currentTimeMillis() % 10000);
                thread.start();
                audioTrackListenerThread = thread;
                handler = new Handler(thread.getLooper());
            }
            HandlerWrapper handlerWrapper = new HandlerWrapper(handler, null);
            listener.setHandlerWrapper(handlerWrapper);
            // The listener is stored in ListenerManager under the interface's class name. Passing
            // null removes the entry under that same key, so only one audio track listener is
            // addressed at a time.
            ListenerManager.registListenerByName(AlipayRtcEngineAudioTrackListener.class.getName(), listener);
        } else {
            ListenerManager.unregistListenerByName(AlipayRtcEngineAudioTrackListener.class.getName());
        }
    }

    @Deprecated
    public void setLogger(Logger logger) {
        // This writes the static Log logger, so it affects logging for the whole process and not
        // just this instance.
        setLoggerGloble(logger);
        Log.W(TAG, "@Deprecated setLogger, logger = " + logger);
    }

    private static void setLoggerGloble(Logger logger) {
        // Static, because getInstance calls it before any engine exists and again after the
        // manager is created.
        Log.setLogger(logger);
        Log.I(TAG, "setLoggerGloble done, logger = " + logger);
    }

    private static void resetLogger() {
    }

    /**
     * 允许引擎的日志按照debug方式打印（调试时使用）
     *
     * @param logger
     */
    @Beta
    public static void setDebugLogger(Logger logger) {
        // destroy() calls this with null during a full reset, so a debug logger set here does not
        // survive the public destroy.
        Log.I(TAG, "setDebugLogger, logger = " + logger);
        Log.setDebugLogger(logger);
    }

    /**
     * 设置结果回调函数
     *
     * @param engineEventListener 结果事件监听
     * @param handler             回调线程池
     */
    public void setRtcListenerAndHandler(AlipayRtcEngineEventListener engineEventListener,
                                         Handler handler) {
        // The handler is wrapped anew on each call, and this wrapper is the one target that every
        // bridge listener posts to. If this method is never called, IM, invite, custom-publish and
        // remote-user events are dropped as well. destroy clears both fields.
        Log.I(TAG, "setRtcListenerAndHandler, listener = " + engineEventListener + ", handelr = " + handler);
        this.engineEventListener = engineEventListener;
        this.eventHandler = new HandlerWrapper(handler, null);
    }

    public void setRtcEventExtendListener(AlipayRtcEngineEventExtendListener alipayRtcEngineEventExtendListener) {
        // Read only by artvcEventExtendListener. Its events also need the handler from
        // setRtcListenerAndHandler.
        Log.I(TAG, "setRtcEventExtendListener, listener = " + alipayRtcEngineEventExtendListener);
        this.alipayRtcEngineEventExtendListener = alipayRtcEngineEventExtendListener;
    }

    @Deprecated
    public void setDragonflyListener(DragonflyEventListener dragonflyEventListener) {
        // Only onRoomCode and onCurrentOnlineUsers read this field, and both drop their event when
        // it or the event handler is null.
        this.dragonflyEventListener = dragonflyEventListener;
    }

    private void destroy(boolean reset) {

        // Steps run in this order: the camera default and the raw audio listener are reset, then
        // the room is left. Next, auto-publish and auto-subscribe are overwritten with freshly
        // constructed configs, so the next room does not inherit the caller's settings. Only after
        // manager.clean are the listener fields nulled, so tasks already posted then see null
        // listeners and skip their callbacks.
        Log.I(TAG, "destroy");

        setBackCameraDefault(false);

        removeAlipayRtcEngineAudioListener();

        // Leaving the room before the configs are reset means the leave runs with the settings the
        // room was using.
        manager.leaveRoom();
        PublishConfig publishConfig = new PublishConfig();
        configAutoPublish(publishConfig);
        SubscribeConfig.Option option = new SubscribeConfig.Option();
        configAutoSubscribe(option);
        if (engine.manager != null) engine.manager.clean();
        eventHandler = null;
        engineEventListener = null;
        alipayRtcEngineEventExtendListener = null;
        dragonflyEventListener = null;
        imListener = null;
        inviteListener = null;
        customPublishListener = null;
        alipayRtcEngineRemoteUserEventListener = null;
        // Clearing the context here is why getInstance must set it again after calling
        // destroy(false).
        ContextUtility.setContext(null);
        // 清理设备方向旋转监听;
        if (ScreenCapturerAndroid.instance() != null) ScreenCapturerAndroid.instance().setRotationListener(null);

        // Only the public destroy() passes true. The reuse path in getInstance keeps the logger
        // the caller has just installed.
        if (reset)
        {
            resetLogger();
            setDebugLogger(null);
        }
    }

    /**
     * 销毁方法
     */
    public void destroy() {
        // The flag is cleared before teardown, so getOnlyInstance already reports no engine while
        // teardown runs. The static reference stays set, so the next getInstance reuses this
        // object through destroy(false).
        isInstanceAlive = false;
        destroy(true);
    }

    /**
     * 创建房间
     *
     * @param createRoomParams 参数列表
     */
    public void createRoom(CreateRoomParams createRoomParams) {
        // Null params are passed straight to the manager. Otherwise biz names are recorded, and a
        // uid of the form A%##%B is split: the engine switches to server B through setServerAddr,
        // and the caller's params object is changed in place to uid A. This happens before the
        // manager receives it, so the room is created over the new sender.
        Log.I(TAG, "createRoom, params = " + createRoomParams);

        if (createRoomParams != null) {
            ToolSet.setBiz(createRoomParams.bizName, createRoomParams.subBiz);

            ExtendedUid extendedUid = hasExtraServerAddr(createRoomParams.uid);
            if (extendedUid != null) {
                // uid中包含服务器地址
                setServerAddr(extendedUid.serverAddr);
                createRoomParams.uid = extendedUid.uid;
            }
        }

        manager.createRoom(createRoomParams);
    }

    /**
     * 加入房间
     *
     * @param joinRoomParams 参数列表
     */
    public void joinRoom(JoinRoomParams joinRoomParams) {
        // Same uid splitting as createRoom. The sender switch happens before the manager's
        // joinRoom, and the caller's JoinRoomParams keeps the shortened uid afterwards.
        Log.I(TAG, "joinRoom, params = " + joinRoomParams);

        if (joinRoomParams != null) {
            ToolSet.setBiz(joinRoomParams.bizName, joinRoomParams.subBiz);

            ExtendedUid extendedUid = hasExtraServerAddr(joinRoomParams.uid);
            if (extendedUid != null) {
                // uid中包含服务器地址
                setServerAddr(extendedUid.serverAddr);
                joinRoomParams.uid = extendedUid.uid;
            }
        }

        manager.joinRoom(joinRoomParams);
    }

    /**
     * 离开房间方法
     */
    public void leaveRoom() {
        Log.I(TAG, "leaveRoom");
        // Unlike destroy, this leaves the auto-publish/subscribe configs and every listener in
        // place, so the same engine can join again.
        manager.leaveRoom();
    }

    /**
     * 设备注册
     *
     * @param deviceRegisterReq 设备注册参数
     */
    public void doRegister(DeviceRegisterReq deviceRegisterReq) {
        Log.I(TAG, "doRegister, params = " + deviceRegisterReq);
        manager.doRegister(deviceRegisterReq);
    }

    /**
     * 扫码加入
     *
     * @param otcInfo 扫码返回的加入码
     */
    public void joinCode(String otcInfo) {
        Log.I(TAG, "joinCode, " + otcInfo);
        manager.joinCode(otcInfo);
    }

    /**
     * 邀请方法
     *
     * @param inviteParams 邀请参数
     * @return 任务ID
     */
    public String invite(InviteParams inviteParams) {
        Log.I(TAG, "invite, params = " + inviteParams);
        // The returned task id comes from the manager unchanged. Invitation callbacks reach
        // inviteListener only when setInviteListener and setRtcListenerAndHandler have both been
        // called.
        return manager.invite(inviteParams);
    }

    /**
     * 回复邀请方法
     */
    public void replyInvite(ReplyOfInviteParam replyOfInviteParam) {
        Log.I(TAG, "replyInvite, params = " + replyOfInviteParam);
        manager.replyInvite(replyOfInviteParam);
    }

    /**
     * 设置说入房间后是否自动发布订阅
     *
     * @param autoPublishEnable   enjoy建房后是否自动发布
     * @param autoSubscribeEnable 自动订阅
     */
    public void setAutoPublishSubscribe(boolean autoPublishEnable, boolean autoSubscribeEnable) {
        Log.I(TAG, "setAutoPublishSubscribe, autoPub = " + autoPublishEnable + ", autoSub = " + autoSubscribeEnable);
        // Only the two flags are set here; the configs come from configAutoPublish and
        // configAutoSubscribe. destroy does not call this method, so a reused engine keeps these
        // flags while its configs are reset.
        manager.setAutoPublishSubscribe(autoPublishEnable, autoSubscribeEnable);
    }

    public boolean isAutoPublish() {
        Log.I(TAG, "isAutoPublish");
        return manager.isAutoPublish();
    }

    public boolean isAutoSubscribe() {
        Log.I(TAG, "isAutoSubscribe");
        return manager.isAutoSubscribe();
    }

    /**
     * 配置自动发布options
     *
     * @param option 配置参数
     */
    public void configAutoPublish(PublishConfig option) {
        Log.I(TAG, "configAutoPublish, config = " + option);
        // A null option is ignored and the current config stays. The manager stores the result of
        // copy() rather than the caller's instance, so the caller can keep reusing its own object.
        if (option == null) {
            return;
        }
        manager.setAutoPublishConfig(option.copy());
    }

    /**
     * 配置自动订阅options
     *
     * @param option 配置参数
     */
    public void configAutoSubscribe(SubscribeConfig.Option option) {
        Log.I(TAG, "configAutoSubscribe, option = " + option);
        if (option == null) {
            return;
        }

        // Only options is filled. Every other field of the new SubscribeConfig keeps whatever its
        // constructor sets.
        SubscribeConfig subscribeConfig = new SubscribeConfig();
        subscribeConfig.options = option.copy();
        manager.setAutoSubscribeConfig(subscribeConfig);
    }

    /**
     * 获取当前的自动发布配置
     */
    public PublishConfig getCurrentAutoPublishConfig() {
        Log.I(TAG, "getCurrentAutoPublishConfig");
        // Hands out copy() of the stored config so the caller's object is not the manager's
        // instance. A null config from the manager is returned as null.
        PublishConfig config = manager.getCurrentAutoPublishConfig();
        if (config != null) {
            return config.copy();
        }
        return config;
    }

    /**
     * 发布
     *
     * @param publishConfig 推流参数
     */
    public void publish(PublishConfig publishConfig) {
        Log.I(TAG, "publish, config = " + publishConfig);
        manager.publish(publishConfig);
    }

    /**
     * 手动取消发布方法
     */
    public void unpublish(UnpublishConfig unpublishConfig) {
        Log.I(TAG, "unpublish, config = " + unpublishConfig);
        // The overload below also takes an UnpublishFinishListener; this one has no completion
        // callback of its own.
        manager.unpublish(unpublishConfig);
    }

    /**
     * 具备回调的取消发布方法
     */
    @Beta
    @Deprecated
    public void unpublish(UnpublishConfig unpublishConfig, UnpublishFinishListener listener) {
        Log.I(TAG, "unpublish, config = " + unpublishConfig + " listener = " + listener);
        manager.unpublish(unpublishConfig, listener);
    }

    /**
     * 订阅方法
     *
     * @param subscribeConfig 订阅参数
     */
    public void subscribe(SubscribeConfig subscribeConfig) {
        Log.I(TAG, "subscribe, config = " + subscribeConfig);
        manager.subscribe(subscribeConfig);
    }

    /**
     * 取消订阅
     *
     * @param unsubscribeConfig 取消订阅参数
     */
    public void unsubscribe(UnsubscribeConfig unsubscribeConfig) {
        Log.I(TAG, "unsubscribe, config = " + unsubscribeConfig);
        manager.unsubscribe(unsubscribeConfig);
    }

    /**
     * 带回调的取消订阅
     *
     * @param unsubscribeConfig 取消订阅参数
     */
    @Beta
    public void unsubscribe(UnsubscribeConfig unsubscribeConfig, UnsubscribeFinishListener listener) {
        Log.I(TAG, "unsubscribe, config = " + unsubscribeConfig + " listener = " + listener);
        // In this class, UnsubscribeFinishListener.onFinish is only called from
        // onUnsubscribeWithHandlerEvent. That path needs a handler from setRtcListenerAndHandler,
        // or the finish callbacks are dropped.
        manager.unsubscribe(unsubscribeConfig, listener);
    }

    /**
     * 停止推送本地视频
     *
     * @param id    本地视频，可以为null
     * @param muted 是否静音
     */
    public void muteLocalVideo(LocalVideoInfo id, boolean muted) {
        Log.I(TAG, "muteLocalVideo, info = " + id + ", muted = " + muted);
        // The info is passed as given, including null, which the javadoc above allows.
        manager.muteLocalVideo(id, muted);
    }

    /**
     * 全部本地静音
     *
     * @param muted 是否静音
     */
    public void muteAllLocalVideo(boolean muted) {
        Log.I(TAG, "muteAllLocalVideo, muted = " + muted);
        manager.muteAllLocalVideo(muted);
    }

    /**
     * 切换本地摄像头
     */
    public void switchCamera() {
        Log.I(TAG, "switchCamera");
        manager.switchCamera();
    }

    /**
     * 设置前置摄像头的 Mirror 是否展示为镜像
     *
     * @param enable true，展示为镜像，false，不展示为镜像
     */
    public void setEnableFrontCameraPreviewMirror(boolean enable) {
        Log.I(TAG, "setEnableFrontMirror enable=" + enable);
        manager.setEnableFrontMirror(enable);
    }

    /**
     * 设置启动后置摄像头（默认启动前置后置）
     *
     * @param enable true:启动后置，false:启动前置
     */
    public void setBackCameraDefault(boolean enable) {
        Log.I(TAG, "setBackCameraDefault " + enable);
        // destroy calls this with false, so a reused engine starts again with the default camera
        // choice.
        manager.setBackCameraDefault(enable);
    }

    /**
     * 停止接收远端视频
     *
     * @param id    远端视频，可以为null
     * @param muted 是否静音
     */
    public void muteRemoteVideo(RemoteVideoInfo id, boolean muted) {
        Log.I(TAG, "muteRemoteVideo, info = " + id + ", muted = " + muted);
        manager.muteRemoteVideo(id, muted);
    }

    public void muteAllRemoteVideo(boolean muted) {
        Log.I(TAG, "muteAllRemoteVideo, muted = " + muted);
        manager.muteAllRemoteVideo(muted);
    }

    /**
     * 停止推送本地语音
     *
     * @param id    本地语音，可以为null
     * @param muted 是否静音
     */
    public void muteLocalAudio(LocalAudioInfo id, boolean muted) {
        Log.I(TAG, "muteLocalAudio, info = " + id + ", muted = " + muted);
        manager.muteLocalAudio(id, muted);
    }

    /**
     * 全部本地静音
     *
     * @param muted 是否静音
     */
    public void muteAllLocalAudio(boolean muted) {
        Log.I(TAG, "muteAllLocalAudio, muted = " + muted);
        manager.muteAllLocalAudio(muted);
    }

    /**
     * 停止接收远端语音
     *
     * @param id    远端语音，可以为null
     * @param muted 是否静音
     */
    public void muteRemoteAudio(RemoteAudioInfo id, boolean muted) {
        Log.I(TAG, "muteRemoteAudio, info = " + id + ", muted = " + muted);
        manager.muteRemoteAudio(id, muted);
    }

    /**
     * 全部远端静音
     *
     * @param muted 是否静音
     */
    public void muteAllRemoteAudio(boolean muted) {
        Log.I(TAG, "muteAllRemoteAudio, muted = " + muted);
        manager.muteAllRemoteAudio(muted);
    }

    /**
     * 开启或关闭扬声器
     *
     * @param enable 是否开启
     */
    public void enableSpeaker(boolean enable) {
        Log.I(TAG, "enableSpeaker, enable = " + enable);
        manager.enableSpeaker(enable);
    }

    public void startCameraPreview() {
        Log.I(TAG, "startCameraPreview");
        // Preview events arrive as onCameraPreviewInfo, onCameraPreviewFirstFrame and
        // onCameraPreviewStop on engineEventListener.
        manager.startCameraPreview();
    }

    /**
     * 停止本地预览
     */
    public void stopCameraPreview() {
        Log.I(TAG, "stopCameraPreview");
        manager.stopPreview();
    }

    public List<ParticipantInfo> getRemoteUsers() {
        Log.I(TAG, "getRemoteUsers");
        // A null list from the manager is returned as null, not as an empty list, so callers must
        // handle both. Otherwise a new list of copies is built with null entries dropped. For
        // example, [u1, null, u2] yields [copy of u1, copy of u2].
        List<ParticipantInfo> userList = manager.getRemoteUsers();
        if (userList == null) {
            return null;
        }
        List<ParticipantInfo> copyList = new ArrayList<>();
        for (ParticipantInfo user : userList) {
            if (user != null) {
                copyList.add(user.copy());
            }
        }
        return copyList;
    }

    /**
     * 抓拍方法（一次）
     *
     * @param feedInfo 抓拍参数
     */
    public void snapshot(FeedInfo feedInfo) {
        Log.I(TAG, "snapshot, info = " + feedInfo);
        // A null feedInfo is ignored. When mediaSource is missing, it is derived from the tag
        // through ToolSet.StringToVideoSource and written back into the caller's object before the
        // manager sees it.
        if (feedInfo == null) {
            return;
        }
        if (feedInfo.mediaSource == null) {
            feedInfo.mediaSource = ToolSet.StringToVideoSource(feedInfo.getTag());
        }
        manager.snapshot(feedInfo);
    }

    /**
     * Android 权限回调方法（Activity中调用）
     *
     * @param requestCode  请求码
     * @param permissions  权限
     * @param grantResults 权限结果
     */
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        Log.I(TAG, "onRequestPermissionsResult: " + requestCode);
        manager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Deprecated
    public boolean isPreviewStarted(PublishVideoSource videoSource) {
        Log.I(TAG, "isPreviewStarted, videoSource = " + videoSource);
        return manager.isPreviewStarted(videoSource);
    }

    public void setServerType(ServerType type) {
        Log.I(TAG, "setServerType, type = " + type);
    }

    /**
     * 设置服务器地址
     *
     * @param serverAddr 服务器地址
     */
    public void setServerAddr(String serverAddr) {
        Log.I(TAG, "setServerAddr addr=" + serverAddr);
        // The isQuicAddr argument is derived from the address. When
        // ServerAddressUtility.convertServerType returns non-null, null is passed; otherwise false
        // is passed. The new sender replaces the manager's current one. The instance reporter's
        // callSetServerAddr flag is set both before and after the sender is created.
        StatsGlobalReportManager.getInstance().instanceReporter.callSetServerAddr = true;
        SignalSender signalSender = createSignalSender(serverAddr,
                ServerAddressUtility.convertServerType(serverAddr) != null ? null : false);
        StatsGlobalReportManager.getInstance().instanceReporter.callSetServerAddr = true;
        manager.setSignalSender(signalSender);
    }

    /**
     * 设置quic地址
     *
     * @param serverAddr quic地址
     */
    public void setServerAddrWithQuic(String serverAddr) {
        // Passes true for isQuicAddr. Unlike setServerAddr, it does not touch the instance
        // reporter's callSetServerAddr flag.
        SignalSender signalSender = createSignalSender(serverAddr, true);
        manager.setSignalSender(signalSender);
    }

    /**
     * 设置接口实现类
     *
     * @param reportInterface
     */
    public void setReportInterface(ReportInterface reportInterface) {
        if (manager != null) {
            // A null argument is replaced by an EmptyReporter, so the manager does not receive
            // null from this method.
            if (reportInterface == null) {
                reportInterface = new EmptyReporter();
            }
            manager.setReportInterface(reportInterface);
        }
    }

    /**
     * 发送消息
     *
     * @param msg
     */
    public void sendMessage(Msg4Send msg) {
        // Delivery results are reported to imListener through onMsgSend only when imListener and
        // the event handler are both set when the result arrives.
        if (manager != null) {
            manager.sendMessage(msg);
        }
    }

    /**
     * 发送数据通道消息
     * @param msg
     * @param feedInfo
     */
    public ResultType sendMessageWithDataChannel(Msg4SendDc msg, FeedInfo feedInfo) {
        // Returns the manager's ResultType to the caller directly. Incoming data-channel messages
        // come back separately through onDatachannelMsg on the extend listener.
        return manager.sendMessageWithDataChannel(msg, feedInfo);
    }

    /**
     * 发送数据通道消息
     * @param msg
     * @param videoSource
     */
    public ResultType sendMessageWithDataChannel(Msg4SendDc msg, PublishVideoSource videoSource) {
        // Same as the FeedInfo overload, but the stream is named by its video source.
        return manager.sendMessageWithDataChannel(msg, videoSource);
    }

    /**
     * 设置IM监听
     *
     * @param imListener 监听
     */
    public void setImListener(AlipayRtcEngineIMListener imListener) {
        // Read when IM events arrive. onMsgReceive and onMsgSend drop an event when this listener
        // or the event handler is null at that moment.
        this.imListener = imListener;
    }

    /**
     * 设置邀请监听
     *
     * @param inviteListener 监听
     */
    public void setInviteListener(AlipayRtcEngineInviteListener inviteListener) {
        // Read by onInviteNotify, onReplyOfInviteNotiry, onInviteResponse and onReplyResponse;
        // each drops its event while this is null.
        this.inviteListener = inviteListener;
    }

    /**
     * 自定义视频帧的监听，用于处理"PublishVideoSource.VIDEO_SOURCE_CUSTOM"类型
     *
     * @param customPublishListener 监听
     */
    public void setCustomPublishListener(AlipayRtcEngineCustomPublishListener customPublishListener) {
        // Read by the three onCustomPublishPreview callbacks of artvcEventListener.
        this.customPublishListener = customPublishListener;
    }

    /**
     * 自定义视频数据帧的接入方法
     *
     * @param data     数据帧
     * @param width    视频宽度
     * @param height   视频高度
     * @param rotation 视频旋转角度
     */
    public void pushCustomVideoData(byte[] data, int width, int height, int rotation) {
        if (manager != null) {
            // The frame buffer and its sizes go to the manager unchecked; width, height and
            // rotation are passed as given.
            manager.pushCustomVideoData(data, width, height, rotation);
        }
    }

    /**
     * 动态更新推流分辨率(支持运行时变化)
     * 横向/纵向分辨率按对应取大/小值 mapping
     *
     * @param videoProfile 具体分辨率
     * @param maxBitrate   最大码率，0表示不改变原有配置
     */
    public void updateVideoProfile(VideoProfile videoProfile, int maxBitrate) {
        Log.I(TAG, "updateVideoProfile, videoProfile = " + videoProfile + ", maxBitrate = " + maxBitrate);
        if (manager != null) {
            // The two-argument form always targets the camera source. Use the three-argument form
            // for other sources.
            manager.updateVideoProfile(videoProfile, maxBitrate, PublishVideoSource.VIDEO_SOURCE_CAMERA);
        }
    }

    /**
     * 动态更新推流分辨率(支持运行时变化)
     * 横向/纵向分辨率按对应取大/小值 mapping
     *
     * @param videoProfile 具体分辨率
     * @param maxBitrate   最大码率，0表示不改变原有配置
     * @param mediaSource 视频类型
     */
    public void updateVideoProfile(VideoProfile videoProfile, int maxBitrate, PublishVideoSource mediaSource) {
        Log.I(TAG, "updateVideoProfile, videoProfile = " + videoProfile + ", maxBitrate = " + maxBitrate + ", videoSource = " + mediaSource);
        if (manager != null) {
            // mediaSource is passed as given, including null.
            manager.updateVideoProfile(videoProfile, maxBitrate, mediaSource);
        }
    }

    /**
     * 注册QoS监听器
     * @param listener
     */
    public void setStaticListener(StatisticsListener listener) {
        Log.I(TAG, "setStaticListener listener=" + listener);
    }

    /**
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Deprecated
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.I(TAG, "onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode + "，data = " + data);
        if (manager != null) {
            manager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 切换退出前后台状态
     *
     * @param status
     */
    public void onUserLeaveOrReturn(int status) {
        Log.I(TAG, "onUserLeaveOrReturn, " + status);
        if (manager != null) {
            manager.onUserLeaveOrReturn(status);
        }
    }

    /**
     * 设置美颜级别
     *
     * @param feedInfo 流信息
     * @param level    美颜级别
     */
    public void setBeautyLevel(FeedInfo feedInfo, float level) {
        Log.I(TAG, "setBeautyLevel feedInfo=" + feedInfo + " level=" + level);
        if (manager != null) {
            manager.setBeautyLevel(feedInfo, level);
        }
    }

    /**
     * 设置背景图片
     *
     * @param feedInfo 流信息
     * @param image    动态替换背景图片，透视抠图的后台图
     */
    @Deprecated
    public void setBackgroundImage(FeedInfo feedInfo, Bitmap image) {
    }

    /**
     * 远端：设置背景图
     *
     * @param feedInfo
     * @param image
     */
    @Region("alipay")
    public void setRemoteBackgroundReplaceImage(FeedInfo feedInfo, Bitmap image) {
        Log.I(TAG, "setRemoteBackgroundReplaceImage feedInfo=" + feedInfo + " bitmap=" + image);
        if (manager != null) {
            manager.setBackgroundImage(feedInfo, image);
        }
    }

    /**
     * 远端：设置背景为特定颜色
     *
     * @param feedInfo
     * @param backgroundColor
     */
    @Region("alipay")
    public void setRemoteBackgroundReplaceColor(FeedInfo feedInfo, int backgroundColor) {
        Log.I(TAG, "setBackgroundReplaceColor feedInfo=" + feedInfo + " backgroundColor=" + backgroundColor);
        if (manager != null) {
            manager.setBackgroundReplaceColor(feedInfo, backgroundColor);
        }
    }

    /**
     * 远端：设置背景图虚化效果，必须先调用setBackgroundReplaceImage接口成功后，再调用此接口才能生效
     *
     * @param feedInfo
     * @param smoothing 取值范围[0.0f, 1.0f],其对应背景虚化程度为从无到模糊
     */
    @Region("alipay")
    public void setRemoteBackgroundReplaceSmoothing(FeedInfo feedInfo, float smoothing) {
        Log.I(TAG, "setSmoothing feedInfo=" + feedInfo + " smoothing=" + smoothing);
        if (manager != null) {
            manager.setSmoothing(feedInfo, smoothing);
        }
    }

    /**
     * 本地：设置背景图
     *
     * @param publishVideoSource
     * @param image
     */
    @Region("alipay")
    public void setLocalBackgroundReplaceImage(PublishVideoSource publishVideoSource, Bitmap image) {
        Log.I(TAG, "setLocalBackgroundReplaceImage publishVideoSource=" + publishVideoSource + " bitmap=" + image);
        if (manager != null) {
            manager.setLocalBackgroundImage(publishVideoSource, image);
        }
    }

    /**
     * 本地：设置背景为特定颜色
     *
     * @param publishVideoSource
     * @param backgroundColor
     */
    @Region("alipay")
    public void setLocalBackgroundReplaceColor(PublishVideoSource publishVideoSource, int backgroundColor) {
        Log.I(TAG, "setLocalBackgroundReplaceColor publishVideoSource=" + publishVideoSource + " backgroundColor=" + backgroundColor);
        if (manager != null) {
            manager.setLocalBackgroundColor(publishVideoSource, backgroundColor);
        }
    }

    /**
     * 本地：设置背景图虚化效果，必须先调用setBackgroundReplaceImage接口成功后，再调用此接口才能生效
     *
     * @param publishVideoSource
     * @param smoothing          取值范围[0.0f, 1.0f],其对应背景虚化程度为从无到模糊
     */
    @Region("alipay")
    public void setLocalBackgroundReplaceSmoothing(PublishVideoSource publishVideoSource, float smoothing) {
        Log.I(TAG, "setLocalBackgroundReplaceSmoothing publishVideoSource=" + publishVideoSource + " smoothing=" + smoothing);
        if (manager != null) {
            manager.setLocalSmoothing(publishVideoSource, smoothing);
        }
    }

    /**
     * 改变聚焦模式
     *
     * @param flag AUTO_MODE/FIXED_MODE
     */
    @Deprecated
    public void changeFocusMode(String flag) {
        if (manager != null) {
            manager.changeFocusMode(flag);
        }
    }

    /**
     * 删除原始音频数据观察器
     */
    public void removeAlipayRtcEngineAudioListener() {
        Log.I(TAG, "AlipayRtcEngineAudioListener");
        // Also run by destroy and by setAlipayRtcEngineAudioListener(null), so both leave the
        // manager without a raw audio listener.
        if (manager != null) {
            manager.removeAlipayRtcEngineAudioListener();
        }
    }

    /**
     * 设置原始音频数据观察器
     *
     * @param listener
     */
    public void setAlipayRtcEngineAudioListener(AlipayRtcEngineAudioListener listener, Handler handler) {
        Log.I(TAG, "setAlipayRtcEngineAudioListener listener=" + listener + " handler=" + handler);
        // A null listener means removal, and no thread is created.
        if (listener == null) {
            removeAlipayRtcEngineAudioListener();
            return;
        }

        if (manager == null) {
            return;
        }

        // hasDefaultHandler is passed along so the AudioListener knows the handler came from a
        // thread created here rather than from the caller.
        boolean hasDefaultHandler = false;
        // 如果handler为null创建一个子线程
        if (handler == null) {
            hasDefaultHandler = true;
            // Each call with a null handler starts another thread with this same name. This class
            // keeps no reference to the thread.
            HandlerThread thread = new HandlerThread("rtc_engine_audio_handler_default");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        // A fresh AudioListenerImpl is built on each call, and its engine-side listener is what
        // the manager receives.
        AudioListenerImpl instance = new AudioListenerImpl();
        AudioListener engineListener = instance.getEngineAudioListener();
        engineListener.setAudioListenerAndHandler(listener, handler, hasDefaultHandler);
        manager.setAudioListener(engineListener);
    }

    /**
     * 设置远端原始音频数据观察者
     *
     * @param listener
     */
    @Beta
    public boolean setRemoteAudioListener(AlipayRtcEngineAudioTrackListener listener, FeedInfo feedInfo) {
        Log.I(TAG, "setRemoteAudioListener listener=" + listener + " feedInfo=" + feedInfo);
        // Guarded by debug mode. Outside it, the call logs an error and returns false without
        // reaching the manager. Otherwise the result comes from the manager.
        if (!ToolSet.isDebugMod()) {
            Log.E(TAG, "cannot use Beta function!!!");
            return false;
        }

        if (manager != null) {
            return manager.setRemoteAudioListener(listener, feedInfo);
        }
        return false;
    }

    /**
     * 是否使用基于SDK内置算法的美颜和背景虚化
     *
     * @param useSmartAVProcessing 是否启用
     */
    @Region("mpaas")
    public void useSmartAVProcessing(boolean useSmartAVProcessing) {
        Log.D(TAG, "useSmartAVProcessing: enable=" + useSmartAVProcessing);
        // Writes a static field, so the setting applies process-wide and survives destroy and
        // later getInstance calls.
        MpaasConfig.useSmartAVProcessing = useSmartAVProcessing;
    }

    @Region("mpaas")
    public boolean isSmartAVProcessingSupported() {
        // The low-end-device check from the logging context is the only test. Every device not
        // flagged as low end reports support.
        if (LoggerFactory.getLogContext().isLowEndDevice()) {
            Log.D(TAG, "Smart AV processing is off for low end devices");
            return false;
        }

        return true;
    }

    /**
     * 是否支持内置美颜（未启用不能使用美颜）
     *
     * @return true-支持，false-不支持
     */
    @Region("mpaas")
    public boolean isBeautySupported(FeedInfo feedInfo) {
        // feedInfo is not consulted. The answer depends only on the static flag and the device
        // check.
        return MpaasConfig.useSmartAVProcessing && isSmartAVProcessingSupported();
    }

    /**
     * 是否支持虚拟背景（未启用不能使用虚拟背景）
     *
     * @return true-支持，false-不支持
     */
    @Region("mpaas")
    public boolean isVirtualBackgroundSupported(FeedInfo feedInfo) {
        // The static flag and device support are checked first; only then does the manager decide
        // for the given feed.
        if (!MpaasConfig.useSmartAVProcessing || !isSmartAVProcessingSupported()) {
            return false;
        }

        if (manager != null) {
            return manager.isVirtualBackgroundSupported(feedInfo);
        }
        return false;
    }

    public void setRemoteUserEventListener(AlipayRtcEngineRemoteUserEventListener alipayRtcEngineRemoteUserEventListener) {
        Log.I(TAG, "setRemoteUserEventListener listener=" + alipayRtcEngineRemoteUserEventListener);
        // destroy nulls this field, so it must be set again after each getInstance.
        this.alipayRtcEngineRemoteUserEventListener = alipayRtcEngineRemoteUserEventListener;
    }

    /**
     * Receives remote-user events from the manager and posts them to the caller's handler. Only
     * types 300 to 599 and 3001 to 4000 pass. For example, 450 and 3001 are forwarded, while 299,
     * 600 and 4001 are dropped. The handler and the listener must both be set when the event
     * arrives.
     */
    private RemoteUserEventListener remoteUserEventListener = new RemoteUserEventListener() {
        @Override
        public void onEvent(int type, String msg, Map desc) {
            Log.I(TAG, "remoteUserEventListener.onEvent type=" + type + " msg=" + msg + " extra=" + desc);
            // 只转发远端用户相关的事件区间
            if ((type >= 300 && type <= 599) || (type >= 3001 && type <= 4000)) {
                if (eventHandler != null && alipayRtcEngineRemoteUserEventListener != null) {
                    eventHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.I(TAG, "remoteUserEventListener.onEvent inner type=" + type + " msg=" + msg + " extra=" + desc);
                            // Re-checked inside the task because destroy can null the listener
                            // after the post and before the task runs.
                            if (alipayRtcEngineRemoteUserEventListener != null) {
                                alipayRtcEngineRemoteUserEventListener.onEvent(type, msg, desc);
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * 远端视频发送控制, 默认远端发送流优先级为BALANCED
     *
     * @param videoSource                     视频类型
     * @param degradationPreferenceMode 远端视频发送优先级Mode
     */
    public void setPublishVideoDegradationPreference(PublishVideoSource videoSource,
                                                     int degradationPreferenceMode) {
        // A null source is dropped before the mode is checked.
        Log.I(TAG, "setPublishVideoDegradationPreference publishVideoSource=" + videoSource + " degradationPreference=" + degradationPreferenceMode);
        if (videoSource == null) {
            return;
        }
        // Only the int values of the three RtpParameters.DegradationPreference constants BALANCED,
        // MAINTAIN_FRAMERATE and MAINTAIN_RESOLUTION are accepted. Any other int is logged as
        // invalid and does not reach the manager.
        if (degradationPreferenceMode != RtpParameters.DegradationPreference.BALANCED.value
                && degradationPreferenceMode != RtpParameters.DegradationPreference.MAINTAIN_FRAMERATE.value
                && degradationPreferenceMode != RtpParameters.DegradationPreference.MAINTAIN_RESOLUTION.value) {
            Log.W(TAG, "setPublishVideoDegradationPreference:degradationPreference invalid");
            return;
        }

        if (manager != null) {
            manager.setPublishVideoDegradationPreference(videoSource, degradationPreferenceMode);
        }
    }

    public void enableVideoSend(LocalVideoInfo info, boolean needSend) {
        Log.I(TAG, "enableVideoSend info=" + info + " enable=" + needSend);
        // A null info returns without reaching the manager.
        if (info == null) return;

        if (manager != null) {
            manager.enableVideoSend(info, needSend);
        }
    }

    /**
     * 查看视频类型推流的发送优先级模式
     *
     * @param videoSource 视频类型
     * @return
     */
    public int getPublishVideoDegradationPreference(PublishVideoSource videoSource) {
        Log.I(TAG, "getPublishVideoDegradationPreference publishVideoSource=" + videoSource);
        // -1 is returned only when there is no manager. With a manager, its own value is returned
        // unchanged.
        if (manager != null) {
            return manager.getPublishVideoDegradationPreference(videoSource);
        }
        return -1;
    }

    /**
     * 支持前台功能
     *
     * @param params
     */
    public void configFgService(FgServiceParams params) {
        Log.I(TAG, "configFgService params=" + params);
        if (manager != null) {
            manager.configFgService(params);
        }
    }

    /**
     * 设置自定义堆栈插件
     *
     * @param plugin
     */
    public void setArtvcViewPluginFactory(ArtvcViewPluginFactory plugin) {
        Log.I(TAG, "setArtvcViewPluginFactory plugin=" + plugin);
        if (manager != null) {
            // The plugin factory is handed to the manager as its camera capture plugin.
            manager.setCameraCapturePlugin(plugin);
        }
    }

    /**
     * 自定义透传能力
     * @param jsonObject
     * @return Long requestId
     */
    @Region("mpaas")
    public Long customRawRequest(int opcmd, JSONObject jsonObject) {
        Log.I(TAG, "customRawRequest opcmd=" + opcmd + " jsonObject=" + jsonObject);
        // An opcmd that OpcmdsUtil already knows is rejected with null, so a custom request cannot
        // reuse a built-in command.
        if (OpcmdsUtil.isOpcmdExist(opcmd)) {
            Log.E(TAG, "customRawRequest:opcmd exist");
            return null;
        }

        // The Long from the manager is the request id, and it is returned unchanged.
        // onCustomRawResp on the extend listener carries a requestId together with the opcmd and
        // payload.
        if (manager != null) {
            return manager.customRawRequest(opcmd, jsonObject);
        }
        return null;
    }

    /**
     * 监听FloatingWindow点击事件
     *
     * @param floatingWindowEventListener
     */
    public void setFloatingWindowOnclickListener(FloatingWindowEventListener floatingWindowEventListener) {
        Log.I(TAG, "setFloatingWindowOnclickListener listener=" + floatingWindowEventListener);
        manager.setFloatingWindowOnclickListener(floatingWindowEventListener);
    }

    /**
     * 开启FloatingWindow
     */
    public void openFloatingWindow() {
        Log.I(TAG, "openFloatingWindow");
        manager.openFloatingWindow();
    }

    /**
     * 关闭FloatingWindow
     */
    public void closeFloatingWindow() {
        Log.I(TAG, "closeFloatingWindow");
        manager.closeFloatingWindow();
    }

    /**
     * 预连接服务器
     */
    public void connectToServerIfcould() {
        Log.I(TAG, "connectToServerIfcould");
        if (manager != null) {
            // Public, and also called by getInstance, but only when the server address came from
            // options and pre-connect is not disabled.
            manager.connectToServerIfcould();
        }
    }


    /**
     * 设置房间模拟配置
     *
     * @param mockRoomConfig
     */
    @Region("mpaas")
    public void mockRoomConfig(JSONObject mockRoomConfig) {
        // A null argument throws NullPointerException from toJSONString. The config is stored as a
        // JSON string in the ConfigManager singleton, not on this engine, so it outlives destroy.
        ConfigManager.getInstance().setMockRoomConfig(mockRoomConfig.toJSONString());
    }

    /**
     * 获取推流信息
     *
     * @param mediaSource 推流类型
     * @return
     */
    public AlipayRtcMeidaInfo getMeidaInfo(PublishVideoSource mediaSource) {
        Log.I(TAG, "getMeidaInfo mediaSource=" + mediaSource);
        if (manager != null) {
            return manager.getMeidaInfo(mediaSource);
        }
        return null;
    }

    /**
     * 检测当前设备和网络的RTC环境
     *
     * @param checkParam 检测参数对象
     * @param checkListener 检测结果回调
     */
    public void checkRtcEnv(RtcEnvCheckParam checkParam, RtcEnvCheckListener checkListener) {
        Log.I(TAG, "checkRtcEnv param=" + checkParam + " listener=" + checkListener);
        // Without a listener, nothing happens, since results would have nowhere to go.
        if (checkListener == null) {
            return;
        }

        // With a null param, the listener receives onCheckException and then onCheckResult with an
        // empty RtcEnvCheckResult, in that order, on the calling thread.
        if (checkParam == null) {
            checkListener.onCheckException("checkParam is null");
            RtcEnvCheckResult emptyResult = new RtcEnvCheckResult();
            checkListener.onCheckResult(emptyResult);
            return;
        }
        manager.checkRtcEnv(checkParam,checkListener);
    }

    @Beta
    public void setSubscribeVolume(FeedInfo info,int volume) {
        Log.I(TAG, "setSubscribeVolume feedInfo=" + info + ",volume=" + volume);
        // Debug-only like setRemoteAudioListener. Outside debug mode the call logs an error and
        // returns.
        if (!ToolSet.isDebugMod()) {
            Log.E(TAG, "cannot use Beta function!!!");
            return;
        }
        if (manager != null) {
            manager.setSubscribeVolume(info,volume);
        }
    }

    /**
     * 设置config
     * @param config
     */
    public void configScreenCaptureService(ScreenCaptureServiceCfg config) {
        Log.I(TAG, "configScreenCaptureService config=" + config);
        // A null config is ignored.
        if (config == null) {
            return;
        }

        manager.configScreenCaptureService(config);
    }

    private void setDefaultServerAddr() {
        // Uses the address from AppCommonUtility with a null QUIC flag. It is the only address
        // setter that keeps its sender in the signalSender field. getInstance takes this path when
        // options give no address, and then skips pre-connect.
        Log.I(TAG, "initAlipayRtcEngine");
        SignalSender signalSender = this.signalSender = createSignalSender(AppCommonUtility.getSeverAddress(), null);
        manager.setSignalSender(signalSender);
    }

    private ExtendedUid hasExtraServerAddr(String uid) {
        // Splits at the first separator. For example, "a%##%b" gives uid "a" and serverAddr "b",
        // and "a%##%b%##%c" gives serverAddr "b%##%c". A null uid, or a uid without the separator,
        // returns null, and callers then leave their params untouched.
        ExtendedUid extendedUid = null;

        if (uid != null && uid.contains(EXTRA_SERVER_TAG)) {
            extendedUid = new ExtendedUid();
            extendedUid.uid = uid.substring(0, uid.indexOf(EXTRA_SERVER_TAG));
            extendedUid.serverAddr = uid.substring(uid.indexOf(EXTRA_SERVER_TAG) + EXTRA_SERVER_TAG.length());
        }

        return extendedUid;
    }

    /**
     * Holder for the two parts found by hasExtraServerAddr. It is a non-static inner class, so
     * each instance also references the enclosing engine.
     */
    private class ExtendedUid {
        public String uid;
        public String serverAddr;
    }

    private synchronized SignalSender createSignalSender(String serverAddr, Boolean isQuicAddr) {
        // The method is synchronized on this engine, so concurrent address changes create and
        // register WssGrayConfig at most once.
        if (null == wssGrayConfig) {
            wssGrayConfig = new WssGrayConfig();
            ConfigManager.getInstance().registerSubConfig(wssGrayConfig);
        }
        // Each call wraps a new Handler on the looper of manager.getClientHandlerThread(). The
        // catch listener's only action is printStack on what it receives.
        HandlerWrapper clientHandler = new HandlerWrapper(new Handler(manager.getClientHandlerThread().getLooper()), new HandlerWrapper.OnHandlerWrapperCatchListener() {
            @Override
            public void OnCatch(Throwable throwable, Throwable throwable1, HandlerWrapper handlerWrapper) {
                super.printStack(throwable, throwable1, handlerWrapper);
            }
        });
        clientHandler.setHandlerName("WebSocketProcessor_handler_thread");

        // The sender is returned to the caller, which passes it to the manager.
        return new WebSocketProcessor(serverAddr, isQuicAddr, clientHandler);
    }

    /**
     * Bridge from the manager to engineEventListener and the other caller listeners. Each method
     * checks its target listener and eventHandler where the event arrives, then posts a task. The
     * task re-checks the listener, since destroy may null it meanwhile. If either is null on
     * arrival, the event is dropped rather than kept for later.
     */
    private ARTVCEventListener artvcEventListener = new ARTVCEventListener() {
        @Override
        public void onError(final int errorCode, final String errorMessage, final Bundle extra) {
            Log.D(TAG, "onError, errorCode = " + errorCode + ", errorMessage = " + errorMessage + ", extra = " + extra);
            // The Bundle is forwarded as the same object, without copying.
            if (engineEventListener != null && eventHandler != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (engineEventListener != null) {
                            Log.D(TAG, "onError inner, errorCode = " + errorCode + ", errorMessage = " + errorMessage + ", extra = " + extra);
                            engineEventListener.onError(errorCode, errorMessage, extra);
                        }
                    }
                });
            }
        }

        @Override
        public void onCommonEvent(final int errorCode, final String errorMessage, final Bundle extra) {
            Log.D(TAG, "onCommonEvent," + "errorCode = " + errorCode + ", errorMessage = " + errorMessage + ", extra = " + extra);
            if (engineEventListener != null && eventHandler != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (engineEventListener != null) {
                            String msg = "";
                            // The switch maps 100, 103 and 104 to text used only in the log line
                            // below. The listener still receives the original errorMessage. For
                            // example, code 103 logs "phone call off" while the listener gets the
                            // manager's own message.
                            switch (errorCode) {
                                case 100:
                                    msg = "phone call on";
                                    break;
                                case 103:
                                    msg = "phone call off";
                                    break;
                                case 104:
                                    msg = "phone call ing";
                                    break;
                                default:
                                    break;
                            }
                            Log.D(TAG, "onCommonEvent inner, errorCode = " + errorCode + ", errorMessage = " + msg + ", extra = " + extra);
                            engineEventListener.onCommonEvent(errorCode, errorMessage, extra);
                        }
                    }
                });
            }

        }

        @Override
        public void onRoomInfo(final RoomInfo info) {
            Log.D(TAG, "onRoomInfo, info = " + info);

            // The room reporter's status is set before the listener check, so it is recorded even
            // when no listener is registered.
            StatsGlobalReportManager.getInstance().roomReporter.mrtcCallEstablishStatus
                    = SGRoomReporter.MRTCCallEstablishStatus.MRTCCallEstablishStatusEnterRoom;
            if (engineEventListener != null && eventHandler != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (engineEventListener != null) {
                            Log.D(TAG, "onRoomInfo inner, info = " + info);
                            // A null RoomInfo is dropped inside the task, so this callback does
                            // not hand null to the listener.
                            if (info != null) {
                                engineEventListener.onRoomInfo(info.copy());
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onEnterRoom(final int result) {
            Log.D(TAG, "onEnterRoom, result = " + result);
            // Sets the same status that onRoomInfo sets, so whichever of the two arrives first
            // marks the call as entered.
            StatsGlobalReportManager.getInstance().roomReporter.mrtcCallEstablishStatus
                    = SGRoomReporter.MRTCCallEstablishStatus.MRTCCallEstablishStatusEnterRoom;
            if (engineEventListener != null && eventHandler != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (engineEventListener != null) {
                            Log.D(TAG, "onEnterRoom inner, result = " + result);
                            engineEventListener.onEnterRoom(result);
                        }
                    }
                });
            }
        }

        @Override
        public void onLeaveRoom(final int result) {
            Log.D(TAG, "onLeaveRoom, result = " + result);
            if (engineEventListener != null && eventHandler != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (engineEventListener != null) {
                            Log.D(TAG, "onLeaveRoom inner, result = " + result);
                            engineEventListener.onLeaveRoom(result);
                        }
                    }
                });
            }
        }

        @Override
        public void onInviteReply(ReplyOfInviteInfo info) {
            Log.D(TAG, "onInviteReply, info = " + info);
        }

        @Override
        public void onRecordInfo(final String recordId) {
            Log.D(TAG, "onRecordInfo, recordId = " + recordId);
            if (engineEventListener != null && eventHandler != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (engineEventListener != null) {
                            Log.D(TAG, "onRecordInfo inner, recordId = " + recordId);
                            engineEventListener.onRecordInfo(recordId);
                        }
                    }
                });
            }
        }

        @Override
        public void onRecordFinished(final String recordIdFinished) {
            Log.D(TAG, "onRecordFinished, recordId = " + recordIdFinished);
            if (engineEventListener != null && eventHandler != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (engineEventListener != null) {
                            Log.D(TAG, "onRecordFinished inner, recordId = " + recordIdFinished);
                            engineEventListener.onRecordFinished(recordIdFinished);
                        }
                    }
                });
            }
        }

        @Override
        public void onCameraPreviewInfo(final ARTVCView info) {
            Log.D(TAG, "onCameraPreviewInfo, view = " + info);
            if (engineEventListener != null && eventHandler != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (engineEventListener != null) {
                            Log.D(TAG, "onCameraPreviewInfo inner, view = " + info);
                            engineEventListener.onCameraPreviewInfo(info);
                        }
                    }
                });
            }
        }

        @Override
        public void onCameraPreviewFirstFrame() {
            Log.D(TAG, "onCameraPreviewFirstFrame");
            if (engineEventListener != null && eventHandler != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (engineEventListener != null) {
                            Log.D(TAG, "onCameraPreviewFirstFrame inner");
                            engineEventListener.onCameraPreviewFirstFrame();
                        }
                    }
                });
            }
        }

        @Override
        public void onCameraPreviewStop() {
            Log.D(TAG, "onCameraPreviewStop");
            if (engineEventListener != null && eventHandler != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (engineEventListener != null) {
                            Log.D(TAG, "onCameraPreviewStop inner");
                            engineEventListener.onCameraPreviewStop();
                        }
                    }
                });
            }
        }

        @Override
        public void onPublishEvent(final PublishConfig config, final PublishEventCode eventCode, final String eventDetail, final FeedInfo info) {
            Log.D(TAG, "onPublishEvent, config = " + config
                    + ", eventCode = " + eventCode
                    + ", eventDetail = " + eventDetail + ", feedInfo = " + info);
            if (engineEventListener != null && eventHandler != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (engineEventListener != null) {
                            Log.D(TAG, "onPublishEvent inner, config = " + config
                                    + ", eventCode = " + eventCode
                                    + ", eventDetail = " + eventDetail + ", feedInfo = " + info);
                            // Config and feed info are copied inside the task, when it runs, not
                            // when the event arrives. A null argument is passed through as null.
                            PublishConfig publishConfig = config;
                            FeedInfo feedInfo = info;
                            if (config != null) {
                                publishConfig = config.copy();
                            }
                            if (info != null) {
                                feedInfo = info.copy();
                            }
                            engineEventListener.onPublishEvent(publishConfig, eventCode, eventDetail, feedInfo);
                        }
                    }
                });
            }
        }

        @Override
        public void onUnpublishEvent(final UnpublishConfig config, final PublishEventCode eventCode, final String eventDetail) {
            Log.D(TAG, "onUnpublishEvent, config = " + config
                    + ", eventCode = " + eventCode
                    + ", eventDetail = " + eventDetail);
            if (engineEventListener != null && eventHandler != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (engineEventListener != null) {
                            Log.D(TAG, "onUnpublishEvent inner, config = " + config
                                    + ", eventCode = " + eventCode
                                    + ", eventDetail = " + eventDetail);
                            // A null UnpublishConfig is forwarded as null; a non-null one is
                            // copied.
                            UnpublishConfig info = config;
                            if (info != null) {
                                info = config.copy();
                            }
                            engineEventListener.onUnpublishEvent(info, eventCode, eventDetail);
                        }
                    }
                });
            }
        }

        @Override
        public void onSubscribeEvent(final FeedInfo publisherInfo, final SubscribeEventCode eventCode, final String eventDetail, final ARTVCView view) {
            Log.D(TAG, "onSubscribeEvent, publisherInfo = " + publisherInfo
                    + ", eventCode = " + eventCode
                    + ", eventDetail = " + eventDetail + ", view = " + view);
            if (engineEventListener != null && eventHandler != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (engineEventListener != null) {
                            Log.D(TAG, "onSubscribeEvent inner, publisherInfo = " + publisherInfo
                                    + ", eventCode = " + eventCode
                                    + ", eventDetail = " + eventDetail + ", view = " + view);
                            // Only the FeedInfo is copied; the ARTVCView is forwarded as the same
                            // object.
                            FeedInfo info = publisherInfo;
                            if (info != null) {
                                info = publisherInfo.copy();
                            }
                            engineEventListener.onSubscribeEvent(info, eventCode, eventDetail, view);
                        }
                    }
                });
            }
        }

        @Override
        public void onUnsubscribeEvent(final FeedInfo publisherInfo, final SubscribeEventCode eventCode, final String eventDetail) {
            Log.D(TAG, "onUnsubscribeEvent, publisherInfo = " + publisherInfo
                    + ", eventCode = " + eventCode
                    + ", eventDetail = " + eventDetail);
            if (engineEventListener != null && eventHandler != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (engineEventListener != null) {
                            Log.D(TAG, "onUnsubscribeEvent, publisherInfo = " + publisherInfo
                                    + ", eventCode = " + eventCode
                                    + ", eventDetail = " + eventDetail);
                            FeedInfo info = publisherInfo;
                            if (info != null) {
                                info = publisherInfo.copy();
                            }
                            engineEventListener.onUnsubscribeEvent(info, eventCode, eventDetail);
                        }
                    }
                });
            }
        }

        @Override
        public void onUnsubscribeWithHandlerEvent(final ArrayList<UnsubscribeFinishListener> unsubscribeFinishListeners) {
            // Unlike the other callbacks, this one does not need engineEventListener, only
            // eventHandler. A null list is logged with size -1 and dropped.
            Log.I(TAG, "onUnsubscribeWithHandlerEvent size=" + (null == unsubscribeFinishListeners ? -1 : unsubscribeFinishListeners.size()));
            if (unsubscribeFinishListeners == null) {
                return;
            }
            if (eventHandler != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Each onFinish runs in its own try block, so one listener that throws
                        // does not stop the rest. A null element throws NullPointerException,
                        // which is caught and logged the same way.
                        for (UnsubscribeFinishListener listener : unsubscribeFinishListeners) {
                            try {
                                listener.onFinish();
                            } catch (Exception e) {
                                Log.E(TAG, "onUnsubscribeWithHandlerEvent on catch exception:" + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }


        @Override
        public void onParticipantsEnter(final List<ParticipantInfo> information) {
            Log.D(TAG, "onParticipantsEnter, infos = " + information);
            // A null list is dropped before posting. An empty list is still delivered, as a new
            // empty list.
            if (information == null) {
                return;
            }
            if (engineEventListener != null && eventHandler != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (engineEventListener != null) {
                            Log.D(TAG, "onParticipantsEnter inner, infos = " + information);
                            // Entries are copied on the handler thread, and null entries are
                            // skipped.
                            List<ParticipantInfo> infoList = new ArrayList<>();
                            for (ParticipantInfo info : information) {
                                if (info != null) {
                                    infoList.add(info.copy());
                                }
                            }
                            engineEventListener.onParticipantsEnter(infoList);
                        }

                    }
                });
            }
        }

        @Override
        public void onParticipantsLeave(final List<ParticipantLeaveInfo> infoList) {
            Log.D(TAG, "onParticipantsLeave, uidList = " + infoList);
            // Same rules as onParticipantsEnter: a null list is dropped, and null entries are
            // skipped in the copied list.
            if (infoList == null) {
                return;
            }
            if (engineEventListener != null && eventHandler != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (engineEventListener != null) {
                            Log.D(TAG, "onParticipantsLeave inner, uidList = " + infoList);
                            List<ParticipantLeaveInfo> list = new ArrayList<>();
                            for (ParticipantLeaveInfo info : infoList) {
                                if (info != null) {
                                    list.add(info.copy());
                                }
                            }
                            engineEventListener.onParticipantsLeave(list);
                        }
                    }
                });
            }

        }

        @Override
        public void onPublishNotify(final FeedInfo info) {
            Log.D(TAG, "onPublishNotify, publisherInfo = " + info);
            if (engineEventListener != null && eventHandler != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (engineEventListener != null) {
                            Log.D(TAG, "onPublishNotify inner, publisherInfo = " + info);
                            // onPublishNotify, onUnpublishNotify and onSubscribeNotify drop a null
                            // FeedInfo. onUnsubscribeNotify and the remote view callbacks forward
                            // null unchanged, so listeners must handle both cases.
                            if (info != null) {
                                engineEventListener.onPublishNotify(info.copy());
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onUnpublishNotify(final FeedInfo info) {
            Log.D(TAG, "onUnpublishNotify, publisherInfo = " + info);
            if (engineEventListener != null && eventHandler != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (engineEventListener != null) {
                            Log.D(TAG, "onUnpublishNotify inner, publisherInfo = " + info);
                            if (info != null) {
                                engineEventListener.onUnpublishNotify(info.copy());
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onSubscribeNotify(final FeedInfo publisherInfo, final String subscribeInfo) {
            Log.D(TAG, "onSubscribeNotify, publisherInfo = " + publisherInfo + ", subscriberInfo = " + subscribeInfo);
            if (engineEventListener != null && eventHandler != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (engineEventListener != null) {
                            Log.D(TAG, "onSubscribeNotify inner, publisherInfo = " + publisherInfo + ", subscriberInfo = " + subscribeInfo);
                            if (publisherInfo != null) {
                                engineEventListener.onSubscribeNotify(publisherInfo.copy(), subscribeInfo);
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onUnsubscribeNotify(final FeedInfo publisherInfo, final String subscribeInfo) {
            Log.D(TAG, "onUnsubscribeNotify, publisherInfo = " + publisherInfo + ", subscriberInfo = " + subscribeInfo);
            if (engineEventListener != null && eventHandler != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (engineEventListener != null) {
                            Log.D(TAG, "onUnsubscribeNotify inner, publisherInfo = " + publisherInfo + ", subscriberInfo = " + subscribeInfo);
                            // A null publisherInfo reaches the listener as null; subscribeInfo is
                            // passed as the same string.
                            FeedInfo info = publisherInfo;
                            if (info != null) {
                                info = publisherInfo.copy();
                            }
                            engineEventListener.onUnsubscribeNotify(info, subscribeInfo);
                        }
                    }
                });
            }
        }

        @Override
        public void onRemoteViewFirstFrame(final FeedInfo publisherInfo, final ARTVCView view) {
            Log.I(TAG, "onRemoteViewFirstFrame, publisherInfo = " + publisherInfo);
            if (engineEventListener != null && eventHandler != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (engineEventListener != null) {
                            Log.I(TAG, "onRemoteViewFirstFrame inner, publisherInfo = " + publisherInfo);
                            FeedInfo info = publisherInfo;
                            if (info != null) {
                                info = publisherInfo.copy();
                            }
                            engineEventListener.onRemoteViewFirstFrame(info, view);
                        }
                    }
                });
            }
        }

        @Override
        public void onRemoteViewStop(final FeedInfo publisherInfo, final ARTVCView view) {
            Log.D(TAG, "onRemoteViewStop, feedInfo = " + publisherInfo);
            if (engineEventListener != null && eventHandler != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (engineEventListener != null) {
                            Log.D(TAG, "onRemoteViewStop inner, feedInfo = " + publisherInfo);
                            FeedInfo info = publisherInfo;
                            if (info != null) {
                                info = publisherInfo.copy();
                            }
                            engineEventListener.onRemoteViewStop(info, view);
                        }
                    }
                });
            }
        }

        @Override
        public void onCurrentNetworkType(final int type) {
            Log.D(TAG, "onCurrentNetworkType, type = " + type);
            if (engineEventListener != null && eventHandler != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (engineEventListener != null) {
                            Log.D(TAG, "onCurrentNetworkType inner, type = " + type);
                            engineEventListener.onCurrentNetworkType(type);
                        }
                    }
                });
            }
        }

        @Override
        public void onCurrentAudioPlayoutMode(final int mode) {
            Log.D(TAG, "onCurrentAudioPlayoutMode, mode = " + mode);
            if (engineEventListener != null && eventHandler != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (engineEventListener != null) {
                            Log.D(TAG, "onCurrentAudioPlayoutMode inner, mode = " + mode);
                            engineEventListener.onCurrentAudioPlayoutMode(mode);
                        }
                    }
                });
            }
        }

        @Override
        public void onBandwidthImportanceChangeNotify(final boolean isLow, final double currentBandWidth, final FeedInfo feedInfo) {
            Log.D(TAG, "onBandwidthImportanceChangeNotify, isLow = " + isLow +
                    ", currentBandWidth = " + currentBandWidth + ", feedInfo = " + feedInfo);
            if (engineEventListener != null && eventHandler != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (engineEventListener != null) {
                            Log.D(TAG, "onBandwidthImportanceChangeNotify inner, isLow = " + isLow +
                                    ", currentBandWidth = " + currentBandWidth + ", feedInfo = " + feedInfo);
                            FeedInfo info = feedInfo;
                            if (info != null) {
                                info = feedInfo.copy();
                            }
                            engineEventListener.onBandwidthImportanceChangeNotify(isLow, currentBandWidth, info);
                        }
                    }
                });
            }
        }

        @Override
        public void onSnapShotComplete(final Bitmap bm, final FeedInfo feedInfo) {
            Log.D(TAG, "onSnapShotComplete, image = " + bm + ", feedInfo = " + feedInfo);
            if (engineEventListener != null && eventHandler != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (engineEventListener != null) {
                            Log.D(TAG, "onSnapShotComplete inner, image = " + bm + ", feedInfo = " + feedInfo);
                            FeedInfo info = feedInfo;
                            if (info != null) {
                                info = feedInfo.copy();
                            }
                            // Only the FeedInfo is copied; the Bitmap is forwarded as the same
                            // object.
                            engineEventListener.onSnapShotComplete(bm, info);
                        }
                    }
                });
            }
        }

        @Override
        public void onStatisticDebugInfo(final StatisticInfoForDebug info, final FeedInfo feedInfo) {
            // No log lines here, unlike most callbacks. Both payloads are copied inside the task,
            // and a null one passes through as null.
            if (engineEventListener != null && eventHandler != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (engineEventListener != null) {
                            StatisticInfoForDebug statInfo = info;
                            FeedInfo info1 = feedInfo;
                            if (info != null) {
                                statInfo = info.copy();
                            }
                            if (info1 != null) {
                                info1 = feedInfo.copy();
                            }
                            engineEventListener.onStatisticDebugInfo(statInfo, info1);
                        }
                    }
                });
            }
        }

        @Override
        public void onRealTimeStatisticInfo(final RealTimeStatisticReport report, final FeedInfo feedInfo) {
            if (engineEventListener != null && eventHandler != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (engineEventListener != null) {
                            RealTimeStatisticReport statInfo = report;
                            FeedInfo info1 = feedInfo;
                            if (report != null) {
                                statInfo = report.copy();
                            }
                            if (info1 != null) {
                                info1 = feedInfo.copy();
                            }
                            engineEventListener.onRealTimeStatisticInfo(statInfo, info1);
                        }
                    }
                });
            }
        }

        @Override
        public void onRoomCode(final String roomCode) {
            // onRoomCode and onCurrentOnlineUsers go to dragonflyEventListener, which is set only
            // through setDragonflyListener.
            if (eventHandler != null && dragonflyEventListener != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dragonflyEventListener != null) {
                            dragonflyEventListener.onRoomCode(roomCode);
                        }
                    }
                });
            }
        }

        @Override
        public void onCurrentOnlineUsers(final List<String> uids) {
            // The uid list is handed over as the same object, without copying.
            if (eventHandler != null && dragonflyEventListener != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dragonflyEventListener != null) {
                            dragonflyEventListener.onCurrentOnlineUsers(uids);
                        }
                    }
                });
            }
        }

        /**
         * 邀请通知回调
         *
         * @param inviteInfo 返回结果
         */
        @Override
        public void onInviteNotify(final InviteInfo inviteInfo) {
            Log.D(TAG, "onInviteNotify, " + inviteInfo);
            // Invite notifications are passed uncopied. They need both inviteListener and
            // eventHandler when the notification arrives.
            if (eventHandler != null && inviteListener != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (inviteListener != null) {
                            Log.D(TAG, "onInviteNotify inner, " + inviteInfo);
                            inviteListener.onInviteNotify(inviteInfo);
                        }
                    }
                });
            }
        }

        /**
         * 回复邀请通知回调
         *
         * @param replyOfInviteInfo 参数
         */
        @Override
        public void onReplyOfInviteNotiry(final ReplyOfInviteInfo replyOfInviteInfo) {
            Log.D(TAG, "onReplyOfInviteNotify, " + replyOfInviteInfo);
            if (eventHandler != null && inviteListener != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (inviteListener != null) {
                            Log.D(TAG, "onReplyOfInviteNotify inner, " + replyOfInviteInfo);
                            inviteListener.onReplyOfInviteNotify(replyOfInviteInfo);
                        }
                    }
                });
            }
        }

        /**
         * 消息接收回调
         *
         * @param msg4Receive 消息内容
         */
        @Override
        public void onMsgReceive(final Msg4Receive msg4Receive) {
            Log.I(TAG, "onMsgReceive, " + msg4Receive);
            // The received message object is forwarded as is, after the listener is re-checked in
            // the task.
            if (eventHandler != null && imListener != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (imListener != null) {
                            Log.I(TAG, "onMsgReceive inner , " + msg4Receive);
                            imListener.onMsgReceive(msg4Receive);
                        }
                    }
                });
            }
        }

        /**
         * 消息发送回调
         *
         * @param errorCode 错误码
         * @param errMsg    错误内容
         * @param msgId     消息id
         */
        @Override
        public void onMsgSend(final int errorCode, final String errMsg, final long msgId) {
            Log.I(TAG, "onMsgSend, error = " + errorCode + ", msgId = " + msgId);
            // errMsg goes to the listener but not into the log line.
            if (eventHandler != null && imListener != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (imListener != null) {
                            Log.I(TAG, "onMsgSend inner, error = " + errorCode + ", msgId = " + msgId);
                            imListener.onMsgSend(errorCode, errMsg, msgId);
                        }
                    }
                });
            }
        }

        /**
         * 邀请回调
         *
         * @param inviteTaskId 任务ID
         * @param code         返回码
         * @param msg          信息
         */
        @Override
        public void onInviteResponse(final String inviteTaskId, final int code, final String msg) {
            Log.I(TAG, "onInviteResponse, code = " + code + ", msg = " + msg);
            if (eventHandler != null && inviteListener != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (inviteListener != null) {
                            Log.I(TAG, "onInviteResponse inner, code = " + code + ", msg = " + msg);
                            inviteListener.onInviteResponse(inviteTaskId, code, msg);
                        }
                    }
                });
            }
        }

        /**
         * 回复邀请响应回调
         *
         * @param inviteTaskId
         * @param code         返回码
         * @param msg          信息
         */
        @Override
        public void onReplyResponse(final String inviteTaskId, final int code, final String msg) {
            Log.I(TAG, "onReplyResponse, code = " + code + ", msg = " + msg);
            if (eventHandler != null && inviteListener != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (inviteListener != null) {
                            Log.I(TAG, "onReplyResponse inner, code = " + code + ", msg = " + msg);
                            inviteListener.onReplyResponse(inviteTaskId, code, msg);
                        }
                    }
                });
            }
        }

        @Override
        public void onCustomPublishPreviewInfo(PublishVideoSource videoSource, ARTVCView view) {
            Log.I(TAG, "onCustomPublishPreviewInfo, videoSource = " + videoSource + ", view = " + view);
            // These parameters are not declared final, but they are effectively final, which lets
            // the anonymous Runnable capture them from Java 8 onward.
            if (eventHandler != null && customPublishListener != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (customPublishListener != null) {
                            Log.I(TAG, "onCustomPublishPreviewInfo inner, videoSource = " + videoSource + ", view = " + view);
                            customPublishListener.onCustomPublishPreviewInfo(videoSource, view);
                        }
                    }
                });
            }
        }

        @Override
        public void onCustomPublishPreviewFirstFrame(PublishVideoSource videoSource) {
            Log.I(TAG, "onCustomPublishPreviewFirstFrame, videoSource = " + videoSource);
            if (eventHandler != null && customPublishListener != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (customPublishListener != null) {
                            Log.I(TAG, "onCustomPublishPreviewFirstFrame inner, videoSource = " + videoSource);
                            customPublishListener.onCustomPublishPreviewFirstFrame(videoSource);
                        }
                    }
                });
            }
        }

        @Override
        public void onCustomPublishPreviewStop(PublishVideoSource videoSource) {
            Log.I(TAG, "onCustomPublishPreviewStop, videoSource = " + videoSource);
            if (eventHandler != null && customPublishListener != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (customPublishListener != null) {
                            Log.I(TAG, "onCustomPublishPreviewStop inner, videoSource = " + videoSource);
                            customPublishListener.onCustomPublishPreviewStop(videoSource);
                        }
                    }
                });
            }
        }
    };

    /**
     * Bridge for the extend events, with alipayRtcEngineEventExtendListener as the target. It
     * follows the same check, post and re-check pattern, except that onVideoSizeChangedTo relies
     * on its try block instead of a second null check.
     */
    private ARTVCEventExtendListener artvcEventExtendListener = new ARTVCEventExtendListener() {
        @Override
        public void onVideoSizeChangedTo(int width, int height, ARTVCView view, FeedInfo feedInfo) {
            Log.I(TAG, "onVideoSizeChangedTo height=" + height + " width=" + width + " view=" + view + " feedInfo=" + feedInfo);
            // If destroy nulls the listener before the task runs, the call inside the try throws
            // NullPointerException, which is caught and logged like other exceptions.
            if (alipayRtcEngineEventExtendListener != null && eventHandler != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.I(TAG, "onVideoSizeChangedTo inner height=" + height + " width=" + width + " view=" + view + " feedInfo=" + feedInfo);
                        try {
                            // The parameter order is width first and then height, and the same
                            // order is passed on. A null feedInfo makes copy() throw a
                            // NullPointerException inside the try block, so the event is logged
                            // and the listener is not called.
                            alipayRtcEngineEventExtendListener.onVideoSizeChangedTo(width, height, view, feedInfo.copy());
                        } catch (Exception e) {
                            Log.E(TAG, "onVideoSizeChangedTo onCatch = " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });

            }
        }

        @Override
        public void onCustomRawResp(long requestId, int opcmd, JSONObject jsonObject) {
            Log.I(TAG, "onCustomRawResp requestId=" + requestId + " opcmd=" + opcmd + " jsonObject=" + jsonObject);
            // The JSONObject is forwarded as the same object, along with requestId and opcmd.
            if (alipayRtcEngineEventExtendListener != null && eventHandler != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.I(TAG, "onCustomRawResp inner requestId=" + requestId + " opcmd=" + opcmd + " jsonObject=" + jsonObject);
                        if (alipayRtcEngineEventExtendListener != null) {
                            alipayRtcEngineEventExtendListener.onCustomRawResp(requestId, opcmd, jsonObject);
                        }
                    }
                });
            }
        }

        @Override
        public void onLocalReportEvent(ReportEventMsg reportEventMsg) {
            // The report event object is forwarded as is, after the listener is re-checked in the
            // task.
            Log.I(TAG, "onLocalReportEvent event=" + reportEventMsg);

            if (alipayRtcEngineEventExtendListener != null && eventHandler != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.I(TAG, "onLocalReportEvent inner event=" + reportEventMsg);
                        if (alipayRtcEngineEventExtendListener != null) {
                            alipayRtcEngineEventExtendListener.onLocalReportEvent(reportEventMsg);
                        }
                    }
                });
            }
        }

        @Override
        public void onDatachannelMsg(FeedInfo feedInfo, byte[] msgBytes, boolean binary, boolean isPubLishStream) {
            // Not logged. feedInfo and msgBytes are forwarded without copying, so the listener
            // gets the same array the manager passed; binary and isPubLishStream are passed
            // unchanged.
            if (alipayRtcEngineEventExtendListener != null && eventHandler != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (alipayRtcEngineEventExtendListener != null) {
                            alipayRtcEngineEventExtendListener.onDatachannelMsg(feedInfo, msgBytes, binary, isPubLishStream);
                        }
                    }
                });
            }
        }

    };

    /**
     * Abstract base whose OnMixedData does nothing by default, so a subclass overrides it to
     * receive mixed audio buffers.
     */
    public abstract static class AudioDataObserver {
        public void OnMixedData(ByteBuffer byteBuffer) {
        }
    }
}
