/*
 * Builds the audio device module for an RTC session and keeps the client's bookkeeping for
 * published streams, unpublished streams and their timeouts. Audio record and playback callbacks
 * from the device module are turned into listener errors, server reports and timing samples in the
 * shared StatisticsManager objects, and the sample appends are posted to taskHandler. Published
 * and unpublished stream infos live in two lists, each guarded by locking on the list itself.
 * Room, publish and subscribe timeouts are delayed handler messages whose what codes are stored in
 * maps, so that a later remove call can cancel the right message and recycle its index.
 */
package com.alipay.mobile.artvc.client;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.config.AudioProcessAlipayConfig;
import com.alipay.mobile.artvc.config.ConfigManager;
import com.alipay.mobile.artvc.constants.PublishAudioSource;
import com.alipay.mobile.artvc.constants.PublishEventCode;
import com.alipay.mobile.artvc.constants.PublishVideoSource;
import com.alipay.mobile.artvc.constants.ReportEventEnum;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.monitor.UserLeaveConditionEnum;
import com.alipay.mobile.artvc.params.PublishConfig;
import com.alipay.mobile.artvc.statistic.StatisticsManager;
import com.alipay.mobile.artvc.statistic.global.SGRoomReporter;
import com.alipay.mobile.artvc.statistic.global.StatsGlobalReportManager;
import com.alipay.mobile.artvc.transfer.SignalSender;
import com.alipay.mobile.artvc.utilities.ContextUtility;
import com.alipay.mobile.artvc.utilities.HandlerWrapper;
import com.alipay.mobile.artvc.utils.InfoManager;
import com.alipay.mobile.artvc.utils.ToolSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.elsavia.audio.JavaAudioDeviceModule;

public class AlipayRtcClient {
	private SignalSender signalSender;
	/**
	 * Read and written only through the synchronized setInRoom and isInRoom, so the flag and the
	 * signal sender's copy change together under the instance lock.
	 */
	private boolean isCreateOrJoin = false;

	private HandlerWrapper taskHandler;

	/**
	 * Every read or write of this list locks on the list itself, because callers may run on
	 * different threads.
	 */
	private final List<StreamHandlerInfo> publishStreamHandlerInfos = new ArrayList<>();
	private final List<StreamHandlerInfo> unpublishStreamHandlerInfos = new ArrayList<>();

	private AlipayRtcClientEventListener eventListener = null;

	/**
	 * Only read here, where it is added to error text and report payloads so that factory failures
	 * can be told apart.
	 */
	private boolean isFactoryError = false;

	private boolean useOpenSLES = false;
	private boolean disableBuiltInAEC = false;
	private boolean disableBuiltInNS = false;

	/**
	 * Audio callbacks store the last error code here (101 for recording, 102 for playback), and
	 * only when the field is non-null.
	 */
	private RoomReportInfo roomReportInfo = null;

	/**
	 * Maps a stream info to the handler message code of its pending publish timeout, so the
	 * message can be cancelled and the code recycled.
	 */
	private final Map<StreamHandlerInfo, Integer> publishTimer = new HashMap<>();
	/**
	 * Same role as publishTimer, but keyed by the feed id of the subscribed stream.
	 */
	private final HashMap<String, Integer> subscribeTimer = new HashMap<>();

	/**
	 * Copied into recording stutter samples, and -1 is used while it is null.
	 */
	private UserLeaveConditionEnum userFgbgCondition = null;

	/**
	 * The callbacks copy these fields into a local before the null check, so a field cleared
	 * between the check and the use cannot cause a null dereference.
	 */
	private StatisticsManager fstPublishStatisticsManager = null;
	private StatisticsManager fstSubscribeStatisticsManager = null;

	/**
	 * 获取webrtc的fieldtrials配置
	 */
	private String getFieldTrialsWhenInitPeerConnectionFactory() {
		// A new sub-config is registered on every call, and its field-trial string is what the
		// method returns.
		AudioProcessAlipayConfig audioProcessAlipayConfig = new AudioProcessAlipayConfig();
		ConfigManager.getInstance().registerSubConfig(audioProcessAlipayConfig);

		return audioProcessAlipayConfig.getFieldTrailStr();
	}

	// Creates the audio device module with the record and playout error callbacks.
	JavaAudioDeviceModule createJavaAudioDevice() {
		// With the default false this only logs a warning, and the Java builder below is used in
		// both cases.
		if (!useOpenSLES) {
			Log.W("AlipayRtcClient", "External OpenSLES ADM not implemented yet.");
		}

		// Set audio record error callbacks.
		JavaAudioDeviceModule.AudioRecordErrorCallback audioRecordErrorCallback = new JavaAudioDeviceModule.AudioRecordErrorCallback() {
			@Override
			public void onWebRtcAudioRecordInitError(String s) {
				Log.E("AlipayRtcClient", "onWebRtcAudioRecordInitError: " + s);
				audioCaptureError(s);
				if (roomReportInfo != null) {
					roomReportInfo.lastEventCode = 101;
				}
			}

			@Override
			public void onWebRtcAudioRecordStartError(
					JavaAudioDeviceModule.AudioRecordStartErrorCode audioRecordStartErrorCode, String s) {
				Log.E("AlipayRtcClient", "onWebRtcAudioRecordStartError: "
						+ audioRecordStartErrorCode + ". " + s);
				// A device conflict and other start failures both raise error -1008, but the
				// Bundle reason is -2 for a conflict and -1 otherwise.
				if (audioRecordStartErrorCode == JavaAudioDeviceModule.AudioRecordStartErrorCode.AUDIO_RECORD_DEVICE_CONFLICT) {
					audioDeviceConflict(s);
				} else {
					audioCaptureError(s);
				}
				if (roomReportInfo != null) {
					roomReportInfo.lastEventCode = 101;
				}
			}

			@Override
			public void onWebRtcAudioRecordError(String s) {
				Log.E("AlipayRtcClient", "onWebRtcAudioRecordError: " + s);
				audioCaptureError(s);
				if (roomReportInfo != null) {
					roomReportInfo.lastEventCode = 101;
				}
			}

			@Override
			public void onWebRtcAudioRecordUnexpectedMuteEvent(int second, boolean isConflict) {
				Log.W("AlipayRtcClient", "onWebRtcAudioRecordUnexpectedMuteEvent second=" + second + " isConflict=" + isConflict);
				// The server payload holds the muted duration in seconds and the conflict flag as
				// 1 or 0, and the listener then gets common event 105 with the duration in its
				// text.
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("durationS", second);
				jsonObject.put("isConflict", isConflict ? 1 : 0);
				reportEventToServer(391, "AUDIO_ZERO_DATA_CAPUTRED", jsonObject);

				if (eventListener != null) {
					eventListener.onCommonEvent(105, "durationSecond=" + second, null);
				}
			}

			@Override
			public void onWebRtcAudioFrameArrived() {
				StatisticsManager statisticsManager = fstPublishStatisticsManager;
				if (statisticsManager != null) {
					statisticsManager.lastAudioRecordFrameMs = System.currentTimeMillis();
				}
			}

			@Override
			public void onWebRtcLocalAudioCation(long durationMs, int numOfConflict) {
				reportCation(durationMs, numOfConflict);
			}

			// Posted to taskHandler so the four stutter lists are appended on the handler thread,
			// and one entry is added to each list per stutter, which keeps index i of every list
			// describing the same event.
			private void reportCation(final long reportDurationMs, final int numOfConflict) {
				taskHandler.post(new Runnable() {
					@Override
					public void run() {
						StatisticsManager statisticsManager = fstPublishStatisticsManager;
						if (statisticsManager != null) {
							Long timestampMs = System.currentTimeMillis();
							statisticsManager.audioRecordCatonTimestamp.add(timestampMs);
							statisticsManager.audioRecordCatonDurationMs.add(reportDurationMs);
							statisticsManager.audioRecordCatonConflict.add(numOfConflict);
							Long fgbgCondition = -1l;
							if (userFgbgCondition != null) {
								fgbgCondition = Long.valueOf(userFgbgCondition.value);
							}
							statisticsManager.audioRecordCatonFgbg.add(fgbgCondition);
						}
					}
				});
			}
		};

		// Set audio track error callbacks.
		JavaAudioDeviceModule.AudioTrackErrorCallback audioTrackErrorCallback = new JavaAudioDeviceModule.AudioTrackErrorCallback() {
			@Override
			public void onWebRtcAudioTrackInitError(String s) {
				// Playback errors go through reportError, which raises -1015, while recording
				// errors raise -1008.
				Log.E("AlipayRtcClient", "onWebRtcAudioTrackInitError: " + s);
				reportError(s);
				if (roomReportInfo != null) {
					roomReportInfo.lastEventCode = 102;
				}
			}

			@Override
			public void onWebRtcAudioTrackStartError(
					JavaAudioDeviceModule.AudioTrackStartErrorCode audioTrackStartErrorCode,
					String s) {
				Log.E("AlipayRtcClient", "onWebRtcAudioTrackStartError: "
						+ audioTrackStartErrorCode + ". " + s);
				reportError(s);
				if (roomReportInfo != null) {
					roomReportInfo.lastEventCode = 102;
				}
			}

			@Override
			public void onWebRtcAudioTrackError(String s) {
				Log.E("AlipayRtcClient", "onWebRtcAudioTrackError: " + s);
				reportError(s);
				JSONObject jsonObject = new JSONObject();
				// Only the general track error also sends an AUDIO_PLAY_EVENT failure report, and
				// it carries the factory flag in errMsg.
				jsonObject.put("errMsg", s + ",isFactoryError=" + isFactoryError);
				reportEventToServer(ReportEventEnum.AUDIO_PLAY_EVENT, false, jsonObject);

				if (roomReportInfo != null) {
					roomReportInfo.lastEventCode = 102;
				}
			}

			@Override
			public void onWebRtcRemoteAudioCation(long durationMs) {
				reportCation(durationMs);
			}

			@Override
			public void onWebRtcAudioFirstFrameArrived() {
				long t = System.currentTimeMillis();
				reportEventToServer(ReportEventEnum.AUDIO_FIRST_FRAME, true, new JSONObject());
				JSONObject extraJsonObject = new JSONObject();
				// Time spent waiting between entering the room and starting the first subscribe is
				// taken out of the first-audio cost. For example, fstSubscribeB=1500,
				// inRoomE=1000, inRoomB=200 and t=3000 give a wait of 500 and a duration of
				// 3000-200-500=2300. A negative wait is clamped to 0.
				long roomWaitTime = StatsGlobalReportManager.getInstance().roomReporter.fstSubscribeB - StatsGlobalReportManager.getInstance().roomReporter.inRoomE;
				Log.I("AlipayRtcClient", "roomWaitTime=" + roomWaitTime);
				if (roomWaitTime< 0) roomWaitTime=0;
				extraJsonObject.put("duration", (t - StatsGlobalReportManager.getInstance().roomReporter.inRoomB - roomWaitTime));
				reportEventToServer(ReportEventEnum.FIRST_AUDIO_COSTTIME, true, extraJsonObject);

				// The first remote audio frame marks the call as established, and the status is
				// reported right after that.
				StatsGlobalReportManager.getInstance().roomReporter.mrtcCallEstablishStatus = SGRoomReporter.MRTCCallEstablishStatus.MRTCCallEstablishStatusSuccess;
				reportMrtcCallStatus();
			}

			@Override
			public void onWebRtcAudioFrameArrived() {
				StatisticsManager statisticsManager = fstSubscribeStatisticsManager;
				if (statisticsManager != null) {
					statisticsManager.lastAudioTrackFrameMs = System.currentTimeMillis();
				}
			}

			// Playback stutter samples record only a timestamp and a duration, with no conflict or
			// foreground data.
			private void reportCation(final long reportDurationMs) {
				taskHandler.post(new Runnable() {
					@Override
					public void run() {
						StatisticsManager statisticsManager = fstSubscribeStatisticsManager;
						if (statisticsManager != null) {
							Long timestampMs = System.currentTimeMillis();
							statisticsManager.audioTrackCatonTimestamp.add(timestampMs);
							statisticsManager.audioTrackCatonDurationMs.add(reportDurationMs);
						}
					}
				});
			}

			// Nothing is done when the track closes.
			@Override
			public void onClose() {
			}
		};

		// Set audio record samples ready callbacks.
		JavaAudioDeviceModule.SamplesReadyCallback samplesReadyCallback = null;

		// The module is built from the context held by ContextUtility, and the two flags are
		// passed to the hardware echo and noise settings as they stand.
		return JavaAudioDeviceModule.builder(ContextUtility.getContext())
				.setSamplesReadyCallback(samplesReadyCallback)
				.setUseHardwareAcousticEchoCanceler(disableBuiltInAEC)
				.setUseHardwareNoiseSuppressor(disableBuiltInNS)
				.setAudioRecordErrorCallback(audioRecordErrorCallback)
				.setAudioTrackErrorCallback(audioTrackErrorCallback)
				.createAudioDeviceModule();
	}


	/**
	 * signalSender must already be set, or this throws before the flag is mirrored.
	 */
	private synchronized void setInRoom(boolean value) {
		isCreateOrJoin = value;
		signalSender.setInRoom(value);
	}

	private synchronized boolean isInRoom() {
		return isCreateOrJoin;
	}

	/**
	 * The factory message is logged only while isFactoryError is false, and the listener always
	 * gets -1015 with " FE=" and the flag appended to the text.
	 */
	private void reportError(String errorMsg) {
		Log.I("AlipayRtcClient", "reportError, " + errorMsg);
		if (!isFactoryError) {
			Log.E("AlipayRtcClient", "create peer connection factory error! msg = " + errorMsg);
		}

		AlipayRtcClientEventListener listener = eventListener;
		if (listener != null) {
			listener.onError(-1015,
					errorMsg + " FE=" + isFactoryError, null);
		}
	}

	/**
	 * Reason -1 in the extras marks a plain capture failure, and audioDeviceConflict uses -2 with
	 * the same error code.
	 */
	private void audioCaptureError(String errorMsg) {
		Log.E("AlipayRtcClient", "audioCaptureError, " + errorMsg);
		if (eventListener != null) {
			Bundle extraInfos = new Bundle();
			extraInfos.putInt("reason", -1);
			eventListener.onError(-1008, errorMsg, extraInfos);
		}
	}

	private void audioDeviceConflict(String errorMsg) {
		Log.E("AlipayRtcClient", "audioDeviceConflict, " + errorMsg);
		if (eventListener != null) {
			Bundle extraInfos = new Bundle();
			extraInfos.putInt("reason", -2);
			eventListener.onError(-1008, errorMsg, extraInfos);
		}
	}

	/**
	 * Runs three checks in order: null config, already published, and no video and no audio
	 * source. The first one that fails sends PUBLISH_FAIL with its own reason text and returns
	 * false. For a null config the listener receives null as the config.
	 */
	private boolean checkPublishConfig(PublishConfig publishConfig) {
		if (null == publishConfig) {
			Log.E("AlipayRtcClient", "such config is null!");
			AlipayRtcClientEventListener listener = eventListener;
			if (null != listener) {
				listener.onPublishEvent(publishConfig, PublishEventCode.PUBLISH_FAIL, "config is null",
						null);
			}

			return false;
		}

		// 判断publish config之前是否已经发布过
		if (isPublishConfigDuplicated(publishConfig)) {
			Log.E("AlipayRtcClient", "such config has been published!");
			AlipayRtcClientEventListener listener = eventListener;
			if (null != listener) {
				listener.onPublishEvent(publishConfig, PublishEventCode.PUBLISH_FAIL,
						"config duplicated", null);
			}

			return false;
		}

		// 判断当前视频和音频流是否同时为无流，如果是同时无流，则无意义
		if (publishConfig.videoSource == PublishVideoSource.VIDEO_SOURCE_NULL
				&& publishConfig.audioSource == PublishAudioSource.AUDIO_SOURCE_NULL) {
			Log.E("AlipayRtcClient",
					"such config is invalid without any video source and audio source");
			AlipayRtcClientEventListener listener = eventListener;
			if (null != listener) {
				listener.onPublishEvent(publishConfig, PublishEventCode.PUBLISH_FAIL,
						"config invalid", null);
			}

			return false;
		}

		return true;
	}


	/**
	 * Two configs count as duplicates when their videoSource values match, whatever their audio
	 * sources are. For example, a second config with VIDEO_SOURCE_NULL is rejected when one with
	 * VIDEO_SOURCE_NULL is already stored. A null config is treated as a duplicate.
	 */
	private boolean isPublishConfigDuplicated(final PublishConfig config) {
		if (null == config) {
			return true;
		}

		synchronized (publishStreamHandlerInfos) {
			for (StreamHandlerInfo streamHandlerInfo : publishStreamHandlerInfos) {
				if (null != streamHandlerInfo && null != streamHandlerInfo.publishConfig) {
					if (streamHandlerInfo.publishConfig.videoSource == config.videoSource) {
						return true;
					}
				}
			}
		}

		return false;
	}


	/**
	 * Returns the first stored info whose config has this video source, and null when the source
	 * is null or nothing matches.
	 */
	private StreamHandlerInfo findPublishStreamHandlerInfoFromVideoSource(
			final PublishVideoSource videoSource) {
		StreamHandlerInfo findInfo = null;

		if (null != videoSource) {
			synchronized (publishStreamHandlerInfos) {
				for (StreamHandlerInfo streamHandlerInfo : publishStreamHandlerInfos) {
					if (null != streamHandlerInfo && null != streamHandlerInfo.publishConfig) {
						if (streamHandlerInfo.publishConfig.videoSource == videoSource) {
							findInfo = streamHandlerInfo;
							break;
						}
					}
				}
			}
		}

		return findInfo;
	}

	/**
	 * Matches with equals on streamId and skips entries whose stream id is null, so a null
	 * argument always gives null.
	 */
	private StreamHandlerInfo findPublishStreamHandlerInfoFromStreamId(final String streamId) {
		StreamHandlerInfo findInfo = null;

		if (null != streamId) {
			synchronized (publishStreamHandlerInfos) {
				for (StreamHandlerInfo streamHandlerInfo : publishStreamHandlerInfos) {
					if (null != streamHandlerInfo && null != streamHandlerInfo.streamId) {
						if (streamId.equals(streamHandlerInfo.streamId)) {
							findInfo = streamHandlerInfo;
							break;
						}
					}
				}
			}
		}

		return findInfo;
	}

	/**
	 * A null info is ignored, and nothing here checks for an info that is already in the list.
	 */
	private void storePublishStreamHandlerInfo(final StreamHandlerInfo streamHandlerInfo) {
		Log.D("AlipayRtcClient", "storePublishStreamHandlerInfo " + "info = "
				+ streamHandlerInfo + " hash=" + (streamHandlerInfo==null?null:streamHandlerInfo.hashCode()));
		if (null != streamHandlerInfo) {
			synchronized (publishStreamHandlerInfos) {
				Log.D("AlipayRtcClient", "storePublishStreamHandlerInfo " + "inner info = "
						+ streamHandlerInfo + " hash=" + (streamHandlerInfo==null?null:streamHandlerInfo.hashCode()));
				publishStreamHandlerInfos.add(streamHandlerInfo);
			}
		}
	}

	/**
	 * Matches by reference, not by equals, and breaks right after remove so the iterator never
	 * advances over the changed list.
	 */
	private void removePublishStreamHandlerInfo(final StreamHandlerInfo streamHandlerInfo) {
		Log.D("AlipayRtcClient", "removePublishStreamHandlerInfo " + "info="
				+ streamHandlerInfo + " hash=" + (streamHandlerInfo==null?null:streamHandlerInfo.hashCode()));
		if (null != streamHandlerInfo) {
			synchronized (publishStreamHandlerInfos) {
				for (StreamHandlerInfo _info : publishStreamHandlerInfos) {
					Log.D("AlipayRtcClient", "removePublishStreamHandlerInfo " + "_info="
							+ streamHandlerInfo);
					if (_info == streamHandlerInfo) {
						Log.D("AlipayRtcClient", "removePublishStreamHandlerInfo " + "inner _info="
								+ streamHandlerInfo + " hash=" + (streamHandlerInfo==null?null:streamHandlerInfo.hashCode()));
						publishStreamHandlerInfos.remove(_info);
						break;
					}
				}
			}
		}
	}

	/**
	 * Adds without a duplicate check, and a null info is dropped.
	 */
	private void storeUnpublishStreamHandlerInfo(final StreamHandlerInfo streamHandlerInfo) {
		if (null != streamHandlerInfo) {
			synchronized (unpublishStreamHandlerInfos) {
				unpublishStreamHandlerInfos.add(streamHandlerInfo);
			}
		}
	}

	/**
	 * Removal is by reference, with a break right after it so the loop stops once the list has
	 * changed.
	 */
	private void removeUnpublishStreamHandlerInfo(final StreamHandlerInfo streamHandlerInfo) {
		if (null != streamHandlerInfo) {
			synchronized (unpublishStreamHandlerInfos) {
				for (StreamHandlerInfo _info : unpublishStreamHandlerInfos) {
					if (streamHandlerInfo == _info) {
						unpublishStreamHandlerInfos.remove(_info);
						break;
					}
				}
			}
		}
	}

	/**
	 * Returns the first unpublished info whose stream id equals the argument, or null.
	 */
	private StreamHandlerInfo findUnpublishStreamHandlerInfoFromStreamId(final String streamId) {
		StreamHandlerInfo findInfo = null;
		if (null != streamId) {
			synchronized (unpublishStreamHandlerInfos) {
				for (StreamHandlerInfo streamHandlerInfo : unpublishStreamHandlerInfos) {
					if (null != streamHandlerInfo && null != streamHandlerInfo.streamId) {
						if (streamHandlerInfo.streamId.equals(streamId)) {
							findInfo = streamHandlerInfo;
							break;
						}
					}
				}
			}
		}
		return findInfo;
	}

	private PublishVideoSource StringToVideoSource(String videoSource) {
		return ToolSet.StringToVideoSource(videoSource);
	}

	/**
	 * permissions must be non-null. The request works only when ContextUtility holds an Activity,
	 * and any other context is reported as error -1009.
	 */
	public void requesetPermission(String[] permissions, int requestCode) {
		int length = permissions.length;
		for (int i = 0; i < length; i++) {
			Log.I("AlipayRtcClient", "requesetPermission, " + permissions[i] + ", code = "
					+ requestCode);
		}

		Context appContext = ContextUtility.getContext();
		Activity app = null;
		if (appContext instanceof Activity) {
			app = (Activity) appContext;
			app.requestPermissions(permissions, requestCode);
		} else {
			Log.E("AlipayRtcClient", "Request permission failed, with context is not activity, context = "+appContext);
			notifyError(-1009,
					"Request permission failed, with context is not activity, context = "+appContext);
		}
	}

	/**
	 * timeout is in seconds and is sent as message 1026, so timeout 10 fires after 10000 ms unless
	 * removeRoomTimeoutMsg runs first.
	 */
	private void sendRoomTimeoutMsg(int timeout) {
		Log.I("Timeout", "sendRoomTimeoutMsg, timeout = " + timeout);
		Message msg = new Message();
		msg.what = 1026;
		taskHandler.sendMessageDelayed(msg, timeout * 1000);
	}

	/**
	 * Loopback needs both the video dump test support and the "loopback" flag in InfoManager.
	 */
	private boolean supportLookback() {
		return ToolSet.supportVideoDumpTest() && InfoManager.getInstance().getBool("loopback");
	}

	/**
	 * Cancels every pending 1026 message, not only the latest one.
	 */
	private void removeRoomTimeoutMsg() {
		Log.I("Timeout", "removeRoomTimeoutMsg.");
		taskHandler.removeMessages(1026);
	}

	/**
	 * Each publish timeout takes its own what code from TimeoutEventIndex, so timers of different
	 * streams can be cancelled one by one. The info travels in msg.obj and is also stored as the
	 * key for removal.
	 */
	private void sendPublishTimeoutMsg(int timeout, StreamHandlerInfo streamHandlerInfo) {
		Log.I("Timeout", "sendPublishTimeoutMsg, timeout = " + timeout);
		Message msg = new Message();
		int index = TimeoutEventIndex.getPublishTimeoutIndex();
		msg.what = index;
		msg.obj = streamHandlerInfo;
		taskHandler.sendMessageDelayed(msg, timeout * 1000);
		synchronized (publishTimer) {
			publishTimer.put(streamHandlerInfo, index);
		}
	}

	/**
	 * -1 means no timer was stored. The handler removal and the index recycling happen outside the
	 * lock and only when a code was found, so a code is recycled only once.
	 */
	private void removePublishTimeoutMsg(StreamHandlerInfo streamHandlerInfo) {
		Log.I("Timeout", "removePublishTimeoutMsg.");
		int index = -1;
		if (null != streamHandlerInfo) {
			synchronized (publishTimer) {
				if (publishTimer.containsKey(streamHandlerInfo)) {
					index = publishTimer.get(streamHandlerInfo);
					publishTimer.remove(streamHandlerInfo);
				}
			}

			if (-1 != index) {
				taskHandler.removeMessages(index);
				TimeoutEventIndex.recyclePublishTimeoutIndex(index);
			}
		}
	}

	/**
	 * streamHandlerInfo and its feedInfo must be non-null, because the feed id becomes the key for
	 * the stored code.
	 */
	private void sendSubscribeTimeoutMsg(StreamHandlerInfo streamHandlerInfo, int timeout) {
		Log.I("Timeout", "sendSubscribeTimeoutMsg, timeout = " + timeout);
		Message msg = new Message();
		int index = TimeoutEventIndex.getSubscribeTimeoutIndex();
		msg.what = index;
		msg.obj = streamHandlerInfo;
		taskHandler.sendMessageDelayed(msg, timeout * 1000);
		synchronized (subscribeTimer) {
			subscribeTimer.put(streamHandlerInfo.feedInfo.feedId, index);
		}
	}

	/**
	 * Mirrors removePublishTimeoutMsg: an unknown or null feed id does nothing, otherwise the
	 * pending message is removed and its code recycled.
	 */
	private void removeSubscribeTimeoutMsg(String feedId) {
		Log.I("Timeout", "removeSubscribeTimeoutMsg.");

		int index = -1;

		if (null != feedId) {
			synchronized (subscribeTimer) {
				if (subscribeTimer.containsKey(feedId)) {
					Integer indexValue = subscribeTimer.get(feedId);
					if (null != indexValue) {
						index = indexValue.intValue();
					}

					subscribeTimer.remove(feedId);
				}
			}

			if (-1 != index) {
				taskHandler.removeMessages(index);
				TimeoutEventIndex.recycleSubscribeTimeoutIndex(index);
			}
		}
	}
}
